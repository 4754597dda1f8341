package com.nokia.phone.sdk.concept.bluetooth.rfcomm;

/** Told when a server accepts a connection and when a connection closes. */
public interface RFCOMMListener {
    /**
     * Both IDs come from the registry's one counter. serverID is the ID given in registerService.
     */
    void connectionAccepted(int serverID, int connectionID);

    /**
     * Called only for a connection that was open when the remote side ended it.
     */
    void connectionClosed(int connectionID);
}
