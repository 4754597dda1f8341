package com.nokia.phone.sdk.concept;

/**
 * The countdown latch the simulator's shutdown waits on (see {@link StartSignal}).
 */
public class StopSignal extends StartSignal {

    public StopSignal(int count) {
        // Behaves exactly like StartSignal; only the type differs.
        super(count);
    }
}
