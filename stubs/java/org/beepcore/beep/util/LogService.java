/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.util;

/** Where the library writes its log entries. */
public interface LogService {
    void logEntry(int severity, String service, String message);

    boolean isLogged(int severity);
}
