/*
 * Records push inbox events by passing DevicePushInboxListener method names and their boxed
 * arguments to the inherited addCallback; methodForName maps those names back to the interface's
 * Methods through a map filled in the constructor.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.data.PushData;
import com.nokia.wtk.plugin.DevicePushInboxListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PushInboxDistributor extends CallbackDistributor {

    /**
     * These names must match DevicePushInboxListener's declared methods, since they are the keys
     * that methodForName looks up.
     */
    private static final String MESSAGE_ADDED = "messageAdded";
    private static final String MESSAGE_REMOVED = "messageRemoved";
    private static final String MESSAGE_ACTIVATED = "messageActivated";

    private HashMap map;


    public PushInboxDistributor() {
        Method[] methods = DevicePushInboxListener.class.getDeclaredMethods();
        map = new HashMap();
        for (int i = 0; i < methods.length; i++) {
            map.put(methods[i].getName(), methods[i]);
        }
    }


    public void messageAdded(int id, PushData push) {
        // Int values are boxed to Integer because callback arguments travel in an Object array;
        // messageRemoved boxes both id and reason the same way.
        addCallback(MESSAGE_ADDED, new Object[] { new Integer(id), push });
    }

    public void messageRemoved(int id, int reason) {
        addCallback(MESSAGE_REMOVED, new Object[] { new Integer(id), new Integer(reason) });
    }

    public void messageActivated(int id) {
        addCallback(MESSAGE_ACTIVATED, new Object[] { new Integer(id) });
    }


    // CallbackDistributor implementation

    protected Method methodForName(String methodName) {
        // Returns null when no declared listener method has this name.
        return (Method)map.get(methodName);
    }


}
