/*
 * Receives binary MMS messages. handleRequest reads the whole request body, takes the Content-Type
 * and From header values, and passes them with the bytes to the registered MMS listener. When no
 * listener has been set, the body is ignored and the sender still gets an OK reply.
 */
package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.MMSService;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.wtk.util.IOUtils;

import java.io.IOException;

/**
 * Handles received MMS binary data P2P messages.
 */

public class MMSEPServer extends BinaryServerListener {
    
    /**
     * The MMS Service handler.
     */
    private MMSService.MMSServiceListener serviceHandler = null;
    
    /**
     * Sets the service handler.
     *
     * @param sHandler the service handler.
     */
    public void setServiceHandler(MMSService.MMSServiceListener sHandler) {
        
        serviceHandler = sHandler;
    }
    
    Object handleRequest(P2PMessage msg) throws P2PError {

        if (serviceHandler != null) {
            
            try {
                
                byte[] payload = 
                    IOUtils.readStream(msg.getRequest());
                
                P2PHeaders headers = msg.getHeaders();
                
                String contentType = headers.getHeaderValue("Content-Type");
                String from = headers.getHeaderValue("From");
                
                // Distribute the message.
                //
                serviceHandler.receivedMMSDatagram(contentType, from, payload);
            
            } catch (IOException ioe) {
                
                // A read failure becomes a P2PError with a fixed message that drops the
                // IOException's detail, so no OK reply is sent.
                throw new P2PError("MMSEPServer: Error reading P2P request.");
            }
        }
        
        return comm.buildOKReply();
    }
}
