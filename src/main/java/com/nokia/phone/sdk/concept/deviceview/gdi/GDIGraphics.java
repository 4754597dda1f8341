package com.nokia.phone.sdk.concept.deviceview.gdi;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Drawing into an LCD buffer for the window system. Coordinates are relative
 * to the origin given at construction; drawing stays inside the bounds (the
 * region being painted) and the clip set within them. Colours are ARGB ints,
 * anchors are the MIDP anchor bits (HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8,
 * TOP 16, BOTTOM 32, BASELINE 64).
 */
public class GDIGraphics {

    private Graphics2D g;
    private Rectangle bounds;
    private GDIFont font;

    public GDIGraphics(Graphics2D g, int x, int y, int width, int height) {
        this.g = g;
        // translate changes the passed Graphics2D itself, so its other users see the shifted
        // origin too.
        g.translate(x, y);
        setBounds(0, 0, width, height);
    }

    /** Sets the region drawing is limited to; the clip is reset to it. */
    public void setBounds(int x, int y, int width, int height) {
        bounds = new Rectangle(x, y, width, height);
        // The clip is replaced, not narrowed, so any earlier setClipRect is lost.
        g.setClip(x, y, width, height);
    }

    /** Clips to the rectangle (for example a window) within the bounds. */
    public void setClipRect(Rectangle r) {
        Rectangle clip = bounds.intersection(r);
        // Rectangles outside the bounds intersect to a negative size; clamping to 0 gives an empty
        // clip, so nothing is drawn.
        g.setClip(clip.x, clip.y, Math.max(clip.width, 0), Math.max(clip.height, 0));
    }

    public void setClip(int x, int y, int width, int height) {
        setClipRect(new Rectangle(x, y, width, height));
    }

    public void setColor(int argb) {
        g.setColor(new Color(argb, true));
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void setFont(GDIFont font) {
        this.font = font;
        g.setFont(font.getAWTFont());
    }

    public void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
        // Without a GDIFont, the Graphics' current font measures the text.
        FontMetrics fm = font != null ? font.getMetrics() : g.getFontMetrics();
        int w = fm.charsWidth(chars, offset, length);
        // HCENTER wins over RIGHT; LEFT or no horizontal bit draws from x.
        if ((anchor & 1) != 0) {
            x -= w / 2;
        } else if ((anchor & 8) != 0) {
            x -= w;
        }
        // With ascent 10, descent 3, height 14 and y 0: BOTTOM puts the baseline at -3, VCENTER at
        // 3, BASELINE at 0, TOP or no bit at 10.
        if ((anchor & 32) != 0) {
            y -= fm.getDescent();
        } else if ((anchor & 2) != 0) {
            y += fm.getAscent() - fm.getHeight() / 2;
        } else if ((anchor & 64) == 0) {
            y += fm.getAscent();
        }
        g.drawChars(chars, offset, length, x, y);
    }

    public void drawAnchoredImage(Image image, int x, int y, int anchor) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        if ((anchor & 1) != 0) {
            x -= w / 2;
        } else if ((anchor & 8) != 0) {
            x -= w;
        }
        // Images check VCENTER before BOTTOM, the reverse of text; a 20-pixel-high image at
        // VCENTER y=50 is drawn from y=40. BASELINE draws from the top.
        if ((anchor & 2) != 0) {
            y -= h / 2;
        } else if ((anchor & 32) != 0) {
            y -= h;
        }
        g.drawImage(image, x, y, null);
    }
}
