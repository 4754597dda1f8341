/*
 * Contract for a peer: lists its profiles, returns a service per profile, compares peers, and
 * registers a service class under a channel profile.
 */
package com.nokia.connect.p2p;

public interface Peer {

    public abstract String[] getProfiles();

    public abstract Object getService(String profile);

    public abstract boolean equals(Peer peer);

    public abstract void registerService(
            String channelProfile,
            Class serviceClass)
            throws java.lang.ClassNotFoundException,
            java.lang.IllegalStateException,
            PeerException;
}
