/*
 * Represents one ACL link to a remote host. It holds the driver, the host info, the connection
 * handle and its own L2CAP ChannelLink. sendData splits outgoing bytes into ACL packets through
 * the driver, while sendPacket passes packets to the L2CAP channel. Authentication, encryption and
 * authorization are stored on the HCIHostInfo, not here, so setHostInfo must be called before any
 * security method, or they throw NullPointerException. Disconnect and close both set powerState to
 * STATE_CLOSED.
 */
package com.nokia.phone.sdk.concept.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCIDriver;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIErrorCode;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.ChannelLink;

/**
 * <code>HCIACLConnection</code> represents a connection to a particular <code>HCIHostInfo</code>.
 */
public class HCIACLConnection {

    /**
     * Values for powerState. The shown code sets only STATE_ACTIVE and STATE_CLOSED.
     */
    public static final int STATE_INVALID = -1;
    public static final int STATE_ACTIVE  = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_CLOSED  = 3;

    protected HCIDriver      driver;
    protected HCIHostInfo    hostInfo;
    /**
     * Stays 0 until setConnectionHandle is called. It is stamped on every outgoing ACL packet and
     * used for driver requests.
     */
    protected int            connectionHandle;

    private int              linkRole;
    private int              linkMode;
    private long             createdTime;
    private long             lastActivityTime;
    private long             idleTimeout;
    private long             expiryTime;
    private int              packetCount;

    private ChannelLink l2capChannel;
    private int powerState;

    private PacketQueue sendQueue = new PacketQueue(0);

    public static int counter = 0;

    /**
     * Constructor for HCIACLConnection
     *
     * @param _driver HCIDriver
     */
    public HCIACLConnection(HCIDriver _driver) {
        this.driver = _driver;
        // Each connection owns its own ChannelLink, created with a reference back to this
        // connection.
        this.l2capChannel = new ChannelLink(this);
        powerState=STATE_ACTIVE;
    }

    // Ignores the event.
    public void handleEvent(int data) {
    }

    public int getPowerState() { return powerState; }
    public void setPowerState(int powerState) { this.powerState = powerState; }

    public ChannelLink getL2capChannel() {
        return l2capChannel;
    }

    /**
     * Instructs the HCIACLConnection object to become associated with the given HCIHostInfo
     * remote object.
     *
     * @param _info HCIHostInfo
     */
    public void setHostInfo(HCIHostInfo _info) {
        this.hostInfo = _info;
    }

    /**
     * returns the HCIHostInfo that is at the other side of this connection
     *
     * @return HCIHostInfo
     */
    public HCIHostInfo getHostInfo() {
        return this.hostInfo;
    }

    public int getConnectionHandle(){
        return this.connectionHandle;
    }

    public void setConnectionHandle(int connectHandle){
        this.connectionHandle = connectHandle;
    }

    public synchronized  void sendData(byte[] data, int off, int len) {

        // Each fragment carries the driver's maximum ACL packet size minus 8 bytes. For example, a
        // maximum of 339 gives 331, so len 700 is sent as 331, 331 and 38 bytes, with boundary
        // flags 2, 1, 1 (start, then continuation, as in the Bluetooth HCI spec). A len of 0 sends
        // nothing. Synchronization keeps one call's fragments together.
        int dataPacketSize = driver.getMaxAclPacketSize() - 4 - 4;
        int end = off + len;
        boolean firstPortion = true;

        while (off < end) {
            ACLPacket packet = new ACLPacket();
            packet.setConnectionHandle(connectionHandle);
            packet.setBroadcastFlag(0);
            packet.setPacketBoundaryFlag(firstPortion ? 2 : 1);
            int sz = end - off;
            if (sz > dataPacketSize){
                sz = dataPacketSize;
            }
            packet.setPayload(data,off,sz);
            driver.sendAclPacket(packet);
            firstPortion=false;
            off = off + sz;
        }
    }

    /**
     * Handle a Connection disconnecting.
     * @param reason int
     */
    public void handleDisconnect(int reason) {
        setPowerState(STATE_CLOSED);
        // Logs the decoded prefix followed by the text for the reason code, then has the driver
        // drop this handle. The L2CAP channel is not closed here, unlike in handleClosing.
        HCILog.trace(xorDecode("")+HCIErrorCode.getDescription(reason));
        driver.removeConnection(this.connectionHandle,reason);
    }

