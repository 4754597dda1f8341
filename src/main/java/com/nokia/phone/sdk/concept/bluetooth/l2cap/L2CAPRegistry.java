/*
 * Keeps one registry per process for the local host's L2CAP channels and notifiers. setTargetHost
 * must be called before a channel is opened or a request is accepted. Outgoing channels go through
 * getLink, which finds or creates the ACL link. The new channel is registered under a fresh local
 * ID before a connection request is signalled, and the code then waits for it to open. Incoming
 * requests are matched to a free notifier for the PSM, or sent to the SDP or RFCOMM registry, and
 * are answered with a connection response. The listener hears about accepted and closed notifier
 * channels.
 */
package com.nokia.phone.sdk.concept.bluetooth.l2cap;

import com.nokia.phone.sdk.concept.bluetooth.DefaultBluetoothHost;
import com.nokia.phone.sdk.concept.bluetooth.HCIACLConnection;
import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The L2CAP channels and notifiers of the local host. Opens channels to remote hosts (making the
 * ACL link first when there is none) and answers connection requests: PSM 1 goes to the SDP
 * server, PSM 3 to RFCOMM, other PSMs to a notifier waiting in acceptAndOpen.
 */
public class L2CAPRegistry {

    public static final int PSM_SDP = 1, PSM_RFCOMM = 3;
    /** MTU of the SDP and RFCOMM channels. */
    public static final int PROTOCOL_MTU = 65535;

    private static L2CAPRegistry instance;

    private DefaultBluetoothHost targetHost;
    private L2CAPListener listener;
    private final Hashtable connections = new Hashtable();
    private final Hashtable notifiers = new Hashtable();
    /**
     * Local channel IDs start at 0x40 because lower IDs are reserved in L2CAP. They only increase
     * and are never reused.
     */
    private int nextCID = 0x40;
    private int nextNotifierID = 1;
    private int nextSignalId = 1;

    public static synchronized L2CAPRegistry getInstance() {
        if (instance == null) {
            instance = new L2CAPRegistry();
        }
        return instance;
    }

    public void setTargetHost(DefaultBluetoothHost host) {
        this.targetHost = host;
    }

    public DefaultBluetoothHost getTargetHost() {
        return targetHost;
    }

    public void setDataListener(L2CAPListener listener) {
        this.listener = listener;
    }

    synchronized int nextSignalId() {
        // Cycles through 1 to 255 and never returns 0. After 254 comes 255, and 255 % 255 + 1
        // gives 1.
        nextSignalId = nextSignalId % 255 + 1;
        return nextSignalId;
    }

    private synchronized L2CAPConnection newConnection(ChannelLink link, int psm, int rxMTU, int txMTU) {
        // The channel is added both to this registry and to its link, so it can be found by ID
        // from either side.
        L2CAPConnection con = new L2CAPConnection(link, nextCID++, psm, rxMTU, txMTU);
        connections.put(new Integer(con.getChannelIdentifier()), con);
        link.addChannel(con);
        return con;
    }

    /** The ACL link to the host, made when there is none (waits up to 10 s); null if it fails. */
    HCIACLConnection getLink(byte[] addr) {
        // An unknown address gets a new host entry in the network database, so later lookups find
        // the same entry.
        HCIHostInfo info = targetHost.getNetworkDB().findHostInfo(addr);
        if (info == null) {
            info = new HCIHostInfo(targetHost.getDriver());
            info.setBD_ADDR(addr);
            targetHost.getNetworkDB().addHost(info);
        }
        if (info.getConnection() == null && !targetHost.connect(info)) {
            return null;
        }
        // Polls every 50 ms for up to 10 s while the link comes up.
        long end = System.currentTimeMillis() + 10000;
        while (info.getConnection() == null && System.currentTimeMillis() < end) {
            // If the host has stopped connecting and there is still no link, the attempt has
            // failed and waiting stops early.
            if (!targetHost.isConnecting() && info.getConnection() == null) {
                return null;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return null;
            }
        }
        // Still null if the deadline passed without a link.
        return info.getConnection();
    }

