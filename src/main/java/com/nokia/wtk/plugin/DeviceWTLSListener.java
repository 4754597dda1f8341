/*
 * Remote callback interface for WTLS alerts and for sessions opening and closing; WTLSDistributor
 * looks up these methods by name.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.WTLSSessionInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceWTLSListener extends Remote {

    public void alert(int level, int type, int wMLSCReserved, String description) throws RemoteException;
    public void sessionOpened(WTLSSessionInfo info) throws RemoteException;
    public void sessionClosed(int sessionID) throws RemoteException;
}
