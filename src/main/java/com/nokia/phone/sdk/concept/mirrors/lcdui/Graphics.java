package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.deviceview.DeviceDisplay;
import com.nokia.phone.sdk.concept.mirrors.lcdui.game.TiledLayerImpl;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.font.DeviceFont;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Makes the functionality needed by com.nokia.phone.sdk.concept.mirrors.lcdui.Graphics object possible.
 */
public class Graphics implements Protection {
	public static final int STYLE_UNDERLINED = 0x0004;

    //references
    private static DeviceDisplay display;

    private static int pixel = 0x00FFFFFF;

    /**
     * Current font.
     */
    private static Font currentFont;

    /**
     * Current font's style.
     */
    private static int currentFontStyle;

    //Anchor point constants
    
    /**
     * This constant should be used to specify that a reference point is at the
     * horizontal center of a text or image.
     */
    public static final int HCENTER = 1;
    
    /**
     * This constant should be used to specify that a reference point is at the
     * vertical center of a text or image.
     */
    public static final int VCENTER = 2;
    
    /**
     * This constant should be used to specify that a reference point is at the
     * left of a text or image.
     */
    public static final int LEFT = 4;
    
    /**
     * This constant should be used to specify that a reference point is at the
     * right of a text or image.
     */
    public static final int RIGHT = 8;
    
    /**
     * This constant should be used to specify that a reference point is at the
     * top of a text or image.
     */
    public static final int TOP = 16;
    
    /**
     * This constant should be used to specify that a reference point is at the
     * bottom of a text or image.
     */
    public static final int BOTTOM = 32;
    
    /**
     * This constant should be used to specify that a reference point is at the
     * baseline of a text or image.
     */
    public static final int BASELINE = 64;

    /**
     * Double defining PI
     */
    public static double PI = Math.PI;

    /**
     * Half Pi
     */
    public static double HALF_PI = Math.PI / 2;

    /**
     * Constant defining solid line style
     */
    public static final int SOLID = 0;

    /**
     * Constant defining dotted line style
     */
    public static final int DOTTED = 1;

    /**
     * dotted stroke style
     */
    private static BasicStroke dotted;

    /**
     * solid stroke style
     */
    private static BasicStroke solid;

    /**
     * For tracking image loading completion
     */
    private static MediaTracker mediaTracker;

    /**
     * Artificial delay for drawing requests.
     */
    private static long gfxLatency = 0;

    /**
     * Predefined transforms
     */
    static AffineTransform[] transforms = new AffineTransform[8];

    /**
     * Lock
     */
    private static Object lock = new Object();

    /**
     * For implementing clip forcing
     */
    private static short[] forcedClip = null;

    //statics
    static {
        // This is read once, when the class loads. Later changes must go through gfxLatencyChange.
        gfxLatency =
            ConceptSimulator.getInstance().getConfiguration()
                .getGraphicsLatency();
        //initialize the stroke objects
        solid = new BasicStroke();
        // This uses the same width, cap, join and miter as the solid stroke, with a dash pattern
        // of 3 on and 3 off, so dotted lines match solid ones in thickness.
        dotted =
            new BasicStroke(
                solid.getLineWidth(),
                solid.getEndCap(),
                solid.getLineJoin(),
                solid.getMiterLimit(),
                new float[] { 3 },
                0);
        //initialize the transform objects
        transforms[0] = new AffineTransform();
        // Index 1 is a half turn followed by a horizontal flip, which leaves a vertical mirror.
        // The indices follow the order of the MIDP Sprite transform constants, so drawRegion and
        // createImmutableFromRegion can use the transform argument directly as an index.
        transforms[1] = AffineTransform.getRotateInstance(PI);
        transforms[1].scale(-1, 1);
        transforms[2] = AffineTransform.getScaleInstance(-1, 1);
        // Index 3 is a plain half turn. Indices 5 and 6 are plain quarter turns, and 4 and 7 are
        // quarter turns combined with a horizontal flip.
        transforms[3] = AffineTransform.getRotateInstance(PI);
        transforms[4] = AffineTransform.getRotateInstance(-HALF_PI);
        transforms[4].scale(-1, 1);
        transforms[5] = AffineTransform.getRotateInstance(HALF_PI);
        transforms[6] = AffineTransform.getRotateInstance(-HALF_PI);
        transforms[7] = AffineTransform.getRotateInstance(HALF_PI);
        transforms[7].scale(-1, 1);
    }
    
