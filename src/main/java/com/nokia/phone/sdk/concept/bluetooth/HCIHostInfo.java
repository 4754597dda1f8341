/*
 * Holds what the local stack knows about one remote Bluetooth device: its 6-byte address,
 * page-scan and clock values, link key, PIN, security flags and the ACL connection to it. Identity
 * rests on the address alone. equals compares addresses byte by byte through matchesBD_ADDR, and
 * hashCode hashes the uppercase hex text from toHexString, so two records with the same address
 * are equal whatever their other fields hold. Static helpers convert between a byte array and a
 * 12-digit hex string. hasConnectionHandle lets a caller find the record by the handle of its
 * current connection.
 */
package com.nokia.phone.sdk.concept.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCIDriver;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

public class HCIHostInfo {
    /**
     * Device address, null until set. setBD_ADDR keeps it at 6 bytes, but the six-argument
     * constructor stores whatever array it is given. The array is kept by reference, so later
     * writes to the caller's array change this record's identity.
     */
    protected byte[] bdAddr;
    protected int pageScanRepetitionMode;
    protected int pageScanPeriodMode;
    protected int pageScanMode;
    protected int classOfDevice;
    protected int clockOffset;
    /**
     * Holds 0 to 16 bytes when set through setLinkKey, and null otherwise.
     */
    protected byte[] linkKey;
    protected int linkType;
    protected int packetType;
    protected int linkSupervisionTimeout;
    protected byte[] eirData;
    protected int rssi;
    protected int lmpVersion;
    protected int manufacturerId;
    private byte[] pinCode;
    /**
     * Current ACL link to the device, null when there is none; hasConnectionHandle and
     * NetworkDB.removeDisconnected test it for null.
     */
    protected HCIACLConnection connection;
    private boolean authorized;
    private boolean authenticated;
    private int encryptionMode;
    /**
     * Set only by the driver constructor; the other two constructors leave it null.
     */
    protected HCIDriver driver;
    /**
     * Shared by all instances and read at the start of the loops here and in NetworkDB; when
     * nonzero, toString also increments HciPacketCounter.count on each call.
     */
    public static int debugFlag;

    public HCIHostInfo() {
    }

    /**
     * Builds a record from discovery results; the address array is stored without the null and
     * length checks that setBD_ADDR applies.
     */
    public HCIHostInfo(byte[] bD_ADDR,
            int pageScanRepetitionMode,
            int pageScanPeriodMode,
            int pageScanMode,
            int classOfDevice,
            int clockOffset) {
        bdAddr = bD_ADDR;

        this.pageScanRepetitionMode = pageScanRepetitionMode;
        this.pageScanPeriodMode = pageScanPeriodMode;
        this.pageScanMode = pageScanMode;
        this.classOfDevice = classOfDevice;
        this.clockOffset = clockOffset;
    }

    /**
     * Every other field stays at its default, including a null address, so equals and
     * matchesBD_ADDR return false until an address is set.
     */
    public HCIHostInfo(HCIDriver driver) {
        this.driver = driver;
    }

