/*
 * Provides a process-wide logging switch: log prints a message to standard output and to an
 * optional PrintWriter, and enable also sets the severity of the beepcore console log service.
 */
package com.nokia.connect.p2p;

import java.io.PrintWriter;

import org.beepcore.beep.util.ConsoleLog;
import org.beepcore.beep.util.Log;

public class LogUtil {

    private boolean enabled = true;
    // force no logging no matter what.
    private boolean FINAL_NO_LOGGING = true;

    private static LogUtil sharedInstance;
    private PrintWriter log = null;

    private LogUtil() {
    }
    
    public static final LogUtil getLogUtil() {
        if (sharedInstance == null)
            sharedInstance = new LogUtil();
        return sharedInstance;
    }

    public void setLogWriter(PrintWriter logWriter) {
        this.log = logWriter;
    }

    public void log(String msg) {
        if (enabled && !FINAL_NO_LOGGING) {
            System.out.println(msg);
            if (log != null) {
                // The writer receives the bare text with no line separator and is flushed after
                // each message.
                log.write(msg);
                log.flush();
            }
        }   
    }

    public void enable(boolean enabled) { 

        this.enabled = enabled;
        if (this.enabled && !FINAL_NO_LOGGING) {
            ConsoleLog log = new ConsoleLog();
            log.setSeverity(8);
            Log.setLogService(log);
        } else {
            ConsoleLog log = new ConsoleLog();
            log.setSeverity(0);
            Log.setLogService(log);
        } 
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    PrintWriter getLogWriter() {
        return this.log;
    }
}
