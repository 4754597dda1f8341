package com.nokia.phone.sdk.concept.bluetooth.rfcomm;

import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;

/**
 * An RFCOMM server on one server channel. It takes a connection only while it waits in accept.
 */
public class RFCOMMServerConnection {
    private final int channel;
    private int id;
    private int recordHandle;
    private boolean open = true;
    private boolean waiting;
    private boolean[] security;

    public RFCOMMServerConnection(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setServiceRecordHandle(int handle) {
        recordHandle = handle;
    }

    public int getServiceRecordHandle() {
        return recordHandle;
    }

    /** {authenticate, encrypt, authorize}, applied to each connection taken. */
    public void setSecurity(boolean[] security) {
        this.security = security;
    }

    public boolean[] getSecurity() {
        return security;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized boolean isWaiting() {
        return waiting;
    }

    /** Waits for the next client (returns at once; the accepted connection is reported by event). */
    public synchronized void accept() {
        waiting = true;
    }

    /** Takes a client when waiting. */
    synchronized boolean take() {
        if (!open || !waiting) {
            return false;
        }
        waiting = false;
        return true;
    }

    public void close() {
        synchronized (this) {
            open = false;
            waiting = false;
        }
        RFCOMMRegistry.getInstance().unregisterService(this);
        RFCOMMRegistry.RELEASE_SERVER_CHANNEL(channel);
        SDPRegistry.getInstance().getSDDP().removeRecord(recordHandle);
    }
}
