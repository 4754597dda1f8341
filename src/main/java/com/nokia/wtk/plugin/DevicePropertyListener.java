/*
 * Remote callback interface for named property changes; values are Serializable so they can be
 * passed over RMI.
 */
package com.nokia.wtk.plugin;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DevicePropertyListener extends Remote {

    public void propertyChanged(String name, Serializable value) throws RemoteException;
}
