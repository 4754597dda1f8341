/*
 * Decodes PNG data into ARGB ints for ImageDecoder.decodeImage. setSourceData parses the chunks
 * into a PNGData whose header supplies size, bit depth, color type and interlace method. decode
 * chains four streams: inflating the IDAT bytes, undoing each row's filter, splitting bytes into
 * samples and packing samples into pixels. The pixmap is then filled row by row or in seven
 * interlace passes, and each row opens with crlf so its filter byte is consumed first.
 */
package com.nokia.phone.sdk.concept.util.image.png;

import com.nokia.phone.sdk.concept.util.image.ImageDecoder;
import com.nokia.phone.sdk.concept.util.image.png.data.CRCDataInputStream;
import com.nokia.phone.sdk.concept.util.image.png.data.PNGData;

import java.io.ByteArrayInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class PNGDecoder extends ImageDecoder {
    private static final byte PNG_SIGNATURE[] = {};
    private PNGData data;
    int count = 1;

    public boolean supportsMIME(String mime) {
        return mime != null && mime.equals("image/png");
    }

    public boolean supportsFormat(byte imageData[]) {
        if (imageData == null || imageData.length < PNG_SIGNATURE.length) return false;

        for (int i=0; i<PNG_SIGNATURE.length; i++) {
            if (imageData[i] != PNG_SIGNATURE[i]) return false;
        }

        return true;
     }

    protected void setSourceData(byte bytes[]) {
        // Parse errors are swallowed, so data stays the PNGData created here in whatever state
        // read left it.
        try
        {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            data = new PNGData();
            data.read(new CRCDataInputStream(byteStream));
        }
        catch(Exception e){}
    }

    protected int[] decode() throws Exception {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data.idatData);

        // The 255 is the inflater's input buffer size in bytes, not an image value.
        InflaterInputStream inflaterStream = new InflaterInputStream(byteStream, new Inflater(), 255);
        PNGFilterInputStream filterStream = new PNGFilterInputStream(inflaterStream, data);
        PNGSampleInputStream sampleStream = new PNGSampleInputStream(filterStream, data.chnIHDR.bitDepth);
        PNGPixelStream pixelStream = new PNGPixelStream(sampleStream, data);

        int[] pixmap;

        if (data.chnIHDR.interlaceMethod == 0) {
            pixmap = decodeNonInterlaced(pixelStream);
        } else {
            pixmap = decodeADAM7(pixelStream);
        }

        return pixmap;
    }

    private int[] decodeNonInterlaced(PNGPixelStream dis) throws Exception {
        // Read image pixels from the data stream:
        int[] pixmap = new int[getWidth() * getHeight()];
        int i0 = 0;
        int i1 = pixmap.length;
        int d = 1;
        int m = data.chnIHDR.width;
        int n = 0;

        // The first row's filter byte must be read before any pixel. Later rows start when n
        // reaches the width, so width 3 gives crlf before pixels 0, 3 and 6.
        dis.crlf();

        for (int i = i0; i < i1; i += d) {
            if (n == m) {
                n = 0;
                dis.crlf();
            }

            pixmap[i] = dis.read();
            n++;
        }

        return pixmap;
    }

    private int[] decodeADAM7(PNGPixelStream is) throws Exception {
        // Read image pixels from the data stream:
        int[] pixmap = new int[getWidth() * getHeight()];

        // Interlacing offsets:
        int[] startRow = { };
        int[] startColumn = { };
        int[] rowStep = { };
        int[] columnStep = { };

        int numpass = 7;

        int w = data.chnIHDR.width;
        int h = data.chnIHDR.height;

        for (int pass = 0; pass < numpass; pass++) {
            int i0 = startColumn[pass];
            int j0 = startRow[pass];
            int di = columnStep[pass];
            int dj = rowStep[pass];
            // A pass whose first column or row lies outside the image has no pixels, so it reads
            // no row and no filter byte.
            if (i0 >= w || j0 >= h) continue;

            for (int j = j0; j < h; j += dj) {
                // Each row of a pass is its own filtered scan line, so its filter byte comes
                // first.
                is.crlf();
                for (int i = i0; i < w; i += di) {
                    // A pixel that fails to read is printed and left 0, fully transparent, and the
                    // pass goes on.
                    try {
                        pixmap[j * w + i] = is.read();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return pixmap;
    }

    /**
     * Valid only after setSourceData has built data from the header.
     */
    public int getWidth() {
        return data.chnIHDR.width;
    }

    public int getHeight() {
        return data.chnIHDR.height;
    }

    public PNGData getData() {
        return data;
    }
}
