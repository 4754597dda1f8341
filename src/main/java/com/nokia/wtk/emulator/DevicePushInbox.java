package com.nokia.wtk.emulator;

import com.nokia.wtk.data.PushData;
import com.nokia.wtk.plugin.DevicePushInboxListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device Push Inbox interface.
 *
 */
public interface DevicePushInbox extends Remote
{
    /**
     * RMI Naming name for the push inbox.
     */
    public static final String RMI_PUSH_INBOX = "RMIPushInbox";
    
    /**
     * Registers a DevicePushInboxListener with the Push Inbox.  This
     * listener will be called when a push is added to the inbox or
     * deleted from the inbox.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    public void registerInboxListener(DevicePushInboxListener listener)
        throws RemoteException;
    
    /**
     * Unregisters a DevicePushInboxListener with the Push Inbox.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    public void unregisterInboxListener(DevicePushInboxListener listener)
        throws RemoteException;
    
    /**
     * Gets the list of message ids on the server.
     *
     * @return the message ID array.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    public int[] getMessageIDs() throws RemoteException;
    
    
    /**
     * Gets the message specified by the provided message ID.
     *
     * @param messageID the message ID.
     *
     * @return the received push data.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    public PushData getMessage(int messageID) throws RemoteException;
    
    /**
     * Clears the messages from the system.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    public void clearMessages() throws RemoteException;
}
