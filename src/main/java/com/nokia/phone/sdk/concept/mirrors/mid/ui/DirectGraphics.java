/*
 * Draws and reads pixels on either the simulator's display video buffer or a cached image, chosen
 * by id through getBufferedImage. Image and byte or short pixel draws decode or grab pixels into
 * ARGB ints, let PixelOp apply the flip or rotation, and render through drawImage0, which shifts
 * the position by the anchor. drawPixels1 instead writes straight into the buffer with setRGB. The
 * getPixels methods read ARGB from the buffer and encode it through PixelCodec. getPixels2 keeps
 * its encoded arrays in a static field that getTransparencyMask reads, so that call must come
 * after getPixels2.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.mirrors.lcdui.Graphics;
import com.nokia.phone.sdk.concept.mirrors.lcdui.ImageCache;
import com.nokia.phone.sdk.concept.util.Protection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * DirectGraphics
 *
 * This class provides additional methods for the display of pixels, shapes and transformed images.
 */
////////////////////////////////////////////////////////////////////////////////////////////////
public class DirectGraphics implements Protection {

    /**
     * The flip flags are single bits above every rotation value, so a flip can be ORed with
     * ROTATE_90, ROTATE_180 or ROTATE_270 into one manipulation value.
     */
    public static final int FLIP_HORIZONTAL = 8192;

    public static final int FLIP_VERTICAL = 16384;

    public static final int ROTATE_90 = 90;

    public static final int ROTATE_180 = 180;

    public static final int ROTATE_270 = 270;

    /**
     * Anchor flags are distinct bits that callers OR together; drawImage0 masks out the horizontal
     * and vertical groups separately.
     */
    public static final int HCENTER = 1;

    public static final int VCENTER = 2;

    public static final int LEFT = 4;

    public static final int RIGHT = 8;

    public static final int TOP = 16;

    public static final int BOTTOM = 32;

    public static final int BASELINE = 64;

    /**
     * Holds a 32-bit ARGB color that getAlphaComponent reads; it is shared by every caller.
     */
    public static int currentColor;

    public static int nativePixelFormat;

    /**
     * Ids of zero or below select the display video buffer, and positive ids select a cached
     * image. The cast requires that cached image to be a BufferedImage.
     */
    private static BufferedImage getBufferedImage(int imageId) {
        if (imageId <= 0)
            return ConceptSimulator.getInstance().getDeviceDisplay().getVideoBuffer();
        return (BufferedImage) ImageCache.getImage(imageId).getImage();
    }

    //--------------------------------------------------
    // Drawing image methods
    //--------------------------------------------------

    private static void drawImage0(int screenId, short[] variant, Image image, int x, int y, int anchor) {
 
        // Draws on a copy of the shared context so that dispose at the end leaves the context from
        // Graphics.getGraphics usable.
        Graphics2D g2d = (Graphics2D) Graphics.getGraphics(screenId, variant).create();

        int w = image.getWidth(OBSERVER);
        int h = image.getHeight(OBSERVER);

        // Example: with w=10, h=7 and anchor HCENTER|VCENTER at (50,50), x becomes 45 and y
        // becomes 47. LEFT, TOP, no bit, or two conflicting bits in one group match no case and
        // leave the coordinate unchanged.
        switch (anchor & (HCENTER | LEFT | RIGHT)) {
            case HCENTER:
                x -= w >> 1; // Justify anchor
                break;
            case RIGHT:
                x -= w;
                break;
        }
        // BASELINE is outside this mask, so it places the image as TOP does.
        switch (anchor & (VCENTER | TOP | BOTTOM)) {
            case VCENTER:
                y -= h >> 1; // Justify anchor
                break;
            case BOTTOM:
                y -= h;
        }
        g2d.drawImage(image, x, y, OBSERVER);
        g2d.dispose();
    }

