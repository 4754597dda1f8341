package com.nokia.connect.p2p.handler;

/**
 * <p>A PNRegistryListener is used in asynchronous Phone Number Registry
 * notifications.</p>
 *
 */
public interface PNRegistryListener {
    
    /**
     * <p>This method is invoked when a phone number is reserved.</p>
     *
     * @param cId The peer identity.
     */
    void addressReserved(PeerIdentity cId);
    
    /**
     * <p>This method is invoked when a phone number is released.</p>
     *
     * @param cId The peer identity.
     */
    void addressReleased(PeerIdentity cId);
}
