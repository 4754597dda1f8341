package com.nokia.phone.sdk.concept.bluetooth;

import java.util.Vector;

/**
 * A first-in first-out queue of packets between a producer thread and a consumer thread.
 * A limit of 0 means no limit; a full queue drops its oldest entry.
 */
public class PacketQueue {
    private final Vector items = new Vector(10);
    private final int limit;
    private boolean closed;

    public PacketQueue(int limit) {
        this.limit = limit;
    }

    public synchronized void put(Object packet) {
        // Packets put after close are dropped without notice.
        if (closed) {
            return;
        }
        // With limit 3 and three queued, the oldest goes before the new one is added.
        if (limit > 0 && items.size() >= limit) {
            items.removeElementAt(0);
        }
        items.addElement(packet);
        notifyAll();
    }

    /** Waits up to <code>timeout</code> ms (0: for ever) for a packet; null when none came or closed. */
    public synchronized Object take(long timeout) throws InterruptedException {
        // Unused when timeout is 0.
        long end = System.currentTimeMillis() + timeout;
        while (items.isEmpty() && !closed) {
            // Measured against the fixed end, so wakeups that find the queue still empty do not
            // lengthen the total wait.
            long left = end - System.currentTimeMillis();
            if (timeout > 0 && left <= 0) {
                return null;
            }
            // wait(0) waits with no limit.
            wait(timeout > 0 ? left : 0);
        }
        // Only reached when closed and empty; packets queued before close are still handed out.
        if (items.isEmpty()) {
            return null;
        }
        Object o = items.elementAt(0);
        items.removeElementAt(0);
        return o;
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    public synchronized boolean isClosed() {
        return closed;
    }
}
