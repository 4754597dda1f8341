package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.client.PeerIDClient;
import com.nokia.conn.p2p.comm.client.SMSEPClient;
import com.nokia.conn.p2p.comm.client.SMSRelayClient;
import com.nokia.conn.p2p.util.Log;
import com.nokia.conn.p2p.util.SMSBuilder;
import com.nokia.conn.p2p.util.SMSMessageType;
import com.nokia.conn.p2p.util.SMSParser;
import com.nokia.conn.p2p.util.SMSSubmit;

import java.io.InputStream;

/**
 * Class <code>SMSRelay</code> relays SMS messages received over its BEEP
 * profile to the destination end point or to other SMS relays.
 */
public class SMSRelay {

    /**
     * This is the URI for this BEEP profile.
     */
    public static final String URI =
	"http://nokia.com/beep-profiles/sms-relay";

    private PNR reg = null;

    private SMSParser parser = null;

    /**
     * Default constructor
     */
    public SMSRelay() {
	// construct the SMS parser
	parser = new SMSParser();
    }

    void setPhoneRegistry(PNR reg) {
	this.reg = reg;
    }

    /**
     * Relays the incoming SMS message to the listening endpoints.  
     * <P>
     * The <CODE>P2PMessage</CODE> may include the following headers 
     * with the specified formats:
     * <UL> 
     *  <LI> <P><CODE>From</CODE>: The originators E.164 phone 
     * address; if missing it is queried from the sending peer
     *  <LI> <P><CODE>To</CODE>: The destination phone address; if missing
     * it is taken from the SMS payload
     * </UL>
     * @param message the relaying SMS message that adheres to the above 
     * formatting.
     * @throws P2PError if the relaying fails for any reason.
     */
    public void relaySMSMessage(P2PMessage message)
	throws P2PError {        
	P2PHeaders headers = message.getHeaders();

	if (headers == null) {
	    String s = "SMSRelay: Headers not specified.";
	    Log.debug(s);
	    throw new P2PError(553, s);
	}

	// get the from address
	String fromAddress = headers.getHeaderValue("From");
	if (fromAddress == null) {
	    Log.debug("SMSRelay: FromAddress not specified,  " +
		      "retrieving FromAddress from session info.");
	    //from address not specified, retrieve from the sending peer
	    fromAddress = getPhoneNumber(message.getSession());

	    if (fromAddress == null) {
		Log.debug("SMSRelay: Error retrieving FromAddress from " +
			  "session info.");
		throw new P2PError(451,
				   "SMSRelay: FromAddress not specified, " +
				   "error retrieving FromAddress " +
				   "from session info.");
	    }
	}

	// get the To Address
	String toAddress = headers.getHeaderValue("To");

	InputStream request = message.getRequest();

	// parse the SMS message
	try {
	    parser.parse(request);
	} catch (Exception e) {
	    throw new P2PError(553, e.getMessage());
	}

	// check if we support the SMSMessageType for relaying
	SMSMessageType messageType =
	    parser.getMessageType();

	Log.debug("SMSRelay: relaying SMS datagram.");

	//only support SMS_SUBMIT type
	if (SMSMessageType.SMS_SUBMIT.equals(messageType) == false) {
	    throw new P2PError(504,
			       "SMSRelay: Does not support non SMS-SUBMIT " +
			       "types.");
	}

	Log.debug("SMSRelay: SMS message type id SMS-SUBMIT.");
	SMSSubmit smsSubmit = parser.getSMSSubmit();

	//if to address not specified try getting from the SMS payload
	if (toAddress == null) {
	    toAddress = smsSubmit.getDestinationAddress();

	    if (toAddress == null ) {
		String s = "SMSRelay: ToAddress not specified.";
		Log.debug(s);
		throw new P2PError(553, s);
	    }
	}

	// construct an SMS-DELIVER message to deliver to the destination address
	byte[] datagram = null;
	
	try {
	    datagram = SMSBuilder.toDeliver(smsSubmit, fromAddress);
	} catch (Exception e) {
	    throw new P2PError(553, e.getMessage());
	}

	//get the session for the end client specified by toAddress
	P2PSession session = getSession(toAddress);

	//if can not get BEEP session then forward the message to the SMS relays
	//otherwise send to the SMS End Point directly.
	if (session == null) {
	    //destination cannot be reached so give to another relay (if one
	    //exists)
	    try {
		Peer[] peers = reg.getSMSRelays();

		//nothing to forward to if no relays exist
		if (peers == null || peers.length == 0) {
		    throw new P2PError(451, "SMSRelay: " + toAddress +
				       " not reachable and no relays registered.");
		}
	    
		for (int i = 0; i < peers.length; i++) {
		    new SMSRelayClient(peers[i].getSession()).
			sendSMS(toAddress, fromAddress, datagram);

		}
	    } catch (Exception e) {
		Log.debug("SMSRelay: Error dispatching: " +
			  e.getMessage());
		throw new P2PError(451, "SMSRelay: Error dispatching: " +
				   e.getMessage());
	    }
	    
	} else {
	    //can reach the destination end client so deliver directly
	    try {
		new SMSEPClient(
		    session).
		    sendSMS(toAddress, fromAddress, datagram);

	    } catch (Exception e) {
		Log.debug("SMSRelay: Error dispatching: " +
			  e.getMessage());
		throw new P2PError(451, "SMSRelay: Error dispatching: " +
				   e.getMessage());
	    }
	}

    }

    private String getPhoneNumber(P2PSession session) {
	if (session == null) {
	    return null;
	}

	String phoneNumber = null;

	Log.debug("SMSRelay: Querying for sender's phone number.");

	try{
	    phoneNumber = new PeerIDClient(session).queryPeer().getValue("phone");
	} catch (Exception e) {
	    Log.debug("SMSRelay: Error getting phone number of sender: " + 
		      e.getMessage());
	}

	Log.debug("SMSRelay: Sender's phone number is: " +
		  phoneNumber);

	return phoneNumber;
    }

    /**
     * get the session corresponding to the address
     */
    private P2PSession getSession(String address) {
	if (address == null) {
	    return null;
	}

	if (address.startsWith("+")) {
	    address = address.substring(1);
	}

	Log.debug("SMSRelay: Comparing phone number:" + address);

	Peer[] peers = reg.getDirectory();

	Log.debug("SMSRelay: Directory length:" + peers.length);

	for(int i = 0; i < peers.length; i++) {
	    String pAddress = peers[i].getPhoneNumber();

	    if (pAddress.startsWith("+")) {
		pAddress = pAddress.substring(1);
	    }

	    Log.debug("SMSRelay: Directory number is :" + pAddress);

	    if (pAddress.equals(address)) {
		return peers[i].getSession();
	    }
	}
		
	return null;
    }
}
