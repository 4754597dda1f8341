package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Provides browser history information.
 */
public interface DeviceBrowserHistoryListener extends Remote {
    
    /**
     * RMI name for the browser history listener
     */
    public static final String DEVICE_BROWSER_HISTORY_LISTENER_RMI_NAME = 
                               "DeviceBrowserHistoryListenerRMIName";

    /**
     * Invoked when a new entry is added to the history stack.
     *
     * @param label Label describing the history entry
     */
    public void historyPushed(String label) throws RemoteException;

    /**
     * Invoked when an entry on the history stack is moved from the current
     * position to the top of the stack.
     *
     * @param label Label identifying the history entry
     */
    public void historyRefreshed(String label) throws RemoteException;

    /** 
     * Invoked when the entry on the top of the history stack is removed.
     */
    public void historyPopped() throws RemoteException;

    /** 
     * Invoked when the current position in the history stack has changed to
     * a previous history entry.
     */
    public void historyBack() throws RemoteException;

    /**
     * Invoked when the current position in the history stack has changed to
     * a newer history entry.
     */
    public void historyForward() throws RemoteException;

    /**
     * Invoked when the history stack is cleared.
     */
    public void historyCleared() throws RemoteException;

    /**
     * Invoked when the history stack changes because there has been a trim.
     */
    public void historyTrimmed() throws RemoteException;
}
