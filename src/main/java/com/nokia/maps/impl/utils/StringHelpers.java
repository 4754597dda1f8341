package com.nokia.maps.impl.utils;

import java.util.Vector;

/**
 * Utilities for handling String
 * 
 */
public final class StringHelpers {

	/**
	 * The max length of a parameter to append
	 */
	private static final int MAX_PARAM_LEN = 256;

	/**
	 * The min length of a legal parameter value is one, i.e. a non zero length
	 * value
	 */
	private static final int DEFAULT_MIN_LEN = 1;

	private static final int APPID_TOKEN_MIN_LENGTH = 4;
	private static final int APPID_TOKEN_MAX_LENGTH = 64;

	/**
	 * Checks the format the appId and token according to the legal format
	 * specified
	 * 
	 * @param appId
	 * @param token
	 * @return true if both are valid
	 */
	public static boolean validAppIdAndToken(String appId, String token) {
		// Both values must be 4 to 64 characters long and contain only URL-safe characters.
		return isValidUrlParam(token, APPID_TOKEN_MIN_LENGTH, APPID_TOKEN_MAX_LENGTH)
				&& isValidUrlParam(appId, APPID_TOKEN_MIN_LENGTH, APPID_TOKEN_MAX_LENGTH);
	}

	/**
	 * Checks the input parameter to see if valid for URL parameters. It is
	 * valid if it is non null, non zero length and less than MAX_PARAM_LENGTH
	 * and all characters are in valid URL character range.
	 * 
	 * @param text
	 *            the text to test
	 * @return boolean if the param is a valid url param format
	 */
	public static boolean isValidUrlParam(String text) {
		return isValidUrlParam(text, DEFAULT_MIN_LEN, MAX_PARAM_LEN);
	}

	/**
	 * Checks the input parameter to see if valid for URL parameters. It is
	 * valid if it is non null, non zero length and between minLength and
	 * maxLength and all characters are in valid URL character range.
	 * 
	 * @param text
	 *            the text to test
	 * @param minLength
	 *            the minimum length permitted (inclusive)
	 * @param maxLength
	 *            the maximum length permitted (inclusive)
	 * @return boolean if the param is a valid url param format
	 */
	public static boolean isValidUrlParam(String text, int minLength, int maxLength) {

		if (null == text) {
			return false;
		}

		if (minLength > maxLength) {
			// Thrown only after the null check, so a null text returns false even when the bounds
			// are invalid.
			throw new RuntimeException("Expecing minLength >= maxLength");
		}

		// Rejected even when minLength is 0 or negative.
		if (0 == text.length()) {
			return false;
		}

		if (text.length() > maxLength) {
			return false;
		}

		if (text.length() < minLength) {
			return false;
		}

		if (containsInvalidURLCharacter(text)) {
			return false;
		}

		return true;
	}

	/*
	 * Returns true if the input text contains any character which is not one of
	 * [A-Z][a-z][0-9][%~._-]
	 */
	private static boolean containsInvalidURLCharacter(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (!isValidURLCharacter(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/*
	 * True if a single character is one of [A-Z][a-z][0-9][%~._-]
	 */
	private static boolean isValidURLCharacter(char c) {

		if (c >= '0' && c <= '9') {
			return true;
		}

		if (c >= 'a' && c <= 'z') {
			return true;
		}

		if (c >= 'A' && c <= 'Z') {
			return true;
		}

		// '%' is allowed so that already-encoded input passes, but its hex digits are not checked.
		if (c == '%' || c == '~' || c == '.' || c == '-' || c == '_') {
			return true;
		}

		return false;
	}

	/**
	 * Encode a string using standard BNF definition Encode String using UTF8 to
	 * byte sequences
	 * 
	 * @param decoded
	 *            the string to be encoded from
	 * @return the encoded string, e.g. "uristring"
	 */
	public static String URLEncode(String decoded) {
		try {
			StringBuffer buffer = new StringBuffer();
			byte[] bytes = decoded.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int c = bytes[i];
				// Java bytes are signed; this maps them to 0..255.
				if (c < 0) {
					c = 256 + c;
				}
				// Values below 0x10 need a leading zero so that each escape has two hex digits,
				// for example 0x0A becomes "%0A".
				if (c <= 0xF) {
					buffer.append("%0");
					buffer.append(Integer.toHexString(c).toUpperCase());
				} else if (((c >= 0x30) && (c <= 0x39)) || ((c >= 0x61) && (c <= 0x7A)) || ((c >= 0x41) && (c <= 0x5A))
						|| (c == 0x7E) || (c == 0x2E) || (c == 0x2D) || (c == 0x5F)) {
					buffer.append(((char) c));
				} else {
					buffer.append("%");
					buffer.append(Integer.toHexString(c).toUpperCase());
				}
			}
			return buffer.toString();
		} catch (Exception e) {
			// UnsupportedEncodingException and a NullPointerException for null input both end up
			// here.
			throw new RuntimeException("An unrecovarable error has occured in the encoding. " + e.getMessage());
		}
	}

	/**
	 * Splits a text string at every occurrence of a particular character.
	 * 
	 * @param text
	 * @param splitter
	 * 
	 * @return the parts of the text
	 */
	public static String[] splitText(String text, String splitter) {
		Vector vector = new Vector();
		// Only the first character of splitter is skipped after a match, so only single-character
		// splitters split correctly.
		int idx = text.indexOf(splitter);
		while (idx >= 0) {
			vector.addElement(text.substring(0, idx));
			text = text.substring(idx + 1);
			idx = text.indexOf(splitter);
		}
		// The trailing part is always added. For example, "a,b," gives ["a","b",""], and text with
		// no splitter gives a single element.
		vector.addElement(text);
		String[] results = new String[vector.size()];
		vector.copyInto(results);
		return results;
	}
}
