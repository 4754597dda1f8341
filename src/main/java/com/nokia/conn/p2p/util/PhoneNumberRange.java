package com.nokia.conn.p2p.util;

/**
 * A range of phone numbers.
 * Supports the concept of any-number i.e. any number
 * 
 */
public interface PhoneNumberRange {
	/**
	 * @return the first number in range
	 */
	public String getFirstNumber();
	
	/**
	 * @return the last number in range
	 */
	public String getLastNumber();
	
	/**
	 * Check if phone number is just an any-number.
	 * 
	 * @return true if this phone number is just an any-number, false otherwise.
	 */
	public boolean isAnyNumber();
}
