/*
 * Checked exception that carries a message and, optionally, the underlying cause.
 */
package com.nokia.conn.p2p;

public class PeerException extends Exception {

    public PeerException(String message) {
        super(message);
    }

    public PeerException(String message, Throwable cause) {
        super(message, cause);
    }
}
