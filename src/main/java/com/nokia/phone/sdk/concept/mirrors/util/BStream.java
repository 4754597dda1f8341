/*
 * Reads unsigned bit fields, most significant bit first, from a byte array. A read can start at an
 * explicit bit offset, or it can continue from a cursor that readBits(int) advances and that reset
 * and setLocation move.
 */
package com.nokia.phone.sdk.concept.mirrors.util;

import com.nokia.phone.sdk.concept.util.Protection;

public class BStream implements Protection {

    private byte[] targetBytes;
    private int readIndex = 0;

    public BStream(byte[] targetBytes) {
        this.targetBytes = targetBytes;
    }

    public int readBits(int bits) {
        int ret = readBits(readIndex, bits);
        readIndex += bits;
        return ret;
    }

    public void reset() {
        readIndex = 0;
    }

    public void setLocation(int index) {
        readIndex = index;
    }

    /**
     * Packs up to four bytes, starting at byte start/8, into an int with the first byte in the top
     * bits. It then shifts the field down to bit 0 and masks it. Example: start 3 and bits 6 load
     * bytes 0 and 1, shift right by 32-(3+6)=23 and mask with 63.
     */
    public int readBits(int start, int bits) {
        int readbuffer = 0;
        int index = 0;

        // this is for signed -> unsigned conversion.
        int tempint = 0;

        int i = start / 8;
        do {

            tempint = (int) targetBytes[i];

            if (targetBytes[i] < 0) // Java bytes are signed by default..
            {
                // Gives 0..255 so a negative byte does not spread sign bits over the higher bytes
                // that are ORed in.
                tempint = 256 + (int) targetBytes[i];
            }

            readbuffer |= tempint << ((3 - index) * 8);

            index++;
        } while (++i <= ((start + bits) / 8) && i < targetBytes.length);
        readbuffer = readbuffer >>> (32 - (((start % 8) + bits)));
        return readbuffer & (int) Math.pow(2, bits) - 1;
    }
}
