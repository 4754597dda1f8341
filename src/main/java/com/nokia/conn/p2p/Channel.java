/*
 * Peer connection contract: a request Message goes out and its reply Message comes back.
 */
package com.nokia.conn.p2p;

public interface Channel {
    Message sendRequest(Message msg) throws PeerError, PeerException;
    void close() throws PeerException;
    String getProfileURI();
}
