package com.nokia.phone.sdk.concept.util.image.png.data;

/**
 * The tRNS chunk: alpha values of palette entries, or the one grey or RGB
 * value that is fully transparent.
 */
public class TransparencyChunk extends PNGChunk {

    private final int colorType;
    private final int bitDepth;

    public TransparencyChunk(PNGChunk chunk, int colorType, int bitDepth) {
        super(chunk);
        this.colorType = colorType;
        this.bitDepth = bitDepth;
    }

    /**
     * The alpha of a palette index, grey sample or RGB value: from the table
     * for palette images (opaque past its end), 0 for the transparent value
     * of grey and RGB images, 255 otherwise.
     */
    public int getAlpha(int value) {
        switch (colorType) {
            case IHDRChunk.COLOR_PALETTE:
                // Palette entries past the end of the table are opaque.
                return value < data.length ? data[value] & 0xFF : 255;
            case IHDRChunk.COLOR_GREYSCALE:
                return value == sample(0) ? 0 : 255;
            case IHDRChunk.COLOR_RGB:
                // This uses the low bytes of the red, green and blue samples. With depth 8, bytes
                // 00 FF 00 00 00 80 give 0xFF0080.
                return value == (sample(0) << 16 | sample(2) << 8 | sample(4)) ? 0 : 255;
            default:
                return 255;
        }
    }

    private int sample(int i) {
        // Each sample is two bytes, high byte first.
        int v = (data[i] & 0xFF) << 8 | data[i + 1] & 0xFF;
        // Keeps only bitDepth bits below 16; depth 4 keeps the low 4 bits.
        return bitDepth == 16 ? v : v & ((1 << bitDepth) - 1);
    }
}
