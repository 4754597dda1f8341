package com.nokia.wtk.emulator;

import com.nokia.wtk.data.SMSMessage;
import com.nokia.wtk.data.SMSMessageFragment;
import com.nokia.wtk.plugin.DeviceMessageListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceMessageListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceMessageListener implementation asynchronously.
 *
 */
public class DeviceMessageDistributor extends CallbackDistributor
{
    /**
     * The name of fragment received method.
     */
    private static final String FRAGMENT_RECEIVED = "fragmentReceived";

    /**
     * The name of fragment sent method.
     */
    private static final String FRAGMENT_SENT = "fragmentSent";

    /**
     * The name of message received method.
     */
    private static final String MESSAGE_RECEIVED = "messageReceived";

    /**
     * The name of message sent method.
     */
    private static final String MESSAGE_SENT = "messageSent";

    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DeviceMessageDistributor.
     */
    public DeviceMessageDistributor()
    {
        // Only methods declared directly on DeviceMessageListener are mapped.
        Method[] methods =
            DeviceMessageListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // Keyed by simple name; a duplicate name keeps the last method returned by reflection.
            map.put(methods[count].getName(), methods[count]);
        }
    }

    /**
     * Message fragment sent.
     *
     * @param fragment the message fragment
     */
    public void fragmentSent(SMSMessageFragment fragment)
    {
        // Fragment and whole-message events go through the same queue, so they reach the listener
        // in the order they were added.
        addCallback(FRAGMENT_SENT, new Object[] { fragment });
    }

    /**
     * Message fragment received.
     *
     * @param fragment the message fragment
     */
    public void fragmentReceived(SMSMessageFragment fragment)
    {
        addCallback(FRAGMENT_RECEIVED, new Object[] { fragment });
    }

    /**
     * SMS message received.
     *
     * @param message the message.
     */
    public void messageReceived(SMSMessage message)
    {
        // The names "messageReceived" and "messageSent" are also used in DeviceSocketDistributor;
        // each map looks them up on its own listener type only.
        addCallback(MESSAGE_RECEIVED, new Object[] { message });
    }

    /**
     * SMS message sent.
     *
     * @param message the message.
     */
    public void messageSent(SMSMessage message)
    {
        addCallback(MESSAGE_SENT, new Object[] { message });
    }

    /**
     * Method look up.
     */
    protected Method methodForName(String name)
    {
        // Returns null when the name is not a DeviceMessageListener method.
        return (Method)map.get(name);
    }
}
