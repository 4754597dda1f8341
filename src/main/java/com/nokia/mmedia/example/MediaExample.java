/*
 * Starts the phone simulator inside this JVM, then sends each event from its command socket to an
 * event router on a daemon thread, and runs a fixed series of players, counting the steps that
 * fail. main gets the socket from startSimulator and registers the media event handler before the
 * reader starts. It exits with play()'s result. Player events reach playerUpdate, which appends
 * their names to a shared buffer and wakes await. Both methods lock the instance, and each
 * successful await clears the buffer so a later step cannot match an earlier event.
 */
package com.nokia.mmedia.example;

import com.nokia.mmedia.control.MMCreator;
import com.nokia.mmedia.control.SVideoControl;
import com.nokia.phone.sdk.concept.event.MMAEventHandler;
import com.nokia.phone.sdk.concept.ui.UIInterceptor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.StopTimeControl;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays media the way a MIDlet does, against the phone simulator hosted in this process (as the
 * device VM hosts it): a WAV with volume, stop time and media time, a MIDI file, a tone sequence
 * through ToneControl, a single tone, a recording from capture://audio and a camera snapshot.
 * Listener events arrive over the command channel (slot 6) through MMAEventHandler.
 * Usage: MediaExample [emulator home] (default src/main/home)
 */
public class MediaExample implements PlayerListener {

    private static final String RES = "resource:/com/nokia/mmedia/example/";

    public static void main(String[] args) throws Exception {
        String home = args.length > 0 ? args[0] : "src/main/home";
        Socket commands = startSimulator(new File(home).getAbsolutePath());
        final MMAEventHandler media = new MMAEventHandler();
        // Registered before the reader thread starts, so the first routed event already has a
        // handler for slot 6.
        midp.EventRouter.register(6, media);
        final DataInputStream events = new DataInputStream(commands.getInputStream());
        Thread reader = new Thread() {
            public void run() {
                try {
                    while (true) {
                        // Each event arrives as a four-byte big-endian length, read by readInt,
                        // followed by that many bytes. Any read failure, including end of stream,
                        // ends the loop silently.
                        byte[] event = new byte[events.readInt()];
                        events.readFully(event);
                        midp.EventRouter.route(event);
                    }
                } catch (Exception e) {
                    // command channel closed
                }
            }
        };
        // As a daemon, the reader, which blocks in readInt for the whole run, cannot keep the JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
        // play returns 0 when every check passed and 1 otherwise; that becomes the exit status
        // once the router is stopped.
        int rc = new MediaExample().play();
        midp.EventRouter.stopAll();
        System.exit(rc);
    }

