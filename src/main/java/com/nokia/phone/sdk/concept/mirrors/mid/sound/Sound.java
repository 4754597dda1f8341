/*
 * Keeps a static table of tones keyed by integer id. The init methods create or reinitialise the
 * tone for an id. initRingingTone picks the Tone subclass from the format code after checking the
 * format against the audio types from NokiaUIConfig and the data against a WAVE header test. play,
 * stop, setGain and release look up the id and do nothing for unknown ids. currentlyPlaying
 * records the tones started by play, and getCurrentlyPlayedID maps its first entry back to an id.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.sound;

import com.nokia.phone.sdk.concept.mirrors.mid.NokiaUIConfig;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.BuzzerTone;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.RingingTone;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.SPMidiTone;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.Tone;
import com.nokia.phone.sdk.concept.mirrors.mid.sound.tones.WavTone;
import com.nokia.phone.sdk.concept.util.Protection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Sound implements Protection {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    private static Hashtable tones = new Hashtable();
    public static Vector currentlyPlaying = new Vector();

    /**
     * An existing entry for the id is reused through a cast to BuzzerTone, so that id must already
     * hold a BuzzerTone.
     */
    public static void initBuzzerTone(int id, int tempo, long duration) {
        Integer tid = new Integer(id);
        if (tones.containsKey(tid)) {
            BuzzerTone buzzer = (BuzzerTone) tones.get(tid);
            buzzer.init(tempo, duration);
        } else {
            BuzzerTone buzzer = new BuzzerTone(id, tempo, duration);
            tones.put(tid, buzzer);
        }
    }

    public static void addToCurrentPlaylist(Tone tone) {
        synchronized (currentlyPlaying) {
            currentlyPlaying.addElement(tone);
        }
    }

    public static void removeFromCurrentPlayList(Tone tone) {
        synchronized (currentlyPlaying) {
            currentlyPlaying.removeElement(tone);
        }
    }

    public static void initRingingTone(int id, byte[] audioData, int format)
    throws Exception {
        // The format must be one of the audio type codes listed in the configuration; otherwise
        // IllegalArgumentException is thrown.
        if (!isSupported(format)) {
            throw new IllegalArgumentException();
        }
        if (!isValid(audioData, format)) {
            throw new IllegalArgumentException();
        }
        Integer tid = new Integer(id);
        // An existing tone for the id is reinitialised in place with the new data and format
        // rather than replaced by another subclass.
        Tone tone = (Tone) tones.get(tid);
        if (tone == null) {
            switch (format) {
                case FORMAT_TONE:
                    tone = new RingingTone(id, audioData, format);
                    break;
                case 2: // SP-MIDI
                    tone = new SPMidiTone(id, audioData, format);
                    break;
                case FORMAT_WAV:
                    tone = new WavTone(id, audioData, format);
                    break;
            }
            // A configured format code other than 1, 2 or 5 matches no case, so tone stays null
            // and nothing is stored.
            if (tone != null)
                tones.put(tid, tone);
        } else {
            tone.init(audioData, format);
        }
    }

    public static int getCurrentlyPlayedID() {
        if (currentlyPlaying.size() >= 1) {
            Tone currentTone = (Tone) currentlyPlaying.elementAt(0);
            // Returns -1 when nothing is playing or when the playing tone is no longer in the
            // table.
            return findKeyForTone(currentTone);
        }
        return -1;
    }

    private static int findKeyForTone(Tone tone) {
        Enumeration keys = tones.keys();
        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();
            Tone value = (Tone) tones.get(key);
            // Identity comparison, so only the exact stored instance matches.
            if (value == tone) {
                return key.intValue();
            }
        }
        return -1;
    }

    public static void play(int id, int loops) throws Exception {
        Integer tid = new Integer(id);
        if (tones.containsKey(tid)) {
            Tone tone = (Tone) tones.get(tid);
            // When exactly one tone is listed, it is stopped and removed before the new one is
            // added, matching the count of 1 reported by getConcurrentSoundCount.
            if (currentlyPlaying.size() == 1) {
                Tone currentTone = (Tone) currentlyPlaying.elementAt(0);
                currentTone.stop();
                removeFromCurrentPlayList(currentTone);
            }
            addToCurrentPlaylist(tone);
            // A loop count of 0 means loop forever; any other value is passed through to the
            // tone's play.
            if (loops == 0) {
                tone.setLoopForever(true);
            } else {
                tone.setLoopForever(false);
            }
            tone.play(loops);
        }
    }

    public static void stop(int id) {
        Integer tid = new Integer(id);
        if (tones.containsKey(tid)) {
            Tone tone = (Tone) tones.get(tid);
            tone.stop();
            currentlyPlaying.removeElement(tone);
        }
    }

    public static void release(int id) {
        Integer tid = new Integer(id);
        if (tones.containsKey(tid)) {
            Tone tone = (Tone) tones.get(tid);
            tone.release();
            tones.remove(tid);
        }
    }

    public static void setGain(int id, int gain) {
        Integer tid = new Integer(id);
        if (tones.containsKey(tid)) {
            Tone tone = (Tone) tones.get(tid);
            tone.setGain(gain);
        }
    }

    public static int getConcurrentSoundCount(int format) throws Exception {
        if (!isSupported(format)) {
            throw new IllegalArgumentException();
        }
        return 1; // set the max count of currently playing tones..
    }

    public static int[] getSupportedFormats() {
        return NokiaUIConfig.getSupportedAudioTypes();
    }

    public static void releaseAll() {
        Enumeration allTones = tones.elements();
        while (allTones.hasMoreElements()) {
            Tone tone = (Tone) allTones.nextElement();
            tone.stop();
            tone.release();
        }
        // Every tone has been stopped and released before the table is cleared.
        tones.clear();
    }

    private static boolean isSupported(int format) {
        int[] types = getSupportedFormats();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == format) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValid(byte[] audioData, int format) {
        // Needs more than 12 bytes and inspects bytes 8 to 11, where a RIFF WAV file carries the
        // ASCII marker WAVE; shorter data is always rejected.
        if (audioData.length > 12) {
            // Data carrying the full WAVE marker is refused unless the declared format is
            // FORMAT_WAV; for example, a WAV file passed with FORMAT_TONE returns false.
            if (audioData[8] == 'W' &&
                audioData[9] == 'A' &&
                audioData[10] == 'V' &&
                audioData[11] == 'E' &&
                format != FORMAT_WAV) {
                return false;
            }
            // Rejects FORMAT_WAV only when none of the four bytes matches its letter of WAVE.
            if (audioData[8] != 'W' &&
                audioData[9] != 'A' &&
                audioData[10] != 'V' &&
                audioData[11] != 'E' &&
                format == FORMAT_WAV) {
                return false;
            }
            return true;
        }
        return false;
    }

}
