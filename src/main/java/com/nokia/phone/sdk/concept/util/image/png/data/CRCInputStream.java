/*
 * Passes every byte read through it into the CRC of its owning CRCDataInputStream, so the owner's
 * checksum covers exactly what its reader consumed.
 */
package com.nokia.phone.sdk.concept.util.image.png.data;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes bytes on and adds each to the checksum of its owning
 * {@link CRCDataInputStream}.
 */
class CRCInputStream extends FilterInputStream {

    private final CRCDataInputStream owner;

    CRCInputStream(CRCDataInputStream owner, InputStream in) {
        super(in);
        this.owner = owner;
    }

    public int read() throws IOException {
        int b = in.read();
        // A negative result means end of stream and adds nothing to the CRC.
        if (b >= 0) {
            CRCDataInputStream.crcOf(owner).update(b);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        // Only the n bytes actually read are added, so -1 or 0 leaves the CRC unchanged.
        if (n > 0) {
            CRCDataInputStream.crcOf(owner).update(b, off, n);
        }
        return n;
    }
}
