package com.nokia.mms;

/**
 * Thrown when a multimedia message cannot be written as an MMS PDU.
 */
public class MMEncoderException extends Exception {

	/**
	 * Carries only a message, with no cause attached.
	 */
	public MMEncoderException(String message) {
		super(message);
	}
}
