package com.nokia.connect.p2p.handler.sms;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

/**
 * An implementation of {@link com.nokia.connect.p2p.handler.BasicHandler BasicHandler} for handling remote message requests on the initiating side. 
 *
 * @see #RemoteSMSRelayHandler RemoteSMSRelayHandler(RemotePeer) constructor
 * @see #sendSMS sendSMS
 * @see com.nokia.connect.p2p.handler.BasicHandler BasicHandler
 */
public class RemoteSMSRelayHandler extends BasicHandler {    
    /**
     * Construct initiating side handler instance.
     *
     * @param aPeer Connected peer, not null
     *
     * @exception PeerException Thrown if a general failure occurs 
     * @exception PeerError Thrown if a peer error occurs 
     */
    public RemoteSMSRelayHandler(RemotePeer aPeer)
        throws PeerError, PeerException {
        // open sms-relay profile comm. channel
        sConnection = aPeer.openServiceConnection("http://nokia.com/beep-profiles/sms-relay", this);
    }

    /**
     * Sends an SMS message to the remote SMS Relay through the remote peer connection.
     */
    public void sendSMS(String aTo, String aFrom, byte[] aData)
        throws PeerException {

        // parameter validation
        if (aTo == null || aFrom == null || aData == null) {
            // All three values are required here, but unlike the MMS relay sender, empty strings
            // and empty data are let through.
            throw new PeerException("Invalid send SMS params.");
        }

        try {            
            // A PeerError from the send or from the reply check is rethrown as a PeerException,
            // keeping only its message.
            parseOKResponse(sConnection.sendMessage(buildSendSMSRequest(aTo, aFrom, aData)));

        } catch (PeerError pe) {
            throw new PeerException("Error sending SMS to relay: " + pe.getMessage());
        }
    }

    private Message buildSendSMSRequest(String aTo, String aFrom, byte[] aData) {
        Message message = createMessage(aData);
        message.setHeader("To", aTo);
        message.setHeader("From", aFrom);
        // Content-Type is always "application/x-sms"; callers cannot choose it.
        message.setHeader("Content-Type", "application/x-sms");

        return message;
    }

    private Message createMessage(byte[] aData) {
        Message message = sConnection.createMessage();
        message.setData(aData);
        return message;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // member variables
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Service connection
     */
    private ServiceConnection sConnection;        
}
