package com.nokia.conn.p2p.util;

import com.nokia.wtk.util.ArrayUtils;

/**
 * A class for generating automatically phone numbers.
 * The GENERIC_PHONE_NUM_BASE defines the initial base number
 * for <code>PhoneNumber</code> objects returned by this object,
 * if a phone number is not explicitely passed as an argument to
 * the generatePhoneNumber() method.
 * 
 * Each base increments its number under synchronization, so two
 * threads generating numbers from the same base concurrently
 * do not get the same number.
 * 
 */
public final class PhoneNumGenerator {
	private static final String PHONE_NUMBER_PREFIX_SIGN = "+";
	
	private static final int PHONE_NUMBER_PREFIX_DIGIT = 1;
	
	private static final String STANDARD_PHONE_NUMBER_PREFIX = 
		PHONE_NUMBER_PREFIX_SIGN + PHONE_NUMBER_PREFIX_DIGIT;
	
    /**
     * Base of the default generator; the first default number is one more than this, +16171230001.
     */
    private static final long GENERIC_PHONE_NUM_BASE = 6171230000L;
    
    /**
     * Not read anywhere in this class; numbers come from the PhoneBase objects.
     */
    private long nextPhoneNumber = GENERIC_PHONE_NUM_BASE;
    
    /**
     * Index 0 always holds the default base; further bases are appended when first asked for.
     */
    private PhoneBase [] bases = null;

    /**
     * Constructor used to create objects which generates phone numbers 
     * automatically. The phone numbers that are generated have an initial 
     * base which is defined locally.
     * @see GENERIC_PHONE_NUM_BASE
     */ 
    public PhoneNumGenerator() {
        bases = new PhoneBase[1];
        try {
            // The default base carries the "+1" prefix, so its numbers keep it when generated.
            bases[0] = new PhoneBase(STANDARD_PHONE_NUMBER_PREFIX + GENERIC_PHONE_NUM_BASE);
        } catch (Exception e) {}
    }

