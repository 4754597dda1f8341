/*
 * Handles the host side of a Bluetooth HCI link. It owns an HCIDriver, registers itself as that
 * driver's event handler, and keeps a NetworkDB of remote hosts that it looks up by device address
 * or by connection handle. Outgoing requests for inquiry, connection, remote name and PIN reply go
 * through the driver and set the flags inquiryRunning, connecting and remoteNameRunning, which
 * later callbacks clear. Incoming events find the matching HCIHostInfo, update it or its
 * HCIACLConnection, and log the result. Connection requests, connection completions and the two
 * address-keyed setters create hosts that are not yet known, while most other callbacks log and
 * ignore them.
 */
package com.nokia.phone.sdk.concept.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCIDriver;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCIEventAdapter;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCIGateway;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.AsciiCodec;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.CommandPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIErrorCode;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;

import java.util.Enumeration;

/**
 * Subclasses HCIEventAdapter, so the driver calls back into the on... methods below, and
 * user-facing notifications go to an optional BluetoothEventDispatcher.
 */
public class DefaultBluetoothHost extends HCIEventAdapter {
    protected HCIDriver driver;
    /**
     * Holds the remote hosts. Callbacks call findHostInfo before addHost, so each BD_ADDR gets
     * only one stored entry.
     */
    protected NetworkDB networkDB;
    protected HCIHostInfo localHostInfo;
    /**
     * Becomes true only when driver.startInquiry returns 0. onInquiryComplete clears it, and so
     * does cancelInquiry when the driver returns 0.
     */
    protected boolean inquiryRunning;
    /**
     * Holds the driver's acceptance of the last createConnection. onConnectionComplete clears it
     * on failure and again after it attaches a new connection.
     */
    protected boolean connecting;
    /**
     * Nothing in this class assigns it, and every use checks it for null first, so a subclass or
     * caller can leave it unset.
     */
    protected BluetoothEventDispatcher eventListener;
    protected HCIGateway gateway;
    /**
     * Stays true from the time startRemoteNameRequest actually sends a request until onRemoteName
     * runs.
     */
    protected boolean remoteNameRunning;
    /**
     * Static, so every instance shares one value. This class itself never reads it.
     */
    public static boolean loggingEnabled = false;


    /**
     * The driver's event handler is set right after the driver is created, so the driver has this
     * object as its handler before any transport exists. The registry getInstance calls are made
     * only to create those singletons, and L2CAP is also pointed at this host.
     */
    public DefaultBluetoothHost() {
        super();
        this.driver = new HCIDriver();
        driver.setEventHandler(this);
        networkDB = new NetworkDB();
        localHostInfo = new HCIHostInfo();
        inquiryRunning = false;
        L2CAPRegistry.getInstance().setTargetHost(this);
        /*  ensure these singletons have been instantiated, too
        */
        SDPRegistry.getInstance();
        RFCOMMRegistry.getInstance();
    }

    /**
     * Always returns 0, whatever the flags hold.
     */
    public int getState(){
        return 0;
    }

    public HCIDriver getDriver() {
        return driver;
    }

    public Enumeration enumerateHosts() {
        return networkDB.getHostEnumeration();
    }

    public NetworkDB getNetworkDB() {
        return networkDB;
    }

    public HCIHostInfo getLocalHostInfo() {
        return localHostInfo;
    }

    /**
     * Routes an incoming ACL packet by its handle. The method synchronizes on this, the same
     * monitor as the block in onConnectionComplete that attaches connections, so a packet sees a
     * host either before or after its connection is fully set up.
     */
    public synchronized void onAclPacket(ACLPacket packet) {
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(packet.getHandle());
        if(hostInfo != null) {
            HCIACLConnection connection = hostInfo.getConnection();
            if(connection != null) {
                connection.sendPacket(packet);
            } else {
                HCILog.warning(decode("") + packet.getHandle());
            }
        } else {
            HCILog.warning(decode(""));
        }
    }
    
