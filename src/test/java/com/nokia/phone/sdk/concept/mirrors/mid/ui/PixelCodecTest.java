/*
 * Tests PixelCodec's encode and decode paths: short formats with and without an alpha field,
 * one-byte 332 colour, packed grey depths with an optional transparency mask, and a packed bit
 * mode. Most cases encode pixels, decode them and expect the same values back. A last case checks
 * where Graphics.drawRegion puts a turned region in a mutable image.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.mirrors.lcdui.Graphics;
import com.nokia.phone.sdk.concept.mirrors.lcdui.ImageCache;
import com.nokia.phone.sdk.concept.util.config.Configuration;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import org.junit.Test;

public class PixelCodecTest {

    /**
     * Channels are only 0x00 or 0xFF, so 4-, 5- and 6-bit fields hold them exactly. The last entry
     * is white with alpha zero, the one value that tells formats with and without alpha apart.
     */
    private static final int[] COLOURS = { 0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0x00FFFFFF };

    private final PixelCodec codec = new PixelCodec();

    @Test
    public void shortFormatsRoundTripFullChannels() throws Exception {
        int[] formats = { PixelCodec.FORMAT_4444, PixelCodec.FORMAT_1555, PixelCodec.FORMAT_565 };
        for (int f = 0; f < formats.length; f++) {
            short[] data = codec.encodeShort(COLOURS, new short[COLOURS.length], COLOURS.length, 1, 0,
                    COLOURS.length, formats[f]);
            // FORMAT_565 has no alpha field, so for it the transparent entry comes back opaque and
            // expected(false) is the reference.
            assertArrayEquals("format " + formats[f], expected(formats[f] != PixelCodec.FORMAT_565),
                    codec.decode(data, true, 0, COLOURS.length, 1, COLOURS.length, formats[f]));
        }
    }

    @Test
    public void shortFormatsWithoutAlphaFieldOrProcessingAreOpaque() throws Exception {
        short[] data = codec.encodeShort(COLOURS, new short[COLOURS.length], COLOURS.length, 1, 0,
                COLOURS.length, PixelCodec.FORMAT_4444);
        assertArrayEquals(expected(false), codec.decode(data, false, 0, COLOURS.length, 1, COLOURS.length,
                PixelCodec.FORMAT_4444));
        short[] rgb444 = codec.encodeShort(COLOURS, new short[COLOURS.length], COLOURS.length, 1, 0,
                COLOURS.length, PixelCodec.FORMAT_444);
        // Red encodes as 0xF in bits 8 to 11, which shows four bits per channel with red highest.
        assertEquals(0x0F00, rgb444[2]);
        // Even with true passed, 444 decodes the transparent entry as opaque, because its encoding
        // keeps no alpha.
        assertArrayEquals(expected(false), codec.decode(rgb444, true, 0, COLOURS.length, 1, COLOURS.length,
                PixelCodec.FORMAT_444));
    }

    @Test
    public void rgb565PacksFieldsFromTheHighBits() throws Exception {
        short[] data = codec.encodeShort(new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF }, new short[3], 3, 1, 0, 3,
                PixelCodec.FORMAT_565);
        // Five red bits fill 0xF800, six green bits fill 0x07E0 and five blue bits fill 0x001F.
        assertArrayEquals(new short[] { (short) 0xF800, 0x07E0, 0x001F }, data);
    }

    @Test
    public void byte332UsesOneBytePerPixelWithScanLineOffsets() throws Exception {
        byte[] rgb = new byte[8];
        // Two rows of two pixels start at offset 1 with rows three bytes apart. Row one fills
        // bytes 1 and 2 and row two fills bytes 4 and 5, so bytes 0, 3, 6 and 7 stay zero.
        codec.encodeByte(new int[] { 0xFFFF0000, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000 }, rgb, null, 2, 2, 1, 3,
                PixelCodec.FORMAT_332);
        // Red becomes 0xE0 (three top bits), blue becomes 0x03 (two bottom bits), white becomes
        // 0xFF and black becomes 0.
        assertArrayEquals(new byte[] { 0, (byte) 0xE0, 0x03, 0, (byte) 0xFF, 0, 0, 0 }, rgb);
        assertArrayEquals(new int[] { 0xFFFF0000, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000 },
                codec.decode(null, rgb, 1, 2, 2, 3, PixelCodec.FORMAT_332));
    }

    @Test
    public void greyDepthsPackSamplesMostSignificantFirst() throws Exception {
        int[] pixels = { 0xFF000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000, 0xFF000000, 0xFF000000, 0xFFFFFFFF,
                0xFFFFFFFF, 0xFF000000, 0xFFFFFFFF };
        int[] depths = { PixelCodec.BIT_DEPTH_1, PixelCodec.BIT_DEPTH_2, PixelCodec.BIT_DEPTH_4,
                PixelCodec.BIT_DEPTH_8 };
        for (int d = 0; d < depths.length; d++) {
            byte[] rgb = new byte[10];
            byte[] mask = new byte[10];
            codec.encodeByte(pixels, rgb, mask, 5, 2, 0, 5, depths[d]);
            assertArrayEquals("depth " + depths[d], pixels, codec.decode(mask, rgb, 0, 5, 2, 5, depths[d]));
        }
        byte[] one = new byte[2];
        // One row of ten one-bit pixels, with black as a set bit and the first pixel in the top
        // bit, gives 1001 1100 = 0x9C for the first eight pixels and 10 padded with zeros = 0x80
        // for the last two.
        codec.encodeByte(pixels, one, null, 10, 1, 0, 10, PixelCodec.BIT_DEPTH_1);
        assertArrayEquals(new byte[] { (byte) 0x9C, (byte) 0x80 }, one);
    }

    @Test
    public void transparencyMaskCarriesAlphaOfGreyPixels() throws Exception {
        byte[] rgb = new byte[1];
        byte[] mask = new byte[1];
        codec.encodeByte(new int[] { 0x00000000, 0xFF000000 }, rgb, mask, 2, 1, 0, 2, PixelCodec.BIT_DEPTH_4);
        // The mask uses four bits per pixel like the colour: the transparent first pixel leaves
        // the high nibble at 0 and the opaque second pixel sets the low nibble, giving 0x0F.
        assertEquals(0x0F, mask[0]);
        assertArrayEquals(new int[] { 0x00000000, 0xFF000000 }, codec.decode(mask, rgb, 0, 2, 1, 2,
                PixelCodec.BIT_DEPTH_4));
        // With no mask there is no alpha, so both pixels decode opaque.
        assertArrayEquals(new int[] { 0xFF000000, 0xFF000000 }, codec.decode(null, rgb, 0, 2, 1, 2,
                PixelCodec.BIT_DEPTH_4));
    }

    @Test
    public void packedBitMaskFollowsAlphaNotColour() throws Exception {
        byte[] rgb = new byte[1];
        byte[] mask = new byte[1];
        codec.encodeByte(new int[] { 0x00000000, 0xFFFFFFFF }, rgb, mask, 1, 2, 0, 1, PixelCodec.PACKED_BIT_MODE);
        // The colour and mask bytes differ, so the mask is not a copy of the colour bits; it marks
        // only the opaque pixel.
        assertEquals(0x01, rgb[0]);
        assertEquals(0x02, mask[0]);
    }

    @Test
    public void rotatedRegionIsAnchoredByItsTurnedSize() throws Exception {
        SimulatorBase.setConfiguration(new Configuration(new FileInputStream("src/main/home/bin/concept_config.xml")));
        // Index 0 of each createMutableImage2 result is the image handle; the source is a 4 by 2
        // red image and the target a 10 by 10 white one.
        int src = ImageCache.createMutableImage2(4, 2, 0xFFFF0000)[0];
        int dst = ImageCache.createMutableImage2(10, 10, 0xFFFFFFFF)[0];
        Graphics.drawRegion(dst, src, new short[] { 0, 0, 10, 10 }, (short) 0, (short) 0, (short) 4, (short) 2, 5,
                (short) 0, (short) 0, Graphics.TOP | Graphics.LEFT);
        BufferedImage out = (BufferedImage) ImageCache.getImage(dst).getImage();
        // The checks show the 4 by 2 source drawn 2 wide and 4 tall from the top-left corner:
        // (1,3) is red, while (2,0) and (0,4) stay white.
        assertEquals(0xFFFF0000, out.getRGB(0, 0));
        assertEquals(0xFFFF0000, out.getRGB(1, 3));
        assertEquals(0xFFFFFFFF, out.getRGB(2, 0));
        assertEquals(0xFFFFFFFF, out.getRGB(0, 4));
    }

    private static int[] expected(boolean alpha) {
        // The array is cloned so COLOURS is left unchanged; without alpha, only the last entry
        // changes, to 0xFFFFFFFF.
        int[] out = (int[]) COLOURS.clone();
        if (!alpha) {
            out[5] |= 0xFF000000;
        }
        return out;
    }
}
