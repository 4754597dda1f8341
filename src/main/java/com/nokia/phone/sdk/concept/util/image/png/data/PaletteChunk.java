package com.nokia.phone.sdk.concept.util.image.png.data;

/**
 * The PLTE chunk: RGB triplets, looked up by index.
 */
public class PaletteChunk extends PNGChunk {

    public PaletteChunk(PNGChunk chunk) {
        super(chunk);
    }

    /** The colour at <code>index</code> as 0xRRGGBB, black past the end of the palette. */
    public int getColor(int index) {
        // Three bytes per entry, so index 2 reads bytes 6, 7 and 8.
        int i = index * 3;
        if (i + 2 >= data.length) {
            return 0;
        }
        return (data[i] & 0xFF) << 16 | (data[i + 1] & 0xFF) << 8 | data[i + 2] & 0xFF;
    }
}
