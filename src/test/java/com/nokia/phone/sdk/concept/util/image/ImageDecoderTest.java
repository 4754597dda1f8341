/*
 * Tests the image decoders on tiny images built in memory. Some images are encoded by ImageIO, BMP
 * files and PNG chunks are assembled byte by byte by the helpers, and OTA and WBMP images are
 * written as raw arrays. Two tests register codecs through ImageDecoderFactory.addCodec, then look
 * them up by image data or by MIME type. The PNG decoder is given data starting after the 8-byte
 * signature.
 */
package com.nokia.phone.sdk.concept.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.phone.sdk.concept.util.image.gif.GIFDecoder;
import com.nokia.phone.sdk.concept.util.image.jpeg.JPEGDecoder;
import com.nokia.phone.sdk.concept.util.image.otabmp.OTABitmapDecoder;
import com.nokia.phone.sdk.concept.util.image.png.PNGDecoder;
import com.nokia.phone.sdk.concept.util.image.winbmp.WinBMPDecoder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class ImageDecoderTest {

    /**
     * Makes a 3x2 image with red at (0,0) and blue at (2,1), leaving every other pixel zero. For
     * TYPE_INT_RGB that zero reads back as opaque black; for TYPE_INT_ARGB it reads back as fully
     * transparent.
     */
    private static byte[] encode(String format, int type) throws Exception {
        BufferedImage image = new BufferedImage(3, 2, type);
        image.setRGB(0, 0, 0xFFFF0000);
        image.setRGB(2, 1, 0xFF0000FF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    @Test
    public void windowsBitmapDecodesBottomUpRows() throws Exception {
        byte[] bmp = encode("bmp", BufferedImage.TYPE_INT_RGB);
        // The codec is registered before the lookup so that the factory can choose it from the
        // bytes.
        ImageDecoderFactory.addCodec(new WinBMPDecoder());
        ImageDecoder decoder = ImageDecoderFactory.getImageDecoder(bmp);
        assertTrue(decoder instanceof WinBMPDecoder);
        BufferedImage image = (BufferedImage) decoder.decodeImage(bmp);
        assertEquals(3, image.getWidth());
        // BMP rows are stored bottom-up, so red at the top left proves the decoder flips the rows.
        assertEquals(0xFFFF0000, image.getRGB(0, 0));
        assertEquals(0xFF0000FF, image.getRGB(2, 1));
        assertEquals(0xFF000000, image.getRGB(1, 0));
    }

    /** A 2x1 bitmap with a two-entry palette (black, blue) before the given pixel data. */
    private static byte[] bitmap(int bitCount, int compression, int colorsUsed, byte[] pixels) {
        // 62 bytes = 14-byte file header + 40-byte info header + two 4-byte palette entries,
        // followed by the pixels.
        ByteBuffer b = ByteBuffer.allocate(62 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        // Writes the "BM" tag, the total file size, reserved zeros and a pixel data offset of 62.
        b.put((byte) 'B').put((byte) 'M').putInt(62 + pixels.length).putInt(0).putInt(62);
        // Info header: size 40, width 2, height 1 (positive, so bottom-up), one plane, bit count,
        // compression, image size, two zero resolutions, colours used and a zero important-colour
        // count.
        b.putInt(40).putInt(2).putInt(1).putShort((short) 1).putShort((short) bitCount).putInt(compression)
                .putInt(pixels.length).putInt(0).putInt(0).putInt(colorsUsed).putInt(0);
        // In little-endian order, 0xFF is stored as bytes FF 00 00 00, which is blue, green, red,
        // reserved, so entry 1 is blue and entry 0 is black.
        b.putInt(0).putInt(0xFF).put(pixels);
        return b.array();
    }

    /** A 16-bit grey PNG after its (hidden, so empty) signature keeps its grey levels. */
    @Test
    public void sixteenBitGreyPngKeepsItsLevels() throws Exception {
        BufferedImage grey = new BufferedImage(2, 1, BufferedImage.TYPE_USHORT_GRAY);
        grey.getRaster().setSample(0, 0, 0, 0xFFFF);
        grey.getRaster().setSample(1, 0, 0, 0x8000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(grey, "png", out);
        byte[] png = out.toByteArray();
        // Skips the 8-byte signature, since PNGDecoder takes data that starts at the first chunk.
        BufferedImage image = (BufferedImage) new PNGDecoder().decodeImage(Arrays.copyOfRange(png, 8, png.length));
        assertEquals(0xFFFFFFFF, image.getRGB(0, 0));
        // The sample 0x8000 becomes 0x80 in each channel, so the decoder is expected to keep the
        // high byte of each 16-bit level.
        assertEquals(0xFF808080, image.getRGB(1, 0));
    }

    private static byte[] chunk(String type, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(12 + data.length);
        // Big-endian data length, then the four type bytes, then the data, as PNG requires.
        b.putInt(data.length).put(type.getBytes()).put(data);
        CRC32 crc = new CRC32();
        // The CRC covers the type and the data: 4 + n bytes starting after the length field.
        crc.update(b.array(), 4, 4 + data.length);
        return b.putInt((int) crc.getValue()).array();
    }

    /** A Sub-filtered 16-bit grey row whose low bytes wrap past 255 keeps its high bytes. */
    @Test
    public void filteredSixteenBitGreyRowWrapsEachByte() throws Exception {
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        // Filter byte 1 (Sub) precedes two 16-bit grey samples. Sub adds the byte two places back,
        // so pixel 1 gets high byte 0x10+0x10=0x20 and low byte 0x90+0xF0=0x180, which wraps to
        // 0x80. The wrap must not carry into the high byte, which gives grey 0x20.
        z.write(new byte[] {1, 0x10, (byte) 0xF0, 0x10, (byte) 0x90});
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // IHDR: width 2, height 1, bit depth 16; the remaining zero bytes give colour type 0
        // (grey) and default compression, filter and interlace.
        png.write(chunk("IHDR", ByteBuffer.allocate(13).putInt(2).putInt(1).put((byte) 16).array()));
        png.write(chunk("IDAT", idat.toByteArray()));
        png.write(chunk("IEND", new byte[0]));
        BufferedImage image = (BufferedImage) new PNGDecoder().decodeImage(png.toByteArray());
        assertEquals(0xFF101010, image.getRGB(0, 0));
        assertEquals(0xFF202020, image.getRGB(1, 0));
    }

    @Test
    public void oneBitBitmapWithoutColorCountHasTwoPaletteEntries() throws Exception {
        // Colours-used 0 at 1 bit means a two-entry palette. The byte 0x40 is 01000000: pixel 0 is
        // index 0 (black) and pixel 1 is index 1 (blue), and the row is padded to 4 bytes.
        BufferedImage image = (BufferedImage) new WinBMPDecoder().decodeImage(bitmap(1, 0, 0, new byte[] {0x40, 0, 0, 0}));
        assertEquals(0xFF000000, image.getRGB(0, 0));
        assertEquals(0xFF0000FF, image.getRGB(1, 0));
    }

    /** A 32-bit pixel is blue, green, red and an unused byte, whatever the high bit of blue. */
    @Test
    public void thirtyTwoBitBitmapKeepsItsColors() throws Exception {
        byte[] bmp = bitmap(32, 0, 0, new byte[] {(byte) 0x80, 0x40, 0x20, 0, (byte) 0xFF, 0, 0, (byte) 0xFF});
        BufferedImage image = (BufferedImage) new WinBMPDecoder().decodeImage(bmp);
        // Pixel 0 bytes 80 40 20 00 give blue 0x80, green 0x40 and red 0x20, which is 0xFF204080;
        // pixel 1's fourth byte FF is ignored, leaving plain blue.
        assertEquals(0xFF204080, image.getRGB(0, 0));
        assertEquals(0xFF0000FF, image.getRGB(1, 0));
    }

    /** The palette follows a version 4 info header (108 bytes), not its first 40 bytes. */
    @Test
    public void paletteIsReadAfterALargerInfoHeader() throws Exception {
        byte[] bmp = bitmap(1, 0, 2, new byte[] {0x40, 0, 0, 0});
        ByteBuffer v4 = ByteBuffer.allocate(bmp.length + 68).order(ByteOrder.LITTLE_ENDIAN);
        // Keeps the first 54 bytes (file header plus 40-byte info header), inserts 68 zero bytes
        // to reach 108, then appends the palette and pixels.
        v4.put(bmp, 0, 54).put(new byte[68]).put(bmp, 54, bmp.length - 54);
        // Rewrites the pixel offset at byte 10 to 130 and the info header size at byte 14 to 108.
        v4.putInt(10, 62 + 68).putInt(14, 108);
        BufferedImage image = (BufferedImage) new WinBMPDecoder().decodeImage(v4.array());
        assertEquals(0xFF0000FF, image.getRGB(1, 0));
    }

    /** A delta escape in a run-length bitmap moves up the image, as its rows are stored bottom-up. */
    @Test
    public void runLengthDeltaMovesUpARow() throws Exception {
        // RLE8 codes: "1 1" writes one blue pixel, "0 2 0 1" is a delta of 0 right and 1 up, "1 1"
        // writes another blue pixel, and "0 1" ends the bitmap. Starting on the bottom row y=1,
        // the first pixel lands at (0,1); after the delta, the next one lands at (1,0).
        byte[] bmp = bitmap(8, 1, 2, new byte[] {1, 1, 0, 2, 0, 1, 1, 1, 0, 1});
        // Byte 22 is the low byte of the height field.
        bmp[22] = 2; // two rows high
        BufferedImage image = (BufferedImage) new WinBMPDecoder().decodeImage(bmp);
        assertEquals(0xFF0000FF, image.getRGB(0, 1));
        assertEquals(0xFF0000FF, image.getRGB(1, 0));
    }

    @Test(timeout = 10000)
    public void runLengthBitmapCutBeforeItsEndMarkerEndsTheDecode() {
        try {
            // A run of two blue pixels and an end-of-line code, with no end-of-bitmap code; the
            // decode must throw, and the timeout catches a loop that never ends.
            new WinBMPDecoder().decodeImage(bitmap(8, 1, 2, new byte[] {2, 1, 0, 0}));
            fail("a cut bitmap decoded");
        } catch (Exception expected) {
        }
    }

    @Test
    public void otaBitmapSetsBlackForEachBitAndWbmpInverts() throws Exception {
        OTABitmapDecoder decoder = new OTABitmapDecoder();
        // Header bytes give width 10, height 2 and depth 1. The bits 10000001 01 form row 0 with
        // no row padding, so pixels 0, 7 and 9 are black, and the zero bits of row 1 are white.
        byte[] ota = { 0, 10, 2, 1, (byte) 0x81, 0x40, 0, 0 };
        assertTrue(decoder.supportsFormat(ota));
        BufferedImage image = (BufferedImage) decoder.decodeImage(ota);
        assertEquals(10, image.getWidth());
        assertEquals(0xFF000000, image.getRGB(0, 0));
        assertEquals(0xFFFFFFFF, image.getRGB(1, 0));
        assertEquals(0xFF000000, image.getRGB(7, 0));
        assertEquals(0xFF000000, image.getRGB(9, 0));
        assertEquals(0xFFFFFFFF, image.getRGB(9, 1));
        // WBMP data: width 8, height 1 and byte 0x80. Here a set bit gives white, the reverse of
        // OTA.
        BufferedImage wbmp = (BufferedImage) decoder.decodeImage(new byte[] { 0, 0, 8, 1, (byte) 0x80 });
        assertEquals(0xFFFFFFFF, wbmp.getRGB(0, 0));
        assertEquals(0xFF000000, wbmp.getRGB(1, 0));
    }

    /** An OTA bitmap's size is an unsigned byte; a WBMP's is a multi-byte integer. */
    @Test
    public void otaAndWbmpSizesOf128AndMore() throws Exception {
        byte[] ota = new byte[4 + 25];
        ota[1] = (byte) 200;
        ota[2] = 1;
        // 25 data bytes hold 200 bits, one row, and only the last bit is set, so x=199 is black.
        ota[ota.length - 1] = 1;
        BufferedImage image = (BufferedImage) new OTABitmapDecoder().decodeImage(ota);
        assertEquals(200, image.getWidth());
        assertEquals(0xFF000000, image.getRGB(199, 0));
        byte[] wbmp = new byte[5 + 16];
        wbmp[2] = (byte) 0x81; // 128: 1 and 0 in seven-bit groups
        wbmp[4] = 1;
        // 16 data bytes hold 128 bits, and the last bit set gives white at x=127.
        wbmp[wbmp.length - 1] = 1;
        image = (BufferedImage) new OTABitmapDecoder().decodeImage(wbmp);
        assertEquals(128, image.getWidth());
        assertEquals(0xFFFFFFFF, image.getRGB(127, 0));
    }

    @Test
    public void defaultDecoderGivesIntArgbImagesTheDisplayCodeCanAddress() throws Exception {
        byte[] png = encode("png", BufferedImage.TYPE_INT_ARGB);
        // PNG bytes handed to GIFDecoder must come back as TYPE_INT_ARGB, with pixel (1,1) left
        // fully transparent.
        BufferedImage image = (BufferedImage) new GIFDecoder().decodeImage(png);
        assertEquals(BufferedImage.TYPE_INT_ARGB, image.getType());
        assertEquals(0xFFFF0000, image.getRGB(0, 0));
        assertEquals(0, image.getRGB(1, 1));
    }

    @Test
    public void decoderWithHiddenSignatureRejectsByFormatButKeepsItsMimeType() {
        JPEGDecoder jpeg = new JPEGDecoder();
        // Sixteen zero bytes are refused by format, yet the decoder still claims image/jpeg by
        // MIME type.
        assertFalse(jpeg.supportsFormat(new byte[16]));
        assertTrue(jpeg.supportsMIME("image/jpeg"));
        GIFDecoder gif = new GIFDecoder();
        ImageDecoderFactory.addCodec(gif);
        // Lookup by MIME type must return the very instance that was registered.
        assertSame(gif, ImageDecoderFactory.getImageDecoder("image/gif"));
    }
}