    /**
     * handles[i] is paired with values[i], and handles.length sets how many times the loop runs.
     * values must therefore have at least that many entries. Handles with no host or no connection
     * are skipped without a log entry.
     */
    public void updateConnectionValues(int connections, int[] handles, int[] values) {
        for(int i = 0; i < handles.length; i++) {
            HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(handles[i]);
            if(hostInfo != null) {
                HCIACLConnection connection = hostInfo.getConnection();
                if(connection != null) {
                    connection.handleEvent(values[i]);
                }
            }
        }
    }

    /**
     * The gateway is initialised, then linked to the driver in both directions, and only then
     * started. As a result, anything the gateway delivers once it runs already has the driver as
     * its listener.
     */
    public void openTransport() {
        HCILog.info(decode(""));
        gateway = new H4SerialGateway(decode(""));
        HCILog.info(decode(""));
        gateway.init();
        HCILog.info(decode(""));
        driver.setGateway(gateway);
        gateway.setListener(driver);
        gateway.start();
        HCILog.info(decode(""));
    }

    /**
     * Each read call goes to the driver first, and then the matching getter values are copied into
     * localHostInfo. The result of readLocalFeatures is not copied here.
     */
    public void readLocalInformation()  {
        String name;

        // gather host informations
        driver.readLocalName();
        driver.readBD_ADDR();
        driver.readClockOffset();
        driver.readClassOfDevice();
        driver.readLocalVersion();
        driver.readLocalFeatures();
        name = driver.getLocalName();

        // update local host info object
        localHostInfo.setBD_ADDR(driver.getBD_ADDR());
        localHostInfo.setClockOffset(driver.getClockOffset());
        localHostInfo.setName(name);
        localHostInfo.setClassOfDevice(driver.getClassOfDevice());
        localHostInfo.setLmpVersion(driver.getLmpVersion());
        localHostInfo.setManufacturerId(driver.getManufacturerId());
        // mirror the packet counter's flag into HCIHostInfo
        if(HciPacketCounter.debugFlag != 0) {
            HCIHostInfo.debugFlag++;
        }
    }

    public void onHostReady(){
    }

    // ----------------------
    // local device related methods
    // ----------------------

    public boolean isInquiryRunning() {
        return inquiryRunning;
    }

    /**
     * The flag is cleared only when the driver reports 0. The listener's onError is called whether
     * or not the cancel succeeded.
     */
    public void cancelInquiry() {
		if(driver.cancelInquiry() == 0) {
			inquiryRunning = false;
		}
        if(eventListener != null) {
            eventListener.onError();
        }
	}

    /**
     * The three LAP bytes pass to the driver unchanged. A nonzero return leaves the flag false.
     */
    public void startInquiry(int lap0, int lap1, int lap2) {
        inquiryRunning = driver.startInquiry(lap0, lap1, lap2) == 0;
    }

    /**
     * Builds one HCIHostInfo from index i of each parallel array, so every array needs at least
     * peers entries. peers == 0 logs and returns without notifying the listener, and a negative
     * count makes the array allocation throw NegativeArraySizeException.
     */
    public void addHostInfos(int peers, byte[][] bd_addr, int[] pageScanRepetitionMode,
                             int[] pageScanPeriodMode, int[] pageScanMode, int[] classOfDevice, int[] clockOffset) {
        
        if(peers == 0){
            HCILog.info(decode(""));
            return;
        }
     
        HCIHostInfo infos[] = new HCIHostInfo[peers];
        
        for(int i=0; i < infos.length; i++){
            HCIHostInfo info = new HCIHostInfo();
            info.setBD_ADDR(bd_addr[i]);
            info.setPageScanRepetitionMode(pageScanRepetitionMode[i]);
            info.setPageScanPeriodMode(pageScanPeriodMode[i]);
            info.setPageScanMode(pageScanMode[i]);
            info.setClassOfDevice(classOfDevice[i]);
            info.setClockOffset(clockOffset[i]);
            infos[i] = info;
        }
        storeHostInfos(infos);
    }

