package com.nokia.phone.sdk.concept.bluetooth.hci.packets;

/**
 * The byte buffer under HCI packets and SDP data elements: a range
 * (<code>offset</code>, <code>length</code>) of a byte array, with readers
 * and writers relative to the start of the range. Multi-byte HCI fields are
 * little-endian. The static part holds the trace counters and flags of the
 * Bluetooth and image code (they stay 0 unless a trace is switched on) and
 * the helpers that name and dump packet contents.
 */
public class HciPacketCounter {

    /** Trace counter: code paths count here while a trace is on. */
    public static int count;
    /** Second trace counter. */
    public static int counter;
    /** Debug flag of the Bluetooth host. */
    public static int debugFlag;

    protected byte[] data;
    protected int offset;
    protected int length;

    public HciPacketCounter() {
    }

    public HciPacketCounter(byte[] data, int offset, int length) {
        setData(data, offset, length);
    }

    public void setData(byte[] data, int offset, int length) {
        // Stores the array itself without copying, so writeByte changes the caller's array.
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public int getDataLength() {
        return length;
    }

    public int getLength() {
        return length;
    }

    /** The unsigned byte at <code>index</code> of the range. */
    public int readByte(int index) {
        // Same as readUByte. Indexes are checked against the array only, so a read past length but
        // inside the array returns neighbouring bytes.
        return data[offset + index] & 0xFF;
    }

    public int readUByte(int index) {
        return data[offset + index] & 0xFF;
    }

    /** The little-endian unsigned 16-bit value at <code>index</code>. */
    public int readUShort(int index) {
        // Bytes 34 12 give 0x1234.
        return readUByte(index) | readUByte(index + 1) << 8;
    }

    public void writeByte(int index, int value) {
        data[offset + index] = (byte) value;
    }

    /** The bytes at <code>index</code> as an ISO-8859-1 string, ending at the first NUL. */
    public String readString(int index, int len) {
        int end = 0;
        while (end < len && data[offset + index + end] != 0) {
            end++;
        }
        try {
            // ISO-8859-1 maps each byte to the char of the same value. The NUL itself is not
            // included.
            return new String(data, offset + index, end, "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data, offset + index, end);
        }
    }

    /** A copy of <code>len</code> bytes at <code>index</code>. */
    public byte[] readRange(int index, int len) {
        // A len of 0 gives an empty array; a negative len throws NegativeArraySizeException.
        byte[] range = new byte[len];
        System.arraycopy(data, offset + index, range, 0, len);
        return range;
    }

    /** Two upper-case hexadecimal digits (more for values above 0xFF). */
    public static String toHex(int value) {
        // toHex(5) gives "05" and toHex(0x1AB) gives "1AB". A negative value gives 8 digits.
        String s = Integer.toHexString(value).toUpperCase();
        return s.length() < 2 ? "0" + s : s;
    }

    public static String byteToHex(byte value) {
        // The mask makes byte -1 print as "FF" instead of eight digits.
        return toHex(value & 0xFF);
    }

    /**
     * Dumps <code>len</code> bytes from <code>off</code>, 16 to a line,
     * a space between groups of <code>group</code> bytes, each line led by
     * <code>prefix</code>.
     */
    public static String hexDump(byte[] bytes, int off, int len, int group, String prefix) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            if (i % 16 == 0) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(prefix);
            } else if (group > 0 && i % group == 0) {
                sb.append(' ');
            }
            sb.append(byteToHex(bytes[off + i]));
        }
        return sb.toString();
    }

    /** The name of an HCI UART packet type. */
    public static String typeName(int type) {
        // These are the UART packet indicator values 1..4.
        switch (type) {
            case 1: return "COMMAND";
            case 2: return "ACL_DATA";
            case 3: return "SCO_DATA";
            case 4: return "EVENT";
            default: return "UNKNOWN(" + type + ")";
        }
    }

    /** What an SDP data element type holds. */
    public static String describeType(int type) {
        // These are the SDP type descriptor values 0..8; the rest up to 31 are reserved.
        switch (type) {
            case 0: return "nil";
            case 1: return "unsigned integer";
            case 2: return "signed integer";
            case 3: return "UUID";
            case 4: return "text string";
            case 5: return "boolean";
            case 6: return "data element sequence";
            case 7: return "data element alternative";
            case 8: return "URL";
            default: return "reserved";
        }
    }

    /** The name of a link encryption mode. */
    public static String getEncryptionModeName(int mode) {
        switch (mode) {
            case HCIValueConstants.ENCRYPTION_MODE_DISABLED: return "disabled";
            case HCIValueConstants.ENCRYPTION_MODE_P2P: return "point-to-point";
            case HCIValueConstants.ENCRYPTION_MODE_P2P_BROADCAST: return "point-to-point and broadcast";
            default: return "unknown(" + mode + ")";
        }
    }
}
