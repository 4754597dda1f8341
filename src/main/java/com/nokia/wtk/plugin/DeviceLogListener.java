/*
 * Remote callback interface that receives device log output at four levels, each as a message with
 * an optional Throwable.
 */
package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceLogListener extends Remote {

    public void deviceConsole(String message, Throwable throwable) throws RemoteException;
    public void deviceError(String message, Throwable throwable) throws RemoteException;
    public void deviceWarning(String message, Throwable throwable) throws RemoteException;
    public void deviceDebug(String message, Throwable throwable) throws RemoteException;

}
