/*
 * Opens a media locator and serves it as its own single SourceStream. connect() runs getConnection
 * once: it guesses the content type from the locator's extension through the MMA config, then
 * opens the source by its prefix. http and resource sources are read in full into data, rms reads
 * one record into data, and device tone/midi opens nothing. read, seek and tell share inputStream
 * and the location counter; a backward seek goes through reopenStream, which resets the stream or
 * reconnects and serves data from memory. setInputStream can be used instead of connect().
 */
package com.nokia.mmedia.protocol;

import com.nokia.mmedia.MMAConfigAccess;
import com.nokia.mmedia.config.ContentTypeConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;
import javax.microedition.rms.RecordStore;

/**
 * Common data source.
 */
public class CommonDataSource 
    extends BasicDataSource
    implements SourceStream
{
    private static final boolean DEBUG = false;

    private InputStream inputStream;
    private byte[] data;
    /**
     * -1 means the length is unknown; seek clamps the target only when this is positive.
     */
    private long contentLength = -1;
    /** Size of buffers (internal). */
    private final static int BUFFER = 2048;

    /**
     * Bytes consumed by read or skipped by seek since the stream was last reopened; tell() returns
     * it.
     */
    private long location;

    /**
     * Uses the given input stream as the source and marks this datasource
     * connected. The locator is cleared; the stream is closed by <close>.
     */
    public void setInputStream(InputStream inStr) 
    { 
        // Setting connected first makes a later connect() return at once, so the given stream is
        // not replaced; with no locator, reopenStream rethrows a failed reset instead of
        // reconnecting.
        connected = true;
        super.setLocator(null); 
        inputStream = inStr;
        contentLength = -1;
    }

    public void connect() 
        throws IOException
    {
        if (connected) return;
        getConnection();
        // Set only after getConnection returns, so a failed connect leaves the source disconnected
        // and can be retried.
        connected = true;
    }

    /**
     * Opens the locator (http, resource, rms or device) and determines the content type.
     */ 
    private void getConnection() 
        throws IOException
    {
        String suffix;
        boolean bOK = false;
        if (locator == null)
        {
            throw new IOException(this+": connect() failed. Locator incorrect.");
        }

        contentType = null;
        String sub = getAfterProtocol(locator);
        int dot = sub.lastIndexOf('.');
        // get extension?
        if (dot != -1)
        {
            suffix = sub.substring(dot+1).toLowerCase();
            ContentTypeConfig cTC = 
                MMAConfigAccess.getCurrentConfig().getContentTypeForExtension(suffix);

            if (cTC == null)
            {
                contentType = null;
            }
            else
            {
                contentType = cTC.mimes[0];
            }
        }
        
        if (contentType == null)
        {
            // The "unknown" marker lets the http branch replace the type with the one the server
            // reports.
            contentType = "unknown";
        }

        try
        {
            if (locator.startsWith("http:"))
            {
                HttpConnection c = (HttpConnection)Connector.open(locator);
                // A status of 400 or more closes the connection and leaves bOK false, so the "bad
                // url" IOException below is thrown.
                if (c.getResponseCode() >= 400)
                {
                    c.close();
                }
                else
                {
                    inputStream = c.openInputStream();
                    contentLength = c.getLength();
                    sub = c.getType();
                    if (contentType.equals("unknown"))
                    {
                        if (sub != null)
                        {
                            sub = sub.toLowerCase();
                        }
                        contentType = sub;
                    }
                    // The whole body is buffered into data before the connection is closed.
                    data = toByteArray();
                    c.close();
                    bOK = true;
                }
            }
            else if (locator.startsWith("file:"))
            {
                // The outer catch rewraps this as "failed to connect".
                throw new IOException( ": file protocol isn't supported");
            }
            else if (locator.startsWith("resource:"))
            {
                // Drops the 9-character "resource:" prefix and loads the rest as a class-relative
                // resource; a null stream leads to "bad url".
                sub = locator.substring(9);
                inputStream = getClass().getResourceAsStream(sub);
                if (inputStream != null)
                {
                    data = toByteArray();
                    contentLength = -1;
                    bOK = true;
                }
            }
            else if (locator.startsWith("rms:"))
            { 
                sub = locator;
                int pos1 = sub.lastIndexOf('/')+1;
                int pos2 = sub.length();
                // parse mime
                String mime = sub.substring(pos1, pos2);
                mime = mime.replace('.','/');
                sub = sub.substring(0, pos1-1);

                pos1 = sub.lastIndexOf('/')+1;
                pos2 = sub.length();
                // parse record id
                String recId = sub.substring(pos1, pos2);
                sub = sub.substring(0, pos1-1);

                pos1 = sub.lastIndexOf('/')+1;
                pos2 = sub.length();
                // parse record store name
                String recStrN = sub.substring(pos1, pos2);
                // open
                try
                {
                    // The parsed MIME replaces any type guessed from the extension, even if
                    // opening the store fails.
                    setContentType(mime);
                    // Passing false means a missing store is not created; any failure here is
                    // swallowed, leaving bOK false and producing "bad url".
                    RecordStore recStr = RecordStore.openRecordStore(recStrN, false);
                    data = recStr.getRecord(Integer.parseInt(recId));
                    bOK = true;
                }
                catch (Exception e) {}
            }
            else if (locator.equals("device://tone") || locator.equals("device://midi"))
            {
                // Device locators succeed with neither a stream nor data.
                inputStream = null;
                contentLength = -1;
                bOK = true;
            }
        }
        catch (Exception e)
        {
            // Every failure in the branches above, including IOExceptions, is rewrapped with its
            // message.
            throw new IOException("failed to connect "+e.getMessage());
        }
        if (!bOK)
        {
            throw new IOException("bad url "+ locator);
        }
    }

    /**
     * Returns the part of the locator after the first ':', or "" if there is none.
     */
    private static String getAfterProtocol(String locator)
    {
        String protocol = "";
        int colon = locator.indexOf(':');

        if (colon != -1)
            protocol = locator.substring(colon+1);

        return protocol;
    }

    /**
     * Disconnects this datasource and closes its stream.
     */
    public synchronized void disconnect() 
    {
        // Only the stream is closed; data, contentType and location are kept.
        if (!connected) return;

        close();
        connected = false;
    }

    /**
     * Not implemented.
     */ 
    public void start() throws IOException { }
    /**
     * Not implemented.
     */ 
    public void stop() { }

    public SourceStream[] getStreams()
    {
        return new SourceStream[] {this};
    }

    public long getDuration()
    {    
        return -1L;
    }

    /**
     * Reads the whole input stream into a byte array; returns null if there is no stream.
     */
    public byte[] toByteArray() 
        throws IOException
    {
        int len;
        byte[] buff; 
        ByteArrayOutputStream byteOutput = null;

        // With no stream, as for a device locator, the result is null.
        if (inputStream == null) return null;

        try
        {
            byteOutput = new ByteArrayOutputStream();
            // kludge to get data
            len = 0;
            buff = new byte[BUFFER];
            // Copies in 2048-byte chunks until read returns -1.
            while ((len = inputStream.read(buff)) >= 0)
                byteOutput.write(buff, 0, len);
            byteOutput.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
        return byteOutput.toByteArray();
    }

    public byte[] getData()
    {
        return data;
    }

    public ContentDescriptor getContentDescriptor() 
    { 
        return null; 
    }

    public int getTransferSize() 
    {
        return -1;
    }

    /**
     * Reads until len bytes are read or the stream ends; returns -1 if nothing could be read.
     */ 
    public int read(byte[] b, int off, int len)
        throws IOException
    {
        int remaining = len;

        // Keeps reading until len bytes are in. With len 10, a first read of 4 and then end of
        // stream, the result is 4; -1 is returned only if the stream ends before any byte.
        do
        {
            int count = inputStream.read(b, off, remaining);
            if (count == -1)
            {
                int numRead = len - remaining;
                return numRead > 0 ? numRead : -1;
            }
            location += count;
            remaining -= count;
            off += count;
            // Yields between partial reads so a slow source can deliver more.
            if (remaining != 0) Thread.yield();
        }
        while (remaining != 0);

        return len;
    }

    public long seek(long where) 
        throws IOException
    {
        long bytes = 0;
        int st = getSeekType();
        // getSeekType here always returns RANDOM_ACCESSIBLE, so these two checks act only when a
        // subclass overrides it.
        if (st == NOT_SEEKABLE) throw new IOException("can't seek");
        if (where < 0) where = 0;
        if (st == SEEKABLE_TO_START && where != 0) throw new IOException("can't seek");

        // With contentLength 100, a seek to 150 is clamped to 100.
        if (contentLength > 0L && where > contentLength)
        {
            where = contentLength;
        }

        // A backward seek reopens from the start and skips forward; location becomes the bytes
        // actually skipped, which can be less than where if the stream ends early.
        if (where < location)
        {
            reopenStream();
            bytes = skip(inputStream, where);
            location = bytes;
        }
        else
        {
            // A forward seek skips only the distance from the current location.
            bytes = skip(inputStream, where - location);
            location += bytes;
        }
        return location;
    }

    /**
     * Resets the stream, or reconnects to the locator if the stream can't be reset.
     */
    public void reopenStream()
        throws IOException
    {
        try
        {
            // Whether reset works depends on the underlying stream; an IOException falls through
            // to reconnecting.
            inputStream.reset();
        }
        catch (IOException e)
        {
            if (getLocator() != null)
            {
                //this is an URL
                //try reopening the URL
                if (inputStream != null)
                {
                    inputStream.close();
                    inputStream = null;
                }
                // Reruns the whole open, fetching http content again; the stream is then replaced
                // by an in-memory stream over data, so later seeks skip in memory.
                getConnection();
                if (data != null)
                {
                    if (inputStream != null) inputStream.close();
                    inputStream = new ByteArrayInputStream(data);
                }
            }
            else throw e;
        }
    }

    public long tell() 
    {
        return location;
    }

    public synchronized void close() 
    {
        // Close errors are ignored; if close throws, inputStream keeps its old reference.
        if (inputStream == null) return;
        try
        {
            inputStream.close();
            inputStream = null;
        }
        catch (Exception e) 
        { 
        }
    }

    public long getContentLength() 
    { 
        return contentLength; 
    }

    /**
     * Skips up to bytes bytes and returns how many were actually skipped.
     */
    private long skip(InputStream is, long bytes) 
        throws IOException
    {
        long skipped;
        long remaining = bytes;
        // Stops when skip returns 0 to avoid looping at end of stream. Asked for 100, with skips
        // of 60 then 0, it returns 60.
        while(remaining > 0L)
        {
            skipped = is.skip(remaining);
            if(skipped == 0L) break;
            remaining -= skipped;
        }

        return bytes - remaining;
    }

    public int getSeekType() 
    {
        // Random access is claimed whatever the source is.
        return RANDOM_ACCESSIBLE;
    }
}
