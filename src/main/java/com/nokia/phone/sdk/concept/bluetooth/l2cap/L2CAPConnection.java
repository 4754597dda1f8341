/*
 * One L2CAP channel on a ChannelLink, with its state guarded by the object's monitor. ChannelLink
 * calls onConnectResponse, deliver and remoteClosed as signals and frames arrive. Meanwhile
 * waitForOpen, close and receive block their caller until the state changes or data comes. closed
 * is the only place that sets the closed state; it also closes the queue and removes the channel
 * from its link.
 */
package com.nokia.phone.sdk.concept.bluetooth.l2cap;

import com.nokia.phone.sdk.concept.bluetooth.HCIACLConnection;
import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.PacketQueue;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;

/**
 * One L2CAP channel. States: 1 waiting for the connection response, 4 open, 5 closing, 6 closed.
 * Its identifier is the local channel ID, unique in the registry.
 */
public class L2CAPConnection {

    public static final int STATE_WAIT_CONNECT_RSP = 1, STATE_OPEN = 4, STATE_CLOSING = 5, STATE_CLOSED = 6;

    /**
     * Turns on logging of each send.
     */
    public static boolean traceEnabled;

    private final ChannelLink link;
    private final int localCID;
    private int remoteCID;
    private final int psm;
    private final int receiveMTU;
    private final int transmitMTU;
    private int state;
    /**
     * Payloads delivered by the link, taken by receive, and closed when the channel closes.
     */
    private final PacketQueue incoming = new PacketQueue(0);

    L2CAPConnection(ChannelLink link, int localCID, int psm, int receiveMTU, int transmitMTU) {
        this.link = link;
        this.localCID = localCID;
        this.psm = psm;
        this.receiveMTU = receiveMTU;
        this.transmitMTU = transmitMTU;
        this.state = STATE_WAIT_CONNECT_RSP;
    }

    public HCIHostInfo getTargetHost() {
        return link.getACLConnection().getHostInfo();
    }

    public HCIACLConnection getTargetACLConnection() {
        return link.getACLConnection();
    }

    public synchronized int getState() {
        return state;
    }

    public int getChannelIdentifier() {
        return localCID;
    }

    public int getPSM() {
        return psm;
    }

    public int getTransmitMTU() {
        return transmitMTU;
    }

    public int getReceiveMTU() {
        return receiveMTU;
    }

    public boolean available() {
        return !incoming.isEmpty();
    }

    /** Sends one packet; bytes beyond the transmit MTU are not sent. */
    public void send(byte[] b, int off, int len) {
        // Only an open channel sends; waiting, closing and closed channels throw.
        if (getState() != STATE_OPEN) {
            throw new IllegalStateException("L2CAP channel " + localCID + " is not open");
        }
        if (traceEnabled) {
            HCILog.l2cap_io("send " + len + " bytes on " + localCID);
        }
        // Sent to the remote CID with len cut to the MTU, so 1000 bytes over an MTU of 672 sends
        // the first 672 and drops the rest.
        link.send(remoteCID, b, off, Math.min(len, transmitMTU));
    }

    /** The next packet; waits for one. Null once the channel is closed and nothing is left. */
    public byte[] receive() {
        return receive(0);
    }

    /** The next packet, waiting at most <code>timeout</code> ms (0: for ever); null if none. */
    public byte[] receive(long timeout) {
        try {
            // An interrupt gives null, the same result as when nothing arrives in time.
            return (byte[]) incoming.take(timeout);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** Closes the channel: disconnection request, then waits up to 2 s for the response. */
    public void close() {
        synchronized (this) {
            // A channel that was never opened is closed locally without any signal, and an already
            // closed one is left as it is.
            if (state != STATE_OPEN) {
                if (state != STATE_CLOSED) {
                    closed();
                }
                return;
            }
            // The request is sent outside the lock, so the lock is not held during the send.
            state = STATE_CLOSING;
        }
        link.sendSignal(ChannelLink.DISCONNECTION_REQUEST, L2CAPRegistry.getInstance().nextSignalId(),
                new int[] { remoteCID, localCID });
        synchronized (this) {
            long end = System.currentTimeMillis() + 2000;
            // Waits in 200 ms steps until remoteClosed sets the closed state or 2 s pass. On a
            // timeout or an interrupt the channel is closed locally anyway.
            while (state == STATE_CLOSING && System.currentTimeMillis() < end) {
                try {
                    wait(200);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (state != STATE_CLOSED) {
                closed();
            }
        }
    }

    synchronized void open(int remote) {
        remoteCID = remote;
        state = STATE_OPEN;
        // Wakes waitForOpen and close.
        notifyAll();
    }

    void deliver(byte[] payload) {
        incoming.put(payload);
    }

    synchronized void onConnectResponse(int remote, int result) {
        // Result 0 opens the channel. Result 1 leaves it waiting for a further response, and any
        // other result closes it.
        if (result == 0) {
            open(remote);
        } else if (result != 1) {
            closed();
        }
    }

    synchronized boolean waitForOpen(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        // A timeout of 0 does not wait. The method returns false on timeout, interrupt or refusal,
        // and a timeout leaves the state at waiting.
        while (state == STATE_WAIT_CONNECT_RSP && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        return state == STATE_OPEN;
    }

    /** The remote side or the link closed the channel. */
    void remoteClosed() {
        boolean report;
        synchronized (this) {
            // Only a channel that was open is reported to the registry, and the report is made
            // after the lock is released.
            report = state == STATE_OPEN;
            if (state != STATE_CLOSED) {
                closed();
            }
        }
        if (report) {
            L2CAPRegistry.getInstance().connectionClosed(this);
        }
    }

    private synchronized void closed() {
        // Wakes any thread waiting in close or waitForOpen.
        state = STATE_CLOSED;
        incoming.close();
        link.removeChannel(this);
        notifyAll();
    }
}
