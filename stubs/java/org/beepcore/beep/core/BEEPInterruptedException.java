/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

public class BEEPInterruptedException extends BEEPException {
    public BEEPInterruptedException(String message) {
        super(message);
    }
}
