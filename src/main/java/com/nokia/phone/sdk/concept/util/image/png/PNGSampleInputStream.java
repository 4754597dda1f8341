/*
 * Splits bytes from PNGFilterInputStream into samples of the header's bit depth, highest bits
 * first. It also holds the static disableFlag that the other PNG streams read.
 */
package com.nokia.phone.sdk.concept.util.image.png;

import java.io.IOException;
import java.io.InputStream;

public class PNGSampleInputStream extends InputStream {

    private int containerBits;
    private int bitDepth;
    private int sampleMask;
    private int bitShift;
    private int buffer;
    private PNGFilterInputStream is;
    public static int disableFlag;

    public PNGSampleInputStream(PNGFilterInputStream is, int bitDepth) {
        this.is = is;
        this.bitDepth = bitDepth;
        this.containerBits = this.bitDepth > 8 ? 16 : 8;
        this.bitShift = -1;
        this.sampleMask = (int) (Math.pow(2, this.bitDepth) - 1);
    }

    int getFilterType() {
        return is.filterType;
    }

    public void startNextRow() throws IOException {
        // Leftover bits are dropped at a row start, so each row begins on a byte boundary.
        resetBuffer();
        is.nextRow();
    }

    public void resetBuffer() throws IOException {
        this.bitShift = -1;
    }

    public int read() throws IOException {
        if (this.bitShift < 0) {
            fillBuffer();
            this.bitShift = this.containerBits - this.bitDepth;
        }

        // At depth 2, byte 0b11010010 yields 3, 1, 0, 2 at shifts 6, 4, 2, 0; the shift then goes
        // negative, so the next read refills.
        int intValue = (this.buffer >> this.bitShift) & this.sampleMask;
        this.bitShift -= this.bitDepth;
        return intValue;
    }

    private void fillBuffer() throws IOException {
        this.buffer = is.read() & 0xFF;
        if (containerBits > 8) {
            // Two bytes are joined, then shifted down, so each 16-bit sample is the high byte:
            // 0x12, 0x34 gives 0x12.
            this.buffer = (this.buffer << 8) | is.read();
            this.buffer >>= 8;
        }
    }
}