    /** Starts the simulator and its gateway, returns the device end of the command channel. */
    static Socket startSimulator(String home) throws Exception {
        int mirrorPort = freePort();
        int commandPort = freePort();
        System.setProperty("system.use_gui", "true");
        // the device launcher names the storage root; the recorder keeps its temp files there
        if (System.getProperty("system.storage_root") == null) {
            System.setProperty("system.storage_root", System.getProperty("java.io.tmpdir"));
        }
        com.nokia.phone.sdk.concept.ConceptSimulator.main(new String[] {home,
                String.valueOf(mirrorPort), String.valueOf(commandPort), "0", "0"});
        new com.nokia.phone.sdk.concept.gateway.GatewayService().startService();
        new com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManagerService().startService();
        System.setProperty("mirrorPort", String.valueOf(mirrorPort));
        // The simulator may not be listening yet, so the connect is retried: 101 attempts with 100
        // ms pauses between them, about 10 s, after which the last IOException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("localhost", commandPort);
            } catch (java.io.IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() throws java.io.IOException {
        // Binding to port 0 lets the OS pick a free port; the socket is closed at once so the
        // simulator can bind the same number.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * Event names received since the last successful await, each followed by a space; guarded by
     * this object's monitor.
     */
    private final StringBuffer seen = new StringBuffer();

    /**
     * Synchronized because notifyAll needs the monitor and await reads the same buffer; a null
     * eventData prints as nothing.
     */
    public synchronized void playerUpdate(Player player, String event, Object eventData) {
        System.out.println("  event " + event + " " + (eventData == null ? "" : eventData));
        seen.append(event).append(' ');
        notifyAll();
    }

    /** Waits up to 10 s for one of the events (space separated) and forgets what came before. */
    private synchronized boolean await(String names) throws InterruptedException {
        // Each name is matched with its trailing space, so a name that is a prefix of another
        // event name does not match it. wait(200) rechecks the deadline even when no event wakes
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String[] n = names.split(" ");
            for (int i = 0; i < n.length; i++) {
                if (seen.toString().indexOf(n[i] + " ") >= 0) {
                    // Clears everything seen, including events that came after the matched one.
                    seen.setLength(0);
                    return true;
                }
            }
            wait(200);
        }
        return false;
    }

    int play() throws Exception {
        int failures = 0;

        System.out.println("WAV " + RES + "beep.wav");
        Player wav = Manager.createPlayer(RES + "beep.wav");
        wav.addPlayerListener(this);
        wav.prefetch();
        ((VolumeControl) wav.getControl("VolumeControl")).setLevel(60);
        System.out.println("  duration " + wav.getDuration() + " us, volume "
                + ((VolumeControl) wav.getControl("VolumeControl")).getLevel());
        // setMediaTime takes microseconds, so 100000 asks to start 0.1 s in; the printed value is
        // the time the player actually set.
        System.out.println("  media time set to " + wav.setMediaTime(100000));
        wav.start();
        failures += check(await(PlayerListener.END_OF_MEDIA), "WAV plays to the end");
        wav.close();

        System.out.println("MIDI " + RES + "tune.mid");
        Player midi = Manager.createPlayer(RES + "tune.mid");
        midi.addPlayerListener(this);
        midi.prefetch();
        System.out.println("  duration " + midi.getDuration() + " us");
        ((StopTimeControl) midi.getControl("StopTimeControl")).setStopTime(300000);
        midi.start();
        failures += check(await(PlayerListener.STOPPED_AT_TIME), "MIDI stops at the stop time");
        midi.close();

        System.out.println("Tone sequence " + Manager.TONE_DEVICE_LOCATOR);
        Player tones = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
        tones.addPlayerListener(this);
        // Only realized, because ToneControl.setSequence is refused once the player is prefetched
        // or started.
        tones.realize();
        // After the version and tempo header, the sequence plays C4, C4 + 4 and C4 + 7, each 8
        // duration units long, then an 8-unit rest.
        byte C4 = ToneControl.C4;
        ((ToneControl) tones.getControl("ToneControl")).setSequence(new byte[] {
                ToneControl.VERSION, 1, ToneControl.TEMPO, 60,
                C4, 8, (byte) (C4 + 4), 8, (byte) (C4 + 7), 8, ToneControl.SILENCE, 8});
        tones.start();
        failures += check(await(PlayerListener.END_OF_MEDIA), "tone sequence plays to the end");
        tones.close();

        System.out.println("Single tone A4, 200 ms");
        // Note 69 is A4 in MIDI numbering; the duration is in milliseconds and the volume is on
        // the 0 to 100 scale.
        Manager.playTone(69, 200, 80);

        System.out.println("Recording capture://audio");
        Player rec = Manager.createPlayer("capture://audio");
        rec.addPlayerListener(this);
        rec.realize();
        RecordControl rc = (RecordControl) rec.getControl("RecordControl");
        ByteArrayOutputStream recorded = new ByteArrayOutputStream();
        // The record stream is set before startRecord, and recording data flows only once the
        // player is started as well.
        rc.setRecordStream(recorded);
        rc.startRecord();
        rec.start();
        failures += check(await(PlayerListener.RECORD_STARTED), "recording starts");
        // The 100 ms pause is all the audio captured; commit then finishes the recording so the
        // stream size is final when printed.
        Thread.sleep(100);
        rc.stopRecord();
        rc.commit();
        System.out.println("  recorded " + recorded.size() + " bytes of " + rc.getContentType());
        failures += check(recorded.size() > 0, "recording holds data");
        rec.close();

        System.out.println("Camera capture://video");
        // The display hooks are installed before the camera player exists.
        SVideoControl.setMMCreator(new HeadlessDisplay());
        Player cam = Manager.createPlayer("capture://video");
        cam.realize();
        VideoControl vc = (VideoControl) cam.getControl("VideoControl");
        vc.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
        cam.start();
        // A null encoding asks for the default snapshot format; a null result counts as 0 bytes
        // and fails the check.
        byte[] shot = vc.getSnapshot(null);
        System.out.println("  snapshot " + (shot == null ? 0 : shot.length) + " bytes, source "
                + vc.getSourceWidth() + "x" + vc.getSourceHeight());
        failures += check(shot != null && shot.length > 0, "snapshot taken");
        cam.close();

        System.out.println(failures == 0 ? "all media played" : failures + " step(s) failed");
        return failures == 0 ? 0 : 1;
    }

    /**
     * Returns 1 for a failure, so callers can add the result to the failure count.
     */
    private static int check(boolean ok, String what) {
        System.out.println((ok ? "  ok: " : "  FAILED: ") + what);
        return ok ? 0 : 1;
    }

    /**
     * The video display side the device's lcdui gives a VideoControl; this example shows no
     * video, so frames go nowhere (the lcdui video hooks are not part of this build).
     */
    static class HeadlessDisplay implements MMCreator, UIInterceptor, PlayerListener {
        public Image createVideoFrameImage(int playerID, Object rgbData) {
            return null;
        }
        public Item createVideoFrameItem(Image image, Object data) {
            return null;
        }
        public UIInterceptor createLCDUIInterceptor(Object id, SVideoControl source, Object mirroringDevice) {
            // Returns itself, so interceptor calls land on the empty methods below.
            return this;
        }
        public void notifyTargetChange(Object targetUI) {
        }
        public void setVisible(boolean visible) {
        }
        public int[] getFullScreenCoords() {
            return new int[] {0, 0, 240, 320};
        }
        public void playerUpdate(Player player, String event, Object eventData) {
        }
    }
}
