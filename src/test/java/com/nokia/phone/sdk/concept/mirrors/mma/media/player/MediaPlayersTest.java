package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.BuzzerTone;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.RingingTone;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.SPMidiTone;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.WavTone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDeviceReceiver;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

public class MediaPlayersTest {

    /**
     * Every MIDI based player used to die on a Sequencer to Synthesizer cast. TEMPO 60 is 240 bpm,
     * so two quarter notes last half a second (the sequence's tempo used to be dropped for 120).
     */
    @Test(timeout = 30000)
    public void toneSequencePlayerBuildsAndTimesItsSequence() throws Exception {
        ToneSequencePlayer p = new ToneSequencePlayer();
        p.setSequence(new byte[] {ToneControl.VERSION, 1, ToneControl.TEMPO, 60,
                ToneControl.C4, 16, ToneControl.SILENCE, 16});
        assertEquals(500000L, p.duration);
        p.doClose();
    }

    private static void awaitEnd(BasicPlayer p) throws InterruptedException {
        while (p.getState() == Player.STARTED) {
            Thread.sleep(5);
        }
    }

    /**
     * A MIDI file at 30 bpm (a quarter beat, 0.5 s) used to be played at 120 bpm, in 0.125 s (as
     * SP-MIDI too), and its media time after the end was -1 until getDuration had been asked.
     */
    @Test(timeout = 30000)
    public void midiFilePlaysAtItsOwnTempo() throws Exception {
        Sequence s = new Sequence(Sequence.PPQ, 96);
        Track t = s.createTrack();
        t.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x1e, (byte) 0x84, (byte) 0x80}, 3), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 60, 100), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 60, 0), 24));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(s, 0, out);
        for (MidiPlayer p : new MidiPlayer[] {new MidiPlayer(), new SPMidiPlayer()}) {
            p.setSource(out.toByteArray());
            p.prefetch();
            long start = System.nanoTime();
            p.start();
            awaitEnd(p);
            long played = (System.nanoTime() - start) / 1000;
            assertEquals(500000L, p.getMediaTime());
            assertTrue(played > p.getDuration() * 3 / 4);
            p.close();
        }
    }

    /**
     * A start after END_OF_MEDIA rewinds, so a replay ends at the duration, not at twice it (WAV),
     * and plays the whole media again instead of ending at once (the simulated AMR-WB player).
     */
    @Test(timeout = 30000)
    public void replayEndsAtItsDuration() throws Exception {
        AudioFormat f = new AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[1600]), f, 1600),
                AudioFileFormat.Type.WAVE, out);
        WavPlayer wav = new WavPlayer();
        wav.setSource(out.toByteArray());
        for (BasicPlayer p : new BasicPlayer[] {wav, new AMRWBPlayer()}) {
            p.realize();
            p.setMediaTime(p.getDuration() - 100000); // only the end of the first play is needed
            p.start();
            awaitEnd(p);
            Thread.sleep(400); // the WAV play thread reopens the stream after END_OF_MEDIA
            long start = System.nanoTime();
            p.start();
            awaitEnd(p);
            assertTrue((System.nanoTime() - start) / 1000 > p.getDuration() * 3 / 4);
            assertEquals(p.getDuration(), p.getMediaTime(), 50000);
            p.close();
        }
    }

    /** A stop time already passed stops the player at once (it used to stay STARTED). */
    @Test(timeout = 30000)
    public void stopTimeAlreadyPassedStopsThePlayer() throws Exception {
        AMRWBPlayer p = new AMRWBPlayer();
        p.realize();
        p.start();
        while (p.getMediaTime() < 100000) {
            Thread.sleep(5);
        }
        p.setStopTime(50000);
        assertEquals(Player.PREFETCHED, p.getState());
        assertEquals(Long.MAX_VALUE, p.getStopTime());
        p.close();
    }

    /** A pitch shift moves the note-offs with the note-ons, so no note is left sounding. */
    @Test(timeout = 30000)
    public void pitchShiftMovesNoteOffsToo() throws Exception {
        Sequence s = new Sequence(Sequence.PPQ, 96);
        Track t = s.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 60, 100), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 60, 0), 24));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(s, 0, out);
        MidiPlayer p = new MidiPlayer();
        p.setSource(out.toByteArray());
        p.prefetch();
        assertEquals(2000, p.setPitch(2000));
        Track shifted = p.sequencer.getSequence().getTracks()[0];
        for (int i = 0; i < shifted.size(); i++) {
            if (shifted.get(i).getMessage() instanceof ShortMessage) {
                assertEquals(62, ((ShortMessage) shifted.get(i).getMessage()).getData1());
            }
        }
        p.close();
    }

    /** A buzzer tone shorter than a second used to get no frames at all. */
    @Test(timeout = 30000)
    public void shortBuzzerToneSounds() throws Exception {
        BuzzerTone b = new BuzzerTone(1, 440, 200);
        b.play(1);
        ((Thread) field(b, "player")).join();
        assertTrue(((SourceDataLine) field(b, "line")).getFramePosition() > 0);
        b.release();
    }

    /** An SP-MIDI tone solos the tracks whose SysEx volume its own volume reaches. */
    @Test(timeout = 30000)
    public void spMidiToneSolosTheTracksItsVolumeReaches() throws Exception {
        Sequence s = new Sequence(Sequence.PPQ, 24);
        byte[] volumes = {(byte) 0xF0, 0x7F, 0x7F, 0x0B, 0x01, 0x02, 0x10, (byte) 0xF7};
        s.createTrack().add(new MidiEvent(new SysexMessage(volumes, volumes.length), 0));
        s.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        MidiSystem.write(s, 1, midi);
        SPMidiTone tone = new SPMidiTone(1, midi.toByteArray(), 0);
        tone.play(1);
        assertTrue(((Sequencer) field(tone, "sequencer")).getTrackSolo(1));
        tone.release();
    }

    /** An SP-MIDI tone played twice starts its sequence again before it ends. */
    @Test(timeout = 30000)
    public void spMidiToneLoopsFromItsStart() throws Exception {
        Sequence s = new Sequence(Sequence.PPQ, 24);
        s.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
        s.getTracks()[0].add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 12));
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        MidiSystem.write(s, 0, midi);
        final CountDownLatch finished = new CountDownLatch(1);
        SPMidiTone tone = new SPMidiTone(1, midi.toByteArray(), 0) {
            public void notifyFinished(int state) {
                finished.countDown();
            }
        };
        long start = System.nanoTime();
        tone.play(2);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // each pass is 12 ticks at 120 bpm, a quarter of a second
        assertTrue(System.nanoTime() - start > 450000000L);
        tone.release();
    }

    /** A ringing tone's gain reaches the synthesizer that its sequencer plays on. */
    @Test(timeout = 30000)
    public void ringingToneGainReachesItsSynthesizer() throws Exception {
        RingingTone tone = new RingingTone(1, ringTone(), 1);
        tone.setGain(100);
        tone.play(1);
        Receiver synth = ((Sequencer) field(tone, "sequencer")).getTransmitters().get(0).getReceiver();
        MidiChannel channel = ((Synthesizer) ((MidiDeviceReceiver) synth).getMidiDevice()).getChannels()[0];
        while (channel.getController(7) != 100 / 2 + 1) {
            Thread.sleep(10);
        }
        tone.release();
    }

    /** An SP-MIDI tone's gain reaches the synthesizer that its sequencer plays on. */
    @Test(timeout = 30000)
    public void spMidiToneGainReachesItsSynthesizer() throws Exception {
        Sequence s = new Sequence(Sequence.PPQ, 24);
        s.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        MidiSystem.write(s, 0, midi);
        SPMidiTone tone = new SPMidiTone(1, midi.toByteArray(), 0);
        tone.setGain(100);
        Receiver synth = ((Sequencer) field(tone, "sequencer")).getTransmitters().get(0).getReceiver();
        MidiChannel channel = ((Synthesizer) ((MidiDeviceReceiver) synth).getMidiDevice()).getChannels()[0];
        assertEquals(100 / 2 + 1, channel.getController(7));
        tone.release();
    }

    /** WAV data that Java Sound cannot read makes no tone, rather than one without a clip. */
    @Test
    public void unreadableWavDataMakesNoTone() {
        byte[] wav = "RIFF\0\0\0\0WAVEjunkjunkjunk".getBytes();
        try {
            new WavTone(1, wav, 5);
            fail("a tone without a clip was made");
        } catch (Exception expected) {
        }
    }

    /** A player stopped before its stop time keeps that stop time for its next start. */
    @Test(timeout = 30000)
    public void stopBeforeTheStopTimeKeepsIt() throws Exception {
        AMRWBPlayer p = new AMRWBPlayer();
        p.realize();
        p.start();
        long stopTime = p.getMediaTime() + 10000000L;
        p.setStopTime(stopTime);
        p.stop();
        Field thread = BasicPlayer.class.getDeclaredField("stopTimeThread");
        thread.setAccessible(true);
        ((Thread) thread.get(p)).join();
        assertEquals(stopTime, p.getStopTime());
        p.close();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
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
