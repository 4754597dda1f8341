/*
 * Gives every HCI callback an empty default, so a host overrides only the events it handles and
 * every other call does nothing. HCIEventDispatcher calls these methods with values decoded from
 * event packets. It passes addresses as 6-byte arrays in display order and connection handles cut
 * to their low 12 bits.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.CommandPacket;

/**
 * The callbacks a Bluetooth host gets from the HCI driver, with empty bodies;
 * {@link HCIEventDispatcher} maps each HCI event to one of them.
 */
public class HCIEventAdapter {
    public void onAclPacket(ACLPacket packet) {}
    /**
     * Called for Number Of Completed Packets: handles[i] pairs with values[i], and each array has
     * connections entries.
     */
    public void updateConnectionValues(int connections, int[] handles, int[] values) {}
    public void onHostReady() {}
    /**
     * Called for one Inquiry Result: every array holds peers entries, and index i describes the
     * same device in each of them.
     */
    public void addHostInfos(int peers, byte[][] bd_addr, int[] pageScanRepetitionMode, int[] pageScanPeriodMode,
                             int[] pageScanMode, int[] classOfDevice, int[] clockOffset) {}
    public void onInquiryComplete(int status) {}
    public void onConnectionComplete(int state, int handle, byte[] bd_addr, int linkkey, int encryption) {}
    public void onConnectionRequest(byte[] bd_addr, int classOfDevice, int linkType) {}
    public void onDisconnectComplete(int errorCode, int handle, int connectionHandle) {}
    public void onConnectionSettingsChanged(int errorCode, int handle, int packetType, int linkSupervisionTimeout) {}
    public void onAclSettingsUpdate(int err, int handle, int cid, int driverState, long sent, long received, long root, long rootAcl) {}
    public void onCommandComplete(int commandId) {}
    public void onCommandStatus(int commandId) {}
    public void onRemoteFeatures(int errorCode, byte[] bd_addr, int offset) {}
    /**
     * requestType receives the event code of the event that caused the call, not a value read from
     * the packet.
     */
    public void onPinRequest(int errorCode, int handle, int requestType) {}
    public void startEncryption(byte[] bd_addr) {}
    public void onAclMode(int errorCode, int handle) {}
    public void onEncryptionChange(int errorCode, int connectionHandle, int encryptionType) {}
    public void setLinkKey(byte[] bd_addr) {}
    public void onLinkKeyNotification(byte[] bd_addr, byte[] linkkey, int keyType) {}
    public void onLinkQuality(int errorCode, int handle) {}
    /**
     * opcode receives the event code the dispatcher had no case for; errorCode and ogf are both 0.
     */
    public void onUnhandledEvent(int errorCode, int opcode, int ogf) {}
    /**
     * remoteName holds all event data after the address, from byte 7 to the end.
     */
    public void onRemoteName(int errorCode, byte[] bd_addr, String remoteName) {}
    public void onLinkKey(int errorCode, int connectionHandle, byte[] eirData) {}
    public void onPageScanSettings(int errorCode, int hostHandle, int lmpVersion, int subversion, int manufacturerId) {}
    public void onConnectionAccepted(int errorCode, int connectionHandle, int lcTimeout) {}
    public void onNotification(int code) {}
    public void onError(int errorCode) {}
    public void onEvent(CommandPacket event) {}
    public void onLinkQualityUpdate(int handle, int linkQuality) {}
    public void onInquiryResult(int state, int linkHandle, int psRepLinkHandle, int psPerLinkHandle) {}
    public void setSupervisionTimeout(byte[] bd_addr, int roleSwitch) {}
    public void setLinkMode(byte[] bd_addr, int linkMode) {}
    public void onInquiryRecords(int peers, byte[][] addr, byte[][] names) {}
}
