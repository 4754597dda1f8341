package com.nokia.phone.sdk.concept;

/**
 * Flashes the device lights: switches them off and on every half period until
 * the stop time, then leaves them as they were before the flash. The stop
 * time may be moved while the task runs.
 */
public class LightFlashTask implements Runnable {

    /** Half period of a flash, in milliseconds. */
    public static final long HALF_PERIOD = 250L;

    private DeviceState state;
    private volatile long stopTime;

    public LightFlashTask(DeviceState state) {
        this.state = state;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public void run() {
        state.animating = true;
        int level = state.getLightLevel();
        // A light that is off when the flash starts flashes at level 100.
        int onLevel = level > 0 ? level : 100;
        boolean on = state.isLightOn();
        try {
            // stopTime is volatile, so setStopTime from another thread moves the end; a stop time
            // of 0, or one in the past, ends the flash after the current half period.
            while (System.currentTimeMillis() < stopTime) {
                on = !on;
                state.setLight(0, on ? onLevel : 0);
                try {
                    Thread.sleep(HALF_PERIOD);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Restores the level from before the flash, after an interrupt as well.
            state.setLight(0, level);
        } finally {
            // Cleared even when setLight throws.
            state.animating = false;
        }
    }
}
