/*
 * Static application log shared by all threads. Every overload ends in log(String), which under
 * the class lock adds the line to the back buffer, prints it while console output is on, writes it
 * as a UTF-8 line to an open log file, and copies the listener list. The listeners are then called
 * outside the lock. setFileLogger and setConsoleLogger switch the outputs, and the file stream
 * stays open between lines until file logging is turned off.
 */
package com.nokia.example.nfc.app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Application log. Every line goes to the back buffer and to the listeners, and also to the
 * console and to a log file in the first file system root while those are switched on.
 */
public class Log
{
    private static final int BACK_BUFFER_LEN = 100;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    
    private static final BackBuffer backBuffer = new BackBuffer(BACK_BUFFER_LEN);
    /**
     * Holds LogListener objects and is guarded by the class lock, like the file fields.
     */
    private static final Vector listeners = new Vector();
    private static boolean console;
    private static FileConnection logFile;
    /**
     * Non-null exactly while file logging is on, which is what isUsingFiles tests.
     */
    private static OutputStream logOut;
    
    private Log()
    {
    }
    
    public static void log(String msg)
    {
        LogListener[] targets;
        synchronized (Log.class)
        {
            backBuffer.addToBackBuffer(msg);
            if (console) System.out.println(msg);
            if (logOut != null)
            {
                try
                {
                    // Each line ends in CR LF and is flushed right away.
                    logOut.write((msg + "\r\n").getBytes("UTF-8"));
                    logOut.flush();
                }
                catch (IOException ioe)
                {
                    // A failed write is reported on the console, and logging carries on to the
                    // listeners.
                    System.out.println("Log file write failed: " + ioe);
                }
            }
            targets = new LogListener[listeners.size()];
            listeners.copyInto(targets);
        }
        // Listeners run outside the lock, so one may log again or change the listeners without
        // blocking. A listener removed in the meantime may still get this line.
        for (int i = 0; i < targets.length; i++)
        {
            targets[i].lineAdded(msg);
        }
    }
    
    public static void log(String msg, Object value)
    {
        log(msg + ": " + value);
    }
    
    public static void log(String msg, int value)
    {
        log(msg + ": " + value);
    }
    
    public static void log(String msg, boolean value)
    {
        log(msg + ": " + value);
    }
    
    /**
     * Logs the data as hex, at most LogLevel.MAX_HEX_LEN bytes of it.
     */
    public static void log(String msg, byte[] data)
    {
        if (data == null)
        {
            log(msg, (Object)null);
            return;
        }
        // At most MAX_HEX_LEN bytes are printed, while the header still shows the full length.
        int len = Math.min(data.length, LogLevel.MAX_HEX_LEN);
        StringBuffer sb = new StringBuffer(msg);
        sb.append(" (").append(data.length).append(" bytes): ");
        for (int i = 0; i < len; i++)
        {
            // Each byte becomes two hex digits, high nibble first, and masking after the shift
            // turns -1 into FF rather than a sign-extended value.
            sb.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
        }
        // A trailing ellipsis marks cut data; if the limit were 4, the bytes 01 02 03 04 05 would
        // print as 01020304...
        if (len < data.length) sb.append("...");
        log(sb.toString());
    }
    
    /**
     * Starts logging to the file baseName.log in the first file system root, or stops it.
     */
    public static synchronized void setFileLogger(boolean enabled, String baseName) throws IOException
    {
        if (!enabled)
        {
            closeFile();
            return;
        }
        // Enabling again while a file is open keeps the current file, even when a different base
        // name is given.
        if (logOut != null) return;
        Enumeration roots = FileSystemRegistry.listRoots();
        if (!roots.hasMoreElements()) throw new IOException("No file system root for the log file");
        try
        {
            logFile = (FileConnection)Connector.open("file:///" + roots.nextElement() + baseName + ".log",
                                                     Connector.READ_WRITE);
            if (!logFile.exists()) logFile.create();
            // The stream opens at the file's current size, so new lines are appended after any
            // earlier log.
            logOut = logFile.openOutputStream(logFile.fileSize());
        }
        catch (IOException ioe)
        {
            // A failure in any step closes whatever was opened and leaves file logging off before
            // the error is rethrown.
            closeFile();
            throw ioe;
        }
    }
    
    public static synchronized boolean isUsingFiles()
    {
        return logOut != null;
    }
    
    public static synchronized void setConsoleLogger(boolean enabled)
    {
        console = enabled;
    }
    
    public static synchronized boolean isUsingConsole()
    {
        return console;
    }
    
    public static BackBuffer getBackBuffer()
    {
        return backBuffer;
    }
    
    public static synchronized void addListener(LogListener listener)
    {
        // A listener that is already registered is not added again, so it gets each line only
        // once.
        if (listeners.indexOf(listener) == -1) listeners.addElement(listener);
    }
    
    public static synchronized void removeListener(LogListener listener)
    {
        listeners.removeElement(listener);
    }
    
    /**
     * Only the synchronized setFileLogger calls this, so it runs under the class lock just as log
     * does.
     */
    private static void closeFile()
    {
        try
        {
            if (logOut != null) logOut.close();
        }
        catch (IOException ioe)
        {
            // Fall through.
        }
        try
        {
            if (logFile != null) logFile.close();
        }
        catch (IOException ioe)
        {
            // Fall through.
        }
        // Both fields are cleared even when a close fails, so file logging stops and a later
        // setFileLogger can open a new file.
        logOut = null;
        logFile = null;
    }
}
