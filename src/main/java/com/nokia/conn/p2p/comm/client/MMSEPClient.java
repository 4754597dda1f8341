package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.util.Log;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Client proxy for the MMS Endpoint APIs.
 * 
 *
 */
public class MMSEPClient extends XMLClientListener {

	/** URI for the MMS Endpoint Profile */
	public static final String URI = "http://nokia.com/beep-profiles/mms-endpoint";
    
	/**
	 * Creates a new MMSEPClient instance for a given session.
	 */
	public MMSEPClient(P2PSession session)
		throws PeerException, P2PError {
	
		super(URI, session);
	}
	
	/**
	 * Sends an MMS message to a peer.
	 * 
	 * @param msgType MIME message type when sending binary MMS (WBXML)
	 * @param to receipient addresses
	 * @param from return addresses
	 * @param data binary MMS contents
	 * 
	 * @throws PeerException if service is not available or not known.
	 * @throws P2PError if error sending MMS
	 */
	public void sendMMS(String msgType, String to, String from, byte data[]) 
		throws PeerException, P2PError {
			
		// Only To and From are sent as headers; the message type goes as the content type of the
		// request.
		P2PHeaders headers = new P2PHeaders();
		headers.setHeader("To", to);
		headers.setHeader("From", from);
			
		// msgType becomes the content type; null falls back to the BEEP default type.
		Object os = comm.buildBinaryRequest(msgType, headers, data);	
		InputStream reply = session.sendMSG(URI, os);
		parseSendMMSReply(reply);
	}
	
	private void parseSendMMSReply(InputStream is)
		throws P2PError {
		
		Element root = parseRoot(is);
		Log.debug("MMSEP: Received sendMMS() response.");

		parseOKResponse(root);
	}

	Object handleNotification(Element notif, P2PMessage msg) 
		throws P2PError {
	
		// Every incoming notification is refused with an error reply to the peer.
		throw new P2PError
			("Notifications are not expected in MMSRelay.");
	
	}
	
}
