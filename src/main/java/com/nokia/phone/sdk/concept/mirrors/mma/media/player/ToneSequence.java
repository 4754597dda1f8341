/*
 * Turns a tone sequence byte array into a javax.sound.midi Sequence. setSequence stores the bytes
 * and resets tempo, resolution and the event and block lists. createMIDISequence then runs
 * parseToneSequence, which splits the bytes into top-level SequenceEvents and BlockDefinitions,
 * and writes one track at 64 ticks per quarter note, caching it until the next setSequence.
 * handleSequenceEvents and handleToneEvent pass a running tick time between them and recurse into
 * blocks, while activeBlocks stops a block from replaying itself. Parse and MIDI errors are
 * swallowed, keeping whatever was built before the failure.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * A class representing a tone sequence.
 * <p/>
 * This class parses the tone sequence into its events and block definitions,
 * and provides a means to convert the event sequence to a MIDI sequence.
 *
 * @see javax.microedition.media.control.ToneControl ToneControl
 */
public class ToneSequence {
    public static final boolean DEBUG = false;

    private byte[] toneSequenceArray;
    /**
     * Result cached by createMIDISequence; null until it is built and again after setSequence.
     */
    private Sequence sequence;


    private int version = 1;
    /**
     * Beats per minute, set from a tempo byte times 4 and used when the set-tempo event is
     * written.
     */
    private int tempo = 120;
    /**
     * Tone durations count in units where resolution / 4 units make one quarter note;
     * handleToneEvent does the conversion to ticks.
     */
    private int resolution = 64;

    /**
     * Block definitions and the top-level event list, both filled by parseToneSequence in byte
     * order.
     */
    private Vector blockDefinitions;
    private Vector sequenceEvents;

    /**
     * Numbers of the blocks whose events are being played at the moment.
     */
    private Vector activeBlocks = new Vector(10);

    /**
     * Channel 0 setup placed at tick 0 of every built track: program 0, then controller 0 (bank
     * select) set to 2.
     */
    private ShortMessage programChangeMessage = new ShortMessage();
    private ShortMessage bankChangeMessage = new ShortMessage();


    public ToneSequence() {
        blockDefinitions = new Vector(10);
        sequenceEvents = new Vector(10);

        try {
            programChangeMessage.setMessage(ShortMessage.PROGRAM_CHANGE, 0, 0);
            bankChangeMessage.setMessage(ShortMessage.CONTROL_CHANGE, 0, 2);
        } catch (Exception e) {
            // Silently ignore all kinds of exceptions...
        }
    }

    /**
     * Sets the specified tone sequence.
     *
     * @param toneSequenceArray The tone sequence
     */
    public void setSequence(byte[] toneSequenceArray) {

        this.toneSequenceArray = toneSequenceArray;
        this.sequence = null;
        this.tempo = 120; // a sequence without TEMPO plays at the default 120 bpm
        this.resolution = 64; // a sequence without RESOLUTION uses the default 64
        // Fresh lists are needed because parseToneSequence only appends.
        this.blockDefinitions = null;
        this.sequenceEvents = null;

        this.blockDefinitions = new Vector(10);
        this.sequenceEvents = new Vector(10);
    }

    public BlockDefinition[] getBlockDefinitions() {
        BlockDefinition[] blockDefinitionArray = new BlockDefinition[blockDefinitions.size()];
        for (int i = 0; i < blockDefinitionArray.length; i++) {
            blockDefinitionArray[i] = (BlockDefinition) blockDefinitions.elementAt(i);
        }
        return blockDefinitionArray;
    }

    /**
     * Linear search: with duplicate block numbers the first definition wins, and an unknown number
     * returns null.
     */
    public BlockDefinition getBlockDefinition(int blockNumber) {
        for (int i = 0; i < blockDefinitions.size(); i++) {
            if (((BlockDefinition) blockDefinitions.elementAt(i)).getBlockNumber() == blockNumber) {
                return (BlockDefinition) blockDefinitions.elementAt(i);
            }
        }
        return null;
    }

    public SequenceEvent[] getSequenceEvents() {
        SequenceEvent[] sequenceEventArray = new SequenceEvent[sequenceEvents.size()];
        for (int i = 0; i < sequenceEventArray.length; i++) {
            sequenceEventArray[i] = (SequenceEvent) sequenceEvents.elementAt(i);
        }
        return sequenceEventArray;
    }

