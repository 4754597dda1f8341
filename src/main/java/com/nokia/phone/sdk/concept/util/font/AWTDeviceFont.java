/*
 * Wraps an AWT Font as a DeviceFont. Sizes come from FontMetrics taken once in the constructor.
 * Each draw method puts the font on the given Graphics before drawing at a baseline position.
 */
package com.nokia.phone.sdk.concept.util.font;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A device font drawn with an AWT font. Coordinates given to the draw
 * methods are baseline positions.
 */
public class AWTDeviceFont implements DeviceFont {

	private String name;
	private Font font;
	private FontMetrics metrics;

	public AWTDeviceFont(String name, Font font) {
		this.name = name;
		this.font = font;
		// The metrics come from the Graphics of a throwaway 1x1 image, so text can be measured
		// before any screen Graphics exists.
		this.metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(font);
	}

	public String getName() {
		return name;
	}

	/**
	 * The baseline's offset from the top of a line equals the ascent, which fits draw methods that
	 * take baseline coordinates.
	 */
	public int getBaseline() {
		return metrics.getAscent();
	}

	public int getDescent() {
		return metrics.getDescent();
	}

	public int getAscent() {
		return metrics.getAscent();
	}

	public int getHeight() {
		return metrics.getHeight();
	}

	public int charWidth(char ch) {
		return metrics.charWidth(ch);
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return metrics.charsWidth(ch, offset, length);
	}

	public int stringWidth(String str) {
		return metrics.stringWidth(str);
	}

	/**
	 * Returns where the next character starts: x 10 and a 6-pixel-wide char give 16.
	 */
	public int drawChar(Graphics graphics, char ch, int x, int y) {
		// The font is set on every call because the Graphics may carry another font.
		graphics.setFont(font);
		graphics.drawString(String.valueOf(ch), x, y);
		return x + charWidth(ch);
	}

	public void drawChars(Graphics graphics, char[] ch, int offset, int length, int x, int y) {
		graphics.setFont(font);
		graphics.drawChars(ch, offset, length, x, y);
	}

	public void drawString(Graphics graphics, String str, int x, int y) {
		graphics.setFont(font);
		graphics.drawString(str, x, y);
	}
}
