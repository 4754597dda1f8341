package com.nokia.conn.p2p.disc;

/**
 * Creates the discoverers that listen for the announcements of other peers.
 */
public class DiscoveryManager {

    private static DiscoveryManager manager;

    private DiscoveryManager() {
    }

    /**
     * Created on first use; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized DiscoveryManager getDiscoveryManager() {
        if (manager == null) {
            manager = new DiscoveryManager();
        }
        return manager;
    }

    /**
     * A new discoverer using the parser; it opens no socket until startPeerDiscovery.
     */
    public Discoverer createDiscoverer(DiscoveryMessageParser parser) {
        // Each call returns a separate discoverer.
        return new Discoverer(parser);
    }
}
