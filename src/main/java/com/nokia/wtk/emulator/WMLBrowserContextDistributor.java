/*
 * Turns changes in the WML browser context into named callbacks for the inherited addCallback. The
 * constructor maps the methods declared by DeviceWMLBrowserContextListener by name, and
 * methodForName looks each callback name up in that map. Every constant here must match one of
 * those method names exactly, or the lookup returns null.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceWMLBrowserContextListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

public class WMLBrowserContextDistributor extends CallbackDistributor {

    private static final String CONTEXT_VARIABLES_CLEARED = "contextVariablesCleared";
    private static final String CONTEXT_VARIABLE_CHANGED = "contextVariableChanged";
    private static final String TIMER_UPDATE = "timerUpdate";
    private HashMap map;

    public WMLBrowserContextDistributor() {
        Method[] m = DeviceWMLBrowserContextListener.class.getDeclaredMethods();
        map = new HashMap();
        for (int i = 0; i < m.length; i++) {
            map.put(m[i].getName(), m[i]);
        }
    }

    public void contextVariablesCleared() {
        // No arguments, passed as an empty array rather than null, to match the parameterless
        // listener method.
        addCallback(CONTEXT_VARIABLES_CLEARED, new Object[] {});
    }

    public void contextVariableChanged(String name, String newvalue) {
        addCallback(CONTEXT_VARIABLE_CHANGED, new Object[] { name, newvalue });
    }

    public void timerUpdate(boolean active, int value) {
        // Boxed as Boolean then Integer, matching the listener's (boolean, int) parameters by
        // position.
        addCallback(TIMER_UPDATE, new Object[] { new Boolean(active),new Integer(value) });
    }

    protected Method methodForName(String name) {
        return(Method)map.get(name);
    }


}
