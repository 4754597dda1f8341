package com.nokia.wtk.emulator;

import com.nokia.wtk.data.BrowserResponse;
import com.nokia.wtk.data.PushData;
import com.nokia.wtk.data.RemoteSet;
import com.nokia.wtk.plugin.DeviceHTTPCacheListener;
import com.nokia.wtk.plugin.DeviceHTTPCookiesListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Emulator HTTP loader interface.
 *
 */
public interface DeviceHTTPLoader extends Remote
{
    /**
     * RMI Naming name for the HTTP loader.
     */
    String RMI_HTTP_LOADER = "RMIHTTPLoader";
    
    /**
     * Registers the specified DeviceHTTPCacheListener with the
     * HTTP Loader plugin.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerHTTPCacheListener(DeviceHTTPCacheListener listener)
        throws RemoteException;
    
    /**
     * Unregisters the specified DeviceHTTPCacheListener with the
     * HTTP Loader plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void unregisterHTTPCacheListener(DeviceHTTPCacheListener listener)
        throws RemoteException;

    /**
     * Registers the specified DeviceHTTPCookiesListener with the
     * HTTP Loader plugin.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerHTTPCookiesListener(DeviceHTTPCookiesListener listener)
        throws RemoteException;
    
    /**
     * Unregisters the specified DeviceHTTPCookiesListener with the
     * HTTP Loader plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void unregisterHTTPCookiesListener(DeviceHTTPCookiesListener listener)
        throws RemoteException;

    /**
     * Invoke the clearing of the cache.
     *
     * @see javax.microedition.io.HttpConnection
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void clearCache() throws RemoteException;
    

    /**
     * Clear any of the cookies
     *
     * @see javax.microedition.io.HttpConnection
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void clearCookies() throws RemoteException;
    
    /**
     * Retrieve a remote Set of cached URLs.
     *
     * @see java.util.Set
     * @see javax.microedition.io.HttpConnection
     *
     * @return the URLs in the cache.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    RemoteSet getCacheURLs() throws RemoteException;
    
    /**
     * Retrieve a remote Set of the defined cookies.
     *
     * @see java.util.Set
     * @see javax.microedition.io.HttpConnection
     *
     * @return the cookies set.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    RemoteSet getCookies() throws RemoteException;

    /**
     * Retrieve the cached content for the specified URL.
     *
     * @param url the URL content to retrieve.
     *
     * @return the cached content.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    BrowserResponse getCachedContent(String url) throws RemoteException;

    /**
     * Pushed the specified data.
     *
     * @param data the remote data to push.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void pushContent(PushData data) throws RemoteException;
}
