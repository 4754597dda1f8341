package com.nokia.conn.p2p;

/**
 * An interface needed to be implemented by any class that acts as a BEEP
 * profile.
 */
public interface ServiceHandler {

    /**
     * Returns the BEEP Profile URI for this BEEP profile.
     */
    public String getProfileURI();

    /**
     * Passes the <CODE>PeerGroupServices</CODE> object to the profile.
     * 
     * @param pgs object that can be used by the profile to use
     *            the peer group services instantiated for it.
     */
    public void setPeerGroupServices(PeerGroupServices pgs);

    /**
     * Returns an object implementing MessageHandler that will handle incoming
     * messages.
     */
    public MessageHandler getMessageHandler();
}
