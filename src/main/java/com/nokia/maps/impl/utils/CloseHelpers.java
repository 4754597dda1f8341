package com.nokia.maps.impl.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

/**
 * Various helper functions.
 */
public final class CloseHelpers {

    /**
     * Closes a stream.
     *
     * Use this method to ensure that an exception thrown by {@link
     * java.io.InputStream#close} does not propagate to the user.
     *
     * @param stream
     */
    public static void closeIgnoreErrors(InputStream stream) {
        // A null argument is accepted and does nothing, so callers may pass a stream that was
        // never opened.
        try {
            if (null != stream) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Closes a stream.
     *
     * Use this method to ensure that an exception thrown by {@link
     * java.io.OutputStream#close} does not propagate to the user.
     *
     * @param stream
     */
    public static void closeIgnoreErrors(OutputStream stream) {
        try {
            if (null != stream) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Closes a connection.
     *
     * Use this method to ensure that an exception thrown by {@link
     * javax.microedition.io.Connection#close} does not propagate to the user.
     *
     * @param stream
     */
    public static void closeIgnoreErrors(StreamConnection stream) {
        // Only IOException is swallowed; any runtime exception from close still reaches the
        // caller.
        try {
            if (null != stream) {
                ((Connection) stream).close();
            }
        } catch (IOException e) {
        }
    }
}
