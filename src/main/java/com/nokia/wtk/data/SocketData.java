/*
 * Holds one device socket as a Serializable record: the constructor sets every field, the getters
 * return them, and toString gives a one-line summary.
 */
package com.nokia.wtk.data;

import java.io.Serializable;

/**
 * A socket of the device as the socket monitor reports it.
 */
public class SocketData implements Serializable {
    private int socketID;
    private String domain;
    private String localAddress;
    /**
     * The local port is kept as text, like the addresses, not as a number.
     */
    private String localPort;
    private String remoteAddress;
    private int type;

    public SocketData(int socketID, String domain, String localAddress, String localPort,
                      String remoteAddress, int type) {
        this.socketID = socketID;
        this.domain = domain;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.type = type;
    }

    public int getSocketID() {
        return socketID;
    }

    public String getDomain() {
        return domain;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public String getLocalPort() {
        return localPort;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getType() {
        return type;
    }

    /**
     * For example, socketID 3, local address a, port 5000 and remote address b give "socket 3
     * a:5000 -> b". Domain and type are not included in the text.
     */
    public String toString() {
        return "socket " + socketID + " " + localAddress + ":" + localPort + " -> " + remoteAddress;
    }
}
