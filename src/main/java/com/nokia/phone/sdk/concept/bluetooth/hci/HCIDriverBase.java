/*
 * Sends HCI commands to the local controller through an HCIGateway and forwards incoming ACL
 * packets to the event handler. Each command method packs its parameters, usually with params and
 * addr, and sends them with command. command trims the answering event so that the status byte is
 * at offset 0, and status returns that byte. The read methods store controller data in fields only
 * when the status is 0. The getters return those stored values and do not query the controller,
 * except getMaxAclPacketSize. Until setGateway is called, command returns null, status gives -1
 * and the read methods leave their fields unchanged.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.AsciiCodec;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.CommandPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.EventPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCICommandConstants;

/**
 * The HCI commands a host sends and the local controller information they read. Every command
 * waits for its Command Complete or Command Status event; the methods return the status of it
 * (-1 when no answer came).
 */
public class HCIDriverBase implements HCIDataListener, HCICommandConstants {

    /**
     * May be null, in which case received ACL packets are dropped.
     */
    private HCIEventAdapter eventHandler;
    private HCIGateway gateway;

    private String localName;
    private byte[] bdAddr;
    private int classOfDevice;
    private int clockOffset;
    private int hciVersion;
    private int lmpVersion;
    private int lmpSubversion;
    private int manufacturerId;
    private byte[] features;
    /**
     * Holds 0 until a buffer size has been read successfully; getMaxAclPacketSize uses 0 as "not
     * read yet".
     */
    private int maxAclPacketSize;

    public void setEventHandler(HCIEventAdapter handler) {
        this.eventHandler = handler;
    }

    public HCIEventAdapter getEventHandler() {
        return eventHandler;
    }

    public void setGateway(HCIGateway gateway) {
        this.gateway = gateway;
    }

    public HCIGateway getGateway() {
        return gateway;
    }

    public void dataReceived(ACLPacket packet) {
        if (eventHandler != null) {
            eventHandler.onAclPacket(packet);
        }
    }

    // ---------------------------------------------------------------- command helpers

    /** Sends a command; the answer's parameters from the status byte on, or null. */
    protected AsciiCodec command(int ogf, int ocf, byte[] params) {
        if (gateway == null) {
            return null;
        }
        // The gateway returns the event that answered this command, or null when none came.
        EventPacket ep = gateway.sendCommand(new CommandPacket(ogf, ocf, params));
        if (ep == null) {
            HCILog.warning("no answer to command " + ogf + "/" + ocf);
            return null;
        }
        AsciiCodec c = ep.getCodec();
        // 0x0E is the Command Complete event. Its parameters start with the command-packet count
        // (1 byte) and the opcode (2 bytes), so skipping 3 puts the status at offset 0. For
        // example, a Read_BD_ADDR answer [01, op, op, 00, a0..a5] becomes [00, a0..a5]. Other
        // events, such as Command Status, already carry the status first.
        int skip = ep.getEventCode() == 0x0E ? 3 : 0;
        return new AsciiCodec(c.getData(), c.getOffset() + skip, c.getDataLength() - skip);
    }

    protected int status(int ogf, int ocf, byte[] params) {
        AsciiCodec c = command(ogf, ocf, params);
        // Gives -1 when no answer came, otherwise the controller's status, where 0 is success.
        return c == null ? -1 : c.readByte(0);
    }

    /**
     * Reverses a 6-byte address, because HCI carries the least significant byte first. For
     * example, 00 11 22 33 44 55 goes out as 55 44 33 22 11 00. bd must hold at least 6 bytes.
     */
    protected static byte[] addr(byte[] bd) {
        byte[] a = new byte[6];
        for (int i = 0; i < 6; i++) {
            a[i] = bd[5 - i];
        }
        return a;
    }

