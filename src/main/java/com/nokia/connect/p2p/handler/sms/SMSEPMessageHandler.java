package com.nokia.connect.p2p.handler.sms;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.MessageHandler;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.SMSEndpointService;
import com.nokia.connect.p2p.ServiceConnection;

/**
 * An implementation of {@link com.nokia.connect.p2p.MessageHandler MessageHandler} for receiving SMS messages.
 *
 * @see com.nokia.connect.p2p.MessageHandler MessageHandler
 * @see com.nokia.connect.p2p.MessageHandler#handleMessage MessageHandler.handleMessage
 */
public class SMSEPMessageHandler implements MessageHandler {
    /**
     * Unlike the MMS endpoint handler, To and From are mandatory here. Each missing value, and
     * missing data, is logged and rejected with PeerError 553 before the listener runs.
     */
    public void handleMessage(Message message, ReplyMessage reply, ServiceConnection conn) 
        throws PeerError {

        //
        // Check incoming message headers
        //
        String to = message.getHeader("To");
        if (to == null) {
            String error = "SMS To address not specified.";
            log(error);
            throw new PeerError(553, error);
        }

        String from = message.getHeader("From");
        if (from == null) {
            String error = "SMS From address not specified.";
            log(error);
            throw new PeerError(553, error);
        }

        //
        // Try to access to the request data 
        //
        byte sms[] = message.getData();
        if (sms == null) {
            String error = "SMS Data not specified.";
            log(error);
            throw new PeerError(553, error);
        }
        
        // notify SMS message listener
        fireReceivedSMSDatagram(from, sms);
        
        // reply back to request
        reply.setHeader("Content-Type", "application/beep+xml");
        reply.setData(new String("<ok/>").getBytes());

        // A failed reply is only logged, after the listener has already been notified.
        try {
            // send response
            reply.send();
        } catch (PeerException pe) {
            log("Error replying SMS: " + pe.getMessage());
        }
    }
    
    /**
     * Register a listener.
     */
    public void setSMSEventListener(SMSEndpointService.SMSEventListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.listener = listener;
    }

    /**
     * Notify SMS message listener
     */
    private void fireReceivedSMSDatagram(String aFrom, byte[] aData) {
        // With no listener registered, the SMS is dropped but is still acknowledged with ok.
        if (listener != null) {
            // Notify low-layer client.
            listener.receivedSMSDatagram(aFrom, aData);
        }
    }

    /**
     * Utility log wrapper
     */
    private void log(String aMsg) {
        LogUtil.getLogUtil().log(aMsg);
    }

    private SMSEndpointService.SMSEventListener listener;
}