    public static void drawImage(int screenId, short[] variant, int imageId, int x, int y, int anchor, int manipulation) {

        // Copies the whole source into a compact int array, with scan length w and offset 0, as
        // createManipulatedImage expects.
        Image image = getBufferedImage(imageId);
        int w = image.getWidth(OBSERVER);
        int h = image.getHeight(OBSERVER);
        int pixels[] = new int[w * h];

        PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, w, h, pixels, 0, w);
        try {
            // grabPixels blocks until the copy is done; if it fails, the unfilled entries stay 0
            // and draw as fully transparent.
            pixelgrabber.grabPixels();
        }
        catch (Exception e) {
            /* IGNORE */
        }

        drawImage0(screenId, variant, PixelOp.createManipulatedImage(pixels, w, h, 0, w, manipulation), x, y, anchor);
    }

    public static void drawPixels1(int screenId, short[] variant, int[] pixels, boolean transparent, int offset,
                                   int scanLength, int x, int y, int width, int height, int manipulation, int format) {

        PixelOp op;

        // Forces alpha to 0xFF in every entry of the caller's array, not only the drawn region, so
        // the array is changed in place.
        if (format == PixelCodec.FORMAT_888) {
            // Discard alpha
            for (int p = 0; p < pixels.length; p++)
                pixels[p] = pixels[p] | 0xFF000000;
        }

        pixels = PixelOp.getPixels(pixels, offset, scanLength, width, height); // Justify pixels
        op = new PixelOp();
        op.setPixels(pixels, width, height, manipulation);
        op.transform();
        pixels = op.getPixels();

        // Uses the size that op reports after the transform. setRGB replaces buffer pixels
        // directly instead of blending them through a Graphics context.
        getBufferedImage(screenId).setRGB(x, y, op.getWidth(), op.getHeight(), pixels, 0, op.getWidth());
    }

    public static void drawPixels2(int screenId, short[] variant, byte[] rgbData, byte[] transparencyMask, int offset,
                                   int scanLength, int x, int y, int width, int height, int manipulation, int format) {

        Image image;

        // An empty mask array is treated as no mask, so decode takes its no-alpha path.
        if (transparencyMask.length == 0)
            transparencyMask = null;

        try {
            image = PixelOp.createManipulatedImage(new PixelCodec().decode(transparencyMask, rgbData, offset, width,
                                                                           height, scanLength, format), width, height, 0,
                                                   width, manipulation);
            // Anchor 0 matches no case in drawImage0, so (x, y) is the top-left corner.
            drawImage0(screenId, variant, image, x, y, 0);
        }
        catch (Exception e) {
            // On any decode or transform failure the trace is printed and nothing is drawn.
            e.printStackTrace();
        }
    }

    public static void drawPixels3(int screenId, short[] variant, short[] rgb565Data, boolean processAlpha, int offset,
                                   int scanLength, int x, int y, int width, int height, int manipulation, int format) {

        Image image;

        try {
            image = PixelOp.createManipulatedImage(new PixelCodec().decode(rgb565Data, processAlpha, offset, width,
                                                                           height, scanLength, format), width, height, 0,
                                                   width, manipulation);
            drawImage0(screenId, variant, image, x, y, 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------
    // Getting data as pixels methods
    //--------------------------------------------------

    public static int[] getPixels1(int screenId, short[] variant, int[] pixels, int offset, int scanLength, int x,
                                   int y, int width, int height, int format) {

        int[] buffer = new int[width * height];

        // getRGB fills the caller's array at offset with the caller's scanLength, and that same
        // array is returned.
        getBufferedImage(screenId).getRGB(x, y, width, height, pixels, offset, scanLength);
        // The literal 888 equals PixelCodec.FORMAT_888; the mask clears alpha in every entry of
        // the array.
        if (format == 888) {
            // Discard the alpha
            for (int p = 0; p < pixels.length; p++)
                pixels[p] = pixels[p] & 0x00FFFFFF;
            return pixels;
        }
        return pixels;
    }

    /**
     * Holds {rgb, transparencyMask} from the last getPixels2 encode; it stays null until the first
     * one succeeds.
     */
    private static byte[][] encodedBytes = null;

    public static byte[] getPixels2(int screenId, short[] variant, byte[] rgbData, byte[] transparencyMask, int offset,
                                    int scanLength, int x, int y, int width, int height, int format) {

        int[] pixels = new int[width * height];
        
        // Reads into a compact array with stride width, because encodeByte indexes source pixels
        // as y * width + x.
        getBufferedImage(screenId).getRGB(x, y, width, height, pixels, 0, width);
        if (transparencyMask.length == 0)
            transparencyMask = null;

        PixelCodec codec = new PixelCodec();
        try {
            // encodeByte fills rgbData and the mask in place. If it throws, encodedBytes keeps the
            // arrays from the previous call.
            encodedBytes = codec.encodeByte(pixels, rgbData, transparencyMask, width, height, offset, scanLength, format);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rgbData;
    }

    public static short[] getPixels3(int screenId, short[] variant, short[] rgb565Data, int offset, int scanLength,
                                     int x, int y, int width, int height, int format) {

        int[] pixels = new int[width * height];

        getBufferedImage(screenId).getRGB(x, y, width, height, pixels, 0, width);

        PixelCodec codec = new PixelCodec();
        try {
            // encodeShort fills and returns the same array it was given.
            rgb565Data = codec.encodeShort(pixels, rgb565Data, width, height, offset, scanLength, format);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return rgb565Data;
    }

    public static byte[] getTransparencyMask() {
        // Returns null if the last getPixels2 passed an empty mask, and throws
        // NullPointerException if no encode has succeeded yet.
        return encodedBytes[1];
    }

    //--------------------------------------------------
    // Drawing gemometric objects methods
    //--------------------------------------------------

    public static void drawTriangle(int screenId, short[] variant, int x0, int y0, int x1, int y1, int x2, int y2,
                                    int argbColor) {
        // A triangle is drawn as a three-point polygon.
        drawPolygon(screenId, variant, new int[] { x0, x1, x2 }, new int[] { y0, y1, y2 }, 3, argbColor);
    }

    public static void fillTriangle(int screenId, short[] variant, int x0, int y0, int x1, int y1, int x2, int y2,
                                    int argbColor) {
        fillPolygon(screenId, variant, new int[] { x0, x1, x2 }, new int[] { y0, y1, y2 }, 3, argbColor);
    }

    public static void drawPolygon(int screenId, short[] variant, int[] xValues, int[] yValues, int nPoints,
                                   int argbColor) {

        // Uses the shared context directly, so the color set here stays on it for later draws.
        Graphics2D g2d = Graphics.getGraphics(screenId, variant);

        // The true flag keeps the alpha byte; for example, 0x80FF0000 draws red at about half
        // opacity.
        g2d.setColor(new Color(argbColor, true));
        g2d.drawPolygon(xValues, yValues, nPoints);
    }

    public static void fillPolygon(int screenId, short[] variant, int[] xValues, int[] yValues, int nPoints,
                                   int argbColor) {

        Graphics2D g2d = Graphics.getGraphics(screenId, variant);

        g2d.setColor(new Color(argbColor, true));
        g2d.fillPolygon(xValues, yValues, nPoints);
    }

    /**
     * With a null observer, image size queries and draws send no asynchronous progress
     * notifications.
     */
    private static final ImageObserver OBSERVER = null;

    /*
     * Extract the alpha channel value of the current 32-bit ARGB color.
     */
    public static int getAlphaComponent() {
        // The mask undoes sign extension: for 0x80FF0000, the shift gives 0xFFFFFF80, and masking
        // leaves 0x80, which is 128.
        return (currentColor >> 24) & 0xFF;
    }

    /**
     * Returns whatever value callers last stored, which is 0 if none was set.
     */
    public static int getNativePixelFormat() {
        return nativePixelFormat;
    }

    private static boolean getBytesConsumed = true;


}
