package com.nokia.connect.p2p.handler.mms;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.MMSEndpointService;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.MessageHandler;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;

/**
 * An implementation of {@link com.nokia.connect.p2p.MessageHandler MessageHandler} for receiving MMS messages.
 *
 * @see com.nokia.connect.p2p.MessageHandler MessageHandler
 * @see com.nokia.connect.p2p.MessageHandler#handleMessage MessageHandler.handleMessage
 * @see com.nokia.connect.p2p.handler.mms.MMSEPMessageHandler#handleMessage MMSEPMessageHandler.handleMessage
 */
public class MMSEPMessageHandler implements MessageHandler {

    ////////////////////////////////////////////////////////////////////////////////////////
    // member variables
    ////////////////////////////////////////////////////////////////////////////////////////
    private MMSEndpointService.MMSEventListener listener;

    ////////////////////////////////////////////////////////////////////////////////////////
    // methods
    ////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * Handles an incoming MMS message. Missing headers are only logged; if the message data
     * is missing a PeerError is thrown.
     * Once the message has been processed a reply is sent back to the originator.
     *
     * @param message The incoming message, not null
     * @param reply The reply message to construct, not null
     *
     * @exception PeerError Thrown to the remote peer if a failure occurs
     */
    public void handleMessage(Message message, ReplyMessage reply, ServiceConnection conn) 
        throws PeerError {

        //
        // Check incoming message headers
        //
        String type = message.getHeader("Content-Type");
        // Only the data is required; a missing Content-Type, To or From header is logged and the
        // message still goes on, with the null value passed through to the listener.
        if (type == null) {
            log("MMS message type not specified.");
        }

        // The To header is read for this check only and is never forwarded; the endpoint listener
        // receives just type, sender and data.
        String to = message.getHeader("To");
        if (to == null) {
            log("MMS To address not specified.");
        }

        String from = message.getHeader("From");
        if (from == null) {
            log("MMS From address not specified.");
        }
        
        //
        // Try to access to the request data 
        //
        byte pdu[] = message.getData();
        // throwPeerError always throws, so the listener is never reached without data. A PeerError
        // with code 553 goes back to the remote peer in place of the ok reply.
        if (pdu == null) {
            throwPeerError("MMS Data not specified.");
        }
        
        // notify MMS message listener
        fireReceivedMMSDatagram(type, from, pdu);
                
        // reply back to request
        reply.setHeader("Content-Type", "application/beep+xml");
        // The reply body is the fixed "<ok/>" document, encoded with the platform default charset.
        reply.setData(new String("<ok/>").getBytes());

        // A failed reply is only logged. The listener has already been notified by now, so the
        // message counts as delivered even if the sender never sees the ok.
        try {
            // send response
            reply.send();
        } catch (PeerException pe) {
            log("Error replying MMS: " + pe.getMessage());
        }
    }
    
    /**
     * Register a listener.
     */
    public void setMMSEventListener(MMSEndpointService.MMSEventListener listener) {
        // Only one listener is held; a later call replaces the earlier one, and passing null stops
        // delivery.
        this.listener = listener;
    }

    /**
     * Helper function to throw a PeerError
     */
    private void throwPeerError(String aError) throws PeerError {

        // log error message
        log(aError);

        // create PeerError
        throw new PeerError(553, aError);
    }

    /**
     * Notify MMS message listener
     */
    private void fireReceivedMMSDatagram(String type, String from, byte pdu[]) {
        // With no listener registered, the message is dropped silently, but the sender still gets
        // the ok reply.
        if (listener != null) {
            listener.receivedMMSDatagram(type, from, pdu);
        }
    }

    /**
     * Utility log wrapper
     */
    private void log(String aMsg) {
        LogUtil.getLogUtil().log(aMsg);
    }
}
