package com.nokia.phone.sdk.concept.util.mmedia;

import java.io.ByteArrayInputStream;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullSourceStream;
import javax.media.protocol.Seekable;

/**
 * This class implements an input stream that extends ByteArrayInputStream,
 * implements PullSourceStream and Seekable for Processor-Datasource
 * functionality.
 */

public class MediaInputStream extends ByteArrayInputStream implements
        PullSourceStream, Seekable {
    /**
     * Stays null when the one-argument constructor is used, so getContentDescriptor can return
     * null.
     */
    private ContentDescriptor contentDescriptor;

    public MediaInputStream(byte[] sourceBytes) {
        super(sourceBytes);
    }

    public MediaInputStream(ContentDescriptor newDescriptor, byte[] sourceBytes) {
        super(sourceBytes);
        this.contentDescriptor = newDescriptor;
    }

    /**
     * A copy constructor
     * 
     * @param mediaStream
     *            stream to copy
     */
    public MediaInputStream(MediaInputStream mediaStream) {
        // Passes the source's backing array, not its position, so the new stream reads the same
        // bytes from position 0 whatever the source had consumed.
        this(mediaStream.contentDescriptor, mediaStream.buf);
    }

    /**
     * @return boolean
     */
    public boolean willReadBlock() {
        try {
            // For a byte array, available() is the count of unread bytes, so a read never blocks;
            // this reports true only once every byte has been consumed.
            return (!(available() > 0));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return boolean
     */
    public boolean endOfStream() {
        // The same test as willReadBlock, so both turn true together once the last byte is read.
        try {
            return (available() == 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return ContentDescriptor
     */
    public ContentDescriptor getContentDescriptor() {
        return contentDescriptor;
    }

    /**
     * @return long
     */
    public long getContentLength() {
        // Length of the whole array, not the unread remainder; the constructors here set count to
        // the full array length.
        return buf.length;
    }

    /**
     * @param controlType
     *            the type of control
     * @return Object
     */
    public Object getControl(String controlType) {
        // No controls are exposed, so callers get null for every type.
        return null;
    }

    /**
     * @return Object[]
     */
    public Object[] getControls() {
        // Returns null rather than an empty array, so callers must check before iterating.
        return null;
    }

    /**
     * @return boolean
     */
    public boolean isRandomAccess() {
        return true;
    }

    /**
     * @return int
     */
    public int read() {
        // overrides base
        return super.read();
    }

    /**
     * @param readBuffer
     *            the buffer to read the data to
     * @param offset
     *            the offset
     * @param len
     *            the length
     * @return the length of the data
     */
    public int read(byte[] readBuffer, int offset, int len) {
        return super.read(readBuffer, offset, len);
    }

    /**
     * Moves the read position, clamped to the bounds of the byte array.
     * 
     * @param where
     *            long the new position
     * @return A long indicating the new position in the stream
     */
    public long seek(long where) {
        // Clamps instead of throwing. With a 100-byte buffer, seek(-5) gives 0 and seek(150) gives
        // 100.
        if (where < 0) {
            pos = 0;
        } else if (where > buf.length) {
            pos = buf.length;
        } else {
            // The cast is reached only when where is at most buf.length, so it fits in an int.
            pos = (int) where;
        }
        return pos;
    }

    /**
     * @return the position in the stream
     */
    public long tell() {
        // Equals the number of bytes consumed from the start, since seek and read both move pos.
        return pos;
    }
}