    /** Opens a channel to <code>psm</code> on the host; null when it can not be opened. */
    public L2CAPConnection openConnection(byte[] addr, int psm, int rxMTU, int txMTU) {
        HCIACLConnection acl = getLink(addr);
        if (acl == null) {
            HCILog.l2cap_io("no ACL link to " + HCIHostInfo.toHexString(addr));
            return null;
        }
        // The channel is registered before the request goes out, so the response can be matched to
        // it by its ID.
        L2CAPConnection con = newConnection(acl.getL2capChannel(), psm, rxMTU, txMTU);
        // The request carries the PSM and this side's channel ID as the source ID.
        acl.getL2capChannel().sendSignal(ChannelLink.CONNECTION_REQUEST, nextSignalId(),
                new int[] { psm, con.getChannelIdentifier() });
        // If the channel does not open within 5 s, it is closed and removed from the registry.
        if (!con.waitForOpen(5000)) {
            con.close();
            unregisterConnection(con.getChannelIdentifier());
            return null;
        }
        return con;
    }

    public L2CAPConnection getConnection(int id) {
        return (L2CAPConnection) connections.get(new Integer(id));
    }

    public void unregisterConnection(int id) {
        connections.remove(new Integer(id));
    }

    public synchronized void registerNotifier(L2CAPNotifier notifier) {
        notifier.setID(nextNotifierID++);
        notifiers.put(new Integer(notifier.getID()), notifier);
    }

    void unregisterNotifier(L2CAPNotifier notifier) {
        notifiers.remove(new Integer(notifier.getID()));
    }

    public L2CAPNotifier getNotifierByID(int id) {
        return (L2CAPNotifier) notifiers.get(new Integer(id));
    }

    /** A remote host asks for a channel to <code>psm</code>; <code>scid</code> is its channel ID. */
    void onConnectionRequest(ChannelLink link, int id, int psm, int scid) {
        L2CAPNotifier notifier = null;
        // SDP and RFCOMM requests are accepted without a notifier.
        if (psm != PSM_SDP && psm != PSM_RFCOMM) {
            synchronized (this) {
                // The first available notifier for the PSM is claimed under the lock, and
                // setAvailable(false) means a second request cannot take the same one.
                for (Enumeration e = notifiers.elements(); e.hasMoreElements();) {
                    L2CAPNotifier n = (L2CAPNotifier) e.nextElement();
                    if (n.getPSM() == psm && n.isAvailable()) {
                        notifier = n;
                        n.setAvailable(false);
                        break;
                    }
                }
            }
            if (notifier == null) {
                HCILog.l2cap_io("connection request for PSM " + psm + " refused");
                // Response fields are destination ID 0, the remote ID, result 2 and status 0.
                // Result 2 is L2CAP's "PSM not supported".
                link.sendSignal(ChannelLink.CONNECTION_RESPONSE, id, new int[] { 0, scid, 2, 0 });
                return;
            }
        }
        // Notifier channels use the notifier's MTUs; SDP and RFCOMM channels use PROTOCOL_MTU both
        // ways.
        L2CAPConnection con = notifier == null ? newConnection(link, psm, PROTOCOL_MTU, PROTOCOL_MTU)
                : newConnection(link, psm, notifier.getReceiveMTU(), notifier.getTransmitMTU());
        // The channel learns the remote ID before the success response (result 0) is sent.
        con.open(scid);
        link.sendSignal(ChannelLink.CONNECTION_RESPONSE, id, new int[] { con.getChannelIdentifier(), scid, 0, 0 });
        if (psm == PSM_SDP) {
            SDPRegistry.getInstance().serve(con);
        } else if (psm == PSM_RFCOMM) {
            RFCOMMRegistry.getInstance().serve(con);
        } else {
            // Only notifier channels have security applied here.
            con.getTargetACLConnection().applySecurity(notifier.getSecurity());
        }
        if (notifier != null && listener != null) {
            listener.connectionAccepted(notifier.getID(), con.getChannelIdentifier());
        }
    }

    /** An open channel was closed by the remote side or its link. */
    void connectionClosed(L2CAPConnection con) {
        // Closures of SDP and RFCOMM channels are not reported to the listener.
        if (con.getPSM() != PSM_SDP && con.getPSM() != PSM_RFCOMM && listener != null) {
            listener.connectionClosed(con.getChannelIdentifier());
        }
    }
}
