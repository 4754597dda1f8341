/*
 * Callback handed an incoming Message; it may report failure by throwing PeerError.
 */
package com.nokia.conn.p2p;

public interface MessageHandler {

    void handleMessage(Message msg) throws PeerError;

}
