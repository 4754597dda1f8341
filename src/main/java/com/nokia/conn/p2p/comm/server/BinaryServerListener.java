/*
 * Base class for listeners that answer binary P2P messages: receiveP2PMessage rejects a message
 * that has no request, passes the message to the subclass's handleRequest, and sends whatever
 * object that returns as the reply.
 */
package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;

/**
 * Handles received binary data P2P messages.
 */

abstract class BinaryServerListener implements P2PMessageListener {

    protected CommUtil comm = null;
    
    BinaryServerListener() {
       
        comm = CommUtil.getCommUtil();
    }
    
    public void receiveP2PMessage(P2PMessage msg) throws P2PError {
                
        if (msg == null || msg.getRequest() == null) {
            
            throw new P2PError("Empty P2P message request.");
        }
        
        // If handleRequest throws, sendReply is never reached and the P2PError goes back to the
        // caller.
        msg.sendReply(handleRequest(msg));
    }
    
    abstract Object handleRequest(P2PMessage msg) throws P2PError;
}
