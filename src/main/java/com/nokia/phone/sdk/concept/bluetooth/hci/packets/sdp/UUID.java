package com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

/**
 * A Bluetooth UUID of 16, 32 or 128 bits, held as its big-endian bytes (the form SDP carries).
 * Two UUIDs are equal when their 128-bit forms (short ones on the Bluetooth base UUID) are.
 */
public class UUID extends HciPacketCounter {

    /**
     * The Bluetooth base UUID; toLong writes a short value over its first four bytes.
     */
    private static final byte[] BASE = {
        0, 0, 0, 0, 0, 0, 0x10, 0, (byte) 0x80, 0, 0, (byte) 0x80, 0x5F, (byte) 0x9B, 0x34, (byte) 0xFB };

    public static final UUID L2CAP_PROTOCOL = new UUID("0100");
    public static final UUID RFCOMM_PROTOCOL = new UUID("0003");

    /** A UUID from 1 to 8 hex digits (16 or 32 bits) or up to 32 hex digits (128 bits). */
    public UUID(String hex) {
        int n = hex.length();
        if (n == 0 || n > 32) {
            throw new IllegalArgumentException("UUID: " + hex);
        }
        // 1-4 digits give 2 bytes, 5-8 give 4, and 9-32 give 16. Zero padding on the left keeps
        // the value, so "103" becomes 0x01 0x03. Non-hex digits make parseInt throw.
        int bytes = n <= 4 ? 2 : n <= 8 ? 4 : 16;
        byte[] b = new byte[bytes];
        String s = hex;
        while (s.length() < bytes * 2) {
            s = "0" + s;
        }
        for (int i = 0; i < bytes; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        setData(b, 0, bytes);
    }

    public UUID(byte[] data, int offset, int length) {
        super(data, offset, length);
    }

    public int getBitLength() {
        return length * 8;
    }

    /**
     * In bits, like getBitLength, not bytes.
     */
    public int getSize() {
        return getBitLength();
    }

    /** Upper-case hex digits of the value, as many as its length holds. */
    public String getValueAsString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(HciPacketCounter.toHex(readByte(i)));
        }
        return sb.toString();
    }

    private byte[] toLong() {
        if (length == 16) {
            return readRange(0, 16);
        }
        // A 2-byte value lands at bytes 2-3 and a 4-byte one at bytes 0-3, so "0100" and
        // "00000100" are equal and hash alike.
        byte[] full = BASE.clone();
        System.arraycopy(data, offset, full, 4 - length, length);
        return full;
    }

    public boolean equals(Object o) {
        if (!(o instanceof UUID)) {
            return false;
        }
        return java.util.Arrays.equals(toLong(), ((UUID) o).toLong());
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(toLong());
    }

    public String toString() {
        return getValueAsString();
    }
}
