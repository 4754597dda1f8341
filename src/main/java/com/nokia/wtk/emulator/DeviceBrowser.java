package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceBrowserHistoryListener;
import com.nokia.wtk.plugin.DeviceContentListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device Browser inteface.
 *
 */
public interface DeviceBrowser extends Remote
{
    /**
     * RMI Naming name for the Browser Plugin.
     */
    public static final String RMI_BROWSER = "RMIBrowser";

    /**
     * Registers the specified DeviceContentListener with the Browser plugin.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerContentListener(DeviceContentListener listener)
        throws RemoteException;
    
    /**
     * Unregisters the specified DeviceContentListener with the Browser plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void unregisterContentListener(DeviceContentListener listener)
        throws RemoteException;

    /**
     * Registers the specified DeviceBrowserHistoryListener with the
     * Browser plugin.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerHistoryListener(DeviceBrowserHistoryListener listener)
        throws RemoteException;
    
    /**
     * Unregisters the specified DeviceBrowserHistoryListener with the
     * Browser plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void unregisterHistoryListener(DeviceBrowserHistoryListener listener)
        throws RemoteException;

    /**
     * Load the specified URL.
     *
     * @param url the URL to load.
     * @param bypassCache if true the cache should be bypassed when performing
     * the request.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void load(String url, boolean bypassCache) throws RemoteException;
    
    /**
     * Invoke the browser's back function.
     *
     * @see javax.microedition.io.HttpConnection
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void back() throws RemoteException;
    
    /**
     * Invoke the browser's forward function.
     *
     * @see javax.microedition.io.HttpConnection
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void forward() throws RemoteException;

    /**
     * Reload the currently selected page.  The cache should be
     * bypassed when performing the request.
     *
     * @see javax.microedition.io.HttpConnection
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void reload() throws RemoteException;
    
    /**
     * Cancel current operation.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void cancel() throws RemoteException;
}