    private static TiledLayerImpl tiledImpl;

    private static int transX;
    private static int transY;
    
    public static void drawTiledLayer(int specifier, short[] clip, int image_mirror_id, int columns, int rows, 
            int cellWidth, int cellHeight, int[] map, int[] pixmapStarts, 
            int[] pixmapEnds, int pixmapCount, int[] pixmap, int x, int y,
            int specifier2){
        
        Graphics2D g = getGraphics(specifier, clip);
        DeviceImage img = ImageCache.getImage(image_mirror_id);
        // The shared TiledLayerImpl is fully reset with this layer's data before every paint.
        // Calls from more than one thread would overwrite each other's state.
        tiledImpl.fullReset(img.getImage(),columns, rows, cellWidth, cellHeight, map,
                    pixmapStarts, pixmapEnds, pixmapCount, pixmap, x, y, specifier2);
        tiledImpl.paint(g);
    }
    
    static {
        tiledImpl = new TiledLayerImpl();
        transX = 0;
        transY = 0;
    }
    
    /**
     * Sets the graphics latency
     * @param gfxLatency 
     */
    public static void gfxLatencyChange(long gfxLatency) {
        Graphics.gfxLatency = gfxLatency;
    }

    /**
     * Sets the stroke style for a graphics object
     */
    private static void setStrokeStyle(Graphics2D g, int style) {
        // Any unknown style falls back to solid, so invalid style values never throw.
        switch (style) {
            case SOLID :
                {
                    g.setStroke(solid);
                    break;
                }
            case DOTTED :
                {
                    g.setStroke(dotted);
                    break;
                }
            default:
                {
                    g.setStroke(solid);
                    break;
                }
        }
    }

    /**
     * draw line
     */
    public static void drawLine(
        int specifier,
        int color,
        short[] clip,
        int style,
        short x1,
        short y1,
        short x2,
        short y2) {

        Graphics2D g = getGraphics(specifier, clip);
        g.setColor(new Color(color, true));
        setStrokeStyle(g,style);
        g.drawLine(x1, y1, x2, y2);
    }

    /**
     * fill a gradient rectangle (Not an MIDP function)
     */
    public static void fillGradientRect(
        int specifier,
        short[] clip,
        short w,
        short h,
        short x1,
        short y1,
        int color1,
        int color2) {

        Graphics2D g = getGraphics(specifier, clip);
        // Despite their names, w and h act as the first gradient point and x1 and y1 as the
        // second. The same four values are also passed to the rectangle as x, y, width and height.
        g.setPaint(
            new GradientPaint(
                w,
                h,
                new Color(color1, true),
                x1,
                y1,
                new Color(color2, true),
                true));
        // A round rectangle with zero arc size is drawn as a plain rectangle.
        g.fill(new RoundRectangle2D.Float(w, h, x1, y1, 0, 0));
    }

    /**
     * draw mask (Not an MIDP function)
     */
	public static void drawMask(
		int specifier,
		short[] clip,
		int color,
		short x,
		short y,
		short width,
		short height) {
		Graphics2D g = getGraphics(specifier, clip);
		g.setColor(new Color(color, true));
		g.fillRoundRect(x, y, width, height, 0, 0);
	}

    /**
     * fill rectangle
     */
    public static void fillRect(
        int specifier,
        int color,
        short[] clip,
        short x,
        short y,
        short width,
        short height) {
        // Rectangles go through the round variant with zero arcs, so both paths share a single
        // colour and clip setup.
        fillRoundRect(specifier, color, clip, x, y, width, height, (short) 0, (short) 0);
    }

    /**
     * draw rectangle
     */
    public static void drawRect(
        int specifier,
        int color,
        short[] clip,
        int style,
        short x,
        short y,
        short width,
        short height) {
        drawRoundRect(specifier, color, clip, style, x, y, width, height, (short) 0, (short) 0);
    }