    /**
     * Handle a Connection closing.
     * @param reason int
     */
    public void handleClosing(int reason) {
        setPowerState(STATE_CLOSED);
        l2capChannel.close();
    }


    /**
     * Records the authentication result.
     * @param success int, 0 on success
     */
    public void handleAuthResult(int success) {
        // Status 0 means success. Any other value marks the host as not authenticated.
        setAuthenticated(success == 0);
    }

    /**
     * Despite the name, nothing is sent to the driver here: the packet is handed to this
     * connection's L2CAP channel for processing.
     */
    public void sendPacket(ACLPacket packet) {
        l2capChannel.processPacket(packet);
    }

    public void setLinkRole( int linkRole ) {
        this.linkRole = linkRole;
    }

    public int getLinkRole() {
        return this.linkRole;
    }

    public void setLinkMode( int linkMode ) {
        this.linkMode = linkMode;
    }

    public int getLinkMode() {
        return this.linkMode;
    }

    public void setCreatedTime( long createdTime ) {
        this.createdTime = createdTime;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public void setLastActivityTime( long lastActivityTime ) {
        this.lastActivityTime = lastActivityTime;
    }

    public long getLastActivityTime() {
        return this.lastActivityTime;
    }

    public void setExpiryTime( long expiryTime ) {
        this.expiryTime = expiryTime;
    }

    public long getExpiryTime() {
        return this.expiryTime;
    }

    public void setIdleTimeout( long idleTimeout ) {
        this.idleTimeout = idleTimeout;
    }

    public long getIdleTimeout() {
        return this.idleTimeout;
    }

    public void setPacketCount( int packetCount ) {
        this.packetCount = packetCount;
    }

    public int getPacketCount() {
        return this.packetCount;
    }

    public void requestEncryption() {
        // A nonzero mode means encryption is already set, so no request is made. Otherwise
        // encryption mode 1 is requested for this handle, but only when a driver exists and the
        // host reports a connection.
        if (getEncryptionMode2() != 0){
            return;
        }
        if (driver != null && hostInfo.getConnection() != null) {
            driver.setConnectionEncryption(getConnectionHandle(), 1);
        }
    }

    public void setEncryptionMode(int encByte){
        this.getHostInfo().setEncryptionMode(encByte);
    }

    public int getEncryptionMode2(){
        return this.getHostInfo().getEncryptionMode();
    }

    public void requestAuthentication(){
        // Same pattern as requestEncryption: skip if the host is already authenticated, otherwise
        // ask the driver, given a driver and a host connection.
        if (isAuthenticated()) return;
        if (driver != null && hostInfo.getConnection() != null) {
            driver.requestAuthentication(getConnectionHandle());
        }
    }

    public void setAuthenticated( boolean authenticated  ) {
        this.getHostInfo().setAuthenticated(authenticated);
    }

    /** Applies a server's {authenticate, encrypt, authorize} (null: none) to this link and its host. */
    public void applySecurity(boolean[] security) {
        // The array needs at least three entries. Flags can only turn security on; a false entry
        // never clears an earlier setting.
        if (security == null) {
            return;
        }
        if (security[0]) {
            setAuthenticated(true);
        }
        if (security[1]) {
            setEncryptionMode(1);
        }
        if (security[2]) {
            getHostInfo().setAuthorized(true);
        }
    }

    public boolean isAuthenticated() {
        return this.getHostInfo().isAuthenticated();
    }

    // Key character for the given position; the key repeats every five characters.
    private static char key(int k) {
        // Has different key values from TabPanel's, so each class decodes only its own strings.
        switch (k % 5) {
            case 0:
                return 75;
            case 1:
                return 40;
            case 2:
                return 89;
            case 3:
                return 113;
            default:
                return 76;
        }
    }

    // Decodes a string whose characters were XORed with the cycling key.
    private static String xorDecode(String encoded) {
        // An empty string comes back empty. A one-character string uses key(0), the same as the
        // loop would.
        char[] c = encoded.toCharArray();
        int l = c.length;
        if (l > 1) {
            for (int k = 0; k < l; k++) {
                c[k] = (char) (c[k] ^ key(k));
            }
        } else if (l == 1) {
            c[0] = (char) (c[0] ^ key(0));
        }
        return new String(c);
    }

}
