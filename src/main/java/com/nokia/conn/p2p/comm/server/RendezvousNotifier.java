package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.Peer;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.PeerVetoException;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PSession;

import java.io.InputStream;

/**
 * The RendezvousNotifier handles notifications to specific rendezvous 
 * members.
 */

public class RendezvousNotifier extends XMLNotifier {
    
    //
    // Constants.
    //
    
    /**
     * The URI of this profile.
     */
    public static final String URI = 
                          "http://nokia.com/beep-profiles/peer-rendezvous";
            
    /**
     * Creates a RendezvousNotifier.
     */
    public RendezvousNotifier() throws PeerException {
        
        super();
    }
    
    /**
     * Notifies a peer that a rendezvous peer joined this domain.
     *
     * @param toNotify the peer to notify.
     * @param joined the rendezvous peer that joined.
     * @exception PeerVetoException thrown when the joined peer should not
     *                              be accepted.
     * @exception P2PError thrown when an error occurrs notifying the peer.
     * @exception PeerException thrown when an error occurrs notifying the peer.
     */
    public void notifyPeerJoin(Peer toNotify, Peer joined) 
        throws PeerVetoException, P2PError, PeerException {
        
        // The peer to notify must have a live session; otherwise this fails before any request is
        // built.
        if (toNotify == null || toNotify.getSession() == null)
            throw new PeerException("Rendezvous: No Peer session to notify <join>.");
        
        // This call sits outside the try, so whatever it throws is not converted to code 451.
        Object request = comm.buildNotifyJoinRequest(joined);
        
        P2PSession session = toNotify.getSession();
       
        try {
           
            InputStream reply = session.sendMSG(URI, request);

            parseOKResponse(reply);
            
        } catch (P2PError p2pe) {

            // Code 554 from the notified peer is a refusal of the joined peer. It becomes a
            // PeerVetoException so callers can tell a veto from a failure. Other codes are
            // rethrown unchanged.
            if (p2pe.getErrorCode() == 554) 
                throw new PeerVetoException(p2pe.getMessage());
            
            throw p2pe;
         
        } catch (Exception e) {
            
            // Every other exception from sending or parsing the reply becomes a P2PError with code
            // 451.
            throw new P2PError(451, e.getMessage());
        }
    }

    /**
     * Notifies a peer that a rendezvous peer left this domain.
     *
     * @param toNotify the peer to notify.
     * @param uuid the rendezvous peer UUID that left.
     * @param e the reason why the peer left the domain.  If this parameter 
     *          is not null then it is the reported veto from the joined 
     *          peer.
     * @exception P2PError thrown when an error occurrs notifying the peer.
     * @exception PeerException thrown when an error occurrs notifying the peer.
     */
    public void notifyPeerLeave(Peer toNotify, String uuid, PeerVetoException e) 
        throws P2PError, PeerException {
        
        if (toNotify == null || toNotify.getSession() == null)
            throw new PeerException("Rendezvous: No Peer session to notify <leave>.");
        
        // e may be null. When it is set, it is the veto that caused the leave.
        Object request = comm.buildNotifyLeaveRequest(uuid, e);
        
        P2PSession session = toNotify.getSession();
        
        try {
            
            InputStream reply = session.sendMSG(URI, request);

            parseOKResponse(reply);
        
        } catch (P2PError p2pe) {
            
            // Unlike notifyPeerJoin, code 554 gets no special treatment here.
            throw p2pe;
       
        } catch (Exception e2) {
            
            throw new P2PError(451, e2.getMessage());
        }
    }
}
