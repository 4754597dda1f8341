/*
 * Builds a minimal ISO/3GP movie in memory from nested boxes and checks the time that
 * ThreeGPDeMux.setPosition lands on. The demux helper sets the stream field directly and calls
 * getTracks() before any seek, so the sample tables are parsed first. One case has sync samples
 * and one has none.
 */
package com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp;

import static org.junit.Assert.assertEquals;

import com.nokia.phone.sdk.concept.util.mmedia.MediaInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import javax.media.Time;
import org.junit.Test;

public class ThreeGPDeMuxTest {

    /**
     * Packs the values as big-endian 32-bit integers.
     */
    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    /**
     * The size field counts the 8-byte header plus the contents, followed by the 4-character type
     * and the parts in order.
     */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.write(part, 0, part.length);
        }
        return ByteBuffer.allocate(8 + content.size()).putInt(8 + content.size()).put(type.getBytes())
                .put(content.toByteArray()).array();
    }

    /**
     * A movie of one second (timescale 1000) with one video track of ten samples of 300 media units
     * each, so a sample lasts 0.1 s; with sync samples 1 and 6 its sample table holds them before
     * its chunk offsets, as usual.
     */
    private static ThreeGPDeMux demux(boolean syncSamples) throws Exception {
        // Version and flags 0, two entries, then sync samples 1 and 6 (1-based); sample 6 starts
        // at 5 × 0.1 = 0.5 s.
        byte[] stss = syncSamples ? box("stss", ints(0, 2, 1, 6)) : new byte[0];
        // stts has one run of 10 samples × 300 units; stsz has a uniform size of 4 for 10 samples;
        // stco has one chunk at offset 0.
        byte[] stbl = box("stbl", box("stts", ints(0, 1, 10, 300)), stss, box("stsz", ints(0, 4, 10)),
                box("stco", ints(0, 1, 0)));
        // hdlr: version and flags, a zero predefined field, then VIDEO_TRACK as the handler type.
        byte[] trak = box("trak", box("mdia", box("hdlr", ints(0, 0, ISOTrackInfo.VIDEO_TRACK)), box("minf", stbl)));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(box("ftyp", ints(0, 0)));
        // mvhd: version and flags, creation and modification times, timescale 1000 and duration
        // 1000, which is one second.
        file.write(box("moov", box("mvhd", ints(0, 0, 0, 1000, 1000)), trak));
        ThreeGPDeMux demux = new ThreeGPDeMux();
        demux.stream = new MediaInputStream(file.toByteArray());
        demux.getTracks();
        return demux;
    }

    @Test
    public void seekGoesToTheFirstSyncSampleAfterTheTime() throws Exception {
        // 0.25 s falls inside sample 3 (0.2–0.3 s), and the next sync sample is 6, at 0.5 s.
        assertEquals(0.5, demux(true).setPosition(new Time(0.25), 0).getSeconds(), 1e-9);
    }

    @Test
    public void seekWithoutSyncSamplesGoesToTheNextSample() throws Exception {
        // With no stss box, the seek is expected to land on the next sample boundary after 0.25 s,
        // which is 0.3 s.
        assertEquals(0.3, demux(false).setPosition(new Time(0.25), 0).getSeconds(), 1e-9);
    }
}
