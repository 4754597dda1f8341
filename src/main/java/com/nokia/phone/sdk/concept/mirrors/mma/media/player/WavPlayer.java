package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays WAV data from the source bytes through a SourceDataLine. A separate thread started by
 * doStart feeds the line. Positions are kept in microseconds.
 */
public class WavPlayer extends BasicPlayer implements Runnable {

    private static float LEVEL_STEP = 0.56f;

    protected SourceDataLine line;
    protected AudioInputStream ais;
    protected AudioFormat af;
    private FloatControl gainControl;
    protected int bufLen;
    protected byte[] buffer;
    protected int bytesPerSecond;
    protected int blockAlign;
    protected long origin = 0;
    protected long frameBase = 0;  // the line's frame count at the last seek
    protected boolean closed;
    protected boolean interrupted = false;
    protected boolean playbackActive = false;
    protected long duration = -1;

    private Object playLock = new Object();

    // 500ms quantum
    protected final int LOAD_TIME_QUANTUM = 500;

    protected int doSetLevel(int level) {
        if (gainControl != null) {
            // -43 + level*0.56 maps level 0 to -43 dB and level 100 to 13 dB, held at the line's
            // maximum gain (about 6 dB, reached near level 87).
            float lv = -43 + (level * LEVEL_STEP); // 0 < level < 100
            gainControl.setValue(Math.min(lv, gainControl.getMaximum()));
            return level;
        } else {
            return 0;
        }
    }

    protected boolean doStart() {
        synchronized (playLock) {
            interrupted = false;
        }
        // The thread is started even if the line is null, and run then returns at once.
        if (line != null && !line.isRunning()) {
            line.start();
        }
        new Thread(this).start();
        return true;
    }

    protected void doDeallocate() {
        /*
         * If RUNNING, wait for the play thread to stop before deallocating the
         * line.
         */
        synchronized (playLock) {
            // Tells the play thread to exit, then waits until it clears playbackActive. Closing
            // the line before that could fail a write that is still in progress.
            interrupted = true;
            try {
                while (playbackActive) {
                    playLock.wait(250);
                }
            } catch (Exception any) {
            }
            interrupted = false;

            try {
                if (line != null) {
                    line.flush();
                    if (line.isOpen()) {
                        line.close();
                        frameBase = 0;  // a reopened line counts frames from zero
                    }
                }
            } catch (Exception ex) {
                sendEvent(getPlayerId(), PlayerListener.ERROR, ex.getMessage());
            }
        }

    }

    protected void doStop() throws MediaException {
        /*
         * If RUNNING, wait for the play thread to stop before stopping the
         * line.
         */
        if (state == Player.STARTED) {
            // The same handshake as doDeallocate, but without holding playLock.
            interrupted = true;
            try {
                while (playbackActive) {
                    Thread.sleep(250);
                }
            } catch (Exception any) {
            }
            interrupted = false;
        }  

        // The short wait afterwards gives the line time to settle after stopping.
        line.stop();
        synchronized (this) {
            try {
                wait(100);
            } catch (InterruptedException any) {
            }
        }
    }

    protected int doGetControl(String type) {
        Integer ret = (Integer) supportedControls.get(type);
        if (ret == null) {
            return -1;
        } else {
            return ret.intValue();
        }
    }

    protected void doClose() {
        try {
            // The play thread checks closed on every loop and exits.
            closed = true;  // make the play thread aware of shutdown
            if (line != null) {
                line.close();
                line = null;
            }
        } catch (Exception ex) {
            sendEvent(getPlayerId(), PlayerListener.ERROR, ex.getMessage());
        }
    }

    protected long doGetDuration() {
        if (line == null) {
            return Player.TIME_UNKNOWN;
        } else {
            return duration;
        }
    }

    protected void doSetMute(boolean mute) {
        if (mute) {
            // Mute sets the gain to -43 dB, the bottom of the mapping, rather than using a mute
            // control.
            doSetLevel(0);
        } else {
            doSetLevel(level);
        }
    }

