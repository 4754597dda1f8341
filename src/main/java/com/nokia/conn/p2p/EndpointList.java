/*
 * Read-only view mapping endpoint UUIDs to phone numbers, with listeners told when endpoints are
 * added or removed.
 */
package com.nokia.conn.p2p;

import java.util.EventListener;

public interface EndpointList {
    String getPhoneNumber(String uuid);
    String[] getEndpointUUIDs();
    void addEndpointListListener(EndpointListListener l);
    void removeEndpointListListener(EndpointListListener l);
    public interface EndpointListListener extends EventListener {
        void endpointAdded(String uuid);
        void endpointRemoved(String uuid);
    }
}
