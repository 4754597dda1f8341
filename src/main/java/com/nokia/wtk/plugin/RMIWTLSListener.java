/*
 * Receives WTLS events as a remote object and turns each call into a queued callback, so the
 * remote caller returns before the listener runs. The constructor maps each method of the
 * device-side DeviceWTLSListener interface by name. RMIListener's message thread later asks
 * methodForName for the queued name and invokes that Method on the listener given to setListener.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.WTLSSessionInfo;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * The implementation of DeviceWTLSListener for use in
 * device plugin environments (originally designed for RMI).
 */
public class RMIWTLSListener extends RMIListener
        implements DeviceWTLSListener {
    //--//
    // Names of the callback methods, as looked up by methodForName().
    private static final String ALERT = "alert";
    /**
     * These strings must equal method names in the device interface; a mismatch makes
     * methodForName return null and the callback is dropped.
     */
    private static final String SESSION_OPENED = "sessionOpened";
    private static final String SESSION_CLOSED = "sessionClosed";

    //--//
    private HashMap map;

    //--//
    public RMIWTLSListener() throws RemoteException {
        // Keyed by name only, so overloaded methods would keep just one entry.
        Method[] methods = com.nokia.wtk.device.DeviceWTLSListener.class.getDeclaredMethods();
        map = new HashMap();
        int count = methods.length;
        for (int i = 0; i < count; i++) {
            map.put(methods[i].getName(), methods[i]);
        }
    }

    //--//
    public RMIWTLSListener(Object deviceListener) throws RemoteException {
        // The listener is captured at each addCallback, so events queued before setListener carry
        // null and are skipped.
        this();
        setListener(deviceListener);
    }

    //--//

    public void alert(int level, int desc, int type,
                      String terminal) throws RemoteException {
        addCallback(ALERT,
                new Object[]{new Integer(level), new Integer(desc),
                new Integer(type), terminal});
    }

    //--//

    public void sessionOpened(WTLSSessionInfo info) throws RemoteException {
        addCallback(SESSION_OPENED,
                new Object[]{info});
    }

    //--//

    public void sessionClosed(int type) throws RemoteException {
        addCallback(SESSION_CLOSED, new Object[]{new Integer(type)});
    }

    //--//

    protected Method methodForName(String methodName) {
        return (Method) map.get(methodName);
    }

    //--//

    protected void invokeMethod(Method m, Object l, Object[] args) {
        // Not used
    }
}
