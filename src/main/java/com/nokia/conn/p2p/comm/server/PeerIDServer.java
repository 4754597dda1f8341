package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.PeerIdentityService;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.util.Log;

import org.w3c.dom.Element;

/**
 * Handles received PeerIdentity XML command messages.
 */

public class PeerIDServer extends XMLServerListener {
    
    /**
     * The Peer Identity service handler.
     */
    private PeerIdentityService serviceHandler = null;
    
    /**
     * Creates a PeerIDServer.
     *
     * @exception PeerException thrown when an error occurrs creating the
     *                          server.
     */
    public PeerIDServer() throws PeerException {
        
        super();
    }
    
    /**
     * Sets the service handler.
     *
     * @param handler the service handler.
     */
    public void setServiceHandler(PeerIdentityService handler) {
        
        serviceHandler = handler;
    }
    
    // Only the query request is supported.
    Object handleRequest(Element root, P2PMessage msg) throws P2PError {
     
        // Refuses with code 421 until a handler is set.
        if (serviceHandler == null)
            throw new P2PError(421, 
                          "PeerIdentity: Service handler not started yet.");
        
        Object response = null;
        String requestType = root.getTagName();
       
        if (requestType == null) // should never happen
            throw new P2PError("Invalid PeerIdentity request.");
         
        // Tag names are compared exactly and case-sensitively.
        if (requestType.equals("query")) {
            
            Log.debug("Received a query request");
            
            // Only the root tag is checked. Any attributes or children of <query> are ignored, and
            // the reply is built from the service handler.
            response = comm.buildQueryReply(serviceHandler);
         
        } else 
            throw new P2PError("Unknown PeerIdentity request."); 
        
        return response;
     
    }
}
