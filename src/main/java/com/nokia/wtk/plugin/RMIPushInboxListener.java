package com.nokia.wtk.plugin;

import com.nokia.wtk.data.PushData;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * This class provides a remote Listener to the PushInbox
 */
public class RMIPushInboxListener extends RMIListener
    implements DevicePushInboxListener
{
    //
    // -------- Constructors --------
    //

    /**
     * Constructor
     *
     */
    public RMIPushInboxListener() throws RemoteException {
        // Keys come from the com.nokia.wtk.device interface, not the plugin one this class
        // implements. If a name is overloaded, only the last Method put is kept.
        Method[] m = com.nokia.wtk.device.DevicePushInboxListener.class.getDeclaredMethods();
        map = new HashMap();

        for (int i = 0; i < m.length; i++) {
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
    public RMIPushInboxListener(Object listener) throws RemoteException {
        this();
        setListener(listener);
    }

    //
    // -------- DevicePushInboxListener Methods --------
    //

    /**
     *
     * A message has been added to the Push Inbox
     *
     * @param uid unique id
     * @param message push data
     */
    @Override
    public void messageAdded(int uid, PushData message) throws RemoteException {
        // The uid is boxed because callback arguments travel as an Object array, in parameter
        // order.
        addCallback( MESSAGE_ADDED, new Object[] {
            new Integer(uid),
            message
        });
    }

    /**
     * A message has been deleted from the Push Inbox
     *
     * @param uid message id
     * @param nextMessageUid id of the next message
     */
    @Override
    public void messageRemoved(int uid, int nextMessageUid) throws RemoteException {
        // Both ids are boxed in messageRemoved's parameter order: the removed uid first, then the
        // next one.
        addCallback( MESSAGE_REMOVED, new Object[] {
            new Integer(uid),
            new Integer(nextMessageUid)
        });
    }

    /**
     * A message has been activated
     *
     * @param uid message id
     */
    @Override
    public void messageActivated(int uid) throws RemoteException {
        addCallback( MESSAGE_ACTIVATED, new Object[] {
            new Integer(uid)
        });
    }

    @Override
    protected Method methodForName(String name) {
        // Returns null when the name is not a declared method.
        return (Method) map.get(name);
    }

    @Override
    protected void invokeMethod(Method method, Object target, Object[] args) {
        // Intentionally empty
    }

    //
    // -------- Statics --------
    //

    private static final String MESSAGE_ADDED = "messageAdded";
    /**
     * Each constant must equal the interface method name, since callbacks are looked up by that
     * string.
     */
    private static final String MESSAGE_REMOVED = "messageRemoved";
    private static final String MESSAGE_ACTIVATED = "messageActivated";

    //
    // -------- Instance Data --------
    //

    private HashMap map;
}
