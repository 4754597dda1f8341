package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PMessageListener;

/******************************************************************
 *      The PGS interface must be implemented by all peer group
 *  services that are to be automatically dispatched the P2P
 *  session objects being handled by the platform.
 *  
 *  
 *****************************************************************/
interface PGS
{
    /**
     * Interface fields are static and final, and each implementing class hides this null with its
     * own URI constant, so reading PGS.URI always yields null.
     */
    String URI = null;

    /**
     * Returns the URI for the profile that identifies the service implementation. 
     */
    String getProfileURI ();

    /**
     * Set the PeerGroupServices object into the PGS.
     */
    void setPeerGroupServices (PeerGroupServices PGS);

    /**
     * Returns the BEEP P2PMessageListener object for this PGS.
     */
    P2PMessageListener getMessageHandler ();
}
