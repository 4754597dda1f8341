package com.nokia.phone.sdk.concept.util.font;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.util.StringTokenizer;

/**
 * Loads device fonts as AWT fonts. A resource payload names the font as
 * face:style:size (face system, monospace or proportional; style plain,
 * bold, italic or bold_italic; size small, medium, large or a pixel size);
 * a byte array holds a TrueType font, used at the medium size.
 */
public class AWTDeviceFontLoader implements DeviceFontLoader {

	private static final int SMALL = 10;
	private static final int MEDIUM = 12;
	private static final int LARGE = 16;

	public DeviceFont loadFont(byte[] arr) {
		try {
			// Any failure, including a malformed font, gives null instead of an exception.
			Font font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(arr));
			// The font is derived at the medium size because createFont yields a 1-point font.
			return new AWTDeviceFont(font.getFontName(), font.deriveFont((float) MEDIUM));
		} catch (Exception e) {
			return null;
		}
	}

	public DeviceFont loadFont(String resourcePayload) {
		// StringTokenizer skips empty fields, so "system::small" counts two tokens and is
		// rejected.
		StringTokenizer parts = new StringTokenizer(resourcePayload, ":");
		if (parts.countTokens() != 3) {
			return null;
		}
		String face = parts.nextToken();
		String style = parts.nextToken();
		String size = parts.nextToken();
		// Any face other than "monospace" (system, proportional or unknown) maps to sans serif.
		String family = face.equals("monospace") ? Font.MONOSPACED : Font.SANS_SERIF;
		int awtStyle = Font.PLAIN;
		// Substring matching lets "bold_italic" set both bits. An unknown style stays plain.
		if (style.indexOf("bold") >= 0) {
			awtStyle |= Font.BOLD;
		}
		if (style.indexOf("italic") >= 0) {
			awtStyle |= Font.ITALIC;
		}
		int pixels;
		if (size.equals("small")) {
			pixels = SMALL;
		} else if (size.equals("medium")) {
			pixels = MEDIUM;
		} else if (size.equals("large")) {
			pixels = LARGE;
		} else {
			try {
				// Any other size must be a whole number of pixels, or the payload is rejected.
				pixels = Integer.parseInt(size);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// The font is named by its whole payload, e.g. "system:bold:large".
		return new AWTDeviceFont(resourcePayload, new Font(family, awtStyle, pixels));
	}
}