    protected long doSetMediaTime(long now) throws MediaException {
        boolean active = false;

        if (line != null) {
            if (line.isActive()) {
                active = true;
                // A running line is torn down and reopened so the stream restarts. doRealize
                // replaces ais with a fresh stream, so the skip below counts from the start.
                interrupted = true;
                doDeallocate();
                doStop();
                doRealize();
                doPrefetch();
            } else {
                try {
                    ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(source));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            long newPosition = now;
            /* move the input stream to the appropriate byte */
            long bytePosition = newPosition * bytesPerSecond / 1000000L;
            // round to block alignment boundary
            bytePosition = (bytePosition / blockAlign) * blockAlign;
            try {
                ais.skip(bytePosition);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Turns the aligned byte position back into microseconds and keeps it as origin, and
            // keeps the line's frame count as frameBase, because the line keeps counting.
            newPosition = bytePosition * 1000000L / bytesPerSecond;   // round to appt. value
            origin = newPosition;
            frameBase = line.getFramePosition();

            if (active) {
                doStart();
            }
            return newPosition;
        }
        return now;
    }

    protected void doRealize() throws MediaException {
        if (source == null) {
            throw new MediaException("Cannot resolve source");
        }

        try {

            ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(source));
            af = ais.getFormat();

            /* find the default buffer size - at least 0.5s (LOAD_TIME_QUANTUM) */
            bytesPerSecond = (int) ((af.getSampleRate() * af.getChannels() * af.getSampleSizeInBits()) / 8.0f);
            blockAlign = (af.getSampleSizeInBits() / 8) * af.getChannels();
            bufLen = (bytesPerSecond * LOAD_TIME_QUANTUM) / 1000;

            /* the buffer must comprise an integral number of block alignment units */
            bufLen = ((bufLen / blockAlign) + 1)*blockAlign;

            DataLine.Info info = new DataLine.Info(SourceDataLine.class, af);
            line = (SourceDataLine) AudioSystem.getLine(info);

            // Duration in microseconds is frames divided by frame rate. An unknown frame length of
            // -1 gives a negative value.
            duration = (long)(ais.getFrameLength() / af.getFrameRate() * 1000000f);
        } catch (Throwable ex) {
            sendEvent(getPlayerId(), PlayerListener.ERROR, ex.getMessage());
            ex.printStackTrace();
        }

    }

    @Override
    protected void doPrefetch() throws MediaException {
        /* open the line */
        try {
            // Throws NullPointerException if doRealize failed. That exception is caught and
            // reported as an ERROR event.
            line.open(af);
            gainControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
            if (line != null) {
                line.start(); // will just keep the line open
            }
        } catch (Exception ex) {
            sendEvent(getPlayerId(), PlayerListener.ERROR, ex.getMessage());
            ex.printStackTrace();
        }

    }

    protected long doGetMediaTime() {
        if (line == null) {
            return Player.TIME_UNKNOWN;
        }

        long offset = 0;
        int r = (int) af.getSampleRate();

        if (af.getSampleRate() == 0) {
            return 0;
        } else {
            // Microseconds played on the line since the last seek, plus origin, its offset.
            offset = ((line.getFramePosition() - frameBase) * 1000000L / r);
        }

        return offset + origin;
    }

    /*
     * ******************************************************************
     * ******************** The audio loading thread ********************
     * ******************************************************************
     */
    public void run() {

        try {
            if (line == null) {
                return;
            }

            // implements NON-BUFFERED file playback
            int numbytes = -1;
            int buf_len = bufLen;
            buffer = new byte[buf_len];
            playbackActive = true;
            // Reads up to half a second at a time and writes it with blocking. The loop stops when
            // the stream ends, a write fails, the player is closed or the player is interrupted.
            while (!closed && !interrupted && playbackActive) {
                buf_len = bufLen;

                synchronized (playLock) {
                    if (closed || interrupted || (playbackActive == false)) {
                        break;
                    }
                }

                numbytes = ais.read(buffer, 0, buf_len);
                if (numbytes != -1) {
                    if (write(buffer, 0, numbytes) != true) {
                        playbackActive = false;
                    }
                }
                else {
                    playbackActive = false;
                }
            }

            // Only a natural end reaches here. The stream is reopened from the start so that play
            // can restart or loop.
            if (!interrupted) {
                if (numbytes < 1) {
                    // Lets the buffered audio finish playing before END_OF_MEDIA is sent.
                    line.drain();
                }
                // The end of media stops the line, so the rewind at the next start is a plain seek.
                line.stop();
                EOM = true;
                // If exited by itself, we have to restart for looping
                sendEvent(getPlayerId(), PlayerListener.END_OF_MEDIA, new Long(doGetMediaTime()));
                state = Player.PREFETCHED;
                try {
                    Thread.sleep(250);
                    ais = AudioSystem.getAudioInputStream(new ByteArrayInputStream(source));
                } catch (Exception any) {
                }

                if (loopAfterEOM == true) {
                    doLoop();
                    return;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        interrupted = false;
        playbackActive = false;
    }

    /**
     * Repeats until all bytes are written. It gives up only when the line has stopped, which is
     * how a stop ends playback in the middle of a buffer.
     */
    private boolean write(byte[] src, int offset, int len) {
        while (len > 0) {
            int bytes = line.write(src, offset, len);
            if (bytes > 0) {
                offset += bytes;
                len -= bytes;
            } else {
                if (line.isActive() == false) {
                    return false;
                }
            }
        }
        return true;
    }
}
