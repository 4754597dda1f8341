package com.nokia.wtk.plugin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Provides information about HTTP cookies.
 */
public interface DeviceHTTPCookiesListener extends Remote {

    /**
     * Invoked when the cookies are cleared.
     */
    public void cookiesCleared() throws RemoteException;

    /**
     * Invoked when a cookie for a domain is modified.
     * @param domain Domain of the cookie
     * @param cookies Array of values of cookies for that domain
     */
    public void cookieChanged(String domain, String[] cookies) throws RemoteException;

    /**
     * Invoked when a cookie for a domain is added for the first time.
     * @param domain Domain of the cookie
     * @param cookies Array of values of cookies for that domain
     */
    public void cookieAdded(String domain, String[] cookies) throws RemoteException;

    /**
     * Invoked when cookies for a domain removed.
     * @param domains Array of removed domains.
     */
    public void cookieRemoved(String[] domains) throws RemoteException;
}
