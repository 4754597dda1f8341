/*
 * Relays the two WIM listener calls as RMI callbacks. wimEvent and statusMessage box their int
 * arguments as Integer, put them in an Object array in parameter order, and pass it to the
 * inherited addCallback under their own method names. The constructor indexes by name the methods
 * declared in com.nokia.wtk.device.DeviceWIMListener, and methodForName answers from that index,
 * returning null for any other name.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIWIMListener extends RMIListener implements DeviceWIMListener {

    //
    // Constructors
    //

    public RMIWIMListener() throws RemoteException {
        Method[] m = com.nokia.wtk.device.DeviceWIMListener.class.getDeclaredMethods();
        map = new HashMap();

        for (int i = 0; i < m.length; i++) {
            // A repeated name keeps only the last Method seen, and getDeclaredMethods gives no
            // fixed order.
            map.put(m[i].getName(), m[i]);
        }
    }

    public RMIWIMListener(Object listener) throws RemoteException {
        this();
        setListener(listener);
    }

    //
    // DeviceWIMListener
    //

    @Override
    public void wimEvent(int type, int oper, int rc) throws RemoteException {

        addCallback(WIM_EVENT, new Object[] {
                        new Integer(type),
                        new Integer(oper),
                        new Integer(rc)
                    });
    }

    @Override
    public void statusMessage(int type, String message) throws RemoteException {

        addCallback(STATUS_MESSAGE, new Object[] {
                        new Integer(type),
                        message
                    });
    }

    //
    // RMIListener
    //

    @Override
    protected Method methodForName(String name) {

        return (Method) map.get(name);
    }

    @Override
    protected void invokeMethod(Method method, Object target, Object[] args) {
        // Intentionally empty
    }

    //
    // Statics
    //

    private static final String WIM_EVENT = "wimEvent";
    private static final String STATUS_MESSAGE = "statusMessage";

    //
    // Instance Data
    //

    private HashMap map;
}
