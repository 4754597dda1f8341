/*
 * Parses a PNG stream. It checks the signature bytes, reads the header chunk, then reads chunks
 * one by one until it meets the type that ends the loop. The bytes of every data chunk are joined
 * into idatData. The palette and transparency chunks are kept as typed objects, and other chunk
 * types are read only to move past them. Every chunk runs through readChunk, read and readCrc in
 * that order, and transparency parsing depends on the header's colour type and bit depth.
 */
package com.nokia.phone.sdk.concept.util.image.png.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

public class PNGData {

    public static final int SIGNATURE[] = {};
    public IHDRChunk chnIHDR;
    public PaletteChunk palette;
    public TransparencyChunk transparency;
    /**
     * Starts as an empty array, so idatData is never null even if read fails.
     */
    public byte idatData[];

    public PNGData() {
        chnIHDR = null;
        palette = null;
        transparency = null;
        idatData = new byte[0];
    }

    /**
     * Every exception is caught and printed here, so a failure leaves the object partly filled.
     * For example, chnIHDR can be set while idatData still holds its earlier value, because
     * idatData is assigned only after the loop ends.
     */
    public void read(CRCDataInputStream in) throws Exception {
        try {
            checkSignature(in);
            chnIHDR = new IHDRChunk();
            // The header has to be read before any other chunk, because the transparency branch
            // below uses its colour type and bit depth.
            chnIHDR.readChunk(in);
            chnIHDR.read(in);
            chnIHDR.readCrc(in);

            // 512 is only the starting capacity; the buffer grows as data chunks are appended.
            ByteArrayOutputStream out = new ByteArrayOutputStream(512);
            boolean hasIDAT = false;
            // One PNGChunk receives every chunk header. Types that are kept are built as new
            // objects from it, so reusing it does not overwrite them.
            PNGChunk chunk = new PNGChunk();
            boolean hasMoreChunks = true;
            while (hasMoreChunks) {
                chunk.readChunk(in);
                Object outChunk = null;
                switch (chunk.getType()) {
                    // This type stops the loop, but its CRC is still read after the switch.
                    case 1229278788: 
                        outChunk = chunk;
                        ((PNGChunk) (outChunk)).read((DataInputStream) in);
                        hasMoreChunks = false;
                        break;

                    // Data chunks are appended in stream order, so two such chunks of 100 and 50
                    // bytes yield a 150-byte idatData.
                    case 1229209940: 
                        hasIDAT = true;
                        chunk.read((DataInputStream) in);
                        out.write(chunk.data);
                        outChunk = chunk;
                        break;

                    case 1347179589: 
                        // A palette that comes after any data chunk throws, and the outer catch
                        // ends parsing at that point.
                        if (hasIDAT) throw new Exception(decodeString("")); else palette = new PaletteChunk(chunk);
                        outChunk = palette;
                        palette.read((DataInputStream) in);
                        break;

                    case 1951551059: 
                        if (hasIDAT) throw new Exception(decodeString(""));
                        transparency = new TransparencyChunk(chunk, chnIHDR.colorType, chnIHDR.bitDepth);
                        outChunk = transparency;
                        transparency.read((DataInputStream) in);
                        break;

                   default: 
                        // The copy is read so that the stream moves past the body, and it is then
                        // dropped once its CRC has been read.
                        outChunk = new PNGChunk(chunk);
                        ((PNGChunk) (outChunk)).read((DataInputStream) in);
                        break;
                }
                try {
                    ((PNGChunk) (outChunk)).readCrc((DataInputStream) in);
                } catch (Exception e) {
                    // the chunk is kept even when its CRC can't be read
                }
            }
            idatData = out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the input one byte at a time against SIGNATURE and throws on the first byte that
     * differs.
     */
    private void checkSignature(DataInputStream in) throws Exception {
        int i = 0;
        // when the mode flag is set, the first byte is compared before the length check
        boolean skipCheck = PNGChunk.mode != 0;
        while (skipCheck || i < SIGNATURE.length) {
            // Cleared on the first pass, so the mode flag can force at most one extra comparison.
            skipCheck = false;
            if (in.readUnsignedByte() != SIGNATURE[i]) throw new Exception(decodeString(""));
            i++;
        }
    }

    /**
     * chnIHDR must be non-null, so read must have got past the header before this is called.
     */
    public String toString() {
        String text = decodeString("");
        text = text + chnIHDR.toString() + "\n";
        if (palette != null) text = text + palette.toString() + "\n";
        if (transparency != null) text = text + transparency.toString() + "\n";
        text = text + decodeString("") + idatData.length;
        return text;
    }

    // Strings in this class are stored XOR-masked with a five-value key.
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
