/*
 * Keeps a static table of media players keyed by integer id, builds each player by reflection from
 * a class name, and forwards lifecycle, query and control calls by id to the stored player. A
 * caller gets an id from createPlayer and then passes it to realize, prefetch, start, stop and the
 * other calls, which look the player up in the shared table. Control calls first test whether the
 * player implements the matching control interface (tempo, rate, MIDI, tone, pitch) and return
 * fixed defaults when it does not. Video and recording calls cast the player to VideoPlayer,
 * AudioRecorder or RecordControl. Separately, playTone lazily opens one shared MIDI synthesizer
 * and plays each note on its own thread.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media;

import com.nokia.phone.sdk.concept.mirrors.mma.media.player.AudioRecorder;
import com.nokia.phone.sdk.concept.mirrors.mma.media.player.BasicPlayer;
import com.nokia.phone.sdk.concept.mirrors.mma.media.player.VideoPlayer;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.TempoControl;
import javax.microedition.media.control.ToneControl;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

public class MMAManager {
    /**
     * Public and mutable, so tracing can be switched on at runtime; it gates the console prints in
     * most forwarding methods.
     */
    public static boolean DEBUG = false;
    
    /**
     * Maps Integer ids to BasicPlayer instances. The capacity of 10 is only the initial size, not
     * a limit on the number of players.
     */
    private static Hashtable PLAYERS = new Hashtable(10);
    /**
     * Next id to hand out. Ids start at 0, only increase and are not reused after a player is
     * removed.
     */
    private static int PLAYER_ID = 0;
    /**
     * One class-level message instance; tone threads each build their own per tone.
     */
    private static ShortMessage message = new ShortMessage();
    /**
     * Null until the first playTone call, which fetches and opens the synthesizer.
     */
    private static Synthesizer SYNTHESIZER;
    /**
     * Taken from the synthesizer each time it is opened and read by tone threads when they send
     * notes; it stays null if opening never succeeded.
     */
    private static Receiver RECEIVER;
    
    
    /**
     * Returns false as soon as one registered player is in the STARTED state. It returns true when
     * the table is empty or no player is running.
     */
    public synchronized static boolean canPlay() {
        for (Enumeration e = PLAYERS.elements(); e.hasMoreElements(); ) {
            BasicPlayer p = (BasicPlayer)e.nextElement();
            if (p.getState() == Player.STARTED)
		return false;
	}
        
        return true;
    }
    
    
    /**
     * Shuts down each registered player and empties the table, holding the same class lock as
     * canPlay.
     */
    public synchronized static void releasePlayers() {
        for (Enumeration e = PLAYERS.elements(); e.hasMoreElements(); ) {
            BasicPlayer p = (BasicPlayer)e.nextElement();

            // Only a running player is stopped first. Stop, close and deallocate each sit in their
            // own try, so a failure in one step does not skip the later steps or the removal.
            if (p.getState() == Player.STARTED) {
                try {
                    p.stop();
                }
                catch (Exception ex) {}
	    }

            try {
                p.close();
            }
            catch (Exception ex) {}

            try {
                p.deallocate();
            }
            catch (Exception ex) {}

            // The key is rebuilt from the id the player holds, which createPlayer set to the same
            // value it used as the table key.
            PLAYERS.remove(new Integer(p.getPlayerId()));
        }
    }
    
    
    /**
     * Returns the new player's id, or -1 if any step throws. For example, the first two successful
     * calls return 0 and 1, while a failed call in between returns -1 and takes no id.
     */
    public static int createPlayer(String className, byte[] data, String type, boolean streaming) {

        try {
            if (DEBUG)
                System.out.println("Create player: " + className);

            // An unknown name throws ClassNotFoundException. A class without an accessible
            // no-argument constructor fails in newInstance, and a class that is not a BasicPlayer
            // fails the cast. Each of these ends in the -1 return below.
            Class the_class = Class.forName(className);
            BasicPlayer aPlayer = (BasicPlayer)the_class.newInstance();

            // Streaming players get no source here, so the data argument is ignored for them.
            if (!streaming)
                aPlayer.setSource(data);

            aPlayer.setContentType(type);
	    // The id is taken only after the setters have succeeded, so an earlier failure does not
	    // consume a number.
	    int id = getId();

            aPlayer.setPlayerId(id);

            Integer i = new Integer(id);

            // Registered before returning, so the other calls can find the player by this id.
            PLAYERS.put(i, aPlayer);
            return id;
        }
        catch (Exception exception) {
            if (DEBUG)
                exception.printStackTrace();
        }

        return -1;
    }
    
    
    private static int getId() {
        // Post-increment returns the current value and then advances the counter: 0, then 1, and
        // so on.
        return PLAYER_ID++;
    }
    
    
    /**
     * Returns at once; the note plays asynchronously on a new MMATonePlayer thread. Any failure
     * while opening the synthesizer is swallowed, and the thread is started anyway.
     */
    public static void playTone(int note, int duration, int volume) {
        try {
            try {
                // A synthesizer that exists but has been closed is reopened, and a fresh receiver
                // is taken from it.
                if (SYNTHESIZER != null && !SYNTHESIZER.isOpen()) {
                    SYNTHESIZER.open();
                    RECEIVER = SYNTHESIZER.getReceiver();
                }
                else if (SYNTHESIZER == null) {
                    // First call: the system default synthesizer is fetched. It is opened only if
                    // it is not already open, and its receiver is stored either way.
                    SYNTHESIZER = MidiSystem.getSynthesizer();

                    if (!SYNTHESIZER.isOpen())
                        SYNTHESIZER.open();

                    RECEIVER = SYNTHESIZER.getReceiver();
                }
            }
            catch (Exception e) {}

            (new MMATonePlayer(note, duration, volume)).start();
        }
        catch (Exception e) {}
    }
    
    
    private static BasicPlayer getPlayer(int id) {
        // Hashtable.get returns null for an id that was never issued or has been removed. Callers
        // then dereference null; some catch the resulting exception and some let it escape.
        return (BasicPlayer)PLAYERS.get(new Integer(id));
    }
    
    
    /**
     * Exceptions from the player, including MediaException, are printed and not passed on, so a
     * caller can only detect failure through getState. prefetch, start and stop follow the same
     * pattern.
     */
    public static void realize(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        try {
            if (DEBUG)
                System.out.println(aPlayer + ".realize()");

            aPlayer.realize();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public static void prefetch(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        try {
            if (DEBUG)
                System.out.println(aPlayer + ".prefetch()");

            aPlayer.prefetch();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public static void start(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        try {
            if (DEBUG)
                System.out.println(aPlayer + ".start()");

            aPlayer.start();
	}
        catch (Exception e) {
            e.printStackTrace();
	}
    }
    
    
    public static void stop(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        try {
            if (DEBUG)
                System.out.println(aPlayer + ".stop()");

            aPlayer.stop();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Unlike realize, this call has no try, so exceptions from the player reach the caller. The
     * player stays in the table afterwards; only releasePlayers removes entries.
     */
    public static void deallocate(int id) {
        BasicPlayer aPlayer = getPlayer(id);
        aPlayer.deallocate();

        if (DEBUG)
            System.out.println(aPlayer + ".deallocate()");
    }
    
    
    /**
     * Exceptions escape to the caller here too, and the closed player remains registered under its
     * id.
     */
    public static void close(int id) {
        BasicPlayer aPlayer = getPlayer(id);
        aPlayer.close();

        if (DEBUG)
            System.out.println(aPlayer + ".close()");
    }
    
    
    /**
     * Returns the media time the player actually set. It returns -1 when a non-MediaException
     * error occurs and is only printed.
     */
    public static long setMediaTime(int id, long now) throws MediaException {
        BasicPlayer aPlayer = getPlayer(id);
        long r = -1;

        try {
            if (DEBUG)
                System.out.println(aPlayer + ".setMediaTime(" + now + ")");

            r = aPlayer.setMediaTime(now);
	}
	catch (MediaException me) {
            throw me;
        }
        catch (Exception e) {
            e.printStackTrace();
	}

	return r;
    }
    
    
    public static long getMediaTime(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".getMediaTime()");

	return aPlayer.getMediaTime();
    }
    
    
    public static int getState(int id) {
        BasicPlayer aPlayer = getPlayer(id);
	int r = aPlayer.getState();

        if (DEBUG)
            System.out.println(aPlayer + ".getState() = " + r);

	return r;
    }
    
    
    public static long getDuration(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".getDuration()");

	return aPlayer.getDuration();
    }
    
    
    public static String getContentType(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".getContentType()");

	return aPlayer.getContentType();
    }
    
    
    public static void setLoopCount(int id, int count) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".setLoopCount(" + count + ")");

	aPlayer.setLoopCount(count);
    }
    
    
    /**
     * Returns whatever control numbers the player reports. getControl maps a single type name to
     * one of these numbers.
     */
    public static int[] getControls(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".getControls()");

	return aPlayer.getAllControls();
    }
    
    
    public static int getControl(int id, String type) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".getControl(" + type + ")");

	return aPlayer.getControlNumber(type);
    }
    
    
    public static void setMute(int id, boolean mute) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".setMute(" + mute + ")");

	aPlayer.setMute(mute);
    }
    
    
    public static boolean isMuted(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".isMuted()");

	return aPlayer.isMuted();
    }
    
    
    public static int setLevel(int id, int level) {
        BasicPlayer aPlayer = getPlayer(id);
	int rtn = aPlayer.setLevel(level);

        if (DEBUG)
            System.out.println(aPlayer + ".setLevel(" + level + ") = " + rtn);

	return rtn;
    }
    
    
    public static int getLevel(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".getLevel()");

	return aPlayer.getLevel();
    }
    
    
    public static void setStopTime(int id, long now) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".setStopTime(" + now + ")");

	aPlayer.setStopTime(now);
    }
    
    
    public static long getStopTime(int id) {
        BasicPlayer aPlayer = getPlayer(id);

        if (DEBUG)
            System.out.println(aPlayer + ".getStopTime()");

	return aPlayer.getStopTime();
    }
    
    
    /**
     * Returns 0 when the player has no TempoControl, and the call is then ignored.
     */
    public static int setTempo(int id, int millitempo)  {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 0;

	if (aPlayer instanceof TempoControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".setTempo(" + millitempo + ")");

            r = ((TempoControl)aPlayer).setTempo(millitempo);
	}

	return r;
    }
    
    
    public static int getTempo(int id) {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 0;

	if (aPlayer instanceof TempoControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getTempo()");

            r = ((TempoControl)aPlayer).getTempo();
	}

	return r;
    }
    
    
    public static int setRate(int id, int millirate)  {
        BasicPlayer aPlayer = getPlayer(id);
	// 100000 is the normal playback rate in RateControl's milli-percent units (100000 = 100%). It
	// is reported as the value, maximum and minimum for players without a RateControl.
	int r = 100000;

	if (aPlayer instanceof RateControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".setRate(" + millirate + ")");

            r = ((RateControl)aPlayer).setRate(millirate);
	}

	return r;
    }
    
    
    public static int getRate(int id)  {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 100000;

	if (aPlayer instanceof RateControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getRate()");

            r = ((RateControl)aPlayer).getRate();
	}

	return r;
    }
    
    
    public static int getMaxRate(int id)  {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 100000;

	if (aPlayer instanceof RateControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getMaxRate()");

            r = ((RateControl)aPlayer).getMaxRate();
	}

	return r;
    }
    
    
    public static int getMinRate(int id)  {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 100000;

	if (aPlayer instanceof RateControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getMinRate()");

            r = ((RateControl)aPlayer).getMinRate();
	}

	return r;
    }
    
    
    /**
     * Returns false for players without a MIDIControl. The MIDI query methods below return null
     * (or -1 for channel volume) in that case, and the MIDI setters do nothing.
     */
    public static boolean isBankQuerySupported(int id) {
        BasicPlayer aPlayer = getPlayer(id);
	boolean r = false;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".isBankQuerySupported()");

            r = ((MIDIControl)aPlayer).isBankQuerySupported();
	}

	return r;
    }
    
    
    /**
     * MediaException from the player's MIDIControl is passed to the caller, not caught.
     */
    public static int[] getProgram(int id, int channel) throws MediaException {
        BasicPlayer aPlayer = getPlayer(id);
	int[] r = null;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getProgram(" + channel + ")");

            r = ((MIDIControl)aPlayer).getProgram(channel);
	}

	return r;
    }
    
    
    public static int getChannelVolume(int id, int channel) {
        BasicPlayer aPlayer = getPlayer(id);
	int r = -1;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getChannelVolume(" + channel + ")");

            r = ((MIDIControl)aPlayer).getChannelVolume(channel);
	}

	return r;
    }
    
    
    public static void setProgram(int id, int channel, int bank, int program) {
        BasicPlayer aPlayer = getPlayer(id);

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".setProgram(" + channel + ", " + bank + ", " + program + ")");

            ((MIDIControl)aPlayer).setProgram(channel, bank, program);
	}
    }
    
    
    public static void setChannelVolume(int id, int channel, int volume) {
        BasicPlayer aPlayer = getPlayer(id);

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".setChannelVolume(" + channel + ", " + volume + ")");

            ((MIDIControl)aPlayer).setChannelVolume(channel, volume);
	}
    }
    
    
    /**
     * Returns null for players without a MIDIControl. Otherwise the MIDIControl's MediaException
     * or IllegalStateException propagates.
     */
    public static int[] getBankList(int id, boolean isCustom) throws MediaException, IllegalStateException {
        BasicPlayer aPlayer = getPlayer(id);
	int[] r = null;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getBankList(" + isCustom + ")");

            r = ((MIDIControl)aPlayer).getBankList(isCustom);
	}

	return r;
    }
    
    
    public static int[] getProgramList(int id, int bank) throws MediaException {
        BasicPlayer aPlayer = getPlayer(id);
	int[] r = null;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getProgramList(" + bank + ")");

            r = ((MIDIControl)aPlayer).getProgramList(bank);
	}

	return r;
    }
    
    
    public static String getProgramName(int id, int bank, int prog) throws MediaException {
        BasicPlayer aPlayer = getPlayer(id);
	String r = null;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getProgramName(" + bank + ", " + prog + ")");

            r = ((MIDIControl)aPlayer).getProgramName(bank, prog);
	}

	return r;
    }
    
    
    public static String getKeyName(int id, int bank, int prog, int key) throws MediaException {
        BasicPlayer aPlayer = getPlayer(id);
	String r = null;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getKeyName(" + bank + ", " + prog + ", " + key + ")");

            r = ((MIDIControl)aPlayer).getKeyName(bank, prog, key);
	}

	return r;
    }
    
    
    public static void shortMidiEvent(int id, int type, int data1, int data2) {
        BasicPlayer aPlayer = getPlayer(id);

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".shortMidiEvent(" + type + ", " + data1 + ", " + data2 + ")");

            ((MIDIControl)aPlayer).shortMidiEvent(type, data1, data2);
	}
    }
    
    
    /**
     * Returns -1 when the player has no MIDIControl. Otherwise it returns the MIDIControl's own
     * result for sending bytes offset to offset+length-1.
     */
    public static int longMidiEvent(int id, byte[] data, int offset, int length) {
        BasicPlayer aPlayer = getPlayer(id);
	int r = -1;

	if (aPlayer instanceof MIDIControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".longMidiEvent(" + data + ", " + offset + ", " + length + ")");

            r = ((MIDIControl)aPlayer).longMidiEvent(data, offset, length);
	}

	return r;
    }
    
    
    /**
     * Silently ignored when the player has no ToneControl.
     */
    public static void setSequence(int id, byte[] sequence) {
        BasicPlayer aPlayer = getPlayer(id);

	if (aPlayer instanceof ToneControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".setSequence(" + sequence + ")");

            ((ToneControl)aPlayer).setSequence(sequence);
	}
    }
    
    
    public static int setPitch(int id, int millisemitones)  {
        BasicPlayer aPlayer = getPlayer(id);
	// 0 means no pitch shift in millisemitones. It is returned as the pitch, maximum and minimum
	// for players without a PitchControl.
	int r = 0;

	if (aPlayer instanceof PitchControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".setPitch(" + millisemitones + ")");

            r = ((PitchControl)aPlayer).setPitch(millisemitones);
	}

	return r;
    }
    
    
    public static int getPitch(int id)  {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 0;

	if (aPlayer instanceof PitchControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getPitch()");

            r = ((PitchControl)aPlayer).getPitch();
	}

	return r;
    }
    
    
    public static int getMaxPitch(int id)  {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 0;

	if (aPlayer instanceof PitchControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getMaxPitch()");

            r = ((PitchControl)aPlayer).getMaxPitch();
	}

	return r;
    }
    
    
    public static int getMinPitch(int id)  {
        BasicPlayer aPlayer = getPlayer(id);
	int r = 0;

	if (aPlayer instanceof PitchControl) {
            if (DEBUG)
                System.out.println(aPlayer + ".getMinPitch()");

            r = ((PitchControl)aPlayer).getMinPitch();
	}

	return r;
    }
    
    
    /**
     * Returns null both for an unknown id (casting null succeeds) and for a non-video player,
     * where the ClassCastException is caught. The video methods below therefore do nothing or
     * return 0 in either case.
     */
    private static VideoPlayer getVideoPlayer(int id) {
        VideoPlayer p = null;

        try {
            p = (VideoPlayer)getPlayer(id);
        }
        catch (Exception e) {}

        return p;
    }
    
    
    // VideoControl methods
    public static void initDisplayMode(int id, int mode, int x, int y, int width, int height) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return;

        p.initDisplayMode(mode, x, y, width, height);
    }
    
    
    public static void setDisplayLocation(int id, int x, int y) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return;

        p.setDisplayLocation(x, y);
    }
    
    
    public static int getDisplayX(int id) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.getDisplayX();
    }
    
    
    public static int getDisplayY(int id) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.getDisplayY();
    }
    
    
    /**
     * A null player returns quietly, but a MediaException from a real video player propagates.
     */
    public static void setDisplaySize(int id, int width, int height) throws MediaException {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return;

        p.setDisplaySize(width, height);
    }
    
    
    /**
     * Any exception from the player is swallowed, so a failed full-screen switch is invisible to
     * the caller.
     */
    public static void setDisplayFullScreen(int id, boolean fullscreen, int width, int height, int displayW, int displayH) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return;

        try {
            p.setDisplayFullScreen(fullscreen, width, height, displayW, displayH);
        }
        catch (Exception e) {}
    }
    
    
    public static int getSourceWidth(int id) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.getSourceWidth();
    }
    
    
    public static int getSourceHeight(int id) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.getSourceHeight();
    }
    
    
    public static int getDisplayWidth(int id) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.getDisplayWidth();
    }
    
    
    public static int getDisplayHeight(int id) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.getDisplayHeight();
    }
    
    
    /**
     * Returns an empty array, never null, when there is no video player or the snapshot throws.
     */
    public static byte[] getSnapshot(int id, String imageType) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return new byte[0];

        byte[] b = new byte[0];

        try {
            b = p.getSnapshot(imageType);
        }
        catch (Exception e) {}

        return b;
    }
    
    
    /**
     * Returns 0 without a video player; otherwise it returns the player's own result.
     */
    public static int seek(int id, int time) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.seek(time);
    }
    
    
    public static int skip(int id, int frames) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.skip(frames);
    }
    
    
    public static long mapFrameToTime(int id, int frame) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.mapFrameToTime(frame);
    }
    
    
    public static int mapTimeToFrame(int id, long time) {
        VideoPlayer p = getVideoPlayer(id);

        if (p == null)
            return 0;

        return p.mapTimeToFrame(time);
    }
    
    
    //Recording functions
    public static void setRecordStream(int id, int tempStream) {
        // Only AudioRecorder players accept the stream value; for other players the call only
        // prints when tracing.
        BasicPlayer p = getPlayer(id);

        if (DEBUG) {
           System.out.println(p + ".setRecordStream()");
        }

        if (p instanceof AudioRecorder) {
            ((AudioRecorder)p).setRecordStream(tempStream);
        }
    }
    
    
    /**
     * Returns false for any player that is not an AudioRecorder, including null.
     */
    public static boolean isRecordRequested(int id) {
        BasicPlayer p = getPlayer(id);

        if (DEBUG)
            System.out.println(p + ".isRecordRequested()");

        if (p instanceof AudioRecorder)
            return ((AudioRecorder)p).isRecordRequested();

        return false;
    }
    
    
    
    /**
     * The cast to RecordControl is inside the try, so a non-recording player or unknown id is
     * silently ignored. stopRecord, commit and reset behave the same way.
     */
    public static void setRecordLocation(int id, String locator) {
        try {
            BasicPlayer p = getPlayer(id);

            if (DEBUG)
                System.out.println(p + ".setRecordLocation(" + locator + ")");

            ((RecordControl)p).setRecordLocation(locator);
	}
	catch (Exception e) {}
    }
    
    
    /**
     * This call has no try, so a ClassCastException or NullPointerException for a non-recording
     * player or unknown id reaches the caller.
     */
    public static void startRecord(int id) {
        BasicPlayer p = getPlayer(id);

        if (DEBUG)
            System.out.println(p + ".startRecord()");

        ((RecordControl)p).startRecord();
    }
    
    
    public static void stopRecord(int id) {
        try {
            BasicPlayer p = getPlayer(id);

            if (DEBUG)
                System.out.println(p + ".stopRecord()");

            ((RecordControl)p).stopRecord();
	}
	catch (Exception e) {}
    }
    
    
    public static void commit(int id) {
        try {
            BasicPlayer p = getPlayer(id);

            if (DEBUG)
                System.out.println(p + ".commit()");

            ((RecordControl)p).commit();
	}
	catch (Exception e) {}
    }
    
    
    /**
     * Returns the limit the RecordControl actually applied, or -1 if the lookup, cast or call
     * throws.
     */
    public static int setRecordSizeLimit(int id, int size) {
        try {
            BasicPlayer p = getPlayer(id);
            int bytes = 0;

            if (DEBUG)
                System.out.println(p + ".setRecordSizeLimit(" + size + ")");

            return ((RecordControl)p).setRecordSizeLimit(size);
	}
	catch (Exception e) {}

        return -1;
    }
    
    
    public static void reset(int id) {
        try {
            BasicPlayer p = getPlayer(id);

            if (DEBUG)
                System.out.println(p + ".reset()");

            ((RecordControl)p).reset();
	}
	catch (Exception e) {}
    }
    
    
    /**
     * Returns null after printing the stack trace if the player is missing, is not an
     * AudioRecorder, or throws.
     */
    public static byte[] getRecordedData(int id) {
        try {
            BasicPlayer p = getPlayer(id);
            byte[] b = ((AudioRecorder)p).getRecordedData();

            return b;
	}
	catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    
    
    // Plays a single note on the MIDI synthesizer: note on, wait, note off
    static class MMATonePlayer extends Thread {
        /**
         * MIDI key number sent in both the note-on and note-off messages.
         */
        int note;
        /**
         * Milliseconds the thread sleeps between note-on and note-off.
         */
        int duration;
        /**
         * Used as the velocity byte of both messages.
         */
        int volume;

        MMATonePlayer(int note, int duration, int volume) {
            super();
            this.note = note;
            this.duration = duration;
            this.volume = volume;
        }

        /**
         * Sends note-on on channel 0, sleeps for the duration, then sends note-off for the same
         * key. Values outside the range ShortMessage accepts make setMessage throw; that exception
         * is swallowed, and the send still goes ahead with whatever the message then holds.
         */
        public void run() {
            ShortMessage message = new ShortMessage();
            try {
                message.setMessage(ShortMessage.NOTE_ON, 0, note, volume);
            }
            catch (Exception e) {}

            // Each tone thread uses its own message object, so overlapping tones cannot overwrite
            // each other's note between set and send. If the synthesizer could
            // not be opened, the receiver is still null here and the thread dies on this send.
            RECEIVER.send(message, -1L);

            try {
                // A negative duration makes sleep throw IllegalArgumentException, which is caught,
                // so note-off follows immediately.
                Thread.sleep(duration);
            }
            catch (Exception e) {}

            try {
                // Reusing the same channel and key is what releases the note started above. The
                // volume also serves as the release velocity.
                message.setMessage(ShortMessage.NOTE_OFF, 0, note, volume);
            }
            catch (Exception e) {}

            // RECEIVER is read again here, so if playTone reopened the synthesizer during the
            // sleep, note-off goes to the new receiver.
            RECEIVER.send(message, -1L);
        }
    }
}
