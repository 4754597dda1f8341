/*
 * Forwards property-change notifications as RMI callbacks. propertyChanged packs the key and value
 * into an argument array and hands it, under the method's own name, to the inherited addCallback.
 * methodForName looks names up in a table built at construction from the methods PropertyListener
 * declares.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.devsim.plugin.PropertyListener;
import com.nokia.wtk.util.RMIListener;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIPropertyListener extends RMIListener implements DevicePropertyListener {

    //
    // Constructors
    //

    public RMIPropertyListener() throws RemoteException {
        Method[] m = PropertyListener.class.getDeclaredMethods();
        map = new HashMap();

        for (int i = 0; i < m.length; i++) {
            // The table is keyed by method name, so an overloaded name keeps only the Method that
            // getDeclaredMethods returns last, and that order is unspecified.
            map.put(m[i].getName(), m[i]);
        }
    }

    public RMIPropertyListener(Object listener) throws RemoteException {
        this();
        setListener(listener);
    }

    //
    // PropertyListener
    //

    @Override
    public void propertyChanged(String key, Serializable value) throws RemoteException {
        addCallback(PROPERTY_CHANGED, new Object[] { key, value });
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

    private static final String PROPERTY_CHANGED = "propertyChanged";

    //
    // Instance Data
    //

    private HashMap map;
}
