/*
 * Turns a ringtone byte array into a single-track Java Sound MIDI sequence. ToneParser turns the
 * bytes into song patterns, and each pattern's instructions are walked loopValue + 1 times. A
 * tempo instruction adds a set-tempo meta event and changes how later note durations become ticks.
 * A note-style instruction changes where later note-offs fall. A note instruction adds a
 * note-on/note-off pair at a running tick position. The built sequence is cached until setSequence
 * supplies new bytes.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Wrapper class for parsing NMF tones and converting them into MIDI sequences
 */

public class NokiaTone
{
    public static final boolean DEBUG = false;

    /**
     * Cached result of createMIDISequence; null means it must be rebuilt from nokiaToneSequence.
     */
    private Sequence sequence;
    private ToneParser parser;
    /**
     * Holds the caller's array by reference.
     */
    private byte[] nokiaToneSequence;
    
    /* Pre-constructed short messages */
    private ShortMessage programChangeMessage = new ShortMessage();
    /**
     * With the three-int setMessage form these become program 0 and controller 0 (bank select) set
     * to 2, both on channel 0. The same two message objects go into every sequence this instance
     * builds.
     */
    private ShortMessage bankChangeMessage = new ShortMessage();

    /**
     * Tempo used to turn note durations into ticks; createMIDISequence resets it to 120 before
     * each build.
     */
    private int tempoInBPM;
    /**
     * Starts at 0, which takes the default branch: full duration plus a short gap.
     */
    private int noteStyle;