    /**
     * A host whose BD_ADDR is already stored is not added again. The listener still receives every
     * element of infos, including those duplicates, and these are the new objects rather than the
     * stored ones.
     */
    protected void storeHostInfos(HCIHostInfo[] infos) {
        for (int i = 0; i < infos.length; i++) {
            HCILog.info(decode("") + infos[i]);
            if(networkDB.findHostInfo(infos[i].getBD_ADDR()) == null){
                networkDB.addHost(infos[i]);
            }
        }
        if(eventListener != null) {
            eventListener.onHostsDiscovered(infos);
        }
    }

    /**
     * status is not inspected, so both successful and failed inquiries clear the flag and send
     * onStop.
     */
    public void onInquiryComplete(int status){
        HCILog.info(decode(""));
        inquiryRunning = false;
        if(eventListener != null) {
            eventListener.onStop();
        }
    }

    // ----------------------
    // connection related methods
    // ----------------------
    public boolean isConnecting() {
        return connecting;
    }

    /**
     * OR-ing 32768 sets bit 15 of the stored clock offset and leaves the rest alone. For example,
     * 0x1234 (4660) becomes 0x9234 (37428). Role switch is passed as 0.
     */
    public boolean connect(HCIHostInfo hostInfo) {
        return connect(hostInfo, hostInfo.getClockOffset() | 32768, 0);
    }

    /**
     * Sends a create-connection request for the given host.
     * @param hostInfo the remote side to connect to
     * @return true if the driver accepted the connect request
     *
     */
    public boolean connect(HCIHostInfo hostInfo, int clockOffset, int allowRoleSwitch) {
        // This packet type constant is passed to createConnection unchanged on every call.
        int packetType = 19480;

        HCILog.debug(decode("") + hostInfo);
        // The value means only that the driver accepted the request. The actual link is reported
        // later through onConnectionComplete.
        connecting = (getDriver().createConnection(hostInfo.getBD_ADDR(), packetType, hostInfo.getPageScanRepetitionMode(),
                hostInfo.getPageScanMode(), clockOffset, allowRoleSwitch) == 0);
        return connecting;
    }

    /**
     *
     * @param addr the BD_ADDR of the host to connect to
     * @return false if the host is unknown, otherwise the result of {@link #connect(HCIHostInfo)}
     */
    public boolean connectByAddress(byte[] addr) {
        // Unknown addresses return false without touching the driver, which leaves connecting as
        // it was.
        HCIHostInfo hostInfo = networkDB.findHostInfo(addr);
        if(hostInfo == null) {
            return false;
        }
        return connect(hostInfo);
    }

    /**
     * Any state above 0 counts as failure. It logs, clears connecting, and creates neither a host
     * nor a connection.
     */
    public void onConnectionComplete(int state, int handle, byte[] bd_addr, int linkkey, int encryption) {
        if(state > 0) {
            HCILog.debug(decode("") + HCIErrorCode.getMessage(state));
            connecting = false;
            return;
        }

        HCIHostInfo hostInfo;
        HCIACLConnection connection;
        // The lookup, host creation and connection attachment happen under the same lock as
        // onAclPacket. Because of that, a host is never seen with a connection whose handle is not
        // yet set.
        synchronized(this) {
            hostInfo = networkDB.findHostInfo(bd_addr);
            if(hostInfo == null) {
                hostInfo = new HCIHostInfo(driver);
                hostInfo.setBD_ADDR(bd_addr);
                networkDB.addHost(hostInfo);
            }
            String msg = decode("") + HCIErrorCode.getMessage(state) + decode("") +
                    hostInfo.getBD_ADDRAsString() + "";
            // If the host already has a connection, the event is only logged, and the existing
            // connection is kept.
            if(hostInfo.getConnection() != null) {
                msg += decode("") + handle;
                HCILog.debug(msg);
                return;
            }
            msg += decode("") + handle;
            HCILog.debug(msg);
            // The new connection and the host are linked in both directions. That lets later
            // handle lookups reach the connection, and lets the connection reach its host.
            connection = new HCIACLConnection(driver);
            connection.setPowerState(1);
            connection.setConnectionHandle(handle);
            connection.setPacketCount(linkkey);
            hostInfo.setEncryptionMode(encryption);
            hostInfo.setConnection(connection);
            connection.setHostInfo(hostInfo);
        }
        // Setting the name to "" marks a request as already sent, because startRemoteNameRequest
        // only sends when the name is null. The clock-offset argument here is the fixed 32769 (bit
        // 15 set plus 1), not the host's own stored offset.
        if(hostInfo.getName() == null) {
            hostInfo.setName("");
            driver.remoteNameRequest(hostInfo.getBD_ADDR(), hostInfo.getPageScanRepetitionMode(), hostInfo.getPageScanMode(), 32769);
            driver.readRemoteFeatures(connection.getConnectionHandle());
            driver.readRemoteVersion(connection.getConnectionHandle());
        }
        connecting = false;
    }

