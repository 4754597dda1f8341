/*
 * Vibra event carrying frequency and duration; the simulator turns frequency into a shake offset
 * in pixels (1 to 9 gives 1, 25 gives 2) and shakes for duration milliseconds.
 */
package com.nokia.phone.sdk.concept;

public class DeviceVibraEvent extends com.nokia.phone.sdk.concept.DeviceEvent {

    private int freq;
    private long duration;

    /**
     * Used for stop events, where freq and duration stay 0.
     */
    public DeviceVibraEvent(Object source, int mode) {
        super(source, com.nokia.phone.sdk.concept.DeviceEvent.TYPE_VIBRA, mode);
    }

    public DeviceVibraEvent(Object source, int mode, int f, long d) {
        super(source, com.nokia.phone.sdk.concept.DeviceEvent.TYPE_VIBRA, mode);
        freq = f;
        duration = d;
    }

    /**
     * Get/Set frequency and duration
     */

    public int getFreq() {
        return freq;
    }

    public void setFreq(int f) {
        freq = f;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long d) {
        duration = d;
    }
}
