package com.nokia.connect.p2p;

/**
 * Represents a connection to a remote service.
 */
public interface ServiceConnection {

    /**
     * Returns the profile of the remote service side of this connection.
     */
    public String getProfile();

    /**
     * Returns the remote peer where this connection belongs.
     */
    public RemotePeer getPeer();

    /** 
     * Creates a new message to be delivered.
     * The message should be setup with all its content and headers before delivery.
     */
    public Message createMessage();
    
    /**
     * Sends a message through this connection. A message is only procesed
     * one time for a remote service.
     * 
     * @return The response from the remote service.
     */
    public Message sendMessage(Message message) throws PeerError, PeerException;

    /** 
     * Closes this connection and frees resources.
     */
    public void close() throws PeerException;
}
