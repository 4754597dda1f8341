package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.Peer;
import com.nokia.conn.p2p.PeerVetoException;

/**
 * Notification interface for a {@link RendezvousClient} listener: peers
 * joining and leaving the rendezvous. A veto refuses the joined peer.
 */
public interface RendezvousClientListener {

    /**
     * Throwing the veto makes the client answer the notify-join with error 554.
     */
    public void peerJoin(Peer peer) throws PeerVetoException;

    public void peerLeave(String uuid);
}
