/*
 * Remote callback interface that reports each new device state as an int.
 */
package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceListener extends Remote {

    public void deviceStateChanged(int newState) throws RemoteException;
}
