/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.util;

/** Logs entries up to a severity level to standard error. */
public class ConsoleLog implements LogService {
    private int severity;

    public ConsoleLog() {
        this(Log.SEV_ERROR);
    }

    public ConsoleLog(int severity) {
        this.severity = severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public boolean isLogged(int sev) {
        return sev <= severity;
    }

    public void logEntry(int sev, String service, String message) {
        if (isLogged(sev)) {
            System.err.println("[" + service + "] " + message);
        }
    }
}
