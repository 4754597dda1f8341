package com.nokia.phone.sdk.concept;

/**
 * A countdown latch: waitFor() blocks until release() has been called as many
 * times as the count given at construction; later waits return at once.
 */
public class StartSignal {

    private int count;

    public StartSignal(int count) {
        this.count = count;
    }

    public synchronized void release() {
        // Releases past zero are ignored, so the count never goes negative; a count of 0 or less
        // never blocks.
        if (count > 0) {
            count--;
            if (count == 0) {
                notifyAll();
            }
        }
    }

    public synchronized void waitFor() {
        while (count > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait even though the count is still above 0.
                return;
            }
        }
    }
}
