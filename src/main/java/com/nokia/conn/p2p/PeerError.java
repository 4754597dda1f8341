package com.nokia.conn.p2p;

/**
 * An error reply of a peer, with the reply codes of
 * {@link com.nokia.connect.p2p.PeerError}.
 */
public class PeerError extends com.nokia.connect.p2p.PeerError {

    /**
     * Without a code, the reply is sent as CODE_GENERAL_SYNTAX_ERROR with the given message.
     */
    public PeerError(String message) {
        this(CODE_GENERAL_SYNTAX_ERROR, message);
    }

    public PeerError(int code, String message) {
        super(code, message);
    }

    public PeerError(int code, String message, String xmlLang) {
        super(code, message, xmlLang);
    }
}
