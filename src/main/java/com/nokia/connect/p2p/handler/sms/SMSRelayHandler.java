package com.nokia.connect.p2p.handler.sms;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.SMSRelayService;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

/**
 * An implementation of {@link com.nokia.connect.p2p.handler.BasicHandler BasicHandler} for receiving messages to a remote SMSRelayEventListener. The incoming message is parsed for mandatory SMS headers. The SMS message content is also retrieved into a data byte array. The information is passed to the registered SMS relay event listener.
 *
 * @see com.nokia.connect.p2p.handler.BasicHandler BasicHandler
 * @see com.nokia.connect.p2p.MessageHandler#handleMessage MessageHandler.handleMessage
 * @see #SMSRelayHandler SMSRelayHandler constructor
 */
public class SMSRelayHandler extends BasicHandler {
    
    /**
     * Construct an instance of SMSRelayHandler.
     *
     */
    public SMSRelayHandler()
        throws PeerException {
        super(); // invoke super constructor
    }

    /**
     * Retrieves the SMS headers and data from the received message and passes them to the listener. Afterwards an ok reply message is sent.
     *
     * @param message The incoming message, not null
     * @param reply The reply message to construct, not null
     * @param aConnection The service connection
     *
     * @exception PeerError Thrown to the remote peer if a failure occurs
     */
    public void handleMessage(Message message, ReplyMessage reply, ServiceConnection aConnection) 
        throws PeerError {
        //
        // Check incoming message headers
        //
        String to = message.getHeader("To");
        // To, From and data are all mandatory; each missing value is rejected with PeerError 553
        // before the listener runs, so a relay listener always gets non-null values.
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
        fireReceivedSMSDatagram(to, from, sms);
                
        // reply back to request
        reply.setHeader("Content-Type", "application/beep+xml");
        // The reply body is the fixed "<ok/>" document, encoded with the platform default charset.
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
    public void setSMSRelayEventListener(SMSRelayService.SMSRelayEventListener aListener) {
        // Only one listener is held; a later call replaces the earlier one.
        smsEventListener = aListener;
    }

    /**
     * Notify SMS message listener.
     */
    private void fireReceivedSMSDatagram(String aTo, String aFrom, byte[] aData) {
        // With no listener registered, the SMS is dropped but is still acknowledged with ok.
        if (smsEventListener != null) {
            // Notify low-layer client.
            smsEventListener.receivedSMSDatagram(aTo, aFrom, aData);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // member variables
    ////////////////////////////////////////////////////////////////////////////////////////
    private SMSRelayService.SMSRelayEventListener smsEventListener;
}
