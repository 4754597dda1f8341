/*
 * Remote callback interface for WIM events and status messages; WIMDistributor looks up these
 * methods by name.
 */
package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceWIMListener extends Remote {

    public void wimEvent(int eventType, int count, int code) throws RemoteException;
    public void statusMessage(int messageCode, String message) throws RemoteException;
}
