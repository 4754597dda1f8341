package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import java.io.IOException;

/**
 * A stream of ARGB pixels in or out of an encoded pixel format: writes
 * encode pixels, reads decode them, and skip passes over pixels (the rest
 * of a scan line).
 */
public abstract class PixelStream {

    /** Trace switch of the pixel loops (see PixelCodec); stays false. */
    public static boolean enabled;

    public abstract void write(int argb) throws IOException;

    public abstract int read() throws IOException;

    /**
     * Advances by whole pixels, for reading and for writing alike.
     */
    public abstract void skip(int pixels) throws IOException;

    /**
     * Only formats that pack several pixels into a byte have a partial byte to write out.
     */
    public void flush() throws IOException {
    }
}
