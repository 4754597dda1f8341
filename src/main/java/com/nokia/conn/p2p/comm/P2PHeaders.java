/*
 * Stores a message's string headers as name/value pairs in a Hashtable, with constants for common
 * header names. Values are added only through setHeader, which throws once readOnly is set;
 * getHeaderNames and getHeaderValue read the table directly.
 */
package com.nokia.conn.p2p.comm;

import java.util.Hashtable;
import java.util.Iterator;

public class P2PHeaders {

    private Hashtable headers;
    /**
     * Protected, so subclasses and package code can set it to freeze the headers.
     */
    protected boolean readOnly = false;

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String TO_ADDRESS = "To";
    public static final String FROM_ADDRESS = "From";

    private static final String[] EMPTY_NAMES = new String[0];

    public P2PHeaders() {
        headers = new Hashtable(5);
    }

    /*
     * Returns the names of all the headers in this message, in any
     * order.
     */
    public String[] getHeaderNames() {
        String[] names = EMPTY_NAMES;
        try {
            Iterator keys = headers.keySet().iterator();
            // The array is sized from the current key count, so an empty table yields a
            // zero-length array.
            names = new String[headers.keySet().size()];
            int i = 0;
            while (keys.hasNext()) {
                names[i++] = (String) keys.next();
            }
        } catch (NullPointerException e) {
        } finally {
            if (names == null) {
                names = EMPTY_NAMES;
            }
        }
        return names;
    }
    
    /*
     * Retrieves the value associated with the specified header.
     * @param headerName The name of the header.
     */
    public String getHeaderValue(String headerName) {
        return (String)headers.get(headerName);
    }
    
    public void setHeader(String headerName, String value) throws UnsupportedOperationException {
        if (readOnly) {
            throw new UnsupportedOperationException("Adding new values not allowed.");
        }
        // Hashtable rejects null keys and values with NullPointerException, so such pairs are
        // dropped silently instead.
        if ((headerName == null) || (value == null)) {
            return;
        }
        headers.put(headerName, value);
    }
}
