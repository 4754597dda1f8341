/*
 * Reads big-endian values the way DataInputStream does, while holding a CRC32 that the
 * CRCInputStream built over the raw stream can reach through crcOf. Callers read the checksum with
 * getCrc and clear it with resetCrc, for example between chunks.
 */
package com.nokia.phone.sdk.concept.util.image.png.data;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRCDataInputStream extends DataInputStream {

    private CRC32 crc;

    public CRCDataInputStream(InputStream in) {
        // The wrapper needs a reference to this object, and Java allows no use of this before
        // super returns. So super gets null and the inherited in field is set on the next line.
        super(null);
        this.in = new CRCInputStream(this, in);
        this.crc = new CRC32();
    }

    public long getCrc() {
        return crc.getValue();
    }

    public void resetCrc() {
        crc.reset();
    }

    // Lets the wrapping stream reach the checksum it updates.
    static CRC32 crcOf(CRCDataInputStream stream) {
        return stream.crc;
    }
}
