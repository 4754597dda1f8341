/*
 * Receives binary SMS messages. handleRequest reads the full request body, passes the bytes with a
 * null first argument to the registered SMS listener, and then answers OK.
 */
package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.SMSService;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.wtk.util.IOUtils;

import java.io.IOException;

/**
 * Handles received SMS binary data P2P messages.
 */

public class SMSEPServer extends BinaryServerListener {
    
    /**
     * The SMS Service handler.
     */
    private SMSService.SMSServiceListener serviceHandler = null;
    
    /**
     * Sets the service handler.
     *
     * @param sHandler the service handler.
     */
    public void setServiceHandler(SMSService.SMSServiceListener sHandler) {
        
        serviceHandler = sHandler;
    }
    
    Object handleRequest(P2PMessage msg) throws P2PError {
        
        // Without a listener, the body is left unread and the message is still acknowledged with
        // OK.
        if (serviceHandler != null) {
            
            try {
                
                byte[] payload = 
                    IOUtils.readStream(msg.getRequest());
                
                // Distribute the message.
                //
                serviceHandler.receivedSMSDatagram((String) null, payload);
                
            } catch (IOException e) {
                
                // A read failure, unlike the OK path, turns into a P2PError that carries the
                // IOException's message.
                throw new P2PError(e.getMessage());
            }
        }
        
        return comm.buildOKReply();
    }
}
