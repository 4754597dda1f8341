package com.nokia.conn.p2p.util;

/**
 * The representation of a phone number or of a phone number range.
 * 
 */
public class PhoneNumber {
    private String number = null;
    private PhoneNumberRange range = null;
    
    /**
     * Constructor.
     * @param number - the phone number in string format
     * @throws Exception - if the given number is null or empty
     */
    public PhoneNumber(String number) throws Exception {
    	if (number == null || number.equals("")) throw new Exception("Invalid phone number.");
        this.number = number;
    }

    /**
     * Constructor.
     * @param number - the phone number range
     * @throws Exception - if the given range is null or empty
     */
    public PhoneNumber(PhoneNumberRange range) throws Exception {
    	if (range == null || range.getFirstNumber() == null || range.getFirstNumber().equals("")
    		|| range.getLastNumber() == null || range.getLastNumber().equals("")) {
    		throw new Exception("Invalid phone number.");
    	}
        this.range = range;
    }

    /**
     * @return the number string representation
     */
    public String getNumber() {
        return number;
    }
    
    /**
     * @return the phone number range
     */
    public PhoneNumberRange getPhoneNumberRange() {
        return range;
    }
}
