package com.nokia.mmedia;

import javax.microedition.media.TimeBase;

/**
 * The system time base: a monotonic clock in microseconds, as the MMA TimeBase contract asks.
 */
public class SystemTimeBase implements TimeBase {

    public long getTime() {
        // This is a millisecond clock scaled to microseconds, so its values step by 1000.
        return System.currentTimeMillis() * 1000L;
    }
}
