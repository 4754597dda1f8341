package com.nokia.phone.sdk.concept.deviceview.gdi;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * A device font by name, such as "NOKIA12L": the digits give the pixel size,
 * a trailing B makes it bold. It is drawn with a sans-serif AWT font of that
 * size and measured with its metrics.
 */
public class GDIFont {

    private String name;
    private Font font;
    private FontMetrics metrics;

    public GDIFont(String name) {
        this.name = name;
        int size = 0;
        int style = Font.PLAIN;
        // Every digit in the name counts, in order, so digits split by letters still join: "A1B2"
        // gives size 12.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isDigit(c)) {
                size = size * 10 + (c - '0');
            }
        }
        // Only the last character decides bold, in either case.
        if (name.toUpperCase().endsWith("B")) {
            style = Font.BOLD;
        }
        // A name with no digits, or only zeros, falls back to size 12.
        font = new Font("SansSerif", style, size > 0 ? size : 12);
        // Metrics come from a 1x1 off-screen image, so text can be measured without any component
        // on screen.
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(font);
    }

    public String getName() {
        return name;
    }

    Font getAWTFont() {
        return font;
    }

    FontMetrics getMetrics() {
        return metrics;
    }

    public int stringWidth(String s) {
        return metrics.stringWidth(s);
    }

    public int charsWidth(char[] chars, int offset, int length) {
        return metrics.charsWidth(chars, offset, length);
    }

    public int charWidth(char c) {
        return metrics.charWidth(c);
    }
}
