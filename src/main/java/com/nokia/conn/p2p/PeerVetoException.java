package com.nokia.conn.p2p;

/**
 * Extends PeerError and is thrown to indicate that a Peer has explicitly
 * vetoed. The message field holds the details. The error code is 554.
 */
public class PeerVetoException extends PeerError {

    public PeerVetoException(String message) {
        super(message);
        // Fixed at 554 for every veto, regardless of message.
        errorCode = 554;
    }
}
