/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

import java.io.UnsupportedEncodingException;

public class StringOutputDataStream extends OutputDataStream {
    public StringOutputDataStream(String contentType, String data) {
        super(contentType, toBytes(data));
    }

    private static byte[] toBytes(String s) {
        try {
            return s == null ? null : s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
