package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.Peer;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.P2PError;

import java.io.InputStream;

/**
 * The PNRNotifier handles notifications to specific service peers.
 */

public class PNRNotifier extends XMLNotifier {
    
    //
    // Constants.
    //
    
    /**
     * The URI of this profile.
     */
    public static final String URI = 
                          "http://nokia.com/beep-profiles/phone-number-registry";
            
    /**
     * Creates a PNRNotifier.
     */
    public PNRNotifier() throws PeerException {
        
        super();
    }

    /**
     * Notifies a Peer that a Peer address was reserved.
     *
     * @param registrar the registrar Peer.
     * @param resPeer the Peer whose address was reserved.
     * @exception PeerException thrown when an error occurrs notifying the 
     *                          the registrar.
     */
    public void notifyAddressReserved(Peer registrar, Peer resPeer) 
        throws PeerException {
        
        // The registrar must have a live session; otherwise this fails before any request is
        // built.
        if (registrar == null || registrar.getSession() == null)
            throw new PeerException("PNR: No Peer session to notify <address-reserved>.");
        
        try {
            
            // Building, sending and checking the reply all sit in one try, so a failure at any
            // step is reported the same way.
            Object msg = comm.buildAddressReservedRequest(resPeer);
            
            InputStream reply = 
                registrar.getSession().sendMSG(URI, msg);
            
            // The method returns normally only if parseOKResponse accepts the reply.
            parseOKResponse(reply);
        
        } catch (P2PError p2pe) {

            // Every failure reaches the caller as a PeerException, so callers handle one checked
            // type. A P2PError keeps only its message, not its code.
            throw new PeerException(p2pe.getMessage());

        } catch (PeerException pe) {
          
            // An existing PeerException is rethrown as is, so the generic handler below does not
            // wrap it again.
            throw pe;
            
        } catch (Exception e) { // catch all errors.
          
            throw new PeerException(e.getMessage());
        }
    }

    /**
     * Notifies a Peer that a Peer address was released.
     *
     * @param registrar the registrar Peer.
     * @param resPeer the Peer whose address was released.
     * @exception PeerException thrown when an error occurrs notifying the 
     *                          the registrar.
     */
    public void notifyAddressReleased(Peer registrar, Peer resPeer) 
        throws PeerException {
        
        // Same flow as notifyAddressReserved; only the request built differs.
        if (registrar == null || registrar.getSession() == null)
            throw new PeerException("PNR: No Peer session to notify <address-released>.");
        
        try {
            
            Object msg = comm.buildAddressReleasedRequest(resPeer);
            
            InputStream reply = 
                registrar.getSession().sendMSG(URI, msg);
            
            parseOKResponse(reply);
        
        } catch (P2PError p2pe) {

            throw new PeerException(p2pe.getMessage());

        } catch (PeerException pe) {
          
            throw pe;
            
        } catch (Exception e) { // catch all errors.
          
            throw new PeerException(e.getMessage());
        }
    }
}
