package com.nokia.phone.sdk.concept.util.image.png.data;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A PNG chunk: its length and type are read by {@link #readChunk}, its data
 * by {@link #read}, and its CRC, checked against the bytes read since the
 * type, by {@link #readCrc}.
 */
public class PNGChunk {

    /** Trace mode of the PNG code; stays 0. */
    public static int mode;

    public int length;
    public int type;
    public byte data[];

    public PNGChunk() {
    }

    public PNGChunk(PNGChunk chunk) {
        length = chunk.length;
        type = chunk.type;
        // Shares the same data array instead of copying it.
        data = chunk.data;
    }

    public int getType() {
        return type;
    }

    public void readChunk(DataInputStream in) throws IOException {
        length = in.readInt();
        // The checksum restarts after the length, so it covers the type and data bytes, as PNG
        // requires.
        if (in instanceof CRCDataInputStream) {
            ((CRCDataInputStream) in).resetCrc();
        }
        type = in.readInt();
    }

    public void read(DataInputStream in) throws Exception {
        // The length must already be set by readChunk.
        data = new byte[length];
        in.readFully(data);
    }

    public void readCrc(DataInputStream in) throws Exception {
        long computed = in instanceof CRCDataInputStream ? ((CRCDataInputStream) in).getCrc() : -1;
        // Masked to an unsigned 32-bit value, so it is never -1 and is compared as the checksum
        // is.
        long crc = in.readInt() & 0xFFFFFFFFL;
        // Streams that do not checksum give -1, and then the check is skipped.
        if (computed != -1 && computed != crc) {
            throw new IOException("CRC error in chunk " + this);
        }
    }

    public String toString() {
        char[] name = new char[4];
        for (int i = 0; i < 4; i++) {
            // The high byte of the type is the first character.
            name[i] = (char) (type >>> (24 - 8 * i) & 0xFF);
        }
        return new String(name) + " (" + length + " bytes)";
    }
}
