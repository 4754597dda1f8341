/*
 * Plays a MIDI sequence held in a byte array through the default Java Sound sequencer and reports
 * the end of playback through the Tone base class. The constructor gets the sequencer and calls
 * init. init parses the data, opens the sequencer, sets the sequence, and solos tracks picked by
 * comparing volume-setting sysex events with the volume field, so setVolume only affects a later
 * init. play resets the loop count and position and calls startPlayback, which registers this
 * object as meta listener. meta then restarts the sequence at each end-of-track event until the
 * loops run out, and finally calls notifyFinished.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.sound.tones;

import java.io.ByteArrayInputStream;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDeviceReceiver;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

/**
 * Plays SP-MIDI data through the Java Sound sequencer.
 *
 */
public class SPMidiTone extends Tone implements MetaEventListener {
    private boolean debug = false;
    private Sequencer sequencer;
    private Sequence sequence;
    /**
     * Synthesizer channels, looked up on the first setGain call and reused after that.
     */
    private MidiChannel[] channels;
    private Track[] tracks;
    private long elapsedTicks;
    /**
     * Passes still to play after the current one: play(3) sets 2, and meta counts it down to 0.
     */
    private int remainingLoops;
    private boolean running;
    /**
     * Threshold compared with each sysex volume entry in soloTracks: an entry at or below it gets
     * its track soloed.
     */
    private int volume = 32;

    public SPMidiTone(int aSoundId, byte[] data, int off)
            throws Exception {
        super(aSoundId);
        try {
            sequencer = MidiSystem.getSequencer();
        } catch(Exception e) {
          e.printStackTrace();
        }
        init(data, off);
    }

