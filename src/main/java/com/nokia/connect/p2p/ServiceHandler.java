package com.nokia.connect.p2p;

/**
 * Represents a service offered by the local or remote peers.
 * Connect Lite services are delivered by providing and an implementation of this 
 * interface.
 */
public interface ServiceHandler {

    /**
     * Returns a message handler instance for this service.
     */
    public MessageHandler getMessageHandler();

    /**
     * Returns the profile of this service.
     */
    public String getProfile();

    /**
     * Assigns a peer for this service.
     * This method should be called just once, as peer should not change.
     */
    public void setPeer(Peer peer) throws IllegalStateException;
}
