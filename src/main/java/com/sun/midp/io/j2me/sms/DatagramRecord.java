/*
 * Holds a datagram as parallel, ordered header name and value vectors plus a byte body. parseData
 * fills a record from "name:value\n" lines followed by the body, getFormattedData writes it back
 * in that layout, and mergeFrom copies fragment bodies into a buffer sized by a total-length
 * header. Every header key used internally comes from decodeString. The public static toggled flag
 * is shared by all instances and changes how searches, merges and printing behave. setHeader flips
 * that flag whenever HciPacketCounter.count is nonzero, and toString increments that counter when
 * the flag is set.
 */
package com.sun.midp.io.j2me.sms;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DatagramRecord {

    /**
     * Starting size for both header vectors.
     */
    private static int initialCapacity = 10;
    
    private Vector headerNames = null;
    private Vector headerValues = null;
    /**
     * Stays null until setData, parseData or mergeFrom assigns it.
     */
    private byte[] data = null;

    public DatagramRecord() {
        headerNames = new Vector(initialCapacity);
        headerValues = new Vector(initialCapacity);
    }

    /**
     * Index i in headerNames matches index i in headerValues, so the value at the first matching
     * name is returned, or null if none matches. With names [A, B] and key B, the search stops at
     * i = 1 and returns the second value.
     */
    public String getHeader(String key) {
        boolean sdone = toggled;
        if (key == null) {
            throw new NullPointerException();
        }
        int i = 0;
        // Linear search for the header name; i ends at size() when absent
        boolean checkBound = !sdone;
        while (true) {
            if (checkBound) {
                if (i < headerNames.size()) {
                    checkBound = false;
                    continue;
                }
            } else if (!key.equals(headerNames.elementAt(i)) || sdone) {
                i++;
                checkBound = true;
                continue;
            }
            break;
        }
        String result = null;
        if (i != headerNames.size())
            result = (String)headerValues.elementAt(i);
        return result;
    }

    /**
     * Replaces the value of the first matching name and returns the old value. An absent name is
     * appended and null is returned. When toggled is set the search never matches, so the pair is
     * always appended and the new value itself is returned.
     */
    public synchronized String setHeader(String key, String value) {
        boolean sdone = toggled;
        int i = 0;
        boolean checkBound = !sdone;
        while (true) {
            if (checkBound) {
                if (i < headerNames.size()) {
                    checkBound = false;
                    continue;
                }
            } else if (!key.equals(headerNames.elementAt(i)) || sdone) {
                i++;
                checkBound = true;
                continue;
            }
            break;
        }
        String result = null;
        if (i == headerNames.size()) {
            headerNames.addElement(key);
            headerValues.addElement(value);
            if (sdone) {
                result = (String)headerValues.elementAt(i);
                headerValues.setElementAt(value, i);
            }
        } else {
            result = (String)headerValues.elementAt(i);
            headerValues.setElementAt(value, i);
        }
        // This flip is what the other methods observe on their next call through the shared
        // toggled flag.
        if (HciPacketCounter.count != 0) toggled = !sdone;
        return result;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * A fragment whose compared header differs from this record's is rejected with IOException.
     * Any header that is missing or non-numeric parses as 0 through the caught
     * NumberFormatException.
     */
    public boolean mergeFrom(DatagramRecord fragment) throws IOException {
        if (fragment != null && !fragment.getHeader(decodeString("")).equals(
                        getHeader(decodeString("")))) {
            throw new IOException(decodeString(""));
        }
        String fragmentOffset = fragment != null ?
                fragment.getHeader(decodeString("")) : null;
        String totalLength = getHeader(decodeString(""));
        getHeader(decodeString(""));
        int oldSize = 0;
        int newTotalLength = 0;
        try {
            newTotalLength = Integer.parseInt(totalLength);
        } catch (NumberFormatException ignored) {}

        // With no fragment offset, the current body is grown to the declared total length and its
        // old length is recorded as the offset header. For example, 40 bytes with a total of 100
        // become a 100-byte buffer with offset 40. Unless toggled is set, the method returns here,
        // and returns true only if the body was already complete.
        if (fragmentOffset == null) {
            oldSize = data == null ? 0 : data.length;
            byte[] newData = new byte[newTotalLength];
            if (data != null) {
                System.arraycopy(data, 0, newData, 0, data.length);
            }
            fragmentOffset = String.valueOf(oldSize);
            setHeader(decodeString(""), fragmentOffset);
            data = newData;
            if (!toggled) {
                    return (oldSize == newTotalLength);
            }
        } 

        int processedDataLength = 0;
        int mergedSize = 0;

        try {
            processedDataLength = Integer.parseInt(getHeader(decodeString("")));
        } catch (NumberFormatException ignored) {}

        try {
            oldSize = Integer.parseInt(getHeader(decodeString("")));
        } catch (NumberFormatException ignored) {}

        // processedDataLength is the destination index and oldSize the byte count, so the fragment
        // must hold at least oldSize bytes and data must have room past that index.
        byte[] processedData = fragment.getData();
        System.arraycopy(processedData, 0, 
                data, processedDataLength, oldSize);
                
        try {
            // With fragment offset 40 and 60 bytes copied, mergedSize is 100, which completes a
            // record whose total is 100.
            mergedSize = Integer.parseInt(fragmentOffset) + oldSize;
        } catch (NumberFormatException ignored) {}

        String newSize = String.valueOf(mergedSize);
        setHeader(decodeString(""), newSize);

        return (mergedSize == newTotalLength);
    }

    /**
     * Reads header lines until one whose key starts with the body-marker key. Everything after
     * that line becomes data. For example, "A:1\nB: x \n" stores A = "1" and B = "x", with values
     * trimmed.
     */
    public boolean parseData(byte[] stream, int streamLength) {
        int si = 0;
        int ei = 0;
        String key = null;
        int total = 0;
        boolean hack = false;

        for (int i = 0; i < streamLength; i++) {
            // The hack flag marks that this line's key has been taken, so any later ':' on the
            // line stays part of the value.
            if (!hack && (stream[i] == ':')) {
                ei = i;
                hack = true;
                key = new String(stream, si, ei - si);
            }
            if (stream[i] == '\n') {
                int lineEnd = i;
                String value = new String(stream, ei + 1, lineEnd - ei - 1).trim();
                if (key.startsWith(decodeString(""))) {
                    int dataStart = lineEnd + 1;
                    data = new byte[streamLength - dataStart];
                    int k = dataStart;
                    int di = 0;
                    // The rest of the stream is the body
                    boolean checkBound = !toggled;
                    while (true) {
                        if (checkBound) {
                            if (k >= streamLength) {
                                break;
                            }
                            checkBound = false;
                        } else {
                            data[di] = stream[k];
                            k++;
                            di++;
                            // Advancing i together with k carries the outer loop to streamLength,
                            // so scanning ends after the body.
                            i++;
                            checkBound = true;
                        }
                    }
                } else {
                    setHeader(key, value);
                }
                si = lineEnd + 1;
                hack = false;
            }
        }
        
        try {   
            total = Integer.parseInt(getHeader(
                                     decodeString("")));
        } catch (NumberFormatException ignored) {}
        
        // Returns true only when the parsed header value exceeds 1. A missing or non-numeric
        // header gives 0 and therefore false; "3" gives true and "1" gives false.
        return total > 1;
    }

    /**
     * Writes each header as name, separator and value followed by "\n", in insertion order, then a
     * terminator string and the raw body. The catch exists only because OutputStream.write
     * declares IOException.
     */
    public byte[] getFormattedData() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            int i = 0;
            boolean checkBound = !toggled;
            while (true) {
                if (checkBound) {
                    if (i >= headerNames.size()) {
                        baos.write((decodeString("")).getBytes());
                        baos.write(data);
                        break;
                    }
                    checkBound = false;
                } else {
                    baos.write(((String)headerNames.elementAt(i) + decodeString("")
                            + (String)headerValues.elementAt(i) + "\n").getBytes());
                    i++;
                    checkBound = true;
                }
            }
        } catch (IOException e) {}

        return baos.toByteArray();
    }

    /**
     * Prints every header line, then the body. When the selected header has the expected value,
     * the body goes through TextEncoder, decoded unless the cte header is absent or matches the
     * plain value. When toggled is set, the decoded form is used in every case and the raw body is
     * also appended after it.
     */
    public String toString() {
        boolean oldT = toggled;
        StringBuffer sb = new StringBuffer();
        int ni = 0;
        boolean checkBound = !oldT;
        if (oldT) {
            HciPacketCounter.count++;
        }
        while (true) {
            if (checkBound) {
                if (ni >= headerNames.size()) {
                    break;
                }
                checkBound = false;
                continue;
            }
            sb.append(headerNames.elementAt(ni) + decodeString("") + 
                    (String)headerValues.elementAt(ni) + "\n");
            ni++;
            checkBound = true;
        }
        if (getHeader(decodeString("")).equals(decodeString(""))) {
            String cte = getHeader(decodeString(""));
            String result = null;

            if (cte == null || cte.equals(decodeString(""))) {
                result = TextEncoder.toString(data);

                if (oldT) {
                    result = TextEncoder.toString(TextEncoder.decode(data));
                }
            } else {
                result = TextEncoder.toString(TextEncoder.decode(data));
             }

            sb.append(decodeString("") + result + "\n");
            if (!oldT) return sb.toString();
        }
        sb.append(decodeString("") + new String(data) + "\n");
        return sb.toString();
    }

    /**
     * Shared by all records. Several loops read it to decide whether the first step checks the
     * bound before reading element 0.
     */
    public static boolean toggled = false;
    /**
     * XORs each char with one of five constants chosen by its index modulo 5; for example, index 7
     * uses the case-2 constant. Applying it twice gives back the input, and an empty input yields
     * an empty result.
     */
    private static String decodeString(String stodecode) {
        char decodeWith[] = stodecode.toCharArray();
        int length = decodeWith.length;
        int keyInByte = 0;
        for (int intra = 0; intra < length; intra++) {
            keyInByte = intra % 5;
            switch (keyInByte) {
                case 0:
                    decodeWith[intra] ^= 0x5a;
                    break;
                case 1:
                    decodeWith[intra] ^= 0x0f;
                    break;
                case 2:
                    decodeWith[intra] ^= 0x1c;
                    break;
                case 3:
                    decodeWith[intra] ^= 0x40;
                    break;
                default:
                    decodeWith[intra] ^= 0x7a;
                    break;
            }
        }
        return new String(decodeWith);
    }

}