    /**
     * Generates a phone number, using a default number base 
     * (GENERIC_PHONE_NUM_BASE). If URIs based on the generated phone numbers
     * are to be compared, they should be compared based on the String (i.e. number + host)
     * and not based on their identical phone numbers.
     * @return a new <code>PhoneNumber</code> object each time this method is called,
     * or null if the number could not be generated.
     */
    public PhoneNumber generatePhoneNumber() {
        try {
            // Returns null when the constructor could not build bases[0], or when PhoneNumber
            // rejects the result.
            return new PhoneNumber(bases[0].generateNextNumber());
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Generates a phone number, using the specified base number.
     * If URIs based on the generated phone numbers
     * are to be compared, they should be compared based on the String (i.e. number + host) and not based
     * on their identical phone numbers. 
     * @param PhoneNumber aPhoneNumber - the phone number base to use
     * @return a new <code>PhoneNumber</code> object each time this method is called.
     * @throws Exception if the given Phone number is not valid (null, without a number,
     * or not numeric).
     */
    public PhoneNumber generatePhoneNumber(PhoneNumber aPhoneNumber) 
    	throws Exception {
        // A range-only PhoneNumber has a null number and is rejected here.
        if (aPhoneNumber == null || aPhoneNumber.getNumber() == null) throw new Exception("Invalid base phone number.");
        // search for the base if it has already been requested
        for(int i=0; i<bases.length; i++) {
        	// The lookup runs outside the lock and compares the exact string, so "+1617" and
        	// "1617" are different bases.
        	if (bases[i].getBase().equals(aPhoneNumber.getNumber())) return new PhoneNumber(bases[i].generateNextNumber());
        }
        // if the base was not found, add it
        PhoneBase base = new PhoneBase(aPhoneNumber.getNumber());
        PhoneNumber newNumber;
        // Guards the append; the bases are searched again under the lock so that two threads
        // asking for the same new base at once share one copy.
        synchronized(this) {
            for(int i=0; i<bases.length; i++) {
                if (bases[i].getBase().equals(base.getBase())) return new PhoneNumber(bases[i].generateNextNumber());
            }
            // update the PhoneBase array
            bases = (PhoneBase [])ArrayUtils.add(bases, base);
            // generate a phone number based on the new base
            newNumber = new PhoneNumber(base.generateNextNumber());
        }
        return newNumber;
    }

    /**
     * Releasing phone numbers is not supported.
     * @param PhoneNumber - aPhoneNumber
     * @throws Exception - always.
     */
    public void releasePhoneNumber(PhoneNumber aPhoneNumber) throws Exception {
        // Always fails after logging; callers must treat numbers as never released.
        Log.debug("Release Ph number!");
        throw new Exception("Release phone number not supported.");
    }
    
    /**
     * Compares two phone numbers for equality. 
     * If number strings are the same the phone numbers
     * are identical. If number strings are not the same
     * check if it's the same extended phone number. If those
     * also are different clauses then return false.
     * @param PhoneNumber - phoneNumber1
     * @param PhoneNumber - phoneNumber2
     * @return true if the two phone numbers are equal or false
     * if not. Also returns false if any of the entries are null.
     */
    public static boolean equals(PhoneNumber phoneNumber1, PhoneNumber phoneNumber2) {
    	// Number strings are compared first; ranges only count when at least one number is null or
    	// they differ.
    	if (phoneNumber1 == null || phoneNumber2 == null) return false;
    	// the null property check is done in each of the next if statements
        if ((phoneNumber1.getNumber() != null && phoneNumber2.getNumber() != null) &&
    		(phoneNumber1.getNumber().equals(phoneNumber2.getNumber()))) {
    		return true;
    	} else if (phoneNumber1.getPhoneNumberRange() != null && phoneNumber2.getPhoneNumberRange() != null) {
    		// check if they are extended phone numbers
    		String firstNumber1 = phoneNumber1.getPhoneNumberRange().getFirstNumber();
    		String lastNumber1 = phoneNumber1.getPhoneNumberRange().getLastNumber();
    		
    		String firstNumber2 = phoneNumber2.getPhoneNumberRange().getFirstNumber();
    		String lastNumber2 = phoneNumber2.getPhoneNumberRange().getLastNumber();
    		
    		try {
    			// Both ends must match exactly, as strings; a range is never equal to a plain
    			// number.
    			if (firstNumber1.equals(firstNumber2) && lastNumber1.equals(lastNumber2)) {
    				return true;
    			} else {
    				return false;
    			}
    		} catch (Exception e) {
    			// Catches a null end inside a range, which counts as not equal.
    			return false;
    		}
    	} else {
    		return false;
    	}
	}
    
    /**
     * The representation of a phone number base 
     */
    private static class PhoneBase {
    	private String baseNumber = null;
    	private long nextNumber = 0;
    	/**
    	 * Remembers whether "+1" was stripped so generated numbers can put it back.
    	 */
    	private boolean isStandardPrefix = false;
    	
        /**
         * Constructor.
         * @param aPhoneBase - the phone number to serve as a base
         * @throws Exception if the given phone base is not valid (null or not a number)
         */
        PhoneBase(String aPhoneBase) throws Exception {
            if (aPhoneBase == null) throw new Exception("Invalid base.");
            // The original string, prefix included, is what generatePhoneNumber matches against.
            baseNumber = aPhoneBase;
            
            // check the standard prefix pattern
            if (aPhoneBase.startsWith(STANDARD_PHONE_NUMBER_PREFIX)) {
                isStandardPrefix = true;
                // strip prefix out
                aPhoneBase = aPhoneBase.substring(STANDARD_PHONE_NUMBER_PREFIX.length());
            }
            
            try {
                // Long.parseLong accepts a leading "-", so negative bases pass this check.
                nextNumber = Long.parseLong(aPhoneBase);
            } catch (NumberFormatException nfe) { throw new Exception("Invalid base."); }
        }
        
        /**
         * @return the base phone number used to generate this object
         */
        public String getBase() {
            return baseNumber;
        }

        /**
         * Generate a new phone number each time this method is called
         * @return an increment to the initial phone number used to construct
         * this object
         */
        public String generateNextNumber() {
            synchronized(this) {
            	// Incremented before use, so the base value itself is never handed out; e.g. base
            	// 100 gives "101", then "102".
            	nextNumber++;
            	String newPhnum = "" + nextNumber;
            	if (isStandardPrefix) {
            		// restore the prefix
            		newPhnum = STANDARD_PHONE_NUMBER_PREFIX + newPhnum;
            	}
            	return newPhnum;
            }
        }
    }

    /**
     * Main method, executed by default.
     * @param argv - command line arguments (not used) 
     */
    public static void main(String [] argv) {
        PhoneNumGenerator pg = new PhoneNumGenerator();
    }
}