    /**
     *
     * @param bd_addr the client bd_addr
     * @param classOfDevice the client's class of device
     * @param linkType the client's link type
     */
    public void onConnectionRequest(byte[] bd_addr, int classOfDevice, int linkType) {
        // Link type 0 is rejected with reason 24. A host that already has a connection is rejected
        // with reason 11. Any other request stores the host if needed and is accepted with
        // argument 1.
        if(linkType == 0) {
            HCILog.debug(decode(""));
            driver.rejectConnection(bd_addr, 24);
            return;
        }
        HCIHostInfo hostInfo = networkDB.findHostInfo(bd_addr);
        if(hostInfo != null && hostInfo.getConnection() != null) {
            HCILog.debug(decode("") + hostInfo);
            driver.rejectConnection(bd_addr, 11);
            return;
        }
        if(hostInfo == null) {
            hostInfo = new HCIHostInfo(driver);
            hostInfo.setBD_ADDR(bd_addr);
            networkDB.addHost(hostInfo);
        }
        HCILog.debug(decode("") + hostInfo);
        driver.acceptConnection(bd_addr, 1);
    }

    /**
     * The host is found by handle before anything is detached. A positive errorCode is only logged
     * and leaves the connection attached.
     */
    public void onDisconnectComplete(int errorCode, int handle, int connectionHandle) {
        HCIHostInfo host = networkDB.findHostInfoByHandle(handle);
        if(host == null) {
            HCILog.warning(decode(""));
            return;
        }
        String msg = decode("") + HCIErrorCode.getMessage(errorCode);
        msg += decode("") + host.getBD_ADDRAsString();
        msg += decode("") + handle;
        HCILog.debug(msg);

        if(errorCode > 0) {
            return;
        }

        HCIACLConnection connection = host.getConnection();
        if(connection == null) {
            HCILog.warning(decode(""));
            return;
        }
        // The host's connection is cleared before handleClosing runs, so by then the host already
        // reads as unconnected.
        host.setConnection(null);
        connection.handleClosing(connectionHandle);
    }

    /**
     * errorCode is not checked, so the packet type and supervision timeout are stored even when
     * the event reports an error.
     */
    public void onConnectionSettingsChanged(int errorCode, int handle, int packetType, int linkSupervisionTimeout) {
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(handle);
        if(hostInfo == null) {
            HCILog.warning(decode("") + handle);
            return;
        }
        hostInfo.setPacketType(packetType);
        hostInfo.setLinkSupervisionTimeout(linkSupervisionTimeout);
    }

