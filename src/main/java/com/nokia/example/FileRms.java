/*
 * open must run before get and set, since both use the connection it leaves in fc, and close drops
 * that connection again. set appends a length-prefixed record at the end of the file, while get
 * always reads from the start, so it returns the first record written. delete opens its own
 * connection and works whether or not open was called.
 */
package com.nokia.example;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Keeps the records in a file of the first file system root, through FileConnection. Each
 * record is stored as its length followed by its bytes, and get returns the first one.
 */
public class FileRms implements RmsConnection {

    private String fileName = "FileRms.dat";
    FileConnection fc;

    public void open() {
        try {
            // Opening read-write and creating the file when it is absent lets the first get or set
            // work on an empty store. A failure is rethrown unchecked, keeping only the message
            // text.
            fc = (FileConnection)Connector.open(url(), Connector.READ_WRITE);
            if (!fc.exists()) fc.create();
        }
        catch (IOException ioe) {
            throw new RuntimeException(ioe.toString());
        }
    }

    public byte[] get() {
        DataInputStream in = null;
        try {
            in = fc.openDataInputStream();
            // The leading four-byte length sizes the buffer. An empty file ends in an IOException
            // there, so get returns null.
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        finally {
            try { if (in != null) in.close(); } catch (IOException ioe) { ; }
        }
    }

    public void set(byte[] b) {
        DataOutputStream out = null;
        try {
            // Appends a new record after the existing ones, as BasicRms does.
            out = new DataOutputStream(fc.openOutputStream(fc.fileSize()));
            // The length goes before the bytes to match the readInt in get, so a 5-byte record
            // takes 9 bytes in the file.
            out.writeInt(b.length);
            out.write(b);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally {
            try { if (out != null) out.close(); } catch (IOException ioe) { ; }
        }
    }

    public void close() {
        try {
            if (fc != null) fc.close();
        }
        catch (IOException ioe) { ; }
        // Clearing fc makes a second close harmless; get and set need open again after this.
        fc = null;
    }

    /**
     * Removes the file.
     */
    public void delete() throws IOException {
        FileConnection c = (FileConnection)Connector.open(url(), Connector.READ_WRITE);
        try {
            if (c.exists()) c.delete();
        }
        finally {
            c.close();
        }
    }

    private String url() throws IOException {
        Enumeration roots = FileSystemRegistry.listRoots();
        if (!roots.hasMoreElements()) throw new IOException("No file system root");
        return "file:///" + roots.nextElement() + fileName;
    }
}
