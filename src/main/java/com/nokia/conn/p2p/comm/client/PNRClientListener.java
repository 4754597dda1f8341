package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PeerIdentityService;

/**
 * <P>
 * Notification interface for a {@link com.nokia.conn.p2p.comm.client.PNRClient PNRClient} listener.
 * Service clients will receive notifications about PNR events (specifically, a notification when a
 * new endpoint is available for them).
 *
 *
 */
public interface PNRClientListener {

    /**
     * Called on the reply thread of the incoming message, before the OK reply is sent back.
     */
    public void notifyNewEndpoint(PeerIdentityService newN);
}