    public void onAclSettingsUpdate(int err, int handle, int cid, int driverState, long sent_packet_timenof,
            long received_packet_tup, long root, long root_acl) {
        if(err > 0) {
            HCILog.info(decode("") + HCIErrorCode.getMessage(err));
            return;
        }
        HCILog.debug(decode("") + handle);
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(handle);
        if(hostInfo == null) {
            HCILog.warning(decode("") + handle);
            return;
        }
        HCIACLConnection connection = hostInfo.getConnection();
        // All six connection fields are set while holding the connection's own monitor, so other
        // code that locks the connection sees them change together.
        synchronized(connection) {
            connection.setLinkRole(cid);
            connection.setLinkMode(driverState);
            connection.setCreatedTime(sent_packet_timenof);
            connection.setLastActivityTime(received_packet_tup);
            connection.setIdleTimeout(root);
            connection.setExpiryTime(root_acl);
        }
    }

    // ----------------------
    // event Callbacks
    // ----------------------
    public void onCommandComplete(int commandId) {
        HCILog.debug(decode("") + commandId);
    }

    public void onCommandStatus(int commandId) {
        HCILog.warning(decode("") + commandId);
    }

    /**
     * Only the log shows errorCode, and the offset value is stored as the host's link type
     * whatever the error.
     */
    public void onRemoteFeatures(int errorCode, byte[] bd_addr, int offset) {
        HCILog.info(decode("") + HCIHostInfo.toHexString(bd_addr) + decode("") + HCIErrorCode.getMessage(errorCode));
        HCIHostInfo hostInfo = networkDB.findHostInfo(bd_addr);
        if(hostInfo == null) {
            HCILog.warning(decode(""));
            return;
        }
        hostInfo.setLinkType(offset);
    }

    /**
     * Only logs. No PIN reply is sent from this callback, even when the host is found.
     */
    public void onPinRequest(int errorCode, int handle, int requestType) {
        if(errorCode > 0) {
            HCILog.debug(decode("") + HCIErrorCode.getMessage(errorCode));
            return;
        }
        HCILog.debug(decode("") + handle + decode("") + requestType);
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(handle);
        if(hostInfo == null) {
            HCILog.debug(decode(""));
        }
    }

    /**
     * Sends a PIN reply only for known hosts. The reply uses length 4, a 16-byte value built by
     * AsciiCodec, and a zero-filled 6-byte array.
     */
    public void startEncryption(byte[] bd_addr) {
        HCILog.debug(decode("") + HCIHostInfo.toHexString(bd_addr));

        HCIHostInfo hostInfo = networkDB.findHostInfo(bd_addr);
        if(hostInfo == null) {
            HCILog.warning(decode(""));
            return;
        }
        byte[] ha_addr = AsciiCodec.toBytes(decode(""), 16);
        byte linkkey[] = new byte[6];
        driver.pinCodeReply(bd_addr, 4, ha_addr, linkkey);
    }

    /**
     * errorCode goes straight to the connection's handleAuthResult, which makes the connection
     * responsible for acting on success or failure.
     */
    public void onAclMode(int errorCode, int handle) {
        HCILog.debug(decode("") + handle + decode("") + HCIErrorCode.getMessage(errorCode));

        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(handle);
        if(hostInfo == null) {
            HCILog.warning(decode(""));
            return;
        }
        hostInfo.getConnection().handleAuthResult(errorCode);
    }

    /**
     * The new encryption type is stored even when errorCode reports a failure. The error only
     * appears in the log.
     */
    public void onEncryptionChange(int errorCode, int connectionHandle, int encryptionType) {
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(connectionHandle);
        if(hostInfo == null) {
            HCILog.warning(decode(""));
            return;
        }

        String error = HCIErrorCode.getMessage(errorCode);
        HCILog.debug(decode("") + error + decode("") +
                HciPacketCounter.getEncryptionModeName(encryptionType));
        hostInfo.setEncryptionMode(encryptionType);
    }

