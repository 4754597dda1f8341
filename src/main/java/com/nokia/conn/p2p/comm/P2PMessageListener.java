/*
 * Callback for delivered messages, which may signal failure by throwing P2PError.
 */
package com.nokia.conn.p2p.comm;

public interface P2PMessageListener {
    void receiveP2PMessage(P2PMessage message) throws P2PError;
}
