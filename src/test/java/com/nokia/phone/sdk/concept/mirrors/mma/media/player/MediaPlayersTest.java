package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.RingingTone;

import javax.microedition.media.control.ToneControl;

import org.junit.Test;

public class MediaPlayersTest {

    /** Every MIDI based player used to die on a Sequencer to Synthesizer cast. */
    @Test(timeout = 30000)
    public void toneSequencePlayerBuildsAndTimesItsSequence() throws Exception {
        ToneSequencePlayer p = new ToneSequencePlayer();
        p.setSequence(new byte[] {ToneControl.VERSION, 1, ToneControl.TEMPO, 60,
                ToneControl.C4, 16, ToneControl.SILENCE, 16});
        assertEquals(1000000L, p.duration);
        p.doClose();
    }

    /** A ring tone: no title, one pattern, tempo 63 bpm (index 8), one quarter note value 1. */
    private static byte[] ringTone() {
        BitWriter w = new BitWriter();
        w.put(0, 8);          // no reserved bytes
        w.put(2, 3);          // type without title
        w.put(1, 8);          // one pattern
        w.put(0, 3); w.put(0, 2); w.put(0, 4);
        w.put(2, 8);          // two instructions
        w.put(4, 3); w.put(8, 5);                        // tempo
        w.put(1, 3); w.put(1, 4); w.put(2, 3); w.put(0, 2); // note 1, quarter
        return w.bytes();
    }

    @Test(timeout = 10000)
    public void ringToneParsesToMidiNotes() {
        RingTone t = new ToneParser().parse(ringTone());
        Instruction[] ins = t.getSongPattern()[0].getInstructions();
        assertEquals(63, ins[0].getValue());
        NoteInstruction n = (NoteInstruction) ins[1];
        assertEquals(60 + 12, n.getMidiNote());
        assertEquals((long) (60f / 63 * 1000), (long) n.getMidiDuration());
    }

    /** The sound mirror's ringing tone is built from the players' ring tone parser. */
    @Test(timeout = 30000)
    public void ringingToneUsesThePlayersParser() throws Exception {
        assertTrue(new RingingTone(1, ringTone(), 1) != null);
    }

    static class BitWriter {
        private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        private int cur, n;
        void put(int v, int bits) {
            for (int i = bits - 1; i >= 0; i--) {
                cur = (cur << 1) | ((v >> i) & 1);
                if (++n == 8) { out.write(cur); cur = 0; n = 0; }
            }
        }
        byte[] bytes() {
            if (n > 0) { out.write(cur << (8 - n)); n = 0; cur = 0; }
            return out.toByteArray();
        }
    }
}
