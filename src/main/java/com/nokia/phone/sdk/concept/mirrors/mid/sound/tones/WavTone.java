/*
 * Plays sampled audio from a byte array through a Java Sound Clip and reports the end of playback
 * through notifyFinished. The constructor runs init, which decodes the bytes into an
 * AudioInputStream and opens a Clip for its format, and throws when no open clip results. play and
 * startClip register this object as line listener and start the clip. update reports a STOP event
 * as finished, while stop unregisters first so a requested stop is not reported. setGain maps the
 * 0 to 255 gain range onto the clip's master-gain control in decibels.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.sound.tones;

import com.nokia.phone.sdk.concept.util.Log;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/**
 * Sound wrapper for playing WAV
 *
 */
public class WavTone extends Tone  implements LineListener {

    private Clip clip;
    private boolean playing = false;

    public WavTone(int aSoundId, byte[] data, int off) 
        throws Exception{
        super(aSoundId);
        init(data, off);
        // data that gives no open clip makes no tone: play, setGain and release need the clip
        if(clip == null || !clip.isOpen()) {
            throw new Exception("no clip for the WAV data");
        }
    }

    public void play(int loop) {
        clip.addLineListener(this);
        clip.setFramePosition(0);
        playing = true;
        // Clip.loop counts repeats after the first pass, so play(1) plays once and play(3) three
        // times. play(0) passes -1, which is Clip.LOOP_CONTINUOUSLY.
        clip.loop(loop-1);
    }

    // scale factor from the [0..255] gain range to decibels
    private static final float gainScale = 0.22008471F;

    public void init(byte[] data, int off) {

        AudioInputStream ais = null;
        try {
            ais = AudioSystem.getAudioInputStream(
                new ByteArrayInputStream(data));
        } catch (Exception e) { Log.warning(e,
                decodeText(""));}

        if(ais != null) {

            AudioFormat format = ais.getFormat();

            // The line class is loaded by name only once and kept in the static clipInfoClass, so
            // later tones reuse it.
            DataLine.Info info =
                    new DataLine.Info(clipInfoClass
                    == null ?
                            (clipInfoClass = loadClass(decodeText("")))
                            :
                            clipInfoClass,
                    format);

            try {
                clip = (Clip)AudioSystem.getLine(info);
                clip.open(ais);
            } catch(Exception e) {
                Log.warning(e, decodeText(""));
            }
            if(Tone.debugFlag != 0) {
                Log.warning(decodeText(""));
            }

        } else {
            Log.warning(decodeText(""));
        }

        playing = false;
    }

    public void stop() {
        if(clip == null) {
            playing = false;
            return;
        }

        clip.removeLineListener(this);
        try {
            clip.stop();
        } catch(Exception e) {
            Log.warning(e, decodeText(""));
        }
        playing = false;
    }

    public void startClip() {
        try {
            clip.addLineListener(this);
            playing = true;
            clip.start();
        } catch(Exception e) {
            Log.warning(e, decodeText(""));
        }
    }

    public void release() {
        // release must be the last call, since the other methods use the clip it sets to null.
        if(clip.isOpen()) {
            clip.close();
        }
        clip = null;
    }

    /**
     * With debugFlag zero, values from 1 to 254 map linearly to -42.1442 + 0.22008471 × value dB,
     * capped at the control's maximum. The default 195 gives about 0.77 dB and 100 gives about
     * -20.14 dB. Zero selects the control's minimum, and 255 or more selects its maximum.
     */
    public void setGain(int value) {
        super.setGain(value);

        // scale [0..255] to decibels
        float db = value;

        FloatControl gainControl
            = (FloatControl)clip.getControl(
            FloatControl.Type.MASTER_GAIN);

        if (db == 0) {
            db = gainControl.getMinimum();
            if(Tone.debugFlag == 0) {
                gainControl.setValue(db);
                return;
            }
        }

        if (db >= 255) {
            db = gainControl.getMaximum();
            if(Tone.debugFlag != 0) {
                db = (-42.1442F + gainScale * db);
            }
        } else {
            db = Math.min(-42.1442F + gainScale * db, gainControl.getMaximum());
        }

        gainControl.setValue(db);

    }

    public void update(LineEvent ev) {
        // Any STOP event counts as finished, including the end of the last loop. notifyFinished
        // runs before playing is cleared.
        if (ev.getType().equals(LineEvent.Type.STOP)){
            notifyFinished(1);
            playing = false;
        }
    }

    private void handleCommand(int command) {
            
        switch(command) {
            default:
                return;
        }
    }

    static Class clipInfoClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError. That is an Error, so init's Exception
     * handlers do not catch it.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // XOR-decodes an obfuscated string literal
    private static String decodeText(final String text) {
        final char[] characters = text.toCharArray();
        for (int index = 0; index < characters.length; index ++) {
            characters[index] = (char) (characters[index] ^ key(index));
        }
        return new String(characters);
    }
    // key byte for the given character position
    private static int key(final int index) {
        // The key values repeat every five positions, so index 6 uses the same value as index 1.
        final int a = index % 5;
        int result;
        switch (a) {
            case 0:
                result =  106;
                break;
            case 1:
                result =  87;
                break;
            case 2:
                result =  81;
                break;
            case 3:
                result =  43;
                break;
            default:
                result =  23;
        }
        return result;
    }
}
