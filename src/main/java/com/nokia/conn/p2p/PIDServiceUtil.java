/*
 * PeerIdentityService seeded from a string map that can be locked. Once it is locked, either at
 * construction or through setReadable, setValue throws UnsupportedOperationException.
 */
package com.nokia.conn.p2p;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PIDServiceUtil extends PeerIdentityService {
    private boolean readable = false;

    public PIDServiceUtil(Map properties, boolean readableOnly) {
        if (properties != null) {
            final Set keys = properties.keySet();
            for (final Iterator iter = keys.iterator(); iter.hasNext();) {
                // Keys and values must be Strings, or the casts throw ClassCastException.
                final String key = (String) iter.next();
                setValue(key, (String) properties.get(key));
            }
        }

        // The lock is set only after seeding, so the constructor's own setValue calls succeed even
        // when readableOnly is true.
        readable = readableOnly;
    }

    public void setValue(String key, String value) throws UnsupportedOperationException {
        if (readable) {
            throw new UnsupportedOperationException();
        }
        super.setValue(key, value);
    }

    public void setReadable() {
        readable = true;
    }
}
