package com.nokia.connect.p2p.handler.mms;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

/**
 * An implementation of {@link com.nokia.connect.p2p.handler.BasicHandler BasicHandler} for handling remote message requests on the initiating side.
 *
 * @see #RemoteMMSRelayHandler RemoteMMSRelayHandler(RemotePeer) constructor
 * @see #sendMMS sendMMS
 * @see com.nokia.connect.p2p.handler.BasicHandler BasicHandler
 */
public class RemoteMMSRelayHandler extends BasicHandler {

        
    /**
     * Construct initiating side handler instance.
     *
     * @param aPeer Connected peer, not null
     *
     * @exception PeerException Thrown if a general failure occurs 
     * @exception PeerError Thrown if a peer error occurs 
     */
    public RemoteMMSRelayHandler(RemotePeer aPeer)
        throws PeerError, PeerException {
        // open mms-relay profile comm. channel
        sConnection = aPeer.openServiceConnection("http://nokia.com/beep-profiles/mms-relay", this);
    }
    
    /**
     * Sends an MMS message to the remote MMS Relay through the remote peer connection.
     */
    public void sendMMS(String aType, String[] aTo, String aFrom, byte[] aData)
        throws PeerException {
        
        // Null or empty header values are only logged. The aTo loops below dereference aTo, so a
        // null aTo still throws NullPointerException.
        if (aType == null || aTo == null || aTo.length == 0 || aFrom == null) {
            log("Ignoring some null send MMS params.");
        }

        // Unlike the header values, the data must be present and non-empty before anything is
        // sent.
        if (aData == null || aData.length == 0) {
            throw new PeerException("Invalid send MMS PDU data.");
        }

        log("RemoteMMSRelayHandler: sending MMS message to remote relay." +
            " type:" + aType + " from:" + aFrom + " pdu.length:" + aData.length);

        StringBuffer sb = new StringBuffer();
        // Every entry is logged with a trailing comma, for example "a,b,"; the header built later
        // has no trailing comma.
        for (int i = 0; i < aTo.length; i++) {
            sb.append(aTo[i]+",");
        }
        log("toAddress: " + sb);
        
        // A PeerError from the send or from the reply check is rethrown as a PeerException,
        // keeping only its message.
        try {
            parseOKResponse(sConnection.sendMessage(buildSendMMSRequest(aType,
                                                                        aTo,
                                                                        aFrom,
                                                                        aData)));
        } catch (PeerError pe) {
            throw new PeerException("Error sending MMS to relay: " + pe.getMessage());
        }
    }

    private Message buildSendMMSRequest(String aType, String[] aTo, String aFrom, byte[] aData) {

        Message message = createMessage(aData);

        message.setHeader("Content-Type", aType);

        StringBuffer sb = new StringBuffer();
        // Recipients are joined with "," and nothing after the last one, so {"a","b"} becomes
        // "a,b" and a single recipient gives no comma.
        for (int i = 0; i < aTo.length; i++) {
            sb.append(aTo[i]);
            if (i + 1 != aTo.length) { // add "," 
                sb.append(",");
            }
        }

        message.setHeader("To", sb.toString());
        message.setHeader("From", aFrom);

        return message;
    }


    /**
     * The data is attached before any header is set.
     */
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
