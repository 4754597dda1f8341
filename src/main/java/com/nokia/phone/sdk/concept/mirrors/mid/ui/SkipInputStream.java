package com.nokia.phone.sdk.concept.mirrors.mid.ui;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream whose skip passes over all the bytes asked for, up to the
 * end of the stream.
 */
public class SkipInputStream extends FilterInputStream {

    public SkipInputStream(InputStream in) {
        super(in);
    }

    /**
     * Skips byte by byte, because a plain skip may pass over fewer bytes than asked. It returns
     * fewer only at end of stream.
     */
    public long skip(long n) throws IOException {
        long done = 0;
        while (done < n && in.read() >= 0) {
            done++;
        }
        return done;
    }
}
