package com.nokia.wtk.emulator;

import com.nokia.wtk.data.PushData;
import com.nokia.wtk.plugin.DevicePushInboxListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Implements a server side component of the RMIListener that implements the
 * DevicePushInbox interface.
 */

public class EmulatorPushInbox extends RMIListener implements DevicePushInbox
{
    private static final String INBOX_CLEAR_MESSAGES = "inboxClearMessages";

    /**
     * Holds only native methods, by name, so that queued callbacks such as inboxClearMessages can
     * be found by name.
     */
    private HashMap methodMap;
    
    private PushInboxDistributor pushInboxDistributor;

    /**
     * Constructor initializes all the native methods for the given instance, so they can be
     * invoked as necessary.
     */

    public EmulatorPushInbox() throws RemoteException
    {
        super();
        setListener(this);
        pushInboxDistributor = new PushInboxDistributor();

        // Get a list of all the methods in this class.

        Method[] methods = getClass().getDeclaredMethods();
        methodMap = new HashMap();

        // Add all of the native methods to the methodMap.

        for (int i = 0; i < methods.length; i++)
        {
            if (Modifier.isNative(methods[i].getModifiers()))
            {
                methodMap.put(methods[i].getName(), methods[i]);
            }
        }
    }

    /**
     * This convenience method takes a method name and returns the Method object for that method
     * name (or null if it does not exist).
     */

    protected Method methodForName(String name)
    {
        return(Method) methodMap.get(name);
    }

    /**
     * invokeMethod is implemented from the abstract base class RMIListener.  This method is used
     * to invoke the queued callback methods.
     */

    protected void invokeMethod(Method m, Object obj, Object[] args)
    {
        try
        {
            m.invoke(obj, args);
        }
        catch(Exception e)
        {
            // Errors are printed and dropped so the rest of the queued callbacks still run.
            System.err.println("Exception in invokeMethod: " + e);
        }
    }

    /**
     * {@inheritDoc}
     */
    
    public void registerInboxListener(DevicePushInboxListener dil) throws RemoteException
    {
        // Holding the lock across the count check and the add keeps two first registrations from
        // both calling the native register.
        synchronized (pushInboxDistributor)
        {
            // The native layer is only told to report inbox activity when the first listener
            // arrives, so it is registered once however many listeners join.
            if (pushInboxDistributor.numberOfListeners() == 0)
            {
                registerInboxListener();
            }
            
            pushInboxDistributor.addListener(dil);
        }
    }

    /**
     * {@inheritDoc}
     */
    
    public void unregisterInboxListener(DevicePushInboxListener dil) throws RemoteException
    {
        synchronized (pushInboxDistributor)
        {
            // Only a removal that succeeded can bring the count to zero, so removing an unknown
            // listener never unregisters the native link.
            if (pushInboxDistributor.removeListener(dil))
            {
                // The last listener leaving tears down the native link; a later registration sets
                // it up again.
                if (pushInboxDistributor.numberOfListeners() == 0)
                {
                    unregisterInboxListener();
                }
            }
        }
    }
    
    /**
     * Returns an array of integer IDs for Push messages that are in the device's inbox.
     */

    public int[] getMessageIDs() throws RemoteException
    {
        // Served directly by the native call on the caller's thread, unlike clearMessages, which
        // is queued.
        return inboxGetMessageIDs();
    }
    
    /**
     * Returns the PushData for a message that is in the device's inbox.
     * 
     * @param internalIndex
     *            The index of the Push message to return.
     */

    public PushData getMessage(int internalIndex) throws RemoteException
    {
        return inboxGetMessage(internalIndex);
    }
    
    /**
     * Clears all of the messages in the device's inbox.
     */

    public void clearMessages() throws RemoteException
    {
        // The native clear is queued as a callback rather than called directly.
        addCallback(INBOX_CLEAR_MESSAGES, new Object[] {});
    }
    
    /***********************************************************************************************
     * The following methods are the native methods required to handle Push.
     **********************************************************************************************/
    
    /**
     * Calls through to the native layer so that the native layer may initialize its contract to
     * send us the relevant messages.
     */

    private native void registerInboxListener();
    
    /**
     * Calls through to the native layer so that the native layer can tear down any links that
     * request information from us.
     */

    private native void unregisterInboxListener();
    
    /**
     * Returns an array containing the IDs of all of the messages in the device's inbox.
     */

    private native int[] inboxGetMessageIDs();
    
    /**
     * Returns the Push message contained in the device's inbox at the given internal index.
     * 
     * @param internalIndex
     *            The internal index of the message.
     */

    private native PushData inboxGetMessage(int internalIndex);
    
    /**
     * Clears all of the messages in the device's inbox.
     */

    private native void inboxClearMessages();

    /***********************************************************************************************
     * The following methods pass inbox changes on to the registered listeners.
     **********************************************************************************************/

    /**
     * Notify registered listeners that a message has been activated.
     * 
     * @param index
     *            The internal index of the Message that was activated.
     */

    protected void messageActivated(int index)
    {
        pushInboxDistributor.messageActivated(index);
    }

    /**
     * Notify registered listeners that a message has been added.
     * 
     * @param index
     *            The internal index of the Message.
     * @param pushData
     *            The Message that was added to the inbox.
     */

    protected void messageAdded(int index, PushData pushData)
    {
        pushInboxDistributor.messageAdded(index, pushData);
    }

    /**
     * Notify registered listeners that a message has been removed.
     * 
     * @param index
     *            The internal index of the Message that was removed.
     */

    protected void messageRemoved(int index, int deviceId)
    {
        // deviceId is passed through unchanged along with the index.
        pushInboxDistributor.messageRemoved(index, deviceId);
    }
    
}
