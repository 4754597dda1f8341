package com.nokia.conn.p2p.disc;

import com.nokia.conn.p2p.util.PeerAddress;

/**
 * The announcement a Distributor sends: the message text, where to send it,
 * how often (in seconds) and with which multicast time-to-live.
 */
public interface DistributorPacket {

    String getMessage();

    /**
     * Multicast time-to-live, set on the socket once before the first send.
     */
    int getTTL();

    int getFrequency();

    PeerAddress getPeerAddress();
}
