package com.nokia.conn.p2p.disc;

/**
 * Creates the distributors that announce a peer to its group.
 */
public class DistributionManager {

    private static DistributionManager manager;

    private DistributionManager() {
    }

    /**
     * Created on first use; synchronized so concurrent first calls get the same instance.
     */
    public static synchronized DistributionManager getDistributionManager() {
        if (manager == null) {
            manager = new DistributionManager();
        }
        return manager;
    }

    /**
     * A new distributor; it opens no socket until startDistribution.
     */
    public Distributor createDistributor() {
        // Each call returns a separate distributor.
        return new Distributor();
    }
}
