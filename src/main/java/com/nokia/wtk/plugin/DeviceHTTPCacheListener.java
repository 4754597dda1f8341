package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Provides information about the HTTP cache.
 */
public interface DeviceHTTPCacheListener extends Remote {

    /**
     * Invoked when the cache has been cleared.
     */
    public void cacheCleared() throws RemoteException;

    /**
     * Invoked when an item in the cache changes.
     * @param url URL of the item
     */
    public void cacheItemChanged(String url) throws RemoteException;

    /**
     * Invoked when an item is added to the cache the first time.
     * @param url URL of the item
     */
    public void cacheItemAdded(String url) throws RemoteException;

    /**
     * Invoked when an item is removed from the cache.
     * @param url URL of the item
     */
    public void cacheItemRemoved(String url) throws RemoteException;
}
