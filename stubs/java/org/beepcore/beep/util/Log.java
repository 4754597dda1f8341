/* Stand-in for the BEEP library (org.beepcore.beep), not the real thing: a small working
 * replacement with only the members this tree calls; its framing is its own. */
package org.beepcore.beep.util;

/** The library log: entries go to the log service set last. */
public class Log {
    public static final int SEV_ERROR = 3;
    public static final int SEV_DEBUG = 7;
    public static final int SEV_DEBUG_VERBOSE = 8;

    private static LogService service = new ConsoleLog();

    public static void setLogService(LogService s) {
        service = s;
    }

    public static boolean isLogged(int severity) {
        return service.isLogged(severity);
    }

    public static void logEntry(int severity, String service, String message) {
        Log.service.logEntry(severity, service, message);
    }
}
