package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.util.Log;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * XML client side proxy/stub for the MMS Relay P2P protocol.
 * 
 * All methods in this class are <i>blocking operations</i>. No
 * notifications are expected in the process.
 * 
 *
 */
public class MMSRelayClient extends XMLClientListener {

	/** URI for the MMS Relay Profile */
	public static final String URI = "http://nokia.com/beep-profiles/mms-relay";
    /**
     * Content type of every request; the caller's msgType travels in the Content-Type header
     * instead.
     */
    private static final String MMS_CONTENT_TYPE = "application/x-mms";
	/**
	 * Creates a new MMSRelay client.
	 * 
	 * @param session point of comm to advertise this profile.
	 * 
	 * @throws P2PError P2P if error initializing the profile.
	 * @throws PeerException 
	 * 
	 */
	public MMSRelayClient(P2PSession session)
		throws PeerException, P2PError { 
	
		super(URI, session);
	}

	/**
	 * Creates a new MMSRelay client with a given notification handler.
	 * 
	 * @param session
	 * @param notifHandler
	 * 
	 * @throws P2PError 
	 * @throws PeerException 
	 */
	public MMSRelayClient(P2PSession session, P2PMessageListener notifHandler)
		throws PeerException, P2PError {
		
		super(URI, session, notifHandler);
	}

	/**
	 * Sends an MMS message to a peer.
	 * This is binary protocol: the MMS data will be embedded within the
	 * the MSG/RPY BEEP packet.
	 * 
	 * @param msgType MIME message type when sending binary MMS (WBXML)
	 * @param to receipient addresses
	 * @param from return addresses
	 * @param data MMS message contents in either WAP Binary XML or plain text.
	 * 
	 * @throws PeerException if service is not available or not known.
	 * @throws P2PError if error sending MMS
	 */
	public void sendMMS(String msgType, String to[], String from, byte[] data) 
		throws PeerException, P2PError {
		
		// Missing addresses and type are only logged; the request is still sent with empty or null
		// headers.
		if (to == null || to.length < 1) {
			Log.debug("To address not specified for MMS send message.");
			// no specific exceptions: proceed anyway.
		}
		if (from == null) {
			Log.debug("From address not specified to send MMS message.");
			// no specific exceptions: proceed anyway.
		}
		if (msgType == null) {
			Log.debug("No mesaage type specified to send MMS message.");
			// no specific exceptions: proceed anyway.
		}
		P2PHeaders headers = new P2PHeaders();
		headers.setHeader("Content-Type", msgType);
		// receipients as a comma separated list
		StringBuffer toAddr = new StringBuffer();
		if (to != null) {
			for (int i = 0; i < to.length; i++) {
				if (i > 0) {
					toAddr.append(",");
				}
				toAddr.append(to[i]);
			}
		}
		headers.setHeader("To", toAddr.toString());
		headers.setHeader("From", from);

		// The reply must parse as an OK response, otherwise parseOKResponse reports the failure.
		Object os = comm.buildBinaryRequest(MMS_CONTENT_TYPE, headers, data);
		InputStream reply = session.sendMSG(URI, os);
		parseSendMMSReply(reply);
	}
	
	private void parseSendMMSReply(InputStream is)
		throws P2PError {
		
		Element root = parseRoot(is);
		Log.debug("MMSRelay: Received sendMMS() response.");

		parseOKResponse(root);
	}

	Object handleNotification(Element notif, P2PMessage msg) 
		throws P2PError {
	
		// This client sends only; any notification is answered with an error.
		throw new P2PError
			("Notifications are not expected by MMSRelay.");
	
	}
	
}
