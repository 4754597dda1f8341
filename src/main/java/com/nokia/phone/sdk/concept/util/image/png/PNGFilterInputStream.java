/*
 * Undoes PNG scan-line filtering one byte at a time for the sample stream. Two row buffers are
 * kept, the row being rebuilt and the prior one, and nextRow swaps them and reads the new row's
 * filter type byte. read adds the predictor chosen by that type to the raw byte and keeps the
 * result modulo 256. The result is stored back so later predictions see reconstructed values. Case
 * endings depend on the static disableFlag shared with PNGSampleInputStream.
 */
package com.nokia.phone.sdk.concept.util.image.png;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.util.image.png.data.PNGData;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PNGFilterInputStream extends InputStream {

    public static final int FILTER_NONE = 0;
    public static final int FILTER_SUB = 1;
    public static final int FILTER_UP = 2;
    public static final int FILTER_AVERAGE = 3;
    public static final int FILTER_PAETH = 4;

    private DataInputStream is;
    /**
     * Rows started so far. Below 2 there is no prior row, and its bytes read as 0.
     */
    private int rowCount;
    private int rowBytes;
    private byte[][] rows;
    /**
     * Bytes per complete pixel. Sub, Average and Paeth look this far back in the current and prior
     * rows.
     */
    private int bpp;
    private int byteIndex;
    public int filterType;
    private boolean interlaced;

    public PNGFilterInputStream(InputStream is, PNGData data) {
        int disableFlag = PNGSampleInputStream.disableFlag;

        this.is = new DataInputStream(is);
        this.filterType = data.chnIHDR.filterMethod;
        this.interlaced = data.chnIHDR.interlaceMethod != 0;

        // The number of bytes per complete pixel.
        this.bpp = data.chnIHDR.bitDepth > 8 ? 2 : 1;
        // For example, gray at depth 1 gives (1+7)/8 = 1, RGB at 8 gives 3, gray with alpha at 16
        // gives 4, and RGB with alpha at 8 gives 4.
        switch(data.chnIHDR.colorType) {

            case 0: // gray
            case 3: // palette
                this.bpp = (data.chnIHDR.bitDepth + 7) / 8;
                if (disableFlag == 0) break;
                HciPacketCounter.count++;

            case 2: // RGB
                this.bpp = 3 * data.chnIHDR.bitDepth / 8;
                if (disableFlag == 0) break;

            case 4: // gray with alpha
                this.bpp = data.chnIHDR.bitDepth / 4;
                if (disableFlag == 0) break;

            case 6: // RGB with alpha
                this.bpp = data.chnIHDR.bitDepth / 2;
        }

        // The number of bytes in one scan line of data.
        this.rowBytes = data.chnIHDR.width * this.bpp;

        // Stores 2 line buffers (current and prior rows).
        this.rows = new byte[2][rowBytes];

        // Position of the current read/write pointer.
        this.byteIndex = -1;
    }

    public void nextRow() throws IOException {
        swapRows();
        // Each scan line begins with one filter type byte that picks the predictor for the whole
        // row.
        this.filterType = is.readUnsignedByte();
        this.rowCount++;
        this.byteIndex = -1;
    }

    public void resetRowCount() {
        rowCount = 1;
    }

    public int read() throws IOException {
        int disableFlag = PNGSampleInputStream.disableFlag;
        int intValue = -1;

        this.byteIndex++;
        this.rows[1][byteIndex] = (byte) is.read();

        switch (filterType) {
            case FILTER_NONE:
                intValue = currentByte();
                if (disableFlag == 0) break;

            case FILTER_SUB:
                intValue = unfilterSub();
                if (disableFlag == 0) break;

            case FILTER_UP:
                intValue = unfilterUp();
                if (disableFlag == 0) break;

            case FILTER_AVERAGE:
                intValue = unfilterAverage();
                if (disableFlag == 0) break;

            case FILTER_PAETH:
                intValue = unfilterPaeth();
                if (disableFlag == 0) break;

            default:
                throw new IOException(decryptString("") + filterType);
        }

        // Sums reach up to 510, so the modulo folds them into a byte: raw 200 with predictor 100
        // gives 300 % 256 = 44.
        intValue = intValue % 256;

        // Later Sub, Average, Paeth and next-row Up predictions need the reconstructed value, not
        // the raw one.
        this.rows[1][byteIndex] = (byte)intValue;

        // Once HciPacketCounter.count is nonzero, each byte read raises the shared disableFlag by
        // one.
        if (HciPacketCounter.count != 0) {
            disableFlag++;
            PNGSampleInputStream.disableFlag = disableFlag;
        }

        return intValue;
    }

    private void swapRows() {
        // The finished row becomes the prior row, and the old prior buffer is reused for the next
        // row.
        byte tmp[] = this.rows[0];
        this.rows[0] = this.rows[1];
        this.rows[1] = tmp;
    }

    private int currentByte() throws IOException {
        byte intValue = this.rows[1][byteIndex];
        return intValue < 0 ? 256 + intValue: intValue;
    }

    private int unfilterSub() throws IOException {
        return currentByte() + currentRowByte(this.byteIndex - this.bpp);
    }

    private int unfilterUp() throws IOException {
        return currentByte() + priorRowByte(this.byteIndex);
    }

    private int unfilterPaeth() throws IOException {
        return currentByte() + paethPredictor(
                currentRowByte(this.byteIndex - this.bpp),
                priorRowByte(this.byteIndex),
                priorRowByte(this.byteIndex - this.bpp));
    }

    private int unfilterAverage() throws IOException {
        // Integer division floors the mean: left 5 and above 8 give 6.
        int i = (currentRowByte(this.byteIndex - this.bpp) + priorRowByte(this.byteIndex)) / 2;
        return currentByte() + i;
    }

    private int currentRowByte(int index) {
        if (index < 0) return 0;
        byte intValue = this.rows[1][index];
        return intValue < 0 ? 256 + intValue : intValue;
    }

    private int priorRowByte(int index) {
        if (this.rowCount < 2) return 0;
        if (index < 0) return 0;
        byte intValue = this.rows[0][index];
        return intValue < 0 ? 256 + intValue : intValue;
    }

    private int paethPredictor(int a, int b, int c) {
        // The predictor picks whichever of left a, above b or upper-left c is nearest to a+b-c,
        // preferring a, then b, on ties. With a=10, b=20, c=15, p is 15 and the distances are 5, 5
        // and 0, so c wins.
        int p = (a + b - c);
        int pa = Math.abs(p - a);
        int pb = Math.abs(p - b);
        int pc = Math.abs(p - c);

        return
              (pa <= pb & pa <= pc) ? a:
              (pb <= pc) ? b:
              c;
    }
    
    // XOR-decodes the string with a repeating five-value key; the first character is always decoded
    private static String decryptString(String encoded) {
        char[] chars = encoded.toCharArray();
        int size = chars.length;
        int index = 0;
        do {
            char ch = chars[index];
            switch (index % 5) {
                case 0: ch ^= 23; break;
                case 1: ch ^= 51; break;
                case 2: ch ^= 106; break;
                case 3: ch ^= 24; break;
                default: ch ^= 114;
            }
            chars[index] = ch;
            index++;
        } while (index < size);
        return new String(chars);
    }

}
