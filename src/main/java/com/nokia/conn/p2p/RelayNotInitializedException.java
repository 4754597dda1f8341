package com.nokia.conn.p2p;

/**
 * Indicates that the relay has not been initialized.
 */
class RelayNotInitializedException extends Exception {
    /**
     * Creates a new <code>RelayNotInitializedException</code> object.
     */
    public RelayNotInitializedException(String message) {
        // Only the message is kept; this constructor cannot attach a cause.
        super(message);
    }
}