    /**
     * NokiaTone constructor
     */
    public NokiaTone()
    {
        parser = new ToneParser();
        
        // If setMessage throws, the error is dropped and the message objects keep their default
        // contents.
        try
        {
            programChangeMessage.setMessage(ShortMessage.PROGRAM_CHANGE, 0, 0);
            bankChangeMessage.setMessage(ShortMessage.CONTROL_CHANGE, 0, 2);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the Nokia Composer Sequence
     */
    public void setSequence(byte[] nokiaToneSequence)
    {
        this.nokiaToneSequence = nokiaToneSequence;
        
        // The next createMIDISequence call then parses the new bytes instead of returning the
        // cached result.
        sequence = null; // sequence has changed so we can null the existing one now.
    }

    /**
     * Parses the set Nokia Tone sequence and converts it into a MIDI sequence.
     * 
     * @return The MIDI sequence representation of the set NMF sequence
     */
    public Sequence createMIDISequence()
    {
        if (nokiaToneSequence == null)
        {
            return null;
        }

        if (sequence != null)
        {
            return sequence;
        }
        
        // This call is outside the try, so exceptions from the parser reach the caller.
        RingTone tone = parser.parse(nokiaToneSequence);
        
        // Running position in ticks; every event is placed here and the position then moves
        // forward by the event's length.
        int ticks = 0;

        // Until a tempo instruction appears, ticks are measured at 120 BPM, the tempo a MIDI
        // sequence without a tempo event plays at.
        tempoInBPM = 120;

        try
        {
            int ppqn = 480;
            
            // The sequence is assigned before any events are added. An exception part way through
            // therefore leaves a partly filled sequence cached, and that sequence is returned.
            sequence = new Sequence(Sequence.PPQ, ppqn);
            Track track = sequence.createTrack();
    
            track.add(new MidiEvent(programChangeMessage, 0));
            track.add(new MidiEvent(bankChangeMessage, 0));
    
            SongPattern[] songPattern = tone.getSongPattern();
            
            for (int i = 0; i < songPattern.length; i++)
            {
                Instruction[] instruction = songPattern[i].getInstructions();
                // A loop value of 0 plays the pattern once, and 2 plays it three times.
                int loopValues = songPattern[i].getLoopValue() + 1;
                
                for (int loop = 0; loop < loopValues; loop++)
                {
                    // scan over the instructions for each pattern
                    for (int x = 0; x < instruction.length; x++)
                    {
                        MetaMessage tempoMessage;
                        
                        if (instruction[x].getId() == 4) // tempo change
                        {
                            tempoInBPM = instruction[x].getValue();
    
                            int midiTempo;
        
                            // Microseconds per quarter note, e.g. 60 / 120 * 1000000 = 500000.
                            midiTempo = (int) ((60.0f / tempoInBPM) * 1000000);
        
                            tempoMessage = new MetaMessage();
        
                            byte[] message = new byte[3];
                            
                            int index = 0;
                            // Writes the low 24 bits big-endian, e.g. 500000 = 0x07A120 gives
                            // 0x07, 0xA1, 0x20.
                            for (int shift = message.length - 1; shift >= 0; shift--)
                            {
                                // take 24 bits from the tempo value, and enter
                                // them
                                // into an
                                // array to be used as the MIDI message for the
                                // meta message
                                message[index] = (byte) ((midiTempo >>> (shift * 8)) & 0xFF);
                                index++;
                            }
        
                            // 81 is the MIDI set-tempo meta event type
                            tempoMessage.setMessage(81,
                                    message, 3);
                            track
                                    .add(new MidiEvent(tempoMessage,
                                            (long) ticks));
                        }
                        else if (instruction[x].getId() == 3) // note style change
                        {
                            // Stays in force for all following notes, across pattern and loop
                            // boundaries, until the next style instruction.
                            noteStyle = instruction[x].getValue();
                        }
                        else if (instruction[x].getId() == 1) // note
                        {
                            int note = ((NoteInstruction) instruction[x]).getMidiNote();
                            int volume = ((NoteInstruction) instruction[x]).getMidiVolume();
                            // Treated as milliseconds, since dividing by mSPP (milliseconds per
                            // tick) yields ticks.
                            float duration = ((NoteInstruction) instruction[x]).getMidiDuration();
                            
                            ShortMessage messageOn = new ShortMessage();
                            messageOn.setMessage(ShortMessage.NOTE_ON, 0, note, volume);
        
                            ShortMessage messageOff = new ShortMessage();
                            messageOff.setMessage(ShortMessage.NOTE_OFF, 0, note, 0);
        
                            // Ticks per millisecond, e.g. 480 * (120 / 60) / 1000 = 0.96.
                            float pPMS = sequence.getResolution()
                                    * (tempoInBPM / 60.0f) / 1000.0f;
                            // Milliseconds per tick, e.g. 1 / 0.96 ≈ 1.04 at 120 BPM.
                            float mSPP = 1.0f / pPMS;
        
                            MidiEvent noteOn, noteOff;
                            
                            // A rest adds only a note-off at the current tick and then moves the
                            // position by its length, e.g. 500 ms at 120 BPM gives 480 ticks.
                            if (note == 0) // this is a rest
                            {
                                noteOff = new MidiEvent(messageOff,
                                        (long) ticks);
                                ticks += (long) (duration / mSPP);
                                track.add(noteOff);
                            }
                            else
                            {
        
                                // the note style decides where the note off event is placed
                                if (noteStyle == 2)
                                {
                                    // Style 2 sounds the note for a quarter of its length, e.g.
                                    // 480 ticks gives 120 ticks of sound then 360 of silence.
                                    long offSet = (long) ((duration / mSPP) * 0.25f);
        
                                    noteOn = new MidiEvent(messageOn,
                                            (long) ticks);
                                    ticks += offSet;
        
                                    noteOff = new MidiEvent(messageOff,
                                            (long) ticks);
                                    // Subtracting the offset keeps the total advance at the full
                                    // duration.
                                    ticks += (long) ((duration / mSPP) - offSet);
        
                                    track.add(noteOn);
                                    track.add(noteOff);
                                }
                                else if (noteStyle == 1)
                                {
                                    noteOn = new MidiEvent(messageOn,
                                            (long) ticks);
                                    // Style 1 holds the note for its whole length with no gap
                                    // after it.
                                    ticks += (long) (duration / mSPP);
        
                                    noteOff = new MidiEvent(messageOff,
                                            (long) ticks);
        
                                    track.add(noteOn);
                                    track.add(noteOff);
                                }
                                else
                                // normal, with a small gap after the note
                                {
                                    noteOn = new MidiEvent(messageOn,
                                            (long) ticks);
        
                                    ticks += (long) (duration / mSPP);
        
                                    noteOff = new MidiEvent(messageOff,
                                            (long) ticks);
        
                                    // Adds a gap of about 10 ms. The compound assignment truncates
                                    // to int, e.g. 10 * 0.96 = 9.6 gives 9 ticks at 120 BPM.
                                    ticks += 10 * pPMS;
        
                                    track.add(noteOn);
                                    track.add(noteOff);
                                }
                            }
                           
                        }
                    }                    
                }
            }            
        }
        catch (Exception exc)
        {
        }
       
        return sequence;
    }
    


}
