package com.nokia.wtk.emulator;

import com.nokia.wtk.data.SocketData;
import com.nokia.wtk.plugin.DeviceSocketListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceSocketListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceSocketListener implementation asynchronously.
 *
 */
public class DeviceSocketDistributor extends CallbackDistributor
{
    /**
     * The name of socket created method.
     */
    private static final String SOCKET_CREATED = "socketCreated";

    /**
     * The name of socket connected method.
     */
    private static final String SOCKET_CONNECTED = "socketConnected";

    /**
     * The name of socket accepted method.
     */
    private static final String SOCKET_ACCEPTED = "socketAccepted";


    /**
     * The name of socket listening method.
     */
    private static final String SOCKET_LISTENING = "socketListening";

    /**
     * The name of socket closed method.
     */
    private static final String SOCKET_CLOSED = "socketClosed";

    /**
     * The name of message sent method.
     */
    private static final String MESSAGE_SENT = "messageSent";

    /**
     * The name of the message received method.
     */
    private static final String MESSAGE_RECEIVED = "messageReceived";

    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DeviceSocketDistributor.
     */
    public DeviceSocketDistributor()
    {
        // Only methods declared directly on DeviceSocketListener are mapped.
        Method[] methods =
            DeviceSocketListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // Keyed by simple name, so the two-argument messageSent and messageReceived methods
            // must not be overloaded.
            map.put(methods[count].getName(), methods[count]);
        }
    }

    /**
     * Calls <CODE>socketCreated</CODE> method of all registered
     * listeners.
     *
     * @param data the socket data.
     */
    public void socketCreated(SocketData data)
    {
        addCallback(SOCKET_CREATED, new Object[] { data });
    }

    /**
     * Calls <CODE>socketConnected</CODE> method of all registered
     * listeners.
     *
     * @param data the socket data.
     */
    public void socketConnected(SocketData data)
    {
        addCallback(SOCKET_CONNECTED, new Object[] { data });
    }

    /**
     * Calls <CODE>socketAccepted</CODE> method of all registered
     * listeners.
     *
     * @param data the socket data.
     */
    public void socketAccepted(SocketData data)
    {
        addCallback(SOCKET_ACCEPTED, new Object[] { data });
    }

    /**
     * Calls <CODE>socketListening</CODE> method of all registered
     * listeners.
     *
     * @param local the local socket data.
     * @param remote the remote socket data.
     */
    public void socketListening(SocketData local, SocketData remote)
    {
        // Argument order is local then remote; swapping them would hand the listener the wrong
        // endpoints without any error.
        addCallback(SOCKET_LISTENING, new Object[] { local, remote });
    }

    /**
     * Calls <CODE>socketClosed</CODE> method of all registered
     * listeners.
     *
     * @param data the socket data.
     */
    public void socketClosed(SocketData data)
    {
        addCallback(SOCKET_CLOSED, new Object[] { data });
    }

    /**
     * Calls <CODE>messageSent</CODE> method of all registered
     * listeners.
     *
     * @param data the socket data.
     * @param message the message.
     */
    public void messageSent(SocketData data, byte[] message)
    {
        // The byte array is queued by reference and not copied, so the caller should not reuse the
        // buffer before delivery.
        addCallback(MESSAGE_SENT, new Object[] { data, message });
    }

    /**
     * Calls <CODE>messageReceived</CODE> method of all registered
     * listeners.
     *
     * @param data the socket data.
     * @param message the message.
     */
    public void messageReceived(SocketData data, byte[] message)
    {
        // Same as messageSent: the buffer reaches the listener later, so it must not be changed
        // before then.
        addCallback(MESSAGE_RECEIVED, new Object[] { data, message });
    }
    
    /**
     * Returns null when the name is not declared on DeviceSocketListener.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
