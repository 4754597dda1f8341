/*
 * Holds the header fields of a PNG IHDR chunk and uses the standard PNG colour-type codes. PNGData
 * calls readChunk, then read, then readCrc on it, in that order. read fills the fields in stream
 * order: width and height as 4-byte big-endian ints, then five single bytes. toString adds one
 * line per field after the text from PNGChunk.toString.
 */
package com.nokia.phone.sdk.concept.util.image.png.data;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.io.DataInputStream;

public class IHDRChunk extends PNGChunk {

    public static final int COLOR_GREYSCALE = 0;
    public static final int COLOR_RGB = 2;
    public static final int COLOR_PALETTE = 3;
    public static final int COLOR_GREY_ALPHA = 4;
    public static final int COLOR_RGBA = 6;

    /**
     * width and height come from readInt, which is signed, so a stored value above 2147483647
     * shows up here as a negative number.
     */
    public int width, height, bitDepth, colorType, compressionMethod, filterMethod, interlaceMethod;

    public IHDRChunk() {
        super();
    }

    public IHDRChunk(PNGChunk chunk) {
        super(chunk);
    }

    /**
     * Expects the stream to sit at the start of the chunk body, which holds because PNGData calls
     * readChunk first. It reads exactly 13 bytes: two 4-byte ints and five single bytes.
     */
    public void read(DataInputStream in) throws Exception {
        width = in.readInt();
        height = in.readInt();
        // readUnsignedByte keeps each of these five fields in 0 to 255.
        bitDepth = in.readUnsignedByte();
        colorType = in.readUnsignedByte();
        compressionMethod = in.readUnsignedByte();
        filterMethod = in.readUnsignedByte();
        interlaceMethod = in.readUnsignedByte();
    }

    public String toString() {
        // The static PNGChunk.mode is read once, so the counter step below and the text built
        // above see the same value.
        int mode = PNGChunk.mode;
        String text = super.toString();
        text = text + decodeString("") + colorType + "\n";
        text = text + decodeString("") + interlaceMethod + "\n";
        text = text + decodeString("") + filterMethod + "\n";
        text = text + decodeString("") + compressionMethod + "\n";
        text = text + decodeString("") + bitDepth + "\n";
        text = text + decodeString("") + width + "\n";
        text = text + decodeString("") + height + "\n";
        // The shared HciPacketCounter.count changes only when mode is nonzero, and the returned
        // text is the same either way.
        if (mode != 0) {
            HciPacketCounter.count++;
        }
        return text;
    }

    // Strings in this class are stored XOR-masked with a five-value key.
    private static String decodeString(String str) {
        // Each character is XOR-ed with a key chosen by its index modulo 5. For example, index 7
        // gives 7 % 5 = 2 and takes the key 100.
        char[] chars = str.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