    /**
     * Builds a parameter block from an optional reversed address followed by each values[i] packed
     * in sizes[i] little-endian bytes. Bits above a field's size are dropped. values must have at
     * least sizes.length entries. Example: values {0x9E8B33, 8, 0} with sizes {3, 1, 1} gives 33
     * 8B 9E 08 00.
     */
    protected static byte[] params(byte[] bd, int[] values, int[] sizes) {
        int n = bd == null ? 0 : 6;
        for (int i = 0; i < sizes.length; i++) {
            n += sizes[i];
        }
        byte[] p = new byte[n];
        int o = 0;
        if (bd != null) {
            System.arraycopy(addr(bd), 0, p, 0, 6);
            o = 6;
        }
        for (int i = 0; i < sizes.length; i++) {
            for (int k = 0; k < sizes[i]; k++) {
                // Shifting by 8*k takes byte k, counting from the least significant.
                p[o++] = (byte) (values[i] >> (8 * k));
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- local information

    public void readLocalName() {
        AsciiCodec c = command(OGF_HostController_Baseband_Command, OCF_HBC_Read_Local_Name, null);
        if (c != null && c.readByte(0) == 0) {
            // The name is everything after the status byte.
            localName = c.readString(1, c.getDataLength() - 1);
        }
    }

    public int writeLocalName(String name) {
        // The name field is 248 bytes. Copying at most 247 chars keeps the last byte zero, and
        // each char is cast to its low byte.
        byte[] p = new byte[248];
        for (int i = 0; i < name.length() && i < p.length - 1; i++) {
            p[i] = (byte) name.charAt(i);
        }
        // localName is not updated here; call readLocalName to refresh it.
        return status(OGF_HostController_Baseband_Command, OCF_HBC_Change_Local_Name, p);
    }

    public void readBD_ADDR() {
        AsciiCodec c = command(OGF_Informational_Command, OCF_INF_Read_BD_ADDR, null);
        if (c != null && c.readByte(0) == 0) {
            // The address starts right after the status byte.
            bdAddr = HCIEventDispatcher.readAddr(c, 1);
        }
    }

    /** The local controller has no clock offset of its own: it stays 0. */
    public void readClockOffset() {
    }

    public void readClassOfDevice() {
        AsciiCodec c = command(OGF_HostController_Baseband_Command, OCF_HBC_Read_Class_of_Device, null);
        if (c != null && c.readByte(0) == 0) {
            classOfDevice = c.readInt24(1);
        }
    }

    public void readLocalVersion() {
        AsciiCodec c = command(OGF_Informational_Command, OCF_INF_Read_Local_Version_Information, null);
        if (c != null && c.readByte(0) == 0) {
            // The return layout is status, HCI version, HCI revision (offsets 2–3, not kept), LMP
            // version at 4, manufacturer at 5, and LMP subversion at 7.
            hciVersion = c.readByte(1);
            lmpVersion = c.readByte(4);
            manufacturerId = c.readInt(5);
            lmpSubversion = c.readInt(7);
        }
    }

    public void readLocalFeatures() {
        AsciiCodec c = command(OGF_Informational_Command, OCF_INF_Read_Local_Supported_Features, null);
        if (c != null && c.readByte(0) == 0) {
            // The 8-byte LMP feature mask follows the status.
            features = c.readRange(1, 8);
        }
        // The buffer size is read even if the feature read failed. Its first field after the
        // status is the maximum ACL data length.
        c = command(OGF_Informational_Command, OCF_INF_Read_Buffer_Size, null);
        if (c != null && c.readByte(0) == 0) {
            maxAclPacketSize = c.readInt(1);
        }
    }

    public String getLocalName() {
        return localName;
    }

    public byte[] getBD_ADDR() {
        return bdAddr;
    }

    public int getClockOffset() {
        return clockOffset;
    }

    public int getClassOfDevice() {
        return classOfDevice;
    }

    public int getHciVersion() {
        return hciVersion;
    }

    public int getLmpVersion() {
        return lmpVersion;
    }

    public int getLmpSubversion() {
        return lmpSubversion;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public byte[] getFeatures() {
        return features;
    }

    /** The controller's ACL data packet length plus the 4-byte ACL header. */
    public int getMaxAclPacketSize() {
        // If the read fails, the value stays 0. In that case every call sends the two commands
        // again and returns 4.
        if (maxAclPacketSize == 0) {
            readLocalFeatures();
        }
        return maxAclPacketSize + 4;
    }

    // ---------------------------------------------------------------- link control

    public int startInquiry(int lap, int inquiryLength, int numResponses) {
        // Layout: 3-byte LAP, 1-byte inquiry length, 1-byte maximum number of responses. Only the
        // command's status is returned here.
        return status(OGF_Link_Control_Command, OCF_LCC_Inquiry,
                params(null, new int[] { lap, inquiryLength, numResponses }, new int[] { 3, 1, 1 }));
    }

    public int cancelInquiry() {
        return status(OGF_Link_Control_Command, OCF_LCC_Inquiry_Cancel, null);
    }

    public int createConnection(byte[] bd, int packetType, int psrm, int psm, int clockOffset, int allowRoleSwitch) {
        // 13 bytes: the address, 2-byte packet type, page-scan repetition mode, page-scan mode,
        // 2-byte clock offset and the role-switch flag.
        return status(OGF_Link_Control_Command, OCF_LCC_Create_Connection,
                params(bd, new int[] { packetType, psrm, psm, clockOffset, allowRoleSwitch }, new int[] { 2, 1, 1, 2, 1 }));
    }

    public int acceptConnection(byte[] bd, int role) {
        return status(OGF_Link_Control_Command, OCF_LCC_Accept_Connection_Request, params(bd, new int[] { role }, new int[] { 1 }));
    }

    public int rejectConnection(byte[] bd, int reason) {
        return status(OGF_Link_Control_Command, OCF_LCC_Reject_Connection_Request, params(bd, new int[] { reason }, new int[] { 1 }));
    }

    public int remoteNameRequest(byte[] bd, int psrm, int psm, int clockOffset) {
        return status(OGF_Link_Control_Command, OCF_LCC_Remote_Name_Request,
                params(bd, new int[] { psrm, psm, clockOffset }, new int[] { 1, 1, 2 }));
    }

    public int readRemoteFeatures(int handle) {
        return status(OGF_Link_Control_Command, OCF_LCC_Read_Remote_Supported_Features, params(null, new int[] { handle }, new int[] { 2 }));
    }

    public int readRemoteVersion(int handle) {
        return status(OGF_Link_Control_Command, OCF_LCC_Read_Remote_Version_Information, params(null, new int[] { handle }, new int[] { 2 }));
    }

    public int removeConnection(int handle, int reason) {
        return status(OGF_Link_Control_Command, OCF_LCC_Disconnect, params(null, new int[] { handle, reason }, new int[] { 2, 1 }));
    }

    public int setConnectionEncryption(int handle, int on) {
        return status(OGF_Link_Control_Command, OCF_LCC_Set_Connection_Encryption, params(null, new int[] { handle, on }, new int[] { 2, 1 }));
    }

    public int requestAuthentication(int handle) {
        return status(OGF_Link_Control_Command, OCF_LCC_Authentication_Requested, params(null, new int[] { handle }, new int[] { 2 }));
    }

    /** PIN Code Request Reply: address, PIN length and the 16-byte PIN field. */
    public int pinCodeReply(byte[] bd, int pinLength, byte[] pin, byte[] unused) {
        // 6 address bytes, 1 length byte and a 16-byte PIN field make 23. A longer PIN is cut to
        // 16 bytes and a shorter one is zero-padded.
        byte[] p = new byte[23];
        System.arraycopy(addr(bd), 0, p, 0, 6);
        p[6] = (byte) pinLength;
        System.arraycopy(pin, 0, p, 7, Math.min(16, pin.length));
        return status(OGF_Link_Control_Command, OCF_LCC_PIN_Code_Request_Reply, p);
    }

    public int linkKeyReply(byte[] bd, byte[] key, byte[] unused) {
        // 6 address bytes plus a 16-byte key field make 22. A shorter key leaves zeros at the end.
        byte[] p = new byte[22];
        System.arraycopy(addr(bd), 0, p, 0, 6);
        System.arraycopy(key, 0, p, 6, Math.min(16, key.length));
        return status(OGF_Link_Control_Command, OCF_LCC_Link_Key_Request_Reply, p);
    }

    public int linkKeyNegativeReply(byte[] bd, byte[] unused) {
        // The only parameter is the reversed address.
        return status(OGF_Link_Control_Command, OCF_LCC_Link_Key_Request_Negative_Reply, addr(bd));
    }

    public void sendAclPacket(ACLPacket packet) {
        gateway.sendData(packet);
    }

    // ---------------------------------------------------------------- baseband settings

    /** Set Event Mask: the four values are the low four bytes of the 8-byte mask. */
    public int setEventMask(int b0, int b1, int b2, int b3) {
        // Each argument fills one byte, lowest first, and the top four bytes are zero. For
        // example, (0xFF, 0xFF, 0xFF, 0x1F) sends FF FF FF 1F 00 00 00 00.
        return status(OGF_HostController_Baseband_Command, OCF_HBC_Set_Event_Mask,
                params(null, new int[] { b0, b1, b2, b3, 0, 0, 0, 0 }, new int[] { 1, 1, 1, 1, 1, 1, 1, 1 }));
    }

    public int writeAuthenticationEnable(int enable) {
        return status(OGF_HostController_Baseband_Command, OCF_HBC_Write_Authentication_Enable, new byte[] { (byte) enable });
    }

    public int writeClassOfDevice(int cod) {
        int s = status(OGF_HostController_Baseband_Command, OCF_HBC_Write_Class_of_Device, params(null, new int[] { cod }, new int[] { 3 }));
        // The cached class changes only when the controller accepted the value, so
        // getClassOfDevice shows the last accepted class.
        if (s == 0) {
            classOfDevice = cod;
        }
        return s;
    }

    public int readScanEnable() {
        AsciiCodec c = command(OGF_HostController_Baseband_Command, OCF_HBC_Read_Scan_Enable, null);
        // Returns 0 both when the read failed and when scanning is off, so callers cannot tell the
        // two apart.
        return c == null || c.readByte(0) != 0 ? 0 : c.readByte(1);
    }

    public int writeScanEnable(int mode) {
        return status(OGF_HostController_Baseband_Command, OCF_HBC_Write_Scan_Enable, new byte[] { (byte) mode });
    }

    public int[] readCurrentIACLAP() {
        AsciiCodec c = command(OGF_HostController_Baseband_Command, OCF_HBC_Read_Current_IAC_LAP, null);
        if (c == null || c.readByte(0) != 0) {
            return null;
        }
        // A count byte is followed by 3-byte LAPs. With a count of 2, the LAPs are read at offsets
        // 2 and 5.
        int[] laps = new int[c.readByte(1)];
        for (int i = 0; i < laps.length; i++) {
            laps[i] = c.readInt24(2 + 3 * i);
        }
        return laps;
    }

    public int writeCurrentIACLAP(int num, int[] laps) {
        // num must not exceed laps.length. Each LAP takes 3 bytes, low byte first, after the
        // count.
        byte[] p = new byte[1 + 3 * num];
        p[0] = (byte) num;
        for (int i = 0; i < num; i++) {
            p[1 + 3 * i] = (byte) laps[i];
            p[2 + 3 * i] = (byte) (laps[i] >> 8);
            p[3 + 3 * i] = (byte) (laps[i] >> 16);
        }
        return status(OGF_HostController_Baseband_Command, OCF_HBC_Write_Current_IAC_LAP, p);
    }

    public int _hci_hbc_WriteEncryptionMode(int mode) {
        return status(OGF_HostController_Baseband_Command, OCF_HBC_Write_Encryption_Mode, new byte[] { (byte) mode });
    }
}
