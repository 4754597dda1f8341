/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

/** Reads the body of a received message; its headers are available by name. */
public class InputDataStreamAdapter extends ByteArrayInputStream {
    private final Map headers;

    InputDataStreamAdapter(Map headers, byte[] data) {
        super(data);
        this.headers = headers;
    }

    public synchronized int available() {
        return super.available();
    }

    public Enumeration getHeaderNames() throws BEEPException {
        return Collections.enumeration(headers.keySet());
    }

    public String getHeaderValue(String name) throws BEEPException {
        return (String) headers.get(name);
    }
}
