/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

public class BEEPException extends Exception {
    public BEEPException(String message) {
        super(message);
    }
}
