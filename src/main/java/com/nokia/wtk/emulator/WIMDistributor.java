/*
 * Turns WIM events and status messages into named callbacks holding their arguments in order,
 * passed to the inherited addCallback. The constructor maps each method declared by
 * DeviceWIMListener by name, so methodForName can turn the constants back into Method objects.
 * Each constant must equal a method name there, or the lookup returns null.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceWIMListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

public class WIMDistributor extends CallbackDistributor {

    private static final String WIM_EVENT = "wimEvent";
    private static final String STATUS_MESSAGE = "statusMessage";
    private HashMap map;

    public WIMDistributor() {
        Method[] m = DeviceWIMListener.class.getDeclaredMethods();
        map = new HashMap();
        for (int i = 0; i < m.length; i++) {
            map.put(m[i].getName(), m[i]);
        }
    }

    public void wimEvent(int eventType, int count, int code) {
        // Ints are boxed in the same order as the parameters of DeviceWIMListener.wimEvent.
        Object[] args = { new Integer(eventType), new Integer(count),
                          new Integer(code) };
        addCallback(WIM_EVENT, args);
    }

    public void statusMessage(int messageCode, String message) {
        Object[] args = { new Integer(messageCode), message };
        addCallback(STATUS_MESSAGE, args);
    }

    protected Method methodForName(String name) {
        return (Method)map.get(name);
    }
}
