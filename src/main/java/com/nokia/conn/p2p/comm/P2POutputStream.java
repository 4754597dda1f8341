package com.nokia.conn.p2p.comm;

/**
 * Factory for outgoing message objects. CommUtil always passes null content type for string
 * bodies.
 */
public interface P2POutputStream {
    
    /** Creates a binary P2P message. */
    Object createByteStream(String contentType, P2PHeaders headers, byte[] body);
    
    /** Creates a string P2P message. */
    Object createStringStream(String contentType, P2PHeaders headers, String body);
}
