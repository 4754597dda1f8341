/*
 * Relays WML browser context events as RMI callbacks. Each listener method puts its arguments in
 * an Object array, boxing the boolean and int of timerUpdate, and passes it to the inherited
 * addCallback under a constant equal to its own name. A name table, built in the constructor from
 * the methods of com.nokia.wtk.device.DeviceWMLBrowserContextListener, backs methodForName.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIWMLBrowserContextListener extends RMIListener 
    implements DeviceWMLBrowserContextListener
{

    //
    // Constructors
    //

    public RMIWMLBrowserContextListener() throws RemoteException {
        Method[] m = com.nokia.wtk.device.DeviceWMLBrowserContextListener.class.getDeclaredMethods();
        map = new HashMap();

        for (int i = 0; i < m.length; i++) {
            // Overloads share one key; the last Method returned by getDeclaredMethods, in no fixed
            // order, wins.
            map.put(m[i].getName(), m[i]);
        }
    }

    public RMIWMLBrowserContextListener(Object listener) throws RemoteException {
        this();
        setListener(listener);
    }

    //
    // WMLBrowserContextListener
    //

    @Override
    public void contextVariablesCleared() throws RemoteException {
        // A call with no parameters still passes an empty array rather than null.
        addCallback( CONTEXT_VARIABLES_CLEARED, new Object [] {} );
    }

    @Override
    public void contextVariableChanged(String name, String value) throws RemoteException {
        addCallback( CONTEXT_VARIABLE_CHANGED, new Object [] { name, value } );
    }

    @Override
    public void timerUpdate(boolean active, int value) throws RemoteException {
        addCallback( TIMER_UPDATE, new Object [] {
                        new Boolean(active),
                        new Integer(value)
                    });
    }

    //
    // RMIListener
    //

    @Override
    protected Method methodForName(String name) {
        // Returns null for a name the interface doesn't declare.
        return (Method) map.get(name);
    }

    @Override
    protected void invokeMethod(Method method, Object target, Object[] args) {
        // Intentionally empty
    }

    //
    // Statics
    //

    private static final String CONTEXT_VARIABLES_CLEARED = "contextVariablesCleared";
    private static final String CONTEXT_VARIABLE_CHANGED = "contextVariableChanged";
    private static final String TIMER_UPDATE = "timerUpdate";

    //
    // Instance Data
    //

    private HashMap map;
}
