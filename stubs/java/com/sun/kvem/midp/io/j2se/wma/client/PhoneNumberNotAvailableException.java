/*
 * Stand-in for the toolkit's PhoneNumberNotAvailableException (not served by any registry); not
 * the real thing. Raised when the WMA server refuses the phone number a client asked for.
 */
package com.sun.kvem.midp.io.j2se.wma.client;

public class PhoneNumberNotAvailableException extends Exception {

    private final String requestedNumber;

    public PhoneNumberNotAvailableException(String requestedNumber, String reason) {
        super("Phone number " + requestedNumber + " not available: " + reason);
        this.requestedNumber = requestedNumber;
    }

    public String getRequestedNumber() {
        return requestedNumber;
    }
}
