/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.core;

/** A negative reply: a code and a text, as carried by an ERR reply. */
public class BEEPError extends BEEPException {
    private int code;
    private String diagnostic;

    public BEEPError(int code, String diagnostic) {
        super(diagnostic);
        this.code = code;
        this.diagnostic = diagnostic;
    }

    public int getCode() {
        return code;
    }

    public String getDiagnostic() {
        return diagnostic;
    }
}
