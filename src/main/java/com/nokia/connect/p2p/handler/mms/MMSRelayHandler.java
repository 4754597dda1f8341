package com.nokia.connect.p2p.handler.mms;

import com.nokia.connect.p2p.MMSRelayService;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

/**
 * An implementation of {@link com.nokia.connect.p2p.handler.BasicHandler BasicHandler} for receiving messages to a remote MMSRelayEventListener. The incoming message is checked for MMS headers. The MMS message content is also retrieved into a data byte array. The information is passed to the registered MMS relay event listener.
 *
 * @see com.nokia.connect.p2p.handler.BasicHandler BasicHandler
 * @see com.nokia.connect.p2p.MessageHandler#handleMessage MessageHandler.handleMessage
 * @see #MMSRelayHandler MMSRelayHandler constructor
 */
public class MMSRelayHandler extends BasicHandler {

    /**
     * Construct an instance of MMSRelayHandler.
     *
     */
    public MMSRelayHandler() throws PeerException {
        super(); // invoke super constructor
    }
    
    /**
     * Retrieves the MMS headers and data from the received message and passes them to the listener. Afterwards an ok reply message is sent.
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
        String type = message.getHeader("Content-Type");
        // Only the data is required; a missing Content-Type, From or To header is logged and the
        // message is still relayed.
        if (type == null) {
            log("MMS message type not specified.");
        }

        // To is read as an array because a relayed MMS may have several recipients. The null
        // default, or an empty array, is passed to the listener as it stands.
        String to[] = message.getHeaderAsArray("To", null);
        if (to == null || to.length == 0) {
            log("MMS To address not specified.");
        }

        String from = message.getHeader("From");
        if (from == null) {
            log("MMS From address not specified.");
        }
        
        //
        // Try to access to the request data 
        //
        byte[] pdu = message.getData();
        // throwPeerError throws, so the listener is never reached without data, and the peer gets
        // the error in place of the ok reply.
        if (pdu == null) {
            throwPeerError("MMS Data not specified.");
        }
        
        // notify MMS message listener
        fireReceivedMMSDatagram(type, to, from, pdu);
                
        // reply back to request
        reply.setHeader("Content-Type", "application/beep+xml");
        // The reply body is the fixed "<ok/>" document, encoded with the platform default charset.
        reply.setData(new String("<ok/>").getBytes());

        // A failed reply is only logged, after the listener has already been notified.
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
    public void setMMSRelayEventListener(MMSRelayService.MMSRelayEventListener aListener) {
        // Only one listener is held; a later call replaces the earlier one, and null disables
        // delivery.
        mmsEventListener = aListener;
    }

    /**
     * Notify MMS message listener.
     */
    private void fireReceivedMMSDatagram(String aType, String[] aTo, String aFrom, byte[] aData) {
        // With no listener registered, the message is dropped but is still acknowledged with ok.
        if (mmsEventListener != null) {
            // Notify low-layer client.
            mmsEventListener.receivedMMSDatagram(aType, aTo, aFrom, aData);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // member variables
    ////////////////////////////////////////////////////////////////////////////////////////
    private MMSRelayService.MMSRelayEventListener mmsEventListener;
}