    /**
     * draw rounded rectangle
     */
    public static void drawRoundRect(
        int specifier,
        int color,
        short[] clip,
        int style,
        short x1,
        short y1,
        short w,
        short h,
        short aw,
        short ah) {
        Graphics2D g = getGraphics(specifier, clip);
        g.setColor(new Color(color, true));
        setStrokeStyle(g,style);
        g.drawRoundRect(x1, y1, w, h, aw, ah);
    }

    /**
     * Fills an rounded rectangle
     */
    public static void fillRoundRect(
        int specifier,
        int color,
        short[] clip,
        short x1,
        short y1,
        short w,
        short h,
        short aw,
        short ah) {
        Graphics2D g = getGraphics(specifier, clip);
        g.setColor(new Color(color, true));
        g.fillRoundRect(x1, y1, w, h, aw, ah);
    }

    /**
     * Fills an arc (partial oval)
     */
    public static void fillArc(
        int specifier,
        int color,
        short[] clip,
        short x1,
        short y1,
        short w,
        short h,
        short sa,
        short aa) {
        Graphics2D g = getGraphics(specifier, clip);
        g.setColor(new Color(color, true));
        g.fillArc(x1, y1, w, h, sa, aa);
    }

    /**
     * Draws an arc
     */
    public static void drawArc(
        int specifier,
        int color,
        short[] clip,
        int style,
        short x1,
        short y1,
        short w,
        short h,
        short sa,
        short aa) {
        Graphics2D g = getGraphics(specifier, clip);
        g.setColor(new Color(color, true));
        setStrokeStyle(g, style);
        g.drawArc(x1, y1, w, h, sa, aa);
    }

    /**
     * Draws chars
     */
    public static void drawChars(
        int specifier,
        int font,
        int style,
        int color,
        short[] clip,
        char[] chars,
        short offset,
        short length,
        short x,
        short y,
        int anchor) {
        Graphics2D g = getGraphics(specifier, clip);

        DeviceFont f = Font.getFont(font);
        // The anchor is resolved with the font's metrics before drawing. A missing anchor is
        // treated as TOP.
        int[] actual_pos = getPositionForAnchor(f, chars, offset, length, x, y, anchor);
        
        g.setColor(new Color(color,true));  
        f.drawChars(g, chars, offset, length, actual_pos[0], actual_pos[1]);
        
        // The underline is drawn on the baseline in the current colour and spans the pixel width
        // of exactly the drawn characters.
        if((style & STYLE_UNDERLINED) > 0 && style != -1) {
            g.drawLine(actual_pos[0], actual_pos[1],
                    actual_pos[0] + f.charsWidth(chars, offset, length), actual_pos[1]);
        }
    }

    /**
     * Draws an image
     */
    public static void drawImage(
        int specifier,
        int image_mirror_id,
        short[] clip,
        short x,
        short y,
        int anchor) {
        Graphics2D g = getGraphics(specifier, clip);

        DeviceImage img = ImageCache.getImage(image_mirror_id);
        Image i = img.getImage();
        // Only one horizontal bit is expected. If HCENTER and RIGHT are both set, the value
        // matches neither case and the image stays left-aligned. Example: width 20 with HCENTER
        // moves x left by 10.
        switch (anchor & (HCENTER | LEFT | RIGHT)) {
            case HCENTER :
                x -= (i.getWidth(null) >> 1);
                break;
            case RIGHT :
                x -= i.getWidth(null);
                break;
            default :
                break;
        }
        // If no vertical bit is set, or only TOP is set, y stays at the top edge. BASELINE is not
        // handled for images.
        switch (anchor & (TOP | BOTTOM | VCENTER)) {
            case VCENTER :
                y -= (i.getHeight(null) >> 1);
                break;
            case BOTTOM :
                y -= (i.getHeight(null));
                break;
            default :
                break;
        }
        g.drawImage(i, x, y, null);
    }    
    
    /**
     * Fills a triangle
     */
    public static void fillTriangle(
        int specifier,
        int color,
        short[] clip,
        short x1,
        short y1,
        short x2,
        short y2,
        short x3,
        short y3) {
        Graphics2D g = getGraphics(specifier, clip);
        g.setColor(new Color(color, true));
        g.fillPolygon(
            new int[] { x1, x2, x3 },
            new int[] { y1, y2, y3 },
            3);
    }

