/*
 * Turns a ring-tone score, parsed by ToneParser into song patterns of instructions, into a
 * one-track MIDI Sequence and plays it on the default Java Sound Sequencer. init walks every
 * pattern and instruction in order, carrying tempo, loopMode and a running tick cursor from one
 * instruction to the next, and appends tempo meta events and note-on/note-off pairs. play must
 * follow init: it opens the sequencer, loads the sequence, sets the channel volume from the
 * inherited gain and starts it. The class listens for its own meta events, and end of track either
 * restarts, repeats or finishes playback.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.sound.tones;

import com.nokia.phone.sdk.concept.mirrors.mma.media.player.Instruction;
import com.nokia.phone.sdk.concept.mirrors.mma.media.player.NoteInstruction;
import com.nokia.phone.sdk.concept.mirrors.mma.media.player.RingTone;
import com.nokia.phone.sdk.concept.mirrors.mma.media.player.SongPattern;
import com.nokia.phone.sdk.concept.mirrors.mma.media.player.ToneParser;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.midi.Transmitter;

public class RingingTone extends Tone implements MetaEventListener{

    private Sequencer sequencer;
    private Sequence sequence;
    private long tickPosition;
    private int tempo;
    private int lastTick;
    private boolean playing;
    private int loopMode;
    private boolean debug;
    private ShortMessage programChange = new ShortMessage();
    private ShortMessage bankSelect = new ShortMessage();
    private ToneParser parser = new ToneParser();
    private int repeatCount;

    public RingingTone(int type, byte[] score, int repetitions) throws Exception{
        super(type);
        this.init(score, repetitions);
    }

    public void init(byte[] score, int repetitions) throws Exception{
        // The sequencer is fetched once and reused across init calls; a failure is ignored and
        // leaves it null.
        if(this.sequencer==null){
            try {
                sequencer = MidiSystem.getSequencer();
            } catch (Exception ex) {
            }
        }
        playing = false;
        loopMode = 0;
        try{
            // Channel 0 gets program 0 and controller 0 (bank select) set to 2; both events sit at
            // tick 0, ahead of any note.
            programChange.setMessage(ShortMessage.PROGRAM_CHANGE, 0, 0);
            bankSelect.setMessage(ShortMessage.CONTROL_CHANGE, 0, 2);
        }catch(Exception e){
        }
        RingTone s = parser.parse(score);
        // d is the tick where the next event goes, in a sequence of 96 ticks per quarter note.
        int d = 0;
        sequence = new Sequence(Sequence.PPQ, 96);
        Track T = sequence.createTrack();
        T.add(new MidiEvent(programChange, 0 /*ticks*/));
        T.add(new MidiEvent(bankSelect, 0 /*ticks*/));
        SongPattern[] measures = s.getSongPattern();
        for (int index = 0; index < measures.length; index++) {
            Instruction[] events = measures[index].getInstructions();
            // Each pattern is unrolled getLoopValue() + 1 times, so a loop value of 2 writes its
            // instructions three times.
            for (int k = 0; k < measures[index].getLoopValue() + 1; k++) {
                for (int j = 0; j < events.length; j++) {
                    if (events[j].getId() == 4) {
                        tempo = events[j].getValue();
                        // The value is microseconds per beat: tempo 120 gives 60/120 * 1000000 =
                        // 500000, stored big-endian as the bytes 0x07 0xA1 0x20 of a set-tempo
                        // meta event (type 0x51).
                        int bpm = (int) ((60.0f / tempo) * 1000000);
                        MetaMessage tempoMessage = new MetaMessage();
                        byte[] data = new byte[3];
                        int k2 = 0;
                        for (int l = data.length - 1; l >= 0; l--) {
                            data[k2++] = (byte) ((bpm >>> (8 * l)) & 0xff);
                        }
                        tempoMessage.setMessage(0x51, data, data.length);
                        MidiEvent midiEvent = new MidiEvent(tempoMessage, d);
                        T.add(midiEvent);
                        if (debug) System.out.println(decodeText("") + events[j].getValue());
                    } else if (events[j].getId() == 3) {
                        loopMode = events[j].getValue();
                    } else if (events[j].getId() == 1) {
                        int n = ((NoteInstruction) events[j]).getMidiNote();
                        int v = ((NoteInstruction) events[j]).getMidiVolume();
                        float l = ((NoteInstruction) events[j]).getMidiDuration();
                        ShortMessage channelMessageon = new ShortMessage();
                        channelMessageon.setMessage(ShortMessage.NOTE_ON, 0, n, v);
                        ShortMessage channelMessageoff = new ShortMessage();
                        channelMessageoff.setMessage(ShortMessage.NOTE_OFF, 0, n, 0);
                        // t equals 96 * tempo / 60000 and G is its inverse, so l / G is l * t
                        // ticks: at tempo 120, t is 0.192 and an l of 500 becomes 96 ticks, one
                        // quarter note.
                        float t = (sequence.getResolution() * (tempo / 60.0f)) / 1000.0f;
                        float G = 1.0f / t;
                        // Note 0 is a rest: only a note-off is placed, then the cursor moves past
                        // the rest's length.
                        if (n == 0) {
                            long dd = (long) (l / G);
                            MidiEvent o = new MidiEvent(channelMessageoff, d);
                            d += dd;
                            T.add(o);
                        }
                        else if (loopMode == 2) {
                            MidiEvent mont = new MidiEvent(channelMessageon, d);
                            long dd = (long) (l / G * 0.25f);
                            d += dd;
                            MidiEvent moff = new MidiEvent(channelMessageoff, d);
                            dd = (long) ((l / G) - dd);
                            d += dd;
                            T.add(mont);
                            T.add(moff);
                        } else if (loopMode == 1) {
                            MidiEvent mont = new MidiEvent(channelMessageon, d);
                            long dd = (long) (l / G);
                            d += dd;
                            MidiEvent moff = new MidiEvent(channelMessageoff, d);
                            T.add(mont);
                            T.add(moff);
                        } else {
                            MidiEvent mont = new MidiEvent(channelMessageon, d);
                            long dd = (long) (l / G);
                            d += dd;
                            MidiEvent moff = new MidiEvent(channelMessageoff, d);
                            // The compound assignment adds t and truncates back to int, so at
                            // tempo 120 (t = 0.192) d stays the same.
                            d += t;
                            T.add(mont);
                            T.add(moff);
                        }
                        if (debug) System.out.println(decodeText("") + n + decodeText("") + v + decodeText("") + l + decodeText("") + tempo + decodeText("") + d);
                    }
                }
            }
        }
    }

    public void play(int repetitions) throws Exception{
        // Registers for meta events so the end of the track drives repeats; the sequence is
        // rewound to tick 0 on every call.
        sequencer.addMetaEventListener(this);
        this.repeatCount = repetitions;
        playing = true;
        if (sequencer.isRunning()) {
            sequencer.stop();
        }
        if (!sequencer.isOpen()) {
            sequencer.open();
        }
        sequencer.setSequence(sequence);
        sequencer.setTickPosition(0);

        // gain is halved and offset by one, then clamped to the MIDI range 0..127: 255 gives 128,
        // clamped to 127, and 0 gives 1; it is sent as controller 7 at timestamp -1, meaning at
        // once.
        int level = gain;
        level = level / 2 + 1;
        if (level > 127) level = 127;
        if (level < 0) level = 0;
        ShortMessage volumeMessage = new ShortMessage();
        volumeMessage.setMessage(ShortMessage.CONTROL_CHANGE, 7, level);
        // the volume goes to the synthesizer that the sequencer plays on
        for (Transmitter transmitter : sequencer.getTransmitters()) {
            transmitter.getReceiver().send(volumeMessage, -1);
        }

        sequencer.start();
    }

    public void stop(){
        // The listener is removed first, so a later end-of-track event no longer triggers a
        // restart or a finish notification.
        sequencer.removeMetaEventListener(this);
        try {
            if (sequencer.isRunning()) {
                tickPosition = sequencer.getTickPosition();
                sequencer.stop();
            }
            if (sequencer.isOpen()) {
                sequencer.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        playing = false;
    }

    public void release(){
        if (sequencer != null && sequencer.isOpen()) {
            sequencer.close();
        }
        tickPosition = 0;
        playing = false;
    }

    public void meta(MetaMessage e){
        if (e.getType() == 0x2F) {
            // loopForever, inherited from Tone, restarts through play, which reopens and rewinds;
            // otherwise repeats count down, so play(3) runs the track three times (3 to 2, 2 to 1,
            // then finish) and only then calls notifyFinished.
            if (loopForever) {
                tickPosition = 0;
                try {
                    this.play(repeatCount);
                } catch (Exception ex) {
                }
            } else if (repeatCount > 1) {
                tickPosition = 0;
                try {
                    repeatCount--;
                    sequencer.setTickPosition(0);
                    sequencer.start();
                } catch (Exception ex) {
                }
            } else {
                playing = false;
                this.notifyFinished(1);
            }
        }
    }

    // Reverses the XOR obfuscation of a string literal
    private static String decodeText(String string) { char[] charText = string.toCharArray();
        final int stringLength = charText.length;
        char[] c1 = null;
        boolean string_flag;
        if (stringLength > 1) string_flag = true; else string_flag = false;
        int index = 0;
        while (true) {
            if (string_flag) {
                if (index >= stringLength) break;
                string_flag = false;
            } else { c1 = charText; int index2 = index;
                while (true) {
                    int key;
                    // Each character is XORed once with a key picked by its index modulo 5, the
                    // same scheme as in BuzzerTone with its own five keys.
                    switch (index % 5) {
                        case 0: key = 98; break;
                        case 1: key = 47; break;
                        case 2: key = 102; break;
                        case 3: key = 41; break;
                        default: key = 51; break;
                    }
                    c1[index2] = (char) ( c1[index2] ^ key );
                    index++; if (stringLength != 0) { string_flag = true; break; }
                    c1 = charText; index2 = stringLength; }
            }
        }
        return new String(charText); }

}
