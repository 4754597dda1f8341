/*
 * Parses a JSR-82 connection URL once, in the constructor, into a host, a target and a table of
 * named parameters. The getters only read those results, and toString gives back the text exactly
 * as it was passed. Each parameter name must be in the list passed for the connection kind,
 * normally one of the four arrays below.
 */
package com.nokia.phone.sdk.concept.bluetooth.jsrio;

import java.util.Hashtable;

/**
 * A JSR-82 connection URL: <code>scheme://host:target;name=value;...</code>. The host is a
 * 12-digit Bluetooth address or "localhost" (servers); the target is a PSM (hex), a server
 * channel or a UUID. Parameter names are checked against the list valid for the connection kind.
 */
public class BluetoothURL {

    public static final String[] VALID_L2CAP_CLIENT_PARAMS = { "master", "encrypt", "authenticate", "ReceiveMTU", "TransmitMTU" };
    public static final String[] VALID_L2CAP_SERVER_PARAMS = { "master", "encrypt", "authorize", "authenticate", "name", "ReceiveMTU", "TransmitMTU" };
    public static final String[] VALID_RFCOMM_CLIENT_PARAMS = { "master", "encrypt", "authenticate" };
    public static final String[] VALID_RFCOMM_SERVER_PARAMS = { "master", "encrypt", "authorize", "authenticate", "name" };

    private final String url;
    private final String host;
    private final String target;
    private final Hashtable params = new Hashtable();

    public BluetoothURL(String url, String[] validParams, String scheme) {
        this.url = url;
        String prefix = scheme + "://";
        // The scheme is matched without regard to case, and its length comes from the given
        // scheme, so the host starts right after the "://".
        if (!url.toLowerCase().startsWith(prefix.toLowerCase())) {
            throw new IllegalArgumentException("Not a " + scheme + " URL: " + url);
        }
        String rest = url.substring(prefix.length());
        int semi = rest.indexOf(';');
        String address = semi < 0 ? rest : rest.substring(0, semi);
        int colon = address.indexOf(':');
        if (colon <= 0 || colon == address.length() - 1) {
            throw new IllegalArgumentException("Malformed URL: " + url);
        }
        host = address.substring(0, colon);
        target = address.substring(colon + 1);
        // Each pass takes the text after the last semicolon, up to the next one. A trailing
        // semicolon leaves an empty parameter, which fails the '=' check.
        while (semi >= 0) {
            rest = rest.substring(semi + 1);
            semi = rest.indexOf(';');
            String p = semi < 0 ? rest : rest.substring(0, semi);
            int eq = p.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("Malformed parameter: " + p);
            }
            String name = p.substring(0, eq);
            boolean valid = false;
            for (int i = 0; i < validParams.length; i++) {
                valid |= validParams[i].equals(name);
            }
            // Names are compared with case. A name given twice is rejected rather than
            // overwritten, while an empty value after '=' is accepted.
            if (!valid || params.containsKey(name)) {
                throw new IllegalArgumentException("Invalid parameter: " + name);
            }
            params.put(name, p.substring(eq + 1));
        }
    }

    /**
     * Null for a parameter the URL does not carry.
     */
    public String getParameter(String name) {
        return (String) params.get(name);
    }

    public String getTargetSpecifier() {
        return target;
    }

    public String getHost() {
        return host;
    }

    public String toString() {
        return url;
    }
}
