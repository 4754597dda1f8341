package com.nokia.conn.p2p.disc;

import com.nokia.conn.p2p.util.PeerAddress;

/**
 * Told by a Discoverer about each peer announcement it has parsed.
 */
public interface DiscoveryListener {

    /**
     * Called on the discovery thread once per parsed announcement, repeats included.
     */
    void discoveredPeer(PeerAddress peerAddress, String uuid);
}
