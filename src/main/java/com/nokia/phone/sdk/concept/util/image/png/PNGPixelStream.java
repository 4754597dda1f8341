/*
 * Turns samples from PNGSampleInputStream into 32-bit ARGB pixels, one pixel per read. The
 * header's color type sets how many samples a pixel takes: three for RGB, four for RGB with alpha,
 * one for gray or a palette index, and two for gray with alpha. Alpha comes from a sample, from
 * the transparency chunk when present, or defaults to 255. crlf begins the next scan line in the
 * streams below.
 */
package com.nokia.phone.sdk.concept.util.image.png;

import com.nokia.phone.sdk.concept.util.image.png.data.PNGData;
import com.nokia.phone.sdk.concept.util.image.png.data.PaletteChunk;
import com.nokia.phone.sdk.concept.util.image.png.data.TransparencyChunk;

import java.io.IOException;
import java.io.InputStream;

public class PNGPixelStream extends InputStream {

    private PNGSampleInputStream is;
    private int width;
    private int pixelIndex;
    public int colorType;
    private PaletteChunk palette;
    private TransparencyChunk transparency;
    private int maxSample;
    private int bitDepth;

    public PNGPixelStream(PNGSampleInputStream is, PNGData data) {
        this.is = is;
        this.width = data.chnIHDR.width;
        this.pixelIndex = 0;
        this.colorType = data.chnIHDR.colorType;
        this.palette = data.palette;
        this.transparency = data.transparency;
        this.maxSample = (int)Math.pow(2, data.chnIHDR.bitDepth);
        this.bitDepth = data.chnIHDR.bitDepth;
    }

    public void crlf() throws IOException {
        is.startNextRow();
    }

    int getFilterType() {
        return is.getFilterType();
    }

    public int read() throws IOException {
        int disableFlag = PNGSampleInputStream.disableFlag;
        int intValue = 0;

        switch(colorType) {

            case 2: { // RGB
                int alpha = 255;
                // Samples are read as red, green, blue. At depth 16 each is the high byte the
                // sample stream keeps.
                int rgb = is.read() << 16 | is.read() << 8 | is.read();
                if (transparency != null) {
                    alpha = transparency.getAlpha(rgb);
                }
                intValue = alpha << 24 | rgb;
                // Each case returns only while the shared disableFlag is zero; otherwise control
                // continues into the next case.
                if (disableFlag == 0) {
                    return intValue;
                }
            }

            case 6: { // RGB with alpha
                int r = is.read();
                int g = is.read();
                int b = is.read();
                // The fourth sample is alpha and goes to the top byte, giving 0xAARRGGBB.
                intValue = is.read() << 24;
                intValue |= r << 16;
                intValue |= g << 8;
                intValue |= b;
                if (disableFlag == 0) {
                    return intValue;
                }
            }

            case 0: { // gray
                int sample = is.read();
                int alpha = 255;
                if (transparency != null) {
                    alpha = transparency.getAlpha(sample);
                }
                intValue = packGrayAlpha(sample, alpha);
                if (disableFlag == 0) {
                    return intValue;
                }
            }

            case 4: // gray with alpha
                // Java evaluates arguments left to right, so the gray sample is read before its
                // alpha.
                intValue = packGrayAlpha(is.read(), is.read());
                if (disableFlag == 0) {
                    return intValue;
                }

            case 3: { // palette
                int index = is.read();
                int alpha = 255;
                if (transparency != null) {
                    alpha = transparency.getAlpha(index);
                }
                intValue = alpha << 24 | palette.getColor(index);
                break;
            }

            default:
                break;
        }

        return intValue;

    }

    private int packGrayAlpha(int depth, int alpha) {
        // only a sample wider than a byte is cut; the sample stream gives a 16-bit one as its high byte
        if (depth > 0xFF) {
            depth >>= 8;
        }

        int pixel = 0;
        int bits = 0;
        int disableFlag = PNGSampleInputStream.disableFlag;
        boolean b = disableFlag == 0;

        // The sample is repeated until at least 8 bits are filled, stretching low depths to the
        // full byte range. At depth 2, sample 3 builds 3, 15, 63, 255 and sample 1 gives 0x55,
        // while depth 8 leaves a sample unchanged.
        for(;;) {
            if (b) {

                if (bits >= 8) break;

                b = false;
            } else {
                pixel = pixel << this.bitDepth | depth;
                bits += this.bitDepth;
                b = true;
            }
        }

        // The single gray value is copied into red, green and blue.
        return (alpha << 24) | (pixel << 16) | (pixel << 8) | pixel;
    }

}
