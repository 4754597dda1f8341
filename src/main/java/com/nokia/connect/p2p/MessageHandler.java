/*
 * Contract for handling an incoming message, given a reply and a connection.
 */
package com.nokia.connect.p2p;

public interface MessageHandler {

    public void handleMessage(Message msg, ReplyMessage rm, ServiceConnection sc) throws PeerError;
}
