package com.nokia.conn.p2p.comm;

import com.nokia.conn.p2p.PeerException;

/**
 * An unrecoverable error occurred during message processing.
 **/
public class P2PException extends PeerException {

    /**
     * Message-only form. Use the two-argument form to keep the cause.
     */
    public P2PException(String message) {
        super(message);
    }

    public P2PException(String message, Throwable rootCause) {
        super(message, rootCause);
    }
}
