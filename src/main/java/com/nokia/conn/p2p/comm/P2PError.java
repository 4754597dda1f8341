/*
 * Error for message processing, optionally carrying a numeric code and a description, each passed
 * unchanged to the PeerError constructors.
 */
package com.nokia.conn.p2p.comm;

import com.nokia.conn.p2p.PeerError;

/**
 * An unrecoverable error occurred during message processing.
 **/
public class P2PError extends PeerError {

    public P2PError(String message) {
        super(message);
    }

    public P2PError(int code, String message) {
        super(code, message);
    }

    public P2PError(int code, String message, String description) {
        super(code, message, description);
    }
}
