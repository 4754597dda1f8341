/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

import java.util.LinkedHashMap;

/** The body and MIME headers of an outgoing message; the whole body is sent at once. */
public class OutputDataStream {
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    final LinkedHashMap headers = new LinkedHashMap();
    final byte[] data;
    private boolean complete;

    protected OutputDataStream(String contentType, byte[] data) {
        headers.put(CONTENT_TYPE, contentType == null ? DEFAULT_CONTENT_TYPE : contentType);
        this.data = data == null ? new byte[0] : data;
    }

    public void setHeaderValue(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /**
     * Only sets a flag; in the library it ends the message.
     */
    public void setComplete() {
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }
}