    /**
     * Only the lookup is done under the lock. A negative reply goes out when the host is unknown
     * or has no stored value. Otherwise the bytes saved by onLinkKeyNotification through
     * setPinCode are sent back as the key.
     */
    public void setLinkKey(byte[] bd_addr) {
        HCILog.debug(decode("") + HCIHostInfo.toHexString(bd_addr));
        HCIHostInfo hostInfo;
        synchronized(this) {
            hostInfo = networkDB.findHostInfo(bd_addr);
            if(hostInfo == null) {
                HCILog.warning(decode(""));
                driver.linkKeyNegativeReply(bd_addr, null);
                return;
            }
        }
        if(hostInfo.getPinCode() == null) {
            HCILog.debug(decode("") + HCIHostInfo.toHexString(bd_addr));
            driver.linkKeyNegativeReply(bd_addr, null);
            return;
        }
        HCILog.debug(decode("") + HCIHostInfo.toHexString(bd_addr));
        driver.linkKeyReply(bd_addr, hostInfo.getPinCode(), null);
    }

    /**
     * Unknown hosts are ignored without a warning, and keyType is not stored.
     */
    public void onLinkKeyNotification(byte[] bd_addr, byte[] linkkey, int keyType) {
        HCILog.debug(decode("") + HCIHostInfo.toHexString(bd_addr));
        // store link key
        HCIHostInfo hostInfo;
        hostInfo = networkDB.findHostInfo(bd_addr);
        if(hostInfo == null) 
			return;
        hostInfo.setPinCode(linkkey);
    }

    public void onLinkQuality(int errorCode, int handle) {
        HCILog.debug(decode("") + handle + decode("") + HCIErrorCode.getMessage(errorCode));
    }

    public void onUnhandledEvent(int errorCode, int opcode, int ogf) {
        HCILog.debug(decode("") + opcode + decode("") + ogf + decode("") + HCIErrorCode.getMessage(errorCode));
    }

    public boolean isRemoteNameRequestRunning() {
        return remoteNameRunning;
    }

    /**
     * The flag is set first and then cleared if the host is unknown or already has a name. It
     * therefore stays true only when a request actually goes out. A host whose name was set to ""
     * by an earlier request counts as named and gets no second request.
     */
    public void startRemoteNameRequest(byte[] remoteHost) {
        remoteNameRunning = true;
        HCIHostInfo hostInfo = networkDB.findHostInfo(remoteHost);
        if(hostInfo == null) {
            remoteNameRunning = false;
            return;
        }
        if(hostInfo.getName() == null) {
            hostInfo.setName("");
            driver.remoteNameRequest(hostInfo.getBD_ADDR(), hostInfo.getPageScanRepetitionMode(), hostInfo.getPageScanMode(), 32768 | hostInfo.getClockOffset());
        } else {
            remoteNameRunning = false;
        }
    }

    /**
     * The flag is cleared before the error check, so a failed lookup also ends the running state.
     */
    public void onRemoteName(int errorCode, byte[] bd_addr, String remoteName) {
        remoteNameRunning = false;
        if(errorCode > 0) {
            HCILog.info(decode("") + HCIErrorCode.getMessage(errorCode));
            return;
        }

        HCIHostInfo hostInfo = networkDB.findHostInfo(bd_addr);
        if(hostInfo == null) {
            HCILog.warning(decode(""));
            return;
        }
        hostInfo.setName(remoteName);
        HCILog.info(decode("") + hostInfo.getBD_ADDRAsString() + decode("") + remoteName);
    }

    /**
     * Stores the eirData bytes on the host found by handle. The error only appears in the log.
     */
    public void onLinkKey(int errorCode, int connectionHandle, byte[] eirData) {
        String msg = decode("") + HCIErrorCode.getMessage(errorCode);
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(connectionHandle);
        if(hostInfo == null) {
            HCILog.warning(decode(""));
            return;
        }
        hostInfo.setEirData(eirData);
        msg += decode("") + hostInfo;
        HCILog.info(msg);
    }

