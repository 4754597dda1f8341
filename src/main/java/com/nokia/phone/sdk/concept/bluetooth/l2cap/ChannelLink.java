/*
 * Rebuilds L2CAP frames from the ACL packets of one link and routes them. Frames on CID 1 go to
 * the signalling handler, and all others go to the L2CAPConnection registered under their local
 * CID. Channels join through addChannel and leave through removeChannel, which L2CAPConnection
 * calls when it closes. Outgoing data and signals go through send, which adds the 4-byte frame
 * header and passes the frame to the ACL connection. processPacket is synchronized, so the
 * fragments of one link are joined one at a time.
 */
package com.nokia.phone.sdk.concept.bluetooth.l2cap;

import com.nokia.phone.sdk.concept.bluetooth.HCIACLConnection;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The L2CAP layer of one ACL link: puts the ACL fragments back together into L2CAP frames
 * (length, channel ID, payload; little-endian), hands the frames to the channels by their
 * local channel ID and handles the signalling channel (CID 1: connection and disconnection
 * requests and responses).
 */
public class ChannelLink {

    public static final int SIGNALLING_CID = 1;
    static final int CONNECTION_REQUEST = 2, CONNECTION_RESPONSE = 3,
            DISCONNECTION_REQUEST = 6, DISCONNECTION_RESPONSE = 7, COMMAND_REJECT = 1;

    private final HCIACLConnection acl;
    /**
     * Local CID (Integer) to L2CAPConnection.
     */
    private final Hashtable channels = new Hashtable();
    /**
     * The frame being rebuilt, or null between frames. frameLength is its full size, including the
     * 4-byte header.
     */
    private ByteArrayOutputStream frame;
    private int frameLength;

    public ChannelLink(HCIACLConnection acl) {
        this.acl = acl;
    }

    public HCIACLConnection getACLConnection() {
        return acl;
    }

    void addChannel(L2CAPConnection con) {
        channels.put(new Integer(con.getChannelIdentifier()), con);
    }

    void removeChannel(L2CAPConnection con) {
        channels.remove(new Integer(con.getChannelIdentifier()));
    }

    static int le16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    static void putLe16(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    /** Takes one ACL packet of this link; a complete frame goes to its channel. */
    public synchronized void processPacket(ACLPacket packet) {
        byte[] payload = packet.getPayload();
        // Any boundary flag other than 1 starts a new frame and drops a partial one. The expected
        // size is the first two payload bytes plus 4; a payload starting 0A 00 expects 14 bytes in
        // all. A start shorter than 2 bytes gets MAX_VALUE, so its frame never completes until a
        // later start replaces it.
        if (packet.getPacketBoundaryFlag() != 1) {
            frame = new ByteArrayOutputStream();
            frameLength = payload.length >= 2 ? le16(payload, 0) + 4 : Integer.MAX_VALUE;
        } else if (frame == null) {
            HCILog.warning("L2CAP: continuation fragment without a start");
            return;
        }
        frame.write(payload, 0, payload.length);
        // Bytes beyond frameLength in the last fragment stay in f, but handleFrame copies only the
        // declared length.
        if (frame.size() >= frameLength) {
            byte[] f = frame.toByteArray();
            // Clearing frame before handling makes a later continuation without a start get logged
            // instead of appended.
            frame = null;
            handleFrame(f);
        }
    }

    private void handleFrame(byte[] f) {
        int len = le16(f, 0);
        int cid = le16(f, 2);
        byte[] payload = new byte[len];
        System.arraycopy(f, 4, payload, 0, len);
        if (cid == SIGNALLING_CID) {
            handleSignal(payload);
            return;
        }
        L2CAPConnection con = (L2CAPConnection) channels.get(new Integer(cid));
        if (con == null) {
            HCILog.l2cap_io("frame for unknown channel " + cid);
            return;
        }
        con.deliver(payload);
    }

    private void handleSignal(byte[] s) {
        // Command layout: code, identifier, 16-bit length, then 16-bit fields from offset 4. Only
        // the first command in a frame is read.
        int code = s[0] & 0xFF;
        int id = s[1] & 0xFF;
        L2CAPConnection con;
        switch (code) {
        case CONNECTION_REQUEST:
            // Passes the fields at offsets 4 and 6 (PSM and source CID in L2CAP), along with this
            // link and the identifier, so the registry can answer.
            L2CAPRegistry.getInstance().onConnectionRequest(this, id, le16(s, 4), le16(s, 6));
            break;
        case CONNECTION_RESPONSE:
            // Matched by offset 6, the source CID, which is this side's local CID. Offset 4 is the
            // remote CID and offset 8 the result.
            con = (L2CAPConnection) channels.get(new Integer(le16(s, 6)));
            if (con != null) {
                con.onConnectResponse(le16(s, 4), le16(s, 8));
            }
            break;
        case DISCONNECTION_REQUEST:
            // Offset 4 is this side's CID. The response echoes both fields and goes out even when
            // no channel matches, before any channel is closed.
            con = (L2CAPConnection) channels.get(new Integer(le16(s, 4)));
            sendSignal(DISCONNECTION_RESPONSE, id, new int[] { le16(s, 4), le16(s, 6) });
            if (con != null) {
                con.remoteClosed();
            }
            break;
        case DISCONNECTION_RESPONSE:
            con = (L2CAPConnection) channels.get(new Integer(le16(s, 6)));
            if (con != null) {
                con.remoteClosed();
            }
            break;
        default:
            // Any unknown code gets a command reject with reason 0 and the same identifier.
            sendSignal(COMMAND_REJECT, id, new int[] { 0 });
        }
    }

    /** Sends a signalling command made of 16-bit fields. */
    void sendSignal(int code, int id, int[] fields) {
        byte[] s = new byte[4 + 2 * fields.length];
        s[0] = (byte) code;
        s[1] = (byte) id;
        // The length counts only the fields: two fields give an 8-byte command with length 4.
        putLe16(s, 2, 2 * fields.length);
        for (int i = 0; i < fields.length; i++) {
            putLe16(s, 4 + 2 * i, fields[i]);
        }
        send(SIGNALLING_CID, s, 0, s.length);
    }

    /** Sends one L2CAP frame to the remote channel <code>cid</code>. */
    void send(int cid, byte[] b, int off, int len) {
        // Frame header: payload length, then destination CID, both little-endian.
        byte[] f = new byte[4 + len];
        putLe16(f, 0, len);
        putLe16(f, 2, cid);
        System.arraycopy(b, off, f, 4, len);
        acl.sendData(f, 0, f.length);
    }

    /** The ACL link is gone: every channel on it is closed. */
    public void close() {
        // Copies the table and empties it first, because remoteClosed calls closed, which removes
        // the channel from this table while the loop would still be walking it.
        Hashtable copy = (Hashtable) channels.clone();
        channels.clear();
        for (Enumeration e = copy.elements(); e.hasMoreElements();) {
            ((L2CAPConnection) e.nextElement()).remoteClosed();
        }
    }
}
