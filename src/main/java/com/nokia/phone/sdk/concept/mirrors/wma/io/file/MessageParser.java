/*
 * Turns the raw bytes of a stored message file into a DatagramRecord. parseMessage loads the bytes
 * as key/value properties through SMSFile and may rebuild a multi-line body by rereading the raw
 * bytes line by line. It then chooses how the body becomes bytes (the hex field through
 * hexToBytes, one byte per char, or TextEncoder) and copies address, encoding, length and other
 * properties into record headers. toHexString and hexToBytes convert between bytes and two-digit
 * hex, and hexDigitValue accepts either letter case on input.
 */
package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import com.sun.midp.io.j2me.sms.DatagramRecord;
import com.sun.midp.io.j2me.sms.TextEncoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class MessageParser {

    /**
     * These index fields choose which propertyKeys entry each lookup in parseMessage reads; they
     * are not final, so reassigning one changes which property feeds which header, and every value
     * must stay inside propertyKeys.
     */
    protected static int zeroKey           = 0;

    protected static int oneKey            = 1;

    protected static int threeKey          = 3;

    protected static int fourKey           = 4;

    protected static int fiveKey           = 5;

    protected static int sixKey            = 6;

    protected static int nineKey           = 9;

    protected static int sixteenKey        = 16;

    /**
     * Property names looked up in the loaded SMSFile; order matters because parseMessage reaches
     * them only by position through the index fields.
     */
    private static final String[] propertyKeys = {
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""), decodeString(""), decodeString(""),
        decodeString(""), decodeString(""),
        decodeString(""), decodeString(""),
        decodeString(""), decodeString(""), decodeString(""),
        decodeString(""), decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""),
        decodeString(""), decodeString(""),
        decodeString(""), decodeString(""),
        decodeString(""), decodeString(""),
        decodeString("")
    };

    /**
     * Lowercase digit table for toHexString, indexed by a nibble from 0 to 15.
     */
    static char[]  hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
                                      '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Failures while loading or rebuilding the body are swallowed and parsing goes on, so absent
     * properties fall back to the defaults given to getProperty.
     */
    public static DatagramRecord parseMessage(byte[] buf) {
        DatagramRecord rec = new DatagramRecord();
        SMSFile file = new SMSFile();
        try {
            file.load(new ByteArrayInputStream(buf));
        } catch (Exception e) {
        }
        String body = "";
        try {
            body = file.getProperty(propertyKeys[fiveKey], "");
            // The rebuild runs only when the body property already has a first line to continue.
            if (body.length() > 0) {
                ByteArrayInputStream sin = new ByteArrayInputStream(buf);
                BufferedReader reader = new BufferedReader(new InputStreamReader(sin));
                String rawBody = "";
                int lineNum = 0;
                // skip ahead to the sixth line of the raw message
                while (lineNum < 6) {
                    // With fewer than six lines readLine returns null, and the startsWith below
                    // then throws; the catch leaves the body property with its single-line value.
                    rawBody = reader.readLine();
                    lineNum++;
                }
                // When the sixth line starts with the marker, each following line is appended
                // after a separator until a line starting with the end marker or end of input.
                if (rawBody.startsWith(decodeString(""))) {
                    String line = reader.readLine();
                    while (line != null
                           && !line.startsWith(decodeString(""))) {
                        body = new StringBuffer().append(body).append(decodeString("")).append(line).toString();
                        line = reader.readLine();
                    }
                    // Writing the joined text back makes the later rawData lookup see the full
                    // multi-line body.
                    file.setProperty(propertyKeys[fiveKey], body);
                }
                sin.close();
            }
        } catch (Exception e) {
        }
        // bodyEncoding keeps its first value unless the hex data property is empty, and the
        // comparison below then decides how content is built.
        String bodyEncoding = decodeString("");
        String ncfB64 = file.getProperty(propertyKeys[nineKey], "");
        String hex = file.getProperty(propertyKeys[threeKey], "");
        String rawData = file.getProperty(propertyKeys[fiveKey], "");
        String hexData = file.getProperty(propertyKeys[sixKey], "");
        String address = null;
        if (hexData.length() == 0) {
            bodyEncoding = decodeString("");
        }
        byte content[] = null;
        // If bodyEncoding differs from the compared value, content is decoded from hexData by
        // hexToBytes, which throws IllegalArgumentException on an odd length or a non-hex char;
        // otherwise it comes from the text body.
        if (!bodyEncoding.equals(decodeString(""))) {
            content = hexToBytes(hexData);
            rec.setHeader(decodeString(""), decodeString(""));
        } else {
            if (hex.equals(decodeString(""))) {
                char chars[] = rawData.toCharArray();
                content = new byte[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    content[i] = (byte) chars[i];
                }
                rec.setHeader(decodeString(""), decodeString(""));
            } else {
                content = TextEncoder.a(rawData);
                rec.setHeader(decodeString(""), decodeString(""));
            }
        }
        // Unlike the other lookups, a missing property here falls back to a fixed default instead
        // of an empty string.
        String sixteenAttr = file.getProperty(propertyKeys[sixteenKey], decodeString(""));
        rec.setHeader(decodeString(""), sixteenAttr);
        // Each address header is a fixed prefix followed by the stored value; an absent value
        // leaves just the prefix.
        address = new StringBuffer().append(decodeString("")).append(file.getProperty(propertyKeys[zeroKey], "")).toString();
        rec.setHeader(decodeString(""), address);
        address = new StringBuffer().append(decodeString("")).append(file.getProperty(propertyKeys[oneKey], "")).toString();
        rec.setHeader(decodeString(""), address);
        rec.setHeader(decodeString(""), bodyEncoding);
        rec.setHeader(decodeString(""), file.getProperty(propertyKeys[fourKey], ""));
        // The length header counts bytes of content, not characters of the body.
        rec.setHeader(decodeString(""), "" + content.length);
        rec.setHeader(decodeString(""), ncfB64);
        rec.setData(content);
        return rec;
    }

    /**
     * Writes each byte as two lowercase digits, high nibble first, e.g. 0x3C gives "3c"; masking
     * before the shift keeps the index in 0..15, so byte -1 gives "ff".
     */
    public static String toHexString(byte[] buf) {
        StringBuffer sb = new StringBuffer(buf.length * 2);

        for (int i = 0; i < buf.length; i++) {
            sb.append(hexDigits[(buf[i] & 0x00f0) >>> 4]);
            sb.append(hexDigits[buf[i] & 0x000f]);
        }

        return sb.toString();
    }

    /**
     * Reads characters in pairs from the start, e.g. "0aFf" gives {0x0A, (byte) 0xFF}; an odd
     * length is rejected before allocation and an empty string yields an empty array.
     */
    public static byte[] hexToBytes(String str) {
        int len = str.length();

        if ((len & 0x0001) != 0) {
            throw
                new IllegalArgumentException(decodeString(""));
        }

        byte[] data = new byte[len / 2];
        // c1 and c2 point at the high and low digit of the current pair and advance by two for
        // each output byte.
        int c1 = 0;
        int c2 = 1;
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte)
                ((hexDigitValue(str.charAt(c1)) << 4) |
                 (hexDigitValue(str.charAt(c2))));
            c1 += 2;
            c2 += 2;
        }

        return data;
    }

    /**
     * Maps '0'-'9' to 0-9 and 'a'-'f' or 'A'-'F' to 10-15; any other char throws
     * IllegalArgumentException with that char appended to the message.
     */
    private static int hexDigitValue(char c) {
        if ('0' <= c && c <= '9') {
            return (c - '0');
        }
        if ('a' <= c && c <= 'f') {
            return (c - 'a' + 10);
        }
        if ('A' <= c && c <= 'F') {
            return (c - 'A' + 10);
        }
        throw
            new IllegalArgumentException(new StringBuffer().append(decodeString("")).append(c).toString());
    }

    // XOR-decodes an obfuscated string literal; an empty string stays empty
    private static String decodeString(String s) {
        // toCharArray returns a new array, so the argument is left untouched and the result has
        // the same length.
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; ) {
            int m = i % 5;
            chars[i] ^=
                (m == 0 ? 'e' : m == 1 ? 'D' : m == 2 ? '2' : m == 3 ? '[' : 'f');
            i++;
        }
        return new String(chars);
    }
}
