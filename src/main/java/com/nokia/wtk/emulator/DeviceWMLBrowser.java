/*
 * Extends DeviceBrowser with WML-specific remote calls that manage context listeners, start a new
 * context, set context variables by key and value, and refresh.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceWMLBrowserContextListener;

import java.rmi.RemoteException;

public interface DeviceWMLBrowser extends DeviceBrowser {
    String RMI_WML_BROWSER = "RMIWMLBrowser";

	void registerWMLContextListener(DeviceWMLBrowserContextListener listener) throws RemoteException;

    void unregisterWMLContextListener(DeviceWMLBrowserContextListener listener) throws RemoteException;

    void newContext() throws RemoteException;

    void setContextVar(String key, String value) throws RemoteException;

    void refresh() throws RemoteException;
}