    /**
     * The subversion argument is stored as the host's RSSI. Unknown handles return before the
     * debug message is built.
     */
    public void onPageScanSettings(int errorCode, int hostHandle, int lmpVersion, int subversion, int manufacturerId) {
        String message = decode("") + HCIErrorCode.getMessage(errorCode);
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(hostHandle);
        if(hostInfo != null) {
            hostInfo.setLmpVersion(lmpVersion);
            hostInfo.setManufacturerId(manufacturerId);
            hostInfo.setRssi(subversion);
        } else {
            HCILog.warning(decode(""));
            return;
        }
        message += decode("") + hostInfo;
        HCILog.debug(message);
    }

    /**
     * lcTimeout is stored as the host's clock offset even when errorCode is nonzero. The host is
     * added to the message only on success.
     */
    public void onConnectionAccepted(int errorCode, int connectionHandle, int lcTimeout) {
        String msg = decode("") + HCIErrorCode.getMessage(errorCode);
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(connectionHandle);
        if(hostInfo == null) {
            HCILog.warning(decode("") + connectionHandle);
            return;
        }
        if(errorCode == 0) {
            msg += decode("") + hostInfo;
        }
        hostInfo.setClockOffset(lcTimeout);
        HCILog.debug(msg);
    }

    public void onNotification(int code) {
        HCILog.debug(decode("") + code);
    }

    public void onError(int errorCode) {
        HCILog.warning(decode("") + errorCode);
    }

    public void onEvent(CommandPacket event) {
        HCILog.info(decode("") + event);
    }

    public void onLinkQualityUpdate(int handle, int linkQuality) {
        HCILog.debug(decode("") + handle + decode("") + linkQuality);
    }

    /**
     * Only psRepLinkHandle is stored, as the packet type. The other values and the state are only
     * logged.
     */
    public void onInquiryResult(int state, int linkHandle, int psRepLinkHandle, int psPerLinkHandle) {
        HCILog.debug(decode("") + linkHandle + decode("") + psRepLinkHandle + decode("") + psPerLinkHandle + decode("") + HCIErrorCode.getMessage(state));
        HCIHostInfo hostInfo = networkDB.findHostInfoByHandle(linkHandle);
        if(hostInfo == null) {
            HCILog.warning(decode(""));
            return;
        }
        hostInfo.setPacketType(psRepLinkHandle);
    }

    /**
     * Creates the host if it is unknown, then stores roleSwitch as its page scan mode.
     */
    public void setSupervisionTimeout(byte[] bd_addr, int roleSwitch) {
        HCILog.info(decode("") + roleSwitch + decode("") + HCIHostInfo.toHexString(bd_addr));
        HCIHostInfo hostInfo = networkDB.findHostInfo(bd_addr);
        if(hostInfo == null) {
            hostInfo = new HCIHostInfo(driver);
            hostInfo.setBD_ADDR(bd_addr);
            networkDB.addHost(hostInfo);
        }
        hostInfo.setPageScanMode(roleSwitch);
    }

    /**
     * Creates the host if it is unknown, then stores linkMode as its page scan repetition mode.
     */
    public void setLinkMode(byte[] bd_addr, int linkMode) {
        HCILog.info(decode("") + linkMode + decode("") + HCIHostInfo.toHexString(bd_addr));
        HCIHostInfo hostInfo = networkDB.findHostInfo(bd_addr);
        if(hostInfo == null) {
            hostInfo = new HCIHostInfo(driver);
            hostInfo.setBD_ADDR(bd_addr);
            networkDB.addHost(hostInfo);
        }
        hostInfo.setPageScanRepetitionMode(linkMode);
    }

    /**
     * Loops up to peers, so addr needs at least that many entries. Addresses that are not in
     * NetworkDB are skipped, and names is not read.
     */
    public void onInquiryRecords(int peers, byte[][] addr, byte[][] names) {
        String result = decode("") + peers;
        for(int i = 0; i < peers; i++) {
            HCIHostInfo hci_host = networkDB.findHostInfo(addr[i]);
            if(hci_host == null) {
                continue;
            }
            result += decode("") + hci_host;
        }
        HCILog.info(result);
    }

    // XOR-decodes an embedded string with a five-step key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
