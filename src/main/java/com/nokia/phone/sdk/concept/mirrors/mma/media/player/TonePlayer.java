/*
 * Adds ToneControl to MidiPlayer. It registers the control names it answers to, checks tone
 * sequence bytes before accepting them, and selects a program and bank on channel 0 once
 * prefetching has opened the synthesizer. It also plays single tones through the synthesizer's
 * receiver. setSource and setSequence share the same validation, and setSequence is refused once
 * the inherited state reaches the prefetched value.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.ToneControl;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.Receiver;

/**
 * An implementation of the <code>ToneControl</code> media control.
 */
public class TonePlayer
        extends MidiPlayer
        implements ToneControl {
    /**
     * Bank select value and program number that doPrefetch sends to channel 0.
     */
    private static final int BANK_NUMBER = 2;
    private static final int PATCH_NUMBER = 0;

    /**
     * Constructs a TonePlayer
     */
    public TonePlayer()
            throws Exception {
        super();
        // The assignment replaces any map the superclass constructor set, so only these three
        // names are listed.
        supportedControls = new Hashtable();
        supportedControls.put("VolumeControl", new Integer(1));
        supportedControls.put("StopTimeControl", new Integer(2));
        supportedControls.put("ToneControl", new Integer(32));
    }

    /**
     * Reads a two-byte header, which must be -2 (0xFE) followed by 1, then reads the rest as
     * two-byte pairs. Markers -9 to -3 each take one argument byte with its own range; any other
     * first byte is a note from -1 to 127 followed by a duration from 1 to 127. Tempo and
     * resolution may each appear once, and a block end must name the latest block start. Every
     * check failure throws IllegalArgumentException, and nothing is stored.
     */
    private void validateSequence(byte[] sequence) {
        int off = 0;
        int blockNumber = -1;
        int volume = -1;
        // A value of -1 means tempo or resolution has not been seen yet, which lets the duplicate
        // checks detect a second occurrence.
        int tempo = -1;
        int resolution = -1;

        if (sequence.length == 0) {
            throw new IllegalArgumentException("Sequence is invalid.");
        }
        byte version = sequence[off++];
        byte versionNumber = sequence[off++];
        if (version != -2 || versionNumber != 1) {
            throw new IllegalArgumentException("Sequence is invalid.");
        }
        int length = sequence.length;
        while (off < length) {
            byte oneByte = sequence[off++];
            byte secondByte;
            switch (oneByte) {
                case -9: // Repeat
                    secondByte = sequence[off++];
                    if (secondByte < 2 || secondByte > 127) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
                case -8: // Volume
                    secondByte = sequence[off++];
                    if (secondByte < 0 || secondByte > 100) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
                case -7: // Play block
                    secondByte = sequence[off++];
                    if (secondByte < 0 || secondByte > 127) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
                case -6: // Block end
                    secondByte = sequence[off++];
                    if (secondByte < 0 || secondByte > 127 || secondByte != blockNumber) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
                case -5: // Block start
                    blockNumber = sequence[off++];
                    if (blockNumber < 0 || blockNumber > 127) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
                case -4: // Resolution
                    if (resolution != -1) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    resolution = sequence[off++];
                    if (resolution < 1 || resolution > 127) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
                case -3: // Tempo
                    if (tempo != -1) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    tempo = sequence[off++];
                    // Example: a tempo byte of 30 passes and 4 fails; ToneSequence later
                    // multiplies the accepted byte by 4.
                    if (tempo < 5 || tempo > 127) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
                default:
                    byte note = oneByte;
                    byte duration = sequence[off++];
                    if (note < -1 || note > 127) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    if (duration < 1 || duration > 127) {
                        throw new IllegalArgumentException("Sequence is invalid.");
                    }
                    continue;
            }
        }
    }

    /**
     * For a ToneSequencePlayer, the virtual call to setSequence reaches its override, which also
     * builds the MIDI sequence.
     */
    public void setSource(byte[] source) {
        super.setSource(source);
        setSequence(source);
    }

    public void setSequence(byte[] sequence) {
        // 300 is the PREFETCHED state
        if (state >= 300)
            throw new IllegalStateException("Cannot set sequence on "
                    + "PREFETCHED or STARTED state");
        // The state check runs first, so a prefetched player rejects even a valid sequence.
        validateSequence(sequence);
    }

    public void doPrefetch()
            throws MediaException {
        super.doPrefetch();
        // Channel setup is skipped when the synthesizer did not open; controller 0 is MIDI bank
        // select.
        if (synth.isOpen()) {
            MidiChannel[] ch = synth.getChannels();
            ch[0].programChange(PATCH_NUMBER, 0);
            ch[0].controlChange(0, BANK_NUMBER);
        }
    }

    /**
     * Produces a single tone with the specified note number,
     * duration, and volume, by sending a MIDI message. This method is
     * intended for applications that want to produce sound
     * immediately, without first constructing a tone sequence.
     * <p>
     * If the synthesizer is not yet available, this method realizes
     * the player first.
     *
     * @param note       the standard MIDI note value to play
     * @param duration   the amount of time to produce the tone, in
     *                   milliseconds
     * @param volume     the desired relative volume for this note
     */
    public void playTone(int note, int duration, int volume) {
        // Any failure, including one in doRealize, is printed and swallowed, so the caller gets
        // neither an exception nor a tone.
        try {
            if (synth == null)
                doRealize();

            Receiver re = synth.getReceiver();

            SingleToneThread st = new SingleToneThread(re, note, duration,
                    volume);
            st.start();
        } catch (Exception me) {
            me.printStackTrace();
        }
    }

    /**
     * Uses the system class loader when getClassLoader returns null, as it does for the bootstrap
     * loader. getResourceAsStream returns null for a missing resource instead of throwing, so the
     * message prints only on an exception and callers must check for null.
     */
    private final InputStream loadResource(String file) {
        InputStream is = null;
        ClassLoader resLoader = null;
        try {
            resLoader = getClass().getClassLoader();
            if (resLoader == null)
                is = ClassLoader.getSystemResourceAsStream(file);
            else
                is = resLoader.getResourceAsStream(file);
        } catch (Exception e) {
            System.out.println("Can't find ringtone.gm soundbank");
        }
        return is;
    }


}
