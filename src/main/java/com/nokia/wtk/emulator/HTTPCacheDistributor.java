/*
 * Turns HTTP cache events into calls on the inherited addCallback, naming each event by the
 * DeviceHTTPCacheListener method it matches, and resolves those names back to Methods through a
 * map built from that interface in the constructor.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceHTTPCacheListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

public class HTTPCacheDistributor extends CallbackDistributor {

    /**
     * Each string must equal a method name declared on DeviceHTTPCacheListener, or methodForName
     * finds no Method for it.
     */
    private static final String CACHE_CLEARED = "cacheCleared";
    private static final String CACHE_ITEM_CHANGED = "cacheItemChanged";
    private static final String CACHE_ITEM_ADDED = "cacheItemAdded";
    private static final String CACHE_ITEM_REMOVED = "cacheItemRemoved";

    private HashMap map;
    
    public HTTPCacheDistributor() {
        Method[] methods = DeviceHTTPCacheListener.class.getDeclaredMethods();
        map = new HashMap();
        // The map is keyed by name alone, so if the interface declared two methods with one name,
        // only one of them would be kept.
        for (int i = 0; i < methods.length; i++)
            map.put(methods[i].getName(), methods[i]);
    }

    public void cacheCleared() {
        // An empty array stands for a listener call with no arguments.
        addCallback(CACHE_CLEARED, new Object[] { });
    }

    public void cacheItemChanged(String name) {
        addCallback(CACHE_ITEM_CHANGED, new Object[] { name });
    }

    public void cacheItemAdded(String name) {
        addCallback(CACHE_ITEM_ADDED, new Object[] { name });
    }

    public void cacheItemRemoved(String name) {
        addCallback(CACHE_ITEM_REMOVED, new Object[] { name });
    }

    protected Method methodForName(String name) {
        // HashMap.get returns null for any name the map does not hold.
        return (Method)map.get(name);
    }

}
