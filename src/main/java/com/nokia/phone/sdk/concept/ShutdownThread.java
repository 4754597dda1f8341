package com.nokia.phone.sdk.concept;

/**
 * Started by {@link SimulatorBase#shutdown()} after the device has been told
 * to stop: if the device does not signal its stop within the timeout, this
 * thread releases the stop signal so that the shutdown does not hang.
 */
public class ShutdownThread extends Thread {

    /** How long the device gets to signal its stop, in milliseconds. */
    public static long timeout = 3000L;

    private SimulatorBase base;

    public ShutdownThread(SimulatorBase base) {
        this.base = base;
        // A daemon, so a pending timeout does not keep the VM alive.
        setDaemon(true);
    }

    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
        }
        // Also runs after an early interrupt; a release once the count is 0 has no effect.
        SimulatorBase.getStopSignal().release();
    }
}
