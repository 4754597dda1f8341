package com.nokia.conn.p2p;

/**
 * A callback interface for notifying user code that the BEEP listener failed to
 * open the specified port.
 */
interface SessionFailListener {
    /**
     * Called on the listener thread, with a message naming the port that failed.
     */
    public void sessionListenerFailed(String err);
}
