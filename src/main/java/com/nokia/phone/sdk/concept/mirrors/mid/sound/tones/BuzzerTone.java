/*
 * Plays one tone of a given frequency and length as 16-bit stereo PCM at 44100 Hz through a Java
 * Sound SourceDataLine. The constructor fixes the format and line description, then init turns the
 * duration in milliseconds into a frame count and builds a ToneGenerator for it. play opens a new
 * line, sets its master gain from the inherited gain level and starts a BuzzerPlayer thread, which
 * pulls samples from the shared generator and writes them to the shared line until every frame is
 * out; stop flushes and closes that line.
 */
package com.nokia.phone.sdk.concept.mirrors.mid.sound.tones;

import com.nokia.phone.sdk.concept.util.audio.ToneGenerator;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class BuzzerTone extends Tone {

    /**
     * Set by play and read by the BuzzerPlayer thread through getLine; stop closes it but keeps
     * the reference.
     */
    private SourceDataLine line; 
    private BuzzerPlayer player;
    private int frequency;
    private long duration;
    private static final int BUFFER_SIZE = 128000;
    private javax.sound.sampled.AudioFormat format;
    private DataLine.Info lineInfo;
    private ToneGenerator generator;
    /**
     * Static, so the lookup in the constructor runs once and later instances reuse the cached
     * result.
     */
    static Class cachedClass;

    public BuzzerTone(int type, int frequency, long duration){
        super(type);
        this.line = null;
        // Signed 16-bit little-endian PCM, 2 channels, 4-byte frames at 44100 frames per second;
        // the player's buffer arithmetic relies on two samples per frame.
        this.format = new javax.sound.sampled.AudioFormat(javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED, 44100, 16, 2, 4, 44100, false);
        this.lineInfo = new javax.sound.sampled.DataLine.Info(cachedClass == null ? (cachedClass = classForName(decodeText(""))) : cachedClass, this.format);
        init(frequency, duration);
    }

    public void init(int frequency, long duration){
        this.frequency = frequency;
        this.duration = duration;
        // Duration is in milliseconds: 500 ms gives 0.5 * 44100 = 22050 frames.
        long numberOfFrames = (long)((duration / 1000f) * this.format.getFrameRate());
        this.generator = new ToneGenerator(0, frequency, 0.7f, this.format, numberOfFrames);
        // Clearing the line means the next play opens a fresh one.
        this.line = null;
    }

    public void play(int repetitions) throws Exception{
        try {
            // A new line is opened on every call; a failure is printed and rethrown to the caller
            // before any thread starts.
            line = (SourceDataLine) AudioSystem.getLine(lineInfo);
            line.open(format);
        } catch (LineUnavailableException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        line.start();

        javax.sound.sampled.FloatControl gc = (javax.sound.sampled.FloatControl) line.getControl(javax.sound.sampled.FloatControl.Type.MASTER_GAIN);
        // gain is the level inherited from Tone, turned into decibels by volumeFromLevel.
        gc.setValue( this.volumeFromLevel(gain));

        // The samples are written on a separate thread, so play returns while the tone sounds.
        player = new BuzzerPlayer();
        player.start();

    }

    /**
     * Halts the player before stopping and closing the line; errors while closing are ignored.
     */
    public void stop(){
        if(player!=null){
            player.halt();
            player=null;
        }
        if(line==null) return;
        try {
            if(line.isRunning()) line.stop();
            if(line.isOpen()) line.close();
        } catch (Exception ex) {
        }
    }

    public void release(){
        this.stop();
    }

    // Maps a 0..255 volume level to a master gain in dB; -1 selects the maximum gain
    private float volumeFromLevel(int level){
        // For example, level 100 falls in the 76..100 band and gives -40 dB, and any value outside
        // 0..255 other than -1 gives -80 dB.
        if (level == 0) return -80.0f;
        if (level > 0 && level <= 25) return -70.0f;
        if (level > 25 && level <= 50) return -60.0f;
        if (level > 50 && level <= 75) return -50.0f;
        if (level > 75 && level <= 100) return -40.0f;
        if (level > 100 && level <= 125) return -30.0f;
        if (level > 125 && level <= 151) return -20.0f;
        if (level > 151 && level <= 177) return -10.0f;
        if (level > 177 && level <= 203) return 0.0f;
        if (level > 203 && level <= 229) return 10.0f;
        if (level > 229 && level <= 255) return 13.9794f;
        return level != -1 ? -80.0f : 13.9794f;
    }


    /**
     * Writes the whole tone to the line on its own thread, then stops the line.
     */
    private class BuzzerPlayer extends Thread {

        public void run() {


            line.start();
            realJavaBuzzPlayer(frequency, duration);

            if (line != null) {
                try {
                    line.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        /**
         * Flushing discards samples queued in the line but not yet played.
         */
        public void halt() {

            if (line != null) {
                try {
                    line.flush();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        /**
         * Writes in passes until the frame count is used up: 1000 ms is 44100 frames or 88200
         * samples, so the first pass writes 64000 samples (32000 frames) and the second the
         * remaining 24200 (12100 frames).
         */
        private void realJavaBuzzPlayer(int frequency, long duration) {
            long numberOfFrames = (long)((duration / 1000f) * format.getFrameRate());
            try
            {
                // the line's format is little-endian
                ByteBuffer byteBuffer = ByteBuffer.allocate(BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
                final ShortBuffer shortBuffer = byteBuffer.asShortBuffer();

                while(numberOfFrames>0)
                {
                    // The limits are restored each pass because the byte buffer's limit was cut to
                    // the written length at the end of the previous one.
                    byteBuffer.limit(byteBuffer.capacity());
                    shortBuffer.limit(shortBuffer.capacity());

                    // Two samples per frame: with 22050 frames left this is min(64000, 44100) =
                    // 44100, and the frame count then drops by 44100 / 2.
                    int min = Math.min(shortBuffer.remaining(), ((int)numberOfFrames)*2); // Number of 16-bit values
                    shortBuffer.position(0);
                    for(int i=0; i<min; i++)
                        shortBuffer.put(getGenerator(BuzzerTone.this).generate());

                    byteBuffer.position(0);

                    byteBuffer.limit(min*2);

                    numberOfFrames -= min/2;

                    // Writes from the backing array by offset and length, so only the min*2 bytes
                    // filled in this pass are sent.
                    getLine(BuzzerTone.this).write(byteBuffer.array(),0,min*2);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static Class classForName(String name) { if (name.length() == 0) return null; try {
            return Class.forName(name);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }}
    static ToneGenerator getGenerator(BuzzerTone buzzertone) { return buzzertone.generator; }
    static SourceDataLine getLine(BuzzerTone buzzertone) { return buzzertone.line; }

    // Reverses the XOR obfuscation of a string literal
    private static String decodeText(String string) { char[] charText = string.toCharArray();
        final int stringLength = charText.length;
        if (stringLength == 0) return string; // a hidden (empty) text reads as not set
        char[] c1 = null;
        boolean string_flag;
        if (stringLength > 1) string_flag = true; else string_flag = false;
        int index = 0;
        while(true){
            if(string_flag) {
                if (index >= stringLength) break;
                string_flag = false;
            } else { c1 = charText; int index2 = index; while(true) {
                int key;
                // The key repeats every five characters, and because XOR undoes itself, applying
                // the same step again restores the input.
                switch (index % 5) {
                    case 0: key = 53; break;
                    case 1: key = 3; break;
                    case 2: key = 110; break;
                    case 3: key = 9; break;
                    default: key = 35; break;
                }
                c1[index2] = (char)( c1[index2] ^ key );
                index++;
                if(stringLength != 0) {
                    string_flag = true;
                    break;
                }
                c1 = charText;
                index2 = stringLength;
            }}}
                return new String(charText); }
}
