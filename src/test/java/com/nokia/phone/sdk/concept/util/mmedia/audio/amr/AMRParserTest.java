/*
 * Tests AMR decoding on frames built in memory. The tests feed them with and without the "#!AMR\n"
 * header, cut short, and through the video-track parser. One test checks the linear output format
 * the decoder plug-in offers for an AMR input.
 */
package com.nokia.phone.sdk.concept.util.mmedia.audio.amr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AMRParserTest {

    /** Two 12.2 kbit/s frames (header 0x3C, 31 bytes) and one no-data frame (0x7C). */
    private static byte[] frames() {
        // 65 bytes: two 32-byte speech frames and the single header byte of the no-data frame.
        byte[] b = new byte[32 * 2 + 1];
        b[0] = 0x3C;
        b[32] = 0x3C;
        b[64] = 0x7C;
        for (int i = 1; i < 32; i++) {
            b[i] = (byte) i;
            b[32 + i] = (byte) (255 - i);
        }
        return b;
    }

    @Test(timeout = 10000)
    public void fileWithMagicNumberGives160SamplesPerFrame() {
        byte[] f = frames();
        byte[] file = new byte[6 + f.length];
        System.arraycopy("#!AMR\n".getBytes(), 0, file, 0, 6);
        System.arraycopy(f, 0, file, 6, f.length);
        // 480 = 3 frames × 160 samples, so the header-only no-data frame also yields 160 samples.
        assertEquals(480, new AMRParser().parse(file).length);
    }

    @Test(timeout = 10000)
    public void missingMagicNumberIsRejected() {
        // Without the header and with the default setting, parse returns null.
        assertNull(new AMRParser().parse(frames()));
    }

    @Test(timeout = 10000)
    public void truncatedLastFrameIsDropped() {
        byte[] f = frames();
        // 40 bytes hold the first full 32-byte frame and 8 bytes of the second, so only 160
        // samples remain.
        byte[] cut = new byte[40];
        System.arraycopy(f, 0, cut, 0, cut.length);
        AMRParser p = new AMRParser();
        // Turning off the header check lets the headerless cut data be parsed.
        p.setMagickNumber(false);
        assertEquals(160, p.parse(cut).length);
    }

    /** The graph builder asks for the outputs of an input before setting it (used to throw). */
    @Test(timeout = 10000)
    public void decoderOffersLinearOutputForAnAmrInput() {
        javax.media.Format[] out = new AMRDecoderPlugIn().getSupportedOutputFormats(
                new javax.media.format.AudioFormat("audio/amr", 8000, 16, 1));
        assertEquals(javax.media.format.AudioFormat.LINEAR, out[0].getEncoding());
        assertEquals(8000.0, ((javax.media.format.AudioFormat) out[0]).getSampleRate(), 0.0);
        // the parser hands on little-endian samples
        assertEquals(javax.media.format.AudioFormat.LITTLE_ENDIAN, ((javax.media.format.AudioFormat) out[0]).getEndian());
    }

    @Test(timeout = 10000)
    public void headerlessVideoTrackGivesLittleEndianBytes() {
        // 480 samples at two bytes each give 960 bytes.
        assertEquals(480 * 2, VideoAMRParser.parse(frames()).length);
    }
}
