package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Provides information about the WML browser context.
 */
public interface DeviceWMLBrowserContextListener extends Remote {

    /**
     * Invoked when the context variables are cleared
     */
    public void contextVariablesCleared() throws RemoteException;

    /**
     * Invoked when the value of a context variable
     * is changed.
     *
     * @param name The name of the context variable.
     *
     * @param newValue The new value.
     */
    public void contextVariableChanged(String name, String newValue) throws RemoteException;

    /**
     * Invoked when value of a timer is updated.
     *
     * @param hasTimer True if a timer is set, false if not.
     *
     * @param value The timer value
     */
    public void timerUpdate(boolean hasTimer,int value) throws RemoteException;
}
