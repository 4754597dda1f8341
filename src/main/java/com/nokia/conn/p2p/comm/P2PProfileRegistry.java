/*
 * Maps profile names to message listeners in a Hashtable. Registering a profile again replaces its
 * listener, and an unknown profile returns null.
 */
package com.nokia.conn.p2p.comm;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class P2PProfileRegistry {

    private Map list = new Hashtable();

    public P2PProfileRegistry() {
    }

    public void addP2PMessageListener(String profile, P2PMessageListener l) {
        // Hashtable throws NullPointerException for a null profile or listener.
        list.put(profile, l);
    }
    
    public Iterator getProfiles() {
        return list.keySet().iterator();
    }

    public P2PMessageListener getP2PMessageListener(String profile) {
        return (P2PMessageListener)list.get(profile);
    }
}
