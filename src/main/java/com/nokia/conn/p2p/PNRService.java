package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.client.PNRClient;
import com.nokia.conn.p2p.comm.client.RendezvousClient;
import com.nokia.conn.p2p.util.Log;

import java.net.UnknownHostException;

/******************************************************************
 *  The PNR Service implementation - used by the peer group
 *  to work with the PNR service.
 *  
 *  
 *****************************************************************/
public class PNRService implements PGS
{
    // Service profile URI.
    static public final String URI = "http://nokia.com/beep-profiles/phone-number-registry";

    /*-----------------------------------------------------------------------------------
     *  Fields
     *----------------------------------------------------------------------------------*/

    // Flag to signal that the service connection to the PNR has been made.
    private boolean started = false;

    // The PeerGroupServices instance.
    private PeerGroupServices PGS; 
    
    // The session to the PNR.
    private P2PSession pnrSession; 
    
    // The PNR client.
    private PNRClient pnrClient;

    /*-----------------------------------------------------------------------------------
     *  Methods within package
     *----------------------------------------------------------------------------------*/

    /**
     * Construct a PNRService instance.
     */
    PNRService () { }

    /**
     * Registers a phone number for this peer. The caller must supply an
     * existing phone number.
     *
     * @param phone the phone number.
     * @throws PeerException
     */
    public void registerPhoneNumber (String phone)
                throws PeerException
    {
        // Connects lazily on first use. A failed start leaves started false, so the next call
        // tries again.
        if (!started)
            start();
        Log.debug("PNRService: Registering PhoneNumber: " + phone);
        try {
            // Errors are rethrown as PeerException with the original cause kept.
            pnrClient.registerPhoneNumber(phone);
        } catch (Exception e) {
            Log.debug("PNRService: Error registering phone number: " + e.getMessage());
            throw new PeerException(e.getMessage(), e);
        }
        Log.debug("PNRService: Registered PhoneNumber: " + phone);
    }

    /**
     * Returns the EndpointList instance.
     */
    public EndpointList getEndpointList ()
    {
        // The connection is made even though the call then always throws.
        if (!started)
            start();
        throw new RuntimeException("getEndpointList operation not supported yet!");
    }

    /*-----------------------------------------------------------------------------------
     *  PGS methods
     *----------------------------------------------------------------------------------*/

    /**
     * Returns the profile uri of the PNR service.
     */
    public String getProfileURI ()
    {
        return URI;
    }

    /**
     * Set the PeerGroupServices instance.
     */
    public void setPeerGroupServices (PeerGroupServices PGS)
    {
        this.PGS = PGS;
    }

    /**
     * This service doesn't need a P2PMessageListener instance.
     */
    public P2PMessageListener getMessageHandler ()
    {
        return null;
    }

    /**
     * Returns the session to the PNR. May be null if the service has not
     * been started.
     */
    P2PSession getSession ()
    {
        // Null until start has succeeded; MMSService reads this session to build its relay client.
        return pnrSession;
    }

    /*-----------------------------------------------------------------------------------
     *  Private methods
     *----------------------------------------------------------------------------------*/

    /**
     * Utility method making the connection to the PNR and preparing a PNR-client.
     */
    private synchronized void start ()
                throws RuntimeException
    {
        // Get the PNR peer or create a session to it based on PID info.
        RendezvousClient rendezvous = PGS.getRendezvous();
        // setPeerGroupServices must have run before the first use, since the rendezvous is fetched
        // from PGS.
        try {
            Peer[] peers = rendezvous.findPeers(new String[] {URI}, false);

            // Only the first PNR found is used.
            if (peers.length == 0)
                throw new RuntimeException("Phone Number Registry not found.");

            PeerIdentityService pidService = peers[0].getPIDService();
            // Host and port come from that peer's PID. A non-numeric port ends up as the generic
            // connection error.
            pnrSession = new SessionInitiator(pidService.getValue("host"),
                        Integer.parseInt(pidService.getValue("port")),
                        PGS.getProfileRegistry()).initiate();

            // Create the PNR client instance.
            pnrClient = new PNRClient(pnrSession);

            // Flag that connection and service is now active.
            started = true;
        } catch (UnknownHostException e) {
            // UnknownHostException is reported separately from all other connection failures.
            throw new RuntimeException("Invalid PNR host value.");
        } catch (Exception e) {
            Log.debug("PNRService: Error connecting to PNR peer: " + e.getMessage());
            throw new RuntimeException("Error connecting to PNR peer.");
        }
    }
}