    /**
     * Copies an area
     */
    public static void copyArea(
        int specifier,
        short[] clip,
        short x_src,
        short y_src,
        short width,
        short height,
        short x_dest,
        short y_dest,
        int anchor) {
        Graphics2D g = getGraphics(specifier, clip);
        // The anchor applies to the destination rectangle. Example: a width of 30 with RIGHT at
        // x_dest 100 copies to x 70.
        switch (anchor & (HCENTER | LEFT | RIGHT)) {
            case HCENTER :
                x_dest -= (width >> 1);
                break;
            case RIGHT :
                x_dest -= width;
                break;
            default :
                break;
        }
        switch (anchor & (TOP | BOTTOM | VCENTER)) {
            case VCENTER :
                y_dest -= (height >> 1);
                break;
            case BOTTOM :
                y_dest -= (height);
                break;
            default :
                break;
        }
        g.copyArea(x_src, y_src, width, height, x_dest, y_dest);
    }

    /**
     * Draws a region
     */
    public static void drawRegion(
        int specifier,
        int image_mirror_id,
        short[] clip,
        short x_src,
        short y_src,
        short width,
        short height,
        int transform,
        short x_dest,
        short y_dest,
        int anchor) {
        Graphics2D g = getGraphics(specifier, clip);
        int tw = transform >= 4 ? height : width;
        int th = transform >= 4 ? width : height;
        switch (anchor & (HCENTER | LEFT | RIGHT)) {
            case HCENTER :
                x_dest -= (tw >> 1);
                break;
            case RIGHT :
                x_dest -= tw;
                break;
            default :
                break;
        }
        switch (anchor & (TOP | BOTTOM | VCENTER)) {
            case VCENTER :
                y_dest -= (th >> 1);
                break;
            case BOTTOM :
                y_dest -= (th);
                break;
            default :
                break;
        }
        // The pivot is the exact centre of the region. Example: a width of 7 gives a pivot of 3.5.
        double rotateX = width / 2.0;
        double rotateY = height / 2.0;
        // get only the right region
        java.awt.image.BufferedImage i =
            (java.awt.image.BufferedImage)ImageCache
                .getImage(image_mirror_id)
                .getImage();
        // getSubimage shares pixels with the cached image and throws if the region lies outside
        // it.
        java.awt.image.BufferedImage temp =
            i.getSubimage(x_src, y_src, width, height);

        /*
         * transform x and y equals to a left top corner x and y.
         * first make the translation so that the rotation is done in
         * the origin of coordinate system, then do a rotation and then
         * move back.
         */
        AffineTransform transformer =
            AffineTransform.getTranslateInstance(
                (double)x_dest + tw / 2.0,
                (double)y_dest + th / 2.0);
        // The transform index must be from 0 to 7, otherwise an array exception is thrown. The
        // rotation is centred on the region, then shifted back so the anchor refers to the
        // transformed box.
        transformer.concatenate(transforms[transform]);
        transformer.translate(-rotateX, -rotateY);
        g.drawImage(temp, transformer, null);
    }

    /**
     * Draws a RGB image into the graphics object
     */
    public static void drawRGB(
        int specifier,
        short[] clip,
        int[] rgbData,
        short offset,
        short scanlength,
        short x,
        short y,
        short width,
        short height,
        boolean processAlpha) {

        Graphics2D g = getGraphics(specifier, clip);
        BufferedImage image =
            new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Composite oldComposite = null;

        // Without alpha processing, the Src composite replaces the target pixels, and every entry
        // is forced to be opaque. This changes the caller's rgbData array in place, including
        // entries outside the copied region.
        if (!processAlpha) {
            oldComposite = g.getComposite();
            g.setComposite(AlphaComposite.Src);

            for (int a = 0; a < rgbData.length; a++) {
                rgbData[a] |= (255 << 24);
            }
        }

        // The offset and scanlength index into rgbData. They must cover width by height entries,
        // otherwise setRGB throws.
        image.setRGB(0, 0, width, height, rgbData, offset, scanlength);

        g.drawImage(image, x, y, null);

        // restore the previous composite
        if (oldComposite != null) {
            g.setComposite(oldComposite);
        }
    }

