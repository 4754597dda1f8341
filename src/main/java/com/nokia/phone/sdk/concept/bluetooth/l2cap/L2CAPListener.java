package com.nokia.phone.sdk.concept.bluetooth.l2cap;

/** Told when a notifier accepts a connection and when a connection closes. */
public interface L2CAPListener {
    /**
     * Notifier ID from registerNotifier; connection ID is the local channel ID.
     */
    void connectionAccepted(int notifierID, int connectionID);

    void connectionClosed(int connectionID);
}
