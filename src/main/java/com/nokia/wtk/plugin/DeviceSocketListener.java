/*
 * Remote callback interface following a socket's lifecycle (created, connected, listening,
 * accepted, closed) and the raw bytes of each message it sends or receives.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.SocketData;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceSocketListener extends Remote {

    public void socketCreated(SocketData data) throws RemoteException;
    public void socketConnected(SocketData data) throws RemoteException;
    /**
     * Gives both the listening socket and the new socket it accepted.
     */
    public void socketAccepted(SocketData listener, SocketData accepted) throws RemoteException;
    public void socketListening(SocketData data) throws RemoteException;
    public void socketClosed(SocketData data) throws RemoteException;
    public void messageSent(SocketData data, byte[] message) throws RemoteException;
    public void messageReceived(SocketData data, byte[] message) throws RemoteException;
}
