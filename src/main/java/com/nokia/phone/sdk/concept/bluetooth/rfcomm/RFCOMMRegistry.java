/*
 * Keeps one registry per process for RFCOMM connections and servers, plus a static table of the
 * server channels 1 to 30 shared by all instances. Outgoing connections open an L2CAP channel to
 * PSM 3 and then connect the RFCOMM link, and they are registered only on success. Incoming L2CAP
 * channels get an RFCOMMConnection. When one names a server channel, incoming gives it to the
 * first waiting server on that channel, applies that server's security and tells the listener.
 */
package com.nokia.phone.sdk.concept.bluetooth.rfcomm;

import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPConnection;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The RFCOMM connections and servers of the local host, and the server channels (1 to 30).
 */
public class RFCOMMRegistry {

    private static RFCOMMRegistry instance;
    /**
     * Index 0 is never reserved, so only channels 1 to 30 are handed out.
     */
    private static final boolean[] reserved = new boolean[31];

    private RFCOMMListener listener;
    private final Hashtable connections = new Hashtable();
    private final Hashtable servers = new Hashtable();
    private int nextID = 1;

    public static synchronized RFCOMMRegistry getInstance() {
        if (instance == null) {
            instance = new RFCOMMRegistry();
        }
        return instance;
    }

    /** Reserves the lowest free server channel; -1 when all are taken. */
    public static synchronized int RESERVE_SERVER_DLCI() {
        for (int ch = 1; ch < reserved.length; ch++) {
            if (!reserved[ch]) {
                reserved[ch] = true;
                return ch;
            }
        }
        return -1;
    }

    public static synchronized void RELEASE_SERVER_CHANNEL(int ch) {
        // Channel numbers outside 1 to 30 are ignored.
        if (ch > 0 && ch < reserved.length) {
            reserved[ch] = false;
        }
    }

    public void setDataListener(RFCOMMListener listener) {
        this.listener = listener;
    }

    /**
     * Connections and servers share this counter, so an ID is unique across both tables.
     */
    private synchronized int newID() {
        return nextID++;
    }

    /** Opens a data link to server channel <code>ch</code> of the host; null if refused or unreachable. */
    public RFCOMMConnection openConnection(byte[] addr, int ch) {
        L2CAPConnection l2 = L2CAPRegistry.getInstance().openConnection(addr, L2CAPRegistry.PSM_RFCOMM,
                L2CAPRegistry.PROTOCOL_MTU, L2CAPRegistry.PROTOCOL_MTU);
        if (l2 == null) {
            return null;
        }
        // The DLCI is the server channel shifted left by one, with direction bit 0. For example,
        // channel 5 gives DLCI 10.
        RFCOMMConnection con = new RFCOMMConnection(l2, ch << 1, newID());
        if (!con.connect()) {
            // A failed connect closes the L2CAP channel and removes it from the L2CAP registry.
            l2.close();
            L2CAPRegistry.getInstance().unregisterConnection(l2.getChannelIdentifier());
            return null;
        }
        connections.put(new Integer(con.getID()), con);
        return con;
    }

    /** Takes an incoming L2CAP channel to PSM 3; its SABM names the server channel. */
    public void serve(L2CAPConnection l2) {
        // The connection is created with DLCI 0 and is not added to the table here; incoming adds
        // it once a server takes it.
        new RFCOMMConnection(l2, 0, newID());
    }

    /** A SABM for server channel <code>ch</code> came in: true when a waiting server takes it. */
    boolean incoming(RFCOMMConnection con, int ch) {
        RFCOMMServerConnection server = null;
        synchronized (this) {
            for (Enumeration e = servers.elements(); e.hasMoreElements();) {
                RFCOMMServerConnection s = (RFCOMMServerConnection) e.nextElement();
                // take succeeds only for an open server waiting in accept, and it clears the
                // waiting flag, so one accept admits one connection.
                if (s.getChannel() == ch && s.take()) {
                    server = s;
                    break;
                }
            }
        }
        // With no waiting server on the channel, false is returned and nothing is registered.
        if (server == null) {
            return false;
        }
        connections.put(new Integer(con.getID()), con);
        con.getTargetACLConnection().applySecurity(server.getSecurity());
        if (listener != null) {
            listener.connectionAccepted(server.getID(), con.getID());
        }
        return true;
    }

    void connectionClosed(RFCOMMConnection con) {
        if (listener != null) {
            listener.connectionClosed(con.getID());
        }
    }

    public RFCOMMConnection getConnection(int id) {
        return (RFCOMMConnection) connections.get(new Integer(id));
    }

    public void unregisterConnection(int id) {
        connections.remove(new Integer(id));
    }

    public synchronized void registerService(RFCOMMServerConnection server) {
        server.setID(newID());
        servers.put(new Integer(server.getID()), server);
    }

    void unregisterService(RFCOMMServerConnection server) {
        servers.remove(new Integer(server.getID()));
    }

    public RFCOMMServerConnection getServerByID(int id) {
        return (RFCOMMServerConnection) servers.get(new Integer(id));
    }
}