    public void setVolume(int i) {
        volume = i;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Exceptions from parsing or opening are printed and swallowed, so the fields keep whatever
     * they reached before the failure.
     */
    public void init(byte[] data, int off) {
        try {
            sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
            tracks = sequence.getTracks();
            sequencer.open();
            // the solo settings below hold only for the sequencer's current sequence
            sequencer.setSequence(sequence);
            if(debug) {
                byte[] dummy = new byte[]{};
                SysexMessage ms = new SysexMessage();
                ms.setMessage(dummy, dummy.length);
                MidiEvent me = new MidiEvent(ms,0);
                tracks[0].add(me);
            }

            // Scans every event of every track. Each sysex event that parses to (track, volume)
            // pairs adds its solos, because setTrackSolo is only ever called with true.
            for(int i = 0; i < tracks.length; i++) {
                int count = tracks[i].size();
                for(int j = 0; j < count; j++ ) {
                    if ( tracks[i].get(j).
                           getMessage() instanceof SysexMessage ) {
                        SysexMessage message = ( SysexMessage )
                               tracks[i].get(j).getMessage();
                        // parseSysex returns null for messages that are too short or have the
                        // wrong header bytes.
                        int[][] volumeSettings = parseSysex(message.getMessage());
                        if(debug) {
                            String hex = "";
                            int s = message.getMessage().length;
                            for(int zz = 0; zz < s; zz++ ) {
                                if(message.getMessage()[zz] < 0) {
                                    hex += (message.getMessage()[zz] + 255);
                                } else {
                                    hex += (message.getMessage()[zz]);
                                }
                                hex += decodeText("");
                            }
                            System.out.println(decodeText("") + hex);
                        }
                        if(volumeSettings == null && Tone.debugFlag == 0) {
                            // no usable volume settings: skip the rest of this track
                            break;
                        }
                        soloTracks(volumeSettings);
                    }
                }
            }

        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * loop counts total passes: play(1) plays once and then finishes, and play(3) is restarted
     * twice by meta. Setting the sequence again and rewinding makes a replay start from the
     * beginning.
     */
    public void play(int loop) {
        elapsedTicks = 0;
        remainingLoops = loop-1;
        try {
            sequencer.setSequence(sequence);
            sequencer.setTickPosition(0);
        } catch( Exception e ) {
            e.printStackTrace();
        }
        startPlayback();
    }

    /**
     * The listener is removed before stopping, so no later end-of-track event restarts the
     * sequence or calls notifyFinished for a stopped tone.
     */
    public void stop() {
        sequencer.removeMetaEventListener(this);
        try {
            sequencer.stop();
        } catch(Exception e) {
            e.printStackTrace();
        }
        running = false;
    }

    /**
     * Shared by play and meta. A running sequencer is stopped and a closed one reopened before
     * start is called.
     */
    public void startPlayback() {
        sequencer.addMetaEventListener(this);
        try {
            running = true;
            if(sequencer.isRunning()){
                sequencer.stop();
            }
            if(!sequencer.isOpen()) {
                sequencer.open();
            }

            sequencer.start();
        } catch( Exception e ) {
            System.out.println(decodeText(""));
            e.printStackTrace();
        }
    }

    /**
     * release must be the last call on the tone, since the other methods use the sequencer field
     * it clears.
     */
    public void release() {
        if(sequencer != null) {
            if(sequencer.isRunning()) {
                sequencer.stop();
            }
            if(sequencer.isOpen()) {
                sequencer.close();
            }
            sequencer = null;
        }
    }

    public void setGain(int value)
    {
        try {
            // The receiver of the sequencer's first transmitter must belong to a Synthesizer
            // device. Otherwise a cast throws, the exception is printed, and the gain field stays
            // unchanged.
            if(channels == null) {
                // the channels of the synthesizer that the sequencer plays on
                Receiver synthesizer = sequencer.getTransmitters().get(0).getReceiver();
                channels = ((Synthesizer) ((MidiDeviceReceiver) synthesizer).getMidiDevice()).getChannels();
            }
            // scale [0..255] to decimal [0..127]
            int newvalue = (value/2)+1;
            if(newvalue>127) {
                newvalue = 127;
            }
            if(newvalue<0) {
                newvalue = 0;
            }

            if(debug) {
                System.out.println(decodeText("") + newvalue);
                    System.out.println(
                      decodeText("") + channels[0].getController(7));
            }
            // Every channel gets the same controller value.
            for (int i = 0; i < channels.length; i++) {
                // controller 7 is the channel volume
                if(channels[i] == null){
                    System.out.println(decodeText("") + i +
                            decodeText(""));
                }
                channels[i].controlChange(7, newvalue);
            }
            if(debug) {
                System.out.println(
                      decodeText("") + channels[0].getController(7));
            }
            // The base gain field is updated only after every channel has taken the new volume.
            super.setGain(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 47 matters. While loops remain it rewinds and restarts instead of finishing. When
     * Tone.debugFlag is non-zero it restarts and still calls notifyFinished.
     */
    public void meta(MetaMessage meta) {
        if (meta.getType() == 47) {
            // meta event for end of sequence
            if(remainingLoops > 0) {
                remainingLoops--;
                elapsedTicks = 0;
                sequencer.setTickPosition(0);
                startPlayback();
                if(Tone.debugFlag == 0) {
                    return;
                }
            }
            notifyFinished(1);
        }
    }

    /**
     * Returns null for messages shorter than 8 bytes, or whose fourth and fifth bytes are not 11
     * and 1. Otherwise the bytes from index 5 onward are read as pairs. A 12-byte message gives
     * (12-6)/2 = 3 pairs from bytes 5 to 10, and byte 11 is left unread.
     */
    private int[][] parseSysex(byte[] ss) {
       if(debug) {
            System.out.println(decodeText(""));
            System.out.println(
                decodeText("") + ss.length);
       }
        if(ss.length<8) {
            return null;
        }

        int[][] values = null;
        try {
            ByteArrayInputStream s = new ByteArrayInputStream(ss);
            // skip the sysex header
            s.skip(3L);
            // expect 0B 01
            int a = s.read();
            int b = s.read();
            if(a != 11 || b != 1) {
                if (debug) {
                    System.out.println(decodeText(""));
                }
                return null;
            }

            // the rest is read as (track, volume) pairs
            int count = (ss.length-6)/2;
            values = new int[count][2];
            for(int i=0; i < count; i++) {
                values[i][0] = s.read();
                values[i][1] = s.read();
            }
            s.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Track numbers in the settings are 1-based, hence the -1. With volume 32 and settings
     * {1,20},{2,40}, only track index 0 is soloed. Once any track is soloed, the Java Sound
     * sequencer plays only soloed tracks.
     */
    private void soloTracks(int[][] settings) {
        boolean onetrackOn = false;
        for(int i=0; i < settings.length; i++) {
            // settings[i][0] // track #
            // settings[i][1] // volume
            if(volume >= settings[i][1]) {
                sequencer.setTrackSolo(settings[i][0]-1, true);
                onetrackOn = true;
            }


        }

        // no track turned on: solo the first listed track
        if(!onetrackOn) {
            // Example: with volume 32 and settings {3,50},{4,60}, no entry qualifies, so track
            // index 2 is soloed.
            sequencer.setTrackSolo(settings[0][0]-1, true);
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeText(final String text) {
        final char[] characters = text.toCharArray();
        for (int index = 0; index < characters.length; index ++) {
            // XOR with the same position key is its own inverse, so the output has exactly as many
            // characters as the input.
            characters[index] = (char) (characters[index] ^ key(index));
        }
        return new String(characters);
    }
    // key byte for the given character position
    private static int key(final int index) {
        // The key values repeat every five positions, so index 7 uses the same value as index 2.
        final int a = index % 5;
        int result;
        switch (a) {
            case 0:
                result =  104;
                break;
            case 1:
                result =  58;
                break;
            case 2:
                result =  115;
                break;
            case 3:
                result =  35;
                break;
            default:
                result =  85;
        }
        return result;
    }
}
