package com.nokia.connect.p2p;

/**
 * Represents a response from a service.
 */
public interface ReplyMessage extends Message {

    /**
     * Sends this message through the corresponding connection.
     * Each instance of this message can be send only once.
     */
    public void send() throws PeerException;
}
