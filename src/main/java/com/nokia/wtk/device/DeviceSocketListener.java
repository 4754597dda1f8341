package com.nokia.wtk.device;
import com.nokia.wtk.data.SocketData;

/**
 * Host service told of the sockets of a device and the data that passes through them.
 */
public interface DeviceSocketListener {
    void socketCreated(SocketData data);
    void socketConnected(SocketData data);
    /**
     * Receives the listening socket and the newly accepted socket as separate SocketData.
     */
    void socketAccepted(SocketData listener, SocketData accepted);
    void socketListening(SocketData data);
    void socketClosed(SocketData data);
    /**
     * message holds the raw bytes, next to the socket they passed through.
     */
    void messageSent(SocketData data, byte[] message);
    void messageReceived(SocketData data, byte[] message);
}
