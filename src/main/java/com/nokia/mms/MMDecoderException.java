package com.nokia.mms;

/**
 * Thrown when bytes cannot be read as an MMS PDU.
 */
public class MMDecoderException extends Exception {

	/**
	 * Carries only a message, with no cause attached.
	 */
	public MMDecoderException(String message) {
		super(message);
	}
}
