package com.nokia.phone.sdk.concept.bluetooth.l2cap;

import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;

/**
 * An L2CAP server on one PSM. It takes a connection only while it is available (set by
 * acceptAndOpen); taking one makes it unavailable again.
 */
public class L2CAPNotifier {
    private final int psm;
    private int id;
    private int receiveMTU;
    private int transmitMTU;
    private int recordHandle;
    private boolean available;
    /**
     * Null means none; otherwise it is read by index, so it needs at least three entries.
     */
    private boolean[] security;

    public L2CAPNotifier(int psm) {
        this.psm = psm;
    }

    public int getPSM() {
        return psm;
    }

    void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setReceiveMTU(int mtu) {
        receiveMTU = mtu;
    }

    public int getReceiveMTU() {
        return receiveMTU;
    }

    public void setTransmitMTU(int mtu) {
        transmitMTU = mtu;
    }

    public int getTransmitMTU() {
        return transmitMTU;
    }

    public void setRecordHandle(int handle) {
        recordHandle = handle;
    }

    public int getRecordHandle() {
        return recordHandle;
    }

    /** {authenticate, encrypt, authorize}, applied to each connection taken. */
    public void setSecurity(boolean[] security) {
        this.security = security;
    }

    public boolean[] getSecurity() {
        return security;
    }

    /**
     * The registry clears this when it takes a connection, so each further connection needs it set
     * again.
     */
    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    public synchronized boolean isAvailable() {
        return available;
    }

    /** Stops taking connections and removes the service record. */
    public void close() {
        // Made unavailable first, so no request takes it while it is being removed.
        setAvailable(false);
        L2CAPRegistry.getInstance().unregisterNotifier(this);
        SDPRegistry.getInstance().getSDDP().removeRecord(recordHandle);
    }
}
