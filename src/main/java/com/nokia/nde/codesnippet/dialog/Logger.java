package com.nokia.nde.codesnippet.dialog;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Log class for logging
 */
public class Logger
{
    /**
     * Logging is off until setDEBUG(true); log and openLogFile do nothing while it is false.
     */
    private static boolean DEBUG = false;
    private static PrintWriter out = null;
    private static FileWriter fstream = null;

    /**
     * @return boolean
     */
    public static boolean isDEBUG()
    {
        return DEBUG;
    }

    /**
     * @param dEBUG
     */
    public static void setDEBUG(boolean dEBUG)
    {
        DEBUG = dEBUG;
    }

    /**
     * @param msg
     */
    public static void log(String msg)
    {
        // Console output and the file both depend on DEBUG; the file is written only after
        // openLogFile has succeeded.
        if (DEBUG)
        {
            System.out.println("Log: " + msg);
            if (out != null)
            {
                out.println(msg);
                out.flush();
            }
        }
    }
    
    /**
     * @param msg
     */
    public static void debug(String msg)
    {
        log(msg);
    }

    /**
     * @param msg
     * @param e
     */
    public static void log(String msg, Exception e)
    {
        // Only the message is logged; the exception argument is not written anywhere.
        log(msg);
    }

    public static void openLogFile()
    {
        // The file is opened only when DEBUG is already true, so setDEBUG must come first or
        // nothing is ever written to it.
        if (DEBUG)
        {
            try
            {
                String basePath = getEclipseBasePath();
                String filePath = null;
                if (basePath != null)
                    filePath = basePath + "CS.log";
                else
                    filePath = System.getProperty("user.home") + "/CS.log";
                // FileWriter with one argument truncates any existing CS.log, and an IOException
                // leaves out null, so later messages go to the console only.
                fstream = new FileWriter(filePath);
                out = new PrintWriter(fstream, true);
            }
            catch (IOException i)
            { // Catch exception if any

            }
        }
    }

    /**
     * Closing log file
     */
    public static void close()
    {
        // The writer is closed before its underlying stream; out and fstream keep their old
        // references after closing.
        if (out != null)
        {
            out.close();
        }
        if (fstream != null)
        {
            try
            {
                fstream.close();
            }
            catch (IOException i)
            { // Catch exception if any

            }
        }
    }

    /**
     * Obtains Eclipse installation path
     * 
     * @return the eclipse installation path
     */
    public static String getEclipseBasePath()
    {
        Location loc = Platform.getInstallLocation();

        if (loc != null)
        {
            String path = loc.getURL().getPath();
            // The leading slash is removed only before a drive letter, so a URL path such as
            // "/C:/eclipse/" becomes "C:/eclipse/" and "/opt/eclipse/" stays as it is.
            if (path != null && path.startsWith("/") && path.indexOf(':') == 2) //$NON-NLS-1$
                return path.substring(1, path.length());
            return path;
        }
        return null;
    }

}
