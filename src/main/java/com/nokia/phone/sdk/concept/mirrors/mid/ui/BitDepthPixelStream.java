/*
 * Converts ARGB pixels to and from packed grey samples. Write turns each pixel into a darkness
 * sample, plus a mask sample when a mask stream is given, and read does the reverse. Each channel
 * has its own Packer, which fills or drains one byte at a time. A write sequence must end with
 * flush, or the last partly filled byte of each channel is never stored.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import java.io.IOException;

/**
 * Grey pixels of 1, 2, 4 or 8 bits packed into bytes, most significant bits
 * first, with an optional transparency mask packed the same way. A sample
 * counts darkness: 0 is white, so in the 1-bit format every pixel that is not
 * white is set. <code>levels</code> is the number of grey values one sample
 * step spans (256 / 2^bits).
 */
public class BitDepthPixelStream extends PixelStream {

    private final Packer alpha;
    private final Packer rgb;
    private final int max;
    private final int levels;

    public BitDepthPixelStream(SkipInputStream alphaIn, SkipInputStream rgbIn, PixelSource alphaOut,
                               PixelSource rgbOut, int bits, int levels) {
        this.alpha = alphaIn != null || alphaOut != null ? new Packer(alphaIn, alphaOut, bits) : null;
        this.rgb = new Packer(rgbIn, rgbOut, bits);
        this.max = (1 << bits) - 1;
        this.levels = levels;
    }

    public void write(int argb) throws IOException {
        int gray = (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
        // Darkness is divided by levels rounding up, then capped at max: with 1 bit and levels
        // 128, gray 200 gives (55 + 127) / 128 = 1, a set pixel, and only gray 255 gives 0.
        rgb.write(Math.min(max, (255 - gray + levels - 1) / levels));
        if (alpha != null) {
            // Alpha is scaled to 0..max with rounding, so alpha 128 at 2 bits gives (384 + 127) /
            // 255 = 2.
            alpha.write(((argb >>> 24) * max + 127) / 255);
        }
    }

    public int read() throws IOException {
        int gray = 255 - rgb.read() * 255 / max;
        int a = alpha != null ? alpha.read() * 255 / max : 255;
        return a << 24 | gray << 16 | gray << 8 | gray;
    }

    public void skip(int pixels) throws IOException {
        rgb.skip(pixels);
        if (alpha != null) {
            alpha.skip(pixels);
        }
    }

    public void flush() throws IOException {
        rgb.flush();
        if (alpha != null) {
            alpha.flush();
        }
    }

    /** Samples of a few bits in and out of a byte stream. */
    private static class Packer {
        private final SkipInputStream in;
        private final PixelSource out;
        private final int bits;
        private int current;
        private int used;

        Packer(SkipInputStream in, PixelSource out, int bits) {
            this.in = in;
            this.out = out;
            this.bits = bits;
        }

        void write(int sample) {
            // The sample goes just below the bits already used, so the first sample lands in the
            // top bits; for 2 bits the shifts are 6, 4, 2, 0.
            current |= sample << (8 - bits - used);
            used += bits;
            if (used == 8) {
                flush();
            }
        }

        int read() throws IOException {
            if (used == 0) {
                current = in.read();
                used = 8;
            }
            used -= bits;
            return current >> used & ((1 << bits) - 1);
        }

        /**
         * When writing, skipped bits stay zero: the partly filled byte is completed and flushed,
         * whole bytes are skipped in the sink, and the leftover bits start the next byte.
         */
        void skip(int pixels) throws IOException {
            int total = pixels * bits;
            if (out != null) {
                if (used > 0) {
                    int fill = Math.min(total, 8 - used);
                    used += fill;
                    total -= fill;
                    if (used < 8) {
                        return;
                    }
                    flush();
                }
                out.skip(total / 8);
                used = total % 8;
            } else if (total <= used) {
                used -= total;
            } else {
                total -= used;
                in.skip(total / 8);
                used = 0;
                if (total % 8 > 0) {
                    current = in.read();
                    used = 8 - total % 8;
                }
            }
        }

        void flush() {
            if (out != null && used > 0) {
                out.write(current);
                current = 0;
                used = 0;
            }
        }
    }
}
