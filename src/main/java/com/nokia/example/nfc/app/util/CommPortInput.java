/*
 * Reads UTF-8 text lines from a serial comm connection on a background thread and passes each line
 * to the registered InputListeners. open() connects, builds the reader and starts a thread that
 * runs run(). That loop keeps reading while the reader is set. close(), called by a user or by
 * readLine at end of stream, clears the reader so the loop ends. createDefaultInput picks the
 * first port the platform lists.
 */
package com.nokia.example.nfc.app.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

public class CommPortInput implements Runnable
{
    private static final String COMM_PORT_PROPERTY = "microedition.commports";
    private static final String COMM_PORT_URL_PREFIX = "comm:";
    private static final char COMM_PORT_SEPARATOR = ',';
    
    private String uri;
    private InputStreamReader isr;
    private CommConnection conn;
    private Vector listeners;
    
    public CommPortInput(String uri)
    {
        this.uri = uri;
        listeners = new Vector();
    }
    
    public static CommPortInput createDefaultInput()
    {
        return new CommPortInput(getFirstCommPortURI());
    }
    
    public synchronized boolean open()
    {
        // Returns false without doing anything when a connection is already open.
        if (conn == null)
        {
            try
            {
                if (LogLevel.level >= 2)
                    Log.log("Open CommConnection", uri);
                conn = (CommConnection)Connector.open(uri);
                isr = new InputStreamReader(conn.openInputStream(), "UTF-8");
                new Thread(this).start();
                return true;
            }
            catch (Exception ioe)
            {
                // Releases whatever was opened before the failure, so a later open() starts from
                // scratch.
                close();
                if (LogLevel.level >= 2)
                    Log.log("Failed to open COMM port input", ioe);
            }
        }
        return false;
    }
    
    public synchronized void close()
    {
        // Each resource is closed on its own and its field cleared in finally, so close() can be
        // repeated or called after a partial open.
        if (isr != null)
        {
            try
            {
                isr.close();
            }
            catch (IOException ioe)
            {
                // Fall through.
            }
            finally
            {
                isr = null;
            }
        }
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (IOException ioe)
            {
                // Fall through.
            }
            finally
            {
                conn = null;
            }
        }
    }

    public synchronized void addListener(InputListener listener)
    {
        // Duplicates are ignored, so a listener is notified at most once per line.
        if (listeners.indexOf(listener) == -1) listeners.addElement(listener);
    }

    public synchronized void removeListener(InputListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * Because this is synchronized, listener code runs on the reader thread holding this object's
     * lock. Add, remove and close calls from other threads wait until notification finishes.
     */
    private synchronized void notifyListeners(String input)
    {
        InputListener il = null;
        for (int i = 0; i < listeners.size(); i++)
        {
            il = (InputListener)listeners.elementAt(i);
            il.notifyInput(input, this);
        }
    }
    
    private static final String getFirstCommPortURI()
    {
        String ports = System.getProperty(COMM_PORT_PROPERTY);
        // Example: a property value "COM0,COM1" yields "comm:COM0"; a value with no comma is used
        // whole.
        int separatorIndex = ports.indexOf(COMM_PORT_SEPARATOR);
        String portId = null;
        if (separatorIndex != -1)
        {
            portId = ports.substring(0, separatorIndex);
        }
        else portId = ports;
        return COMM_PORT_URL_PREFIX+portId;
    }
    
    public void run()
    {
        String line = null;
        // isr serves as the stop flag: once close() nulls it, the loop exits after the current
        // read returns.
        while (isr != null)
        {
            line = readLine();
            // Null results, from end of stream or a read error, are not passed on.
            if (line != null) notifyListeners(line);
        }
    }
    
    private final String readLine()
    {
        try
        {
            // With a one-character buffer each read returns at most one character, so a line end
            // sets len to 0 and nothing more is appended.
            char[] buf = new char[1];
            int len = -1;
            boolean end = false;
            StringBuffer dst = new StringBuffer();
            // Reads one character at a time and stops at the first CR or LF, so nothing after it
            // is lost; a CRLF pair yields an empty following line.
            while (!end && (len = isr.read(buf)) != -1)
            {
                for (int i = 0; i < len; i++)
                {
                    switch (buf[i])
                    {
                        case '\r':
                        case '\n':
                            end = true;
                            len = i;
                            break;
                    }
                }
                dst.append(buf, 0, len);
            }
            // At end of stream this returns whatever was collected; if nothing was, the port is
            // closed and null is returned so the reader thread ends.
            if (len == -1 && dst.length() == 0)
            {
                close();
                return null;
            }
            return dst.toString();
        }
        catch (Exception ioe)
        {
            return null;
        }
    }
}
