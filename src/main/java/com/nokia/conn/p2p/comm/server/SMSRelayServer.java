package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.SMSRelay;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;

/**
 * Handles received SMS binary data P2P messages.
 */

public class SMSRelayServer extends BinaryServerListener {
    
    /**
     * The SMS Relay handler.
     */
    private SMSRelay serviceHandler = null;
    
    /**
     * Sets the service handler.
     *
     * @param sHandler the service handler.
     */
    public void setServiceHandler(SMSRelay sHandler) {
        
        serviceHandler = sHandler;
    }
    
    Object handleRequest(P2PMessage msg) throws P2PError {
     
        // The relay refuses with code 421 until a handler is set, rather than acknowledging and
        // dropping.
        if (serviceHandler == null)
            throw new P2PError(421, 
                          "SMSRelay: Service handler not started yet.");
        
        // The whole message is handed over; its request stream is not read here.
        serviceHandler.relaySMSMessage(msg);
        
        return comm.buildOKReply();
    }
}