    /**
     * Creates a MIDI sequence associated with the specified tone sequence.
     *
     * @return A MIDI sequence
     */
    public Sequence createMIDISequence() {
        // With no bytes set this returns null. A cached result is returned without reparsing,
        // which also keeps parseToneSequence from appending the same events twice.
        if (toneSequenceArray == null) {
            return null;
        }
        if (sequence != null) {
            return sequence;
        }

        try {
            parseToneSequence();
            sequence = new Sequence(0, 64);
            Track track = sequence.createTrack();

            // First events must be setting up of bank and program
            track.add(new MidiEvent(programChangeMessage, 0));
            track.add(new MidiEvent(bankChangeMessage, 0));
            // The sequence's tempo as a set-tempo meta event, in microseconds per quarter note
            int mpq = 60000000 / tempo;
            track.add(new MidiEvent(new MetaMessage(0x51, new byte[] {(byte) (mpq >> 16), (byte) (mpq >> 8), (byte) mpq}, 3), 0));

            // Top-level events start at tick 0.
            handleSequenceEvents(getSequenceEvents(), track, 0);

        } catch (InvalidMidiDataException e) {
            if (DEBUG) e.printStackTrace();
        }
        return sequence;
    }

    /**
     * Writes the events in order, starting at tick time, and returns the tick after the last note,
     * so a nested block continues where its caller left off. An exception, such as a block number
     * with no definition, ends this list's loop and returns the time reached so far. The finally
     * block still removes the block number from activeBlocks.
     */
    private long handleSequenceEvents(SequenceEvent[] se, Track track, long time) {

        try {
            for (int i = 0; i < se.length; i++) {
                if (DEBUG) System.out.println("se[" + i + "]:" + se[i].getType());

                switch (se[i].getType()) {
                    case 0: // Tone
                        time = handleToneEvent(track, se[i], time);
                        break;
                    case 1: // Block
                        // Block events recurse into the block's own events. A block that is
                        // already being played is skipped, so a block that plays itself does not
                        // recurse again.
                        Integer blockNumber = new Integer(se[i].getBlockEvent());
                        if (activeBlocks.contains(blockNumber)) {
                            break;
                        }
                        activeBlocks.addElement(blockNumber);
                        try {
                            time = handleSequenceEvents(getBlockDefinition(se[i].getBlockEvent()).getSequenceEvents(), track, time);
                        } finally {
                            activeBlocks.removeElement(blockNumber);
                        }
                        break;
                    case 2: // Volume
                        ShortMessage vsm;
                        // The sequence volume byte is used unchanged as the controller value, so
                        // volumes 0 to 100 become controller values 0 to 100 without rescaling.
                        int vmv = se[i].getVolumeEvent();

                        int p;
                        // Adding p to CONTROL_CHANGE puts channel p (0 to 15) in the status byte.
                        // All 16 messages land at the current tick, and time does not advance.
                        for (p = 0; p < 16; p++) {
                            // each event keeps a reference to its message, so every channel needs its own
                            vsm = new ShortMessage();
                            // controller 7 is the channel volume
                            vsm.setMessage(ShortMessage.CONTROL_CHANGE + p, 7, vmv);
                            track.add(new MidiEvent(vsm, time));
                        }

                        break;
                    case 3: // Repeat, applied to the following tone event
                        int r = se[i].getRepeatEvent();
                        // i is advanced to consume the tone event that follows the repeat, since
                        // parseToneSequence always adds the two together. A count of 0 or less
                        // plays nothing. Example: count 3 with duration 16 at resolution 64
                        // advances time by 3 × 64 ticks.
                        i++;
                        for (int count = 0; count < r; count++) {
                            time = handleToneEvent(track, se[i], time);
                        }
                        break;
                }
            }

        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }

        return time;
    }

    /**
     * Adds a note-on at time and a note-off duration ticks later, both on channel 0, and returns
     * the later time. Note -1 is a rest: both messages use note 60 at velocity 0, so time advances
     * silently. Every other note plays at velocity 100.
     */
    private long handleToneEvent(Track track, SequenceEvent se, long time) {
        try {

            ShortMessage noteOnSM = new ShortMessage();
            ShortMessage noteOffSM = new ShortMessage();

            if (se.getToneEvent().getNote() == -1) {
                noteOnSM.setMessage(ShortMessage.NOTE_ON, 60, 0);
                noteOffSM.setMessage(ShortMessage.NOTE_OFF, 60, 0);
            } else {
                noteOnSM.setMessage(ShortMessage.NOTE_ON, se.getToneEvent().getNote(), 100);
                noteOffSM.setMessage(ShortMessage.NOTE_OFF, se.getToneEvent().getNote(), 0);
            }

            MidiEvent noteOnME = new MidiEvent(noteOnSM, time);
            // Example: at resolution 64, duration 16 gives 16 × 64 / 16 = 64 ticks, one quarter
            // note; at resolution 32 the same duration gives 128 ticks. The result is truncated to
            // int.
            int duration = (int) (se.getToneEvent().getDuration() * sequence.getResolution() / (resolution / 4f));
            time += duration;
            MidiEvent noteOffME = new MidiEvent(noteOffSM, time);

            track.add(noteOnME);
            track.add(noteOffME);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }

        return time;
    }


