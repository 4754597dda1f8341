package com.nokia.phone.sdk.concept.util.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Generates a sine tone as signed 16-bit samples for the given format, one value per
 * channel and frame (interleaved), for the given number of frames; silence after that.
 */
public class ToneGenerator {

    private final double step;
    private final double amplitude;
    private final int channels;
    private long framesLeft;
    private double phase;
    private int channel;
    private short current;

    /**
     * @param startPhase start position in the wave, in samples
     * @param frequency  tone frequency in Hz
     * @param amplitude  0..1 of the full 16-bit scale
     * @param format     the output format (frame rate and channel count are used)
     * @param frames     number of frames to generate
     */
    public ToneGenerator(int startPhase, int frequency, float amplitude, AudioFormat format, long frames) {
        // Radians the wave advances per frame. At 440 Hz and 8000 frames/s this is 2π·440/8000 ≈
        // 0.3456.
        this.step = 2 * Math.PI * frequency / format.getFrameRate();
        // Scaled to 16-bit units; 0.5 gives 16383.5. Samples stay in the short range only while
        // amplitude is at most 1.
        this.amplitude = amplitude * Short.MAX_VALUE;
        // At least one channel, so the modulo in generate never divides by zero.
        this.channels = Math.max(1, format.getChannels());
        this.framesLeft = frames;
        // Converts the start position from samples to radians.
        this.phase = startPhase * step;
    }

    /** Returns the next sample value (the same value for every channel of a frame). */
    public short generate() {
        // A new value is computed only for the first channel of a frame. The other channels repeat
        // it, which keeps the output interleaved.
        if (channel == 0) {
            if (framesLeft > 0) {
                current = (short) Math.round(Math.sin(phase) * amplitude);
                phase += step;
                framesLeft--;
            } else {
                // Once the frames are used up, every further call gives silence.
                current = 0;
            }
        }
        channel = (channel + 1) % channels;
        return current;
    }
}
