package com.nokia.conn.p2p.disc;

import com.nokia.conn.p2p.util.PeerAddress;

/**
 * Parses one received announcement; the address and uuid of the last parsed
 * message are read back afterwards.
 */
public interface DiscoveryMessageParser {

    /**
     * Throwing makes the announcement ignored, and the getters are not read for it.
     */
    void parseDiscoveryMessage(String msg) throws Exception;

    PeerAddress getPeerAddress();

    String getUUID();
}
