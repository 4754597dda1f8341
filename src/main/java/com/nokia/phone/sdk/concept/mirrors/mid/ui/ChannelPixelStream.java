package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import java.io.IOException;

/**
 * Pixels of one or two bytes (big-endian) holding alpha, red, green and
 * blue fields from the high bits down. <code>bits</code> gives each field's
 * width; a width of 0 means no alpha field, a negative width that many
 * unused high bits. A field is encoded as the channel divided by its
 * <code>scale</code> and decoded back to the full 0-255 range. Without
 * <code>useAlpha</code> decoded pixels are opaque.
 */
public class ChannelPixelStream extends PixelStream {

    boolean useAlpha;
    private final SkipInputStream in;
    private final PixelSource out;
    private final int[] bits;
    private final int[] scale;
    private final int bytes;

    public ChannelPixelStream(boolean useAlpha, SkipInputStream in, PixelSource out, int[] bits, int[] scale) {
        this.useAlpha = useAlpha;
        this.in = in;
        this.out = out;
        this.bits = bits;
        this.scale = scale;
        int total = 0;
        for (int i = 0; i < bits.length; i++) {
            total += Math.abs(bits[i]);
        }
        // Bytes per pixel: bits {0, 5, 6, 5} total 16, which is 2 bytes. A total that is not a
        // multiple of 8 is truncated.
        this.bytes = total / 8;
    }

    public void write(int argb) throws IOException {
        int value = pack(argb);
        // The high byte is written first (big-endian).
        for (int i = bytes - 1; i >= 0; i--) {
            out.write(value >> (8 * i) & 0xFF);
        }
    }

    public int read() throws IOException {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            // At end of stream, -1 masked with 0xFF reads as 0xFF.
            value = value << 8 | in.read() & 0xFF;
        }
        return unpack(value);
    }

    public void skip(int pixels) throws IOException {
        if (out != null) {
            out.skip(pixels * bytes);
        } else {
            in.skip(pixels * bytes);
        }
    }

    /** The encoded value of an ARGB pixel. */
    int pack(int argb) {
        int value = 0;
        for (int c = 0; c < 4; c++) {
            // Every field shifts the value, so a negative width leaves that many zero bits.
            value <<= Math.abs(bits[c]);
            if (bits[c] > 0) {
                // For example, red 200 with scale 8 stores 25. The quotient must fit the field
                // width, because nothing masks it.
                value |= (argb >>> (24 - 8 * c) & 0xFF) / scale[c];
            }
        }
        return value;
    }

    /** The ARGB pixel of an encoded value. */
    int unpack(int value) {
        int argb = 0;
        // Fields come off the low bits first, from blue up to alpha.
        for (int c = 3; c >= 0; c--) {
            // A field with no bits decodes as 255, so a format without alpha decodes as opaque.
            int field = 255;
            if (bits[c] > 0) {
                int max = (1 << bits[c]) - 1;
                // The 5-bit value 25 decodes to 25 * 255 / 31 = 205.
                field = (value & max) * 255 / max;
            }
            if (c == 0 && !useAlpha) {
                field = 255;
            }
            argb |= field << (24 - 8 * c);
            value >>>= Math.abs(bits[c]);
        }
        return argb;
    }
}
