package com.nokia.phone.sdk.concept.event;

/**
 * A device-side handler of the simulator's events of one slot. The device's event loop hands every
 * event of the slot to handleEvent; start and stop run the handler's own worker, releaseResources
 * frees what the handler's API holds when the MIDlet ends.
 */
public interface EventHandler {
    /**
     * Reads the payload from e in the order the simulator wrote it.
     */
    void handleEvent(Event e);

    void start();

    void stop();

    void releaseResources();
}