    /**
     * pos always points at the last byte consumed, hence the start at -1 and the pre-increments.
     * Each top-level byte is either a marker followed by its argument bytes, or a note followed by
     * its duration byte. Any exception, including a mismatched block end or a read past the end of
     * the array, stops parsing and keeps the events and blocks already added.
     */
    private void parseToneSequence() {
        try {
            int pos = -1;
            int len = toneSequenceArray.length;

            while (pos < len - 1) {
                BlockDefinition newBlockDefinition = null;
                if (DEBUG) System.out.println(pos + " : " + toneSequenceArray[pos + 1]);
                switch (toneSequenceArray[++pos]) {
                    case (byte) 0xFE:
                        version = toneSequenceArray[++pos];
                        break;
                    case (byte) 0xFD:
                        // The stored tempo is the byte times 4. Example: 30 gives 120 beats per
                        // minute.
                        tempo = 4 * toneSequenceArray[++pos];
                        break;
                    case (byte) 0xFC:
                        resolution = toneSequenceArray[++pos];
                        break;

                    case (byte) 0xFB: // Block definition
                        // Events are read until 0xFA, and the block is stored only when the end
                        // names the same number, so an unterminated or mismatched block is
                        // dropped.
                        newBlockDefinition = new BlockDefinition(toneSequenceArray[++pos]);
                        boolean foundEnd = false;
                        while (!foundEnd) {
                            if (toneSequenceArray[++pos] != (byte) 0xFA) {
                                SequenceEvent bse = null;
                                switch (toneSequenceArray[pos]) {
                                    case (byte) 0xF9: // Block
                                        bse = new SequenceEvent(1);
                                        bse.setBlockEvent(toneSequenceArray[++pos]);
                                        newBlockDefinition.setSequenceEvent(bse);
                                        break;
                                    case (byte) 0xF8: // Volume
                                        bse = new SequenceEvent(2);
                                        bse.setVolumeEvent(toneSequenceArray[++pos]);
                                        newBlockDefinition.setSequenceEvent(bse);
                                        break;
                                    case (byte) 0xF7: // Repeat
                                        // The repeat and its tone are stored as two consecutive
                                        // events, the layout that handleSequenceEvents relies on
                                        // when it steps over the tone.
                                        SequenceEvent rse = new SequenceEvent(3);
                                        rse.setRepeatEvent(toneSequenceArray[++pos]);

                                        SequenceEvent rnse = new SequenceEvent(0);
                                        ToneEvent rnte = new ToneEvent();
                                        rnte.setNote(toneSequenceArray[++pos]);
                                        rnte.setDuration(toneSequenceArray[++pos]);
                                        rnse.setToneEvent(rnte);

                                        newBlockDefinition.setSequenceEvent(rse);
                                        newBlockDefinition.setSequenceEvent(rnse);
                                        break;
                                    default: // Tone
                                        SequenceEvent dse = new SequenceEvent(0);
                                        ToneEvent dte = new ToneEvent();
                                        dte.setNote(toneSequenceArray[pos]);
                                        dte.setDuration(toneSequenceArray[++pos]);
                                        dse.setToneEvent(dte);
                                        newBlockDefinition.setSequenceEvent(dse);
                                        break;
                                }
                            } else {
                                if (toneSequenceArray[++pos] == newBlockDefinition.getBlockNumber()) {
                                    foundEnd = true;
                                    blockDefinitions.addElement(newBlockDefinition);
                                } else {
                                    throw new MediaException("block definition start and end blocknumber different");
                                }
                            }
                        }

                        break;
                    case (byte) 0xF7: // Repeat
                        SequenceEvent rse = new SequenceEvent(3);
                        rse.setRepeatEvent(toneSequenceArray[++pos]);

                        SequenceEvent rnse = new SequenceEvent(0);
                        ToneEvent rnte = new ToneEvent();
                        rnte.setNote(toneSequenceArray[++pos]);
                        rnte.setDuration(toneSequenceArray[++pos]);
                        rnse.setToneEvent(rnte);

                        sequenceEvents.addElement(rse);
                        sequenceEvents.addElement(rnse);
                        break;
                    case (byte) 0xF8: // Volume
                        SequenceEvent vse = new SequenceEvent(2);
                        vse.setVolumeEvent(toneSequenceArray[++pos]);
                        sequenceEvents.addElement(vse);
                        break;
                    case (byte) 0xF9: // Block
                        SequenceEvent bse = new SequenceEvent(1);
                        bse.setBlockEvent(toneSequenceArray[++pos]);
                        sequenceEvents.addElement(bse);
                        break;
                    default: // Tone
                        SequenceEvent nse = new SequenceEvent(0);
                        ToneEvent nte = new ToneEvent();
                        // Any byte not matched above is taken as a note, with the next byte as its
                        // duration.
                        nte.setNote(toneSequenceArray[pos]);
                        nte.setDuration(toneSequenceArray[++pos]);
                        nse.setToneEvent(nte);
                        sequenceEvents.addElement(nse);
                        break;
                }
            }
        } catch (Throwable e) {
            if (DEBUG) e.printStackTrace();
        }
    }

}
