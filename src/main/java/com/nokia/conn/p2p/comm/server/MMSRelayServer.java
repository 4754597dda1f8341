package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.MMSRelay;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;

/**
 * Handles received MMS binary data P2P messages.
 */

public class MMSRelayServer extends BinaryServerListener {
    
    /**
     * The MMS Relay handler.
     */
    private MMSRelay serviceHandler = null;
    
    /**
     * Sets the service handler.
     *
     * @param sHandler the service handler.
     */
    public void setServiceHandler(MMSRelay sHandler) {
        
        serviceHandler = sHandler;
    }
    
    Object handleRequest(P2PMessage msg) throws P2PError {
     
        // Unlike the endpoint servers, the relay refuses with code 421 until a handler is set,
        // rather than acknowledging and dropping.
        if (serviceHandler == null)
            throw new P2PError(421, 
                          "MMSRelay: Service handler not started yet.");
        
        // The whole message is handed over; its request stream is not read here.
        serviceHandler.relayMMSMessage(msg);
        
        return comm.buildOKReply();
    }
}