    public int getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(int encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public HCIACLConnection getConnection() {
        return connection;
    }

    public void setConnection(HCIACLConnection connection) {
        this.connection = connection;
    }

    protected String name;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getBD_ADDR() {
        return bdAddr;
    }

    /**
     * Rejects null and any length other than 6, throwing IllegalArgumentException; the array
     * itself is kept, not copied.
     */
    public void setBD_ADDR(byte[] bdAddr) {
        if (bdAddr == null) {
            throw new IllegalArgumentException(xorString(""));
        }
        if (bdAddr.length != 6) {
            throw new IllegalArgumentException(xorString(""));
        }
        this.bdAddr = bdAddr;
    }

    /**
     * With no address set, the call reaches toHexString with null and throws NullPointerException.
     */
    public String getBD_ADDRAsString() {
        return toHexString(bdAddr);
    }

    /**
     * Each byte becomes the text HciPacketCounter.toHex gives for its unsigned value, appended in
     * array order, and the whole result is then uppercased.
     */
    public static String toHexString(byte[] b) {
        // When debugFlag is set, the bound check is skipped on the first pass.
        boolean flag3 = HCIHostInfo.debugFlag != 0;
        StringBuffer buf = new StringBuffer(12);
        for (int i = 0; flag3 || i < b.length; i++) {
            flag3 = false;

            // Masking turns a signed byte such as -1 into 255, so the hex text carries no sign.
            int v = b[i] & 0xFF;
            String hexValue = HciPacketCounter.toHex(v);

            buf.append(hexValue);
        }

        // A single uppercase spelling for each address lets hashCode give equal addresses the same
        // hash.
        return buf.toString().toUpperCase();
    }

    /**
     * Reads the first 12 characters as six two-digit hex bytes in text order; any characters after
     * the twelfth are ignored. For example, "0123456789AB" gives 0x01, 0x23, 0x45, 0x67, 0x89,
     * 0xAB. A shorter string is rejected, and null throws NullPointerException from length().
     */
    public static byte[] String2BD_ADDR(String address) {
        if (address.length() < 12) {
            throw new IllegalArgumentException(xorString(""));
        }
        byte[] b = new byte[6];
        boolean flag3 = HCIHostInfo.debugFlag != 0;
        int bo = 0;

        for (int i = 0; flag3 || i < 12; i += 2) {
            flag3 = false;

            String s = address.substring(i, i + 2);
            try {
                // Radix 16 accepts both letter cases; a non-hex pair such as "G1" raises
                // NumberFormatException, which is rethrown as IllegalArgumentException carrying
                // the whole address.
                int v = Integer.parseInt(s, 16);
                b[bo++] = ((byte) (v & 0xFF));
            }
            catch (Exception ex) {
                throw new IllegalArgumentException(address);
            }
        }

        return b;
    }

    public void setPageScanRepetitionMode(int pageScanRepetitionMode) {
        this.pageScanRepetitionMode = pageScanRepetitionMode;
    }

    public int getPageScanRepetitionMode() {
        return this.pageScanRepetitionMode;
    }

    public void setPageScanPeriodMode(int pageScanPeriodMode) {
        this.pageScanPeriodMode = pageScanPeriodMode;
    }

    public int getPageScanPeriodMode() {
        return this.pageScanPeriodMode;
    }

    public void setPageScanMode(int pageScanMode) {
        this.pageScanMode = pageScanMode;
    }

    public int getPageScanMode() {
        return this.pageScanMode;
    }

    public void setClassOfDevice(int classOfDevice) {
        this.classOfDevice = classOfDevice;
    }

    public int getClassOfDevice() {
        return this.classOfDevice;
    }

    public void setClockOffset(int clockOffset) {
        this.clockOffset = clockOffset;
    }

    public int getClockOffset() {
        return this.clockOffset;
    }

    /**
     * Any length from 0 to 16 bytes is accepted, not only exactly 16; null is rejected and the
     * array is kept by reference.
     */
    public void setLinkKey(byte[] linkKey) {
        if (linkKey == null) {
            throw new IllegalArgumentException(xorString(""));
        }
        if (linkKey.length > 16) {
            throw new IllegalArgumentException(xorString(""));
        }
        this.linkKey = linkKey;
    }

    public byte[] getLinkKey() {
        return this.linkKey;
    }
    public int getPacketType() {
        return packetType;
    }
    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }
    public int getLinkSupervisionTimeout() {
        return linkSupervisionTimeout;
    }
    public void setLinkSupervisionTimeout(int linkSupervisionTimeout) {
        this.linkSupervisionTimeout = linkSupervisionTimeout;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    /**
     * Compares over the length of this record's address, so a longer argument matches when its
     * first bytes agree, and a shorter one throws ArrayIndexOutOfBoundsException. Returns false
     * when either address is null.
     */
    public boolean matchesBD_ADDR(byte[] bD_ADDR) {
        if (bdAddr == null) {
            return false;
        }
        if (bD_ADDR == null) {
            return false;
        }
        boolean flag3 = HCIHostInfo.debugFlag != 0;
        for (int i = 0; flag3 || i < bdAddr.length; i++) {
            flag3 = false;

            if (bdAddr[i] != bD_ADDR[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when a connection exists and its handle equals the argument.
     */
    public boolean hasConnectionHandle(int connectionHandle) {
        if (connection == null) {
            return false;
        }
        if (connection.getConnectionHandle() == connectionHandle) {
            return true;
        }
        return false;
    }

    /**
     * Every field but the address is ignored; when either record has a null address the result is
     * false.
     */
    public boolean equals(Object other) {
        if (!(other instanceof HCIHostInfo)) {
            return false;
        }
        HCIHostInfo otherHInfo = (HCIHostInfo) other;
        return matchesBD_ADDR(otherHInfo.bdAddr);
    }

    /**
     * Equal addresses give equal hex text and so equal hashes, which keeps this in step with
     * equals; a null address throws NullPointerException here.
     */
    public int hashCode() {
        String s = getBD_ADDRAsString();
        int hash = s.hashCode();
        return hash;
    }

    public void setEirData(byte[] eirData) {
        this.eirData = eirData;
    }

    public byte[] getEirData() {
        return this.eirData;
    }

    public void setLmpVersion(int lmpVersion) {
        this.lmpVersion = lmpVersion;
    }

    public int getLmpVersion() {
        return this.lmpVersion;
    }

    public void setManufacturerId(int manufacturerId) {
        this.manufacturerId = manufacturerId;
    }

    public int getManufacturerId() {
        return this.manufacturerId;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setPinCode(byte[] pinCode) {
        this.pinCode = pinCode;
    }

    public byte[] getPinCode() {
        return pinCode;
    }

    /**
     * Builds a one-line description of the address (the text "null" when it is absent), the class
     * of device in lowercase hex, the name, the three page-scan modes and the clock offset.
     */
    public String toString() {
        int flag = HCIHostInfo.debugFlag;

        String s = xorString("");
        s = s + xorString("");
        s = s + (bdAddr == null ? null : getBD_ADDRAsString());
        s = s + xorString("");
        s = s + xorString("");
        s = s + Integer.toHexString(getClassOfDevice());
        s = s + xorString("");
        s = s + xorString("");
        s = s + getName();
        s = s + xorString("");
        s = s + xorString("");
        s = s + getPageScanRepetitionMode();
        s = s + xorString("");
        s = s + xorString("");
        s = s + getPageScanPeriodMode();
        s = s + xorString("");
        s = s + xorString("");
        s = s + getPageScanMode();
        s = s + xorString("");
        s = s + xorString("");
        s = s + getClockOffset();
        s = s + "";
        if (flag != 0) {
            HciPacketCounter.count++;
        }

        return s;
    }

    /**
     * XORs each character with one of five key characters chosen by its index modulo 5; running
     * the result through again restores the input.
     */
    private static String xorString(String value) {
        char[] crypt_value = value.toCharArray();
        int crypt_length = crypt_value.length;
        boolean flag3 = crypt_length == 1;

        for (int i = 0; flag3 || i < crypt_length; i++) {
            flag3 = false;

            char xor_value;
            switch (i % 5) {
            case 0:
                xor_value = 'z';
                break;
            case 1:
                xor_value = 'G';
                break;

            case 2:
                xor_value = '*';
                break;

            case 3:
                xor_value = 'T';
                break;

            default:
                xor_value = 'D';
                break;
            }

            crypt_value[i] ^= xor_value;
        }

        return new String(crypt_value);
    }
}
