/*
 * Relays socket events as RMI callbacks. Each of the seven listener methods puts its arguments, in
 * declaration order, into an Object array and passes it to the inherited addCallback under a name
 * constant equal to the method's own name. The constructor indexes the methods declared by
 * com.nokia.wtk.device.DeviceSocketListener by name, and methodForName answers from that index, so
 * a name resolves only if that interface declares a method with it.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.SocketData;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * This class provides a remote socket Listener to the Device
 */
public class RMISocketListener extends RMIListener 
    implements DeviceSocketListener
{
    //
    // -------- Constructors --------
    //

    /**
     * Constructor
     *
     */
    public RMISocketListener() throws RemoteException {
        Method[] m = com.nokia.wtk.device.DeviceSocketListener.class.getDeclaredMethods();
        map = new HashMap();

        for (int i = 0; i < m.length; i++) {
            // Overloads share one key, so only the last Method that getDeclaredMethods returns for
            // a name is kept, in an unspecified order.
            map.put(m[i].getName(), m[i]);
        }
    }

    /**
     * Constructor
     *
     *
     * @param listener the device listener to deliver callbacks
     *
     */
    public RMISocketListener(Object listener) throws RemoteException {
        // Delegating to the no-argument constructor builds the name table before the listener is
        // set.
        this();
        setListener(listener);
    }

    //
    // RMIListener
    //

    @Override
    protected Method methodForName(String name) {
	// Returns null for a name that no declared method has, since HashMap.get does.
	return (Method) map.get(name);
    }

    @Override
    protected void invokeMethod(Method method, Object target, Object[] args) {
        // Intentionally empty
    }

    //
    // DeviceSocketListener Methods
    //

    @Override
    public void socketCreated(SocketData data) throws RemoteException {
        addCallback(SOCKET_CREATED, new Object[] { data });
    }
    
    @Override
    public void socketConnected(SocketData data) throws RemoteException{
        addCallback(SOCKET_CONNECTED, new Object[] { data });
    }
        
    @Override
    public void socketAccepted(SocketData child, SocketData parent) throws RemoteException {
        // Arguments keep parameter order, child before parent, matching the declared method's
        // signature.
        addCallback(SOCKET_ACCEPTED, new Object[] { child, parent });
    }

    @Override
    public void socketListening(SocketData data) throws RemoteException {
        addCallback(SOCKET_LISTENING, new Object[] { data });
    }
    
    @Override
    public void socketClosed(SocketData data) throws RemoteException {
        addCallback(SOCKET_CLOSED, new Object[] { data });
    }        

    @Override
    public void messageSent(SocketData data, byte[] bytes) throws RemoteException{
        addCallback(MESSAGE_SENT, new Object[] { data, bytes });
    }
    
    @Override
    public void messageReceived(SocketData data, byte[] bytes) throws RemoteException{
        addCallback(MESSAGE_RECEIVED, new Object[] { data, bytes });
    }

    //
    // Statics
    //

    private static final String SOCKET_CREATED = "socketCreated";
    private static final String SOCKET_CONNECTED = "socketConnected";
    private static final String SOCKET_ACCEPTED = "socketAccepted";
    private static final String SOCKET_LISTENING = "socketListening";
    private static final String SOCKET_CLOSED = "socketClosed";

    private static final String MESSAGE_SENT = "messageSent";
    private static final String MESSAGE_RECEIVED = "messageReceived";
    private HashMap map;
}