    /**
     * Retrieves buffer from a specified buffered image
     * @param a_bufferedImageID Specifies the image (or display if 0)
     * @return A reference to the buffer of the display or image
     */
    public static int[] getBuffer(int a_bufferedImageID) {
        // retrieve reference to raster data buffer of the display or image
        BufferedImage bufferedImage = null;
        // ID 0 means the device display's video buffer, because ImageCache IDs start at 1.
        if (a_bufferedImageID == 0) {
            bufferedImage =
                ConceptSimulator
                    .getInstance()
                    .getDeviceDisplay()
                    .getVideoBuffer();
        } else {
            bufferedImage =
                (BufferedImage)ImageCache
                    .getImage(a_bufferedImageID)
                    .getImage();
        }
        // This returns the live backing array, not a copy, so writes show up directly in the
        // image. It assumes an int-packed raster.
        int[] result =
            ((DataBufferInt)bufferedImage.getRaster().getDataBuffer())
                .getData();
        return result;
    }

    /**
     * Refreshes the display
     */
    public static void refresh(short x1, short y1, short x2, short y2) {
        // The refresh takes corners, not sizes. Example: corners (10,20) and (50,60) refresh a 40
        // by 40 area.
        ConceptSimulator.getInstance().getDeviceDisplay().refresh(
                x1,
                y1,
                x2 - x1,
                y2 - y1);
    }

    /**
     * Returns the coordinates for a particular anchor position.
     * 
     * @param f DeviceFont used
     * @param x X-coordinate that is modified to match the anchored position
     * @param y Y-coordinate that is modified to match the anchored position
     * @param anchor Anchor to use
     * @return A table with the modified coordinates.
     */
    private static synchronized int[] getPositionForAnchor(DeviceFont f, char[] chars, int offset,
            int length, int x, int y, int anchor) {
        int tmp_x = x;
        int tmp_y = y;
        boolean anchored = false;
        // HCENTER takes priority over RIGHT. A width of 31 gives a shift of 15.
        if ((anchor & HCENTER) == HCENTER) {
            anchored = true;
            tmp_x -= (f.charsWidth(chars, offset, length) >> 1);
        } else if ((anchor & RIGHT) == RIGHT) {
            anchored = true;
            tmp_x -= f.charsWidth(chars, offset, length);
        } else {
            if ((anchor & LEFT) == LEFT) {
                anchored = true;
            }
        }

        if ((anchor & TOP) == TOP) {
            anchored = true;
            // TOP moves the baseline down by the ascent. BOTTOM moves it up by the descent.
            // BASELINE and VCENTER leave y unchanged, because the font draws at the baseline.
            tmp_y += f.getAscent();
        } else if ((anchor & BOTTOM) == BOTTOM) {
            anchored = true;
            tmp_y -= f.getDescent();
        }

        // With no horizontal or vertical bit set, the call is repeated with TOP alone, which
        // leaves x as is and adds the ascent. The recursion ends because TOP always sets anchored.
        if (!anchored) {
            return getPositionForAnchor(f, chars, offset, length, x, y, TOP);
        }

        return new int[] {tmp_x, tmp_y};
    }

    /**
     * Gets a graphics object based on speficier
     * @param specifier values above 0 require a predefined <code>Image</code>, others use the device display
     * @return <code>Graphics2D</code> type of graphics object
     */
    public static Graphics2D getGraphics(int specifier, short[] clip) {
        Graphics2D g;
        // Positive specifiers are ImageCache IDs. If the ID is not cached, g is null and the next
        // line throws.
        if (specifier > 0) { // buffered
            g = ImageCache.getBufferedGraphics(specifier);
        } else {
            g = (Graphics2D) ConceptSimulator.getInstance().getDeviceDisplay().getDisplayGraphics();
        }
        // The clip must have at least four entries: x, y, width and height. It is applied again on
        // every call, because the Graphics2D objects are shared.
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        //if in need of gfx latencies
        if (gfxLatency > 0) {
            try {
                // The configured latency slows down every drawing call. Interrupts are ignored.
                Thread.sleep(gfxLatency);
            } catch (Exception e) {
            }
        }
        return g;
    }

    public static void setForcedClip(short[] clip) {
        synchronized (lock) {
            forcedClip = clip;
        }
    }
}
