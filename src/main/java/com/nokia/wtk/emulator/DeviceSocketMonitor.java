/*
 * Declares a remote interface that reports socket events, each keyed by an integer socket id, and
 * registers or unregisters DeviceSocketListener objects. Every method throws RemoteException, as
 * java.rmi.Remote interfaces require.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceSocketListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DeviceSocketMonitor extends Remote {
    /**
     * Implicitly public static final, as every interface field is.
     */
    String RMI_SOCKET_MONITOR = "RMISocketMonitor";

    void registerSocketListener(DeviceSocketListener listener) throws RemoteException;
    void unregisterSocketListener(DeviceSocketListener listener) throws RemoteException;

    void socketCreate(int socketType, int socketID, String localAddress, int localPort, String remoteAddress, int remotePort) throws RemoteException;

    void socketConnect(int socketID) throws RemoteException;

    /**
     * Takes two ids, one for the listening socket and one for the newly accepted socket.
     */
    void socketAccept(int listenSocketID, int acceptedSocketID) throws RemoteException;

    void socketListening(int socketID) throws RemoteException;

    void socketSend(int socketID, byte[] data) throws RemoteException;

    /**
     * Unlike socketCreate, it takes no remote port and passes the addresses again on each call.
     */
    void socketSendTo(int socketType, int socketID, String localAddress, int localPort, String remoteAddress, byte[] data) throws RemoteException;

    void socketReceive(int socketID, byte[] dataBuffer) throws RemoteException;

    void socketReceiveFrom(int socketType, int socketID, String localAddress, int localPort, String remoteAddress, byte[] dataBuffer) throws RemoteException;

    void socketClose(int socketID) throws RemoteException;
}
