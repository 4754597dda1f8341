/*
 * Stand-in for the toolkit's com.sun.midp.io.j2me.sms.TextEncoder (not served by any registry);
 * not the real thing. Converts between UCS-2 (big-endian) bytes and unpacked GSM 03.38 7-bit
 * default alphabet bytes (one septet per byte), as the simulator's SMS readers/writers call it.
 */
package com.sun.midp.io.j2me.sms;

public class TextEncoder {

    /** GSM 03.38 default alphabet, index = septet value (0x1B, the escape, maps to itself). */
    private static final String GSM =
        "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
        + "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u001b\u00c6\u00e6\u00df\u00c9"
        + " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
        + "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
        + "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

    /**
     * UCS-2 bytes to GSM 7-bit bytes; null when a character has no GSM 7-bit form.
     */
    public static byte[] encode(byte[] ucs2) {
        if (ucs2 == null) {
            return null;
        }
        byte[] out = new byte[ucs2.length / 2];
        for (int i = 0; i < out.length; i++) {
            char c = (char) (((ucs2[2 * i] & 0xFF) << 8) | (ucs2[2 * i + 1] & 0xFF));
            int septet = GSM.indexOf(c);
            if (septet < 0) {
                return null;
            }
            out[i] = (byte) septet;
        }
        return out;
    }

    /** GSM 7-bit bytes to UCS-2 bytes. */
    public static byte[] decode(byte[] gsm) {
        if (gsm == null) {
            return null;
        }
        byte[] out = new byte[gsm.length * 2];
        for (int i = 0; i < gsm.length; i++) {
            char c = GSM.charAt(gsm[i] & 0x7F);
            out[2 * i] = (byte) (c >> 8);
            out[2 * i + 1] = (byte) c;
        }
        return out;
    }

    /** UCS-2 bytes to a String. */
    public static String toString(byte[] ucs2) {
        if (ucs2 == null) {
            return null;
        }
        char[] chars = new char[ucs2.length / 2];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (((ucs2[2 * i] & 0xFF) << 8) | (ucs2[2 * i + 1] & 0xFF));
        }
        return new String(chars);
    }

    /** A String to GSM 7-bit bytes; a character without a GSM form becomes '?'. */
    public static byte[] a(String text) {
        byte[] out = new byte[text.length()];
        for (int i = 0; i < out.length; i++) {
            int septet = GSM.indexOf(text.charAt(i));
            out[i] = (byte) (septet < 0 ? GSM.indexOf('?') : septet);
        }
        return out;
    }
}
