/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

import java.util.Map;

/** The body and headers of a received message; it always arrives whole. */
public class InputDataStream {
    private final InputDataStreamAdapter adapter;

    InputDataStream(Map headers, byte[] data) {
        adapter = new InputDataStreamAdapter(headers, data);
    }

    public InputDataStreamAdapter getInputStream() {
        return adapter;
    }
}
