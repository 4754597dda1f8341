package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PIDServiceUtil;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.PeerIdentityService;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.util.Log;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * XML client side proxy/stub for the PNR P2P protocol.
 * 
 * All request methods in this class are <i>blocking operations</i>.
 * 
 *
 */
public class PNRClient extends XMLClientListener {

	/** URI for the PNR Profile */
	public static final String URI = 
		"http://nokia.com/beep-profiles/phone-number-registry";
		
	private PNRClientListener pnrListener = null;

	/**
	 * Creates a new PNR client.
	 * 
	 * @param session point of comm to advertise this profile.
	 * 
	 * @throws P2PError P2P if error initializing the profile.
	 * @throws PeerException 
	 * 
	 */
	public PNRClient(P2PSession session)
		throws PeerException, P2PError { 
	
		super(URI, session);
	}

	public void setPNRClientListener(PNRClientListener l) {
		pnrListener = l;
	}
	
	/**
	 * Requests a unique valid phone number to the peer. The number is
	 * also registered at the peer end.
	 *  
	 * The caller may pass normalization parameters to produce different numbers
	 * (e.g.: type: tel, fax, etc; and prefix).
	 * 
	 * @param norm normalization (or formatting) rules to apply to the number
	 * 
	 * @throws PeerException if service is not available or not known.
	 * @throws P2PError if error requesting or parsing P2P data.
	 * 
	 * @return registered phone number.
	 */
	public String requestPhoneNumber(String norm) 
		throws PeerException, P2PError {
		
		// Blocks on the peer's reply, which must be a <phone-number> element.
		Object os = comm.buildPhoneNumRequest(norm);
		InputStream reply = session.sendMSG(URI, os);
		String number = parsePhoneNumReply(reply);
		
		return number;
	}
	
	/**
	 * Registers a single number to the remote peer.
	 * 
	 * @param number number identifier
	 * @throws PeerException if service is not available or not known.
	 * @throws P2PError if error.
	 */
	public void registerPhoneNumber(String number) 
		throws PeerException, P2PError {

		Object os = comm.buildRegPhoneNumRequest(number);
		InputStream reply = session.sendMSG(URI, os);
		parseRegPhoneNumReply(reply);
	}
	
	/**
	 * Registers a range number to the remote peer.
	 * 
	 * @param start number start
	 * @param end number
	 * 
	 * @throws PeerException if service is not available or not known.
	 * @throws P2PError if error.
	 */
	public void registerPhoneNumberRange(String start, String end) 
		throws PeerException, P2PError {

		Object os = comm.buildRegPhoneNumRequest(start, end);
		InputStream reply = session.sendMSG(URI, os);
		parseRegPhoneNumReply(reply);
	}	

	/**
	 * Releases a previously acquired number.
	 * 
	 * @param number
	 * @throws PeerException if service is not available or not known.
	 * @throws P2PError if error.
	 */
	public void releasePhoneNumber(String number) 
		throws PeerException, P2PError {
	
		Object os = comm.buildRelPhoneNumRequest(number);
		InputStream reply = session.sendMSG(URI, os);
		parseRelPhoneNumReply(reply);
	}

	private String parsePhoneNumReply(InputStream is) throws P2PError {
	
		Element root = parseRoot(is);
		String number = null;
		
		String tag = root.getTagName();
		// Any root other than <phone-number>, including <error>, is treated as a malformed reply.
		if (tag != null && tag.equals("phone-number")) {
			number = root.getAttribute("number");
			// With DOM, a missing attribute usually yields an empty string, so this check may not
			// catch an absent number.
			if (number == null) {
				throw new P2PError
					("PNR: No 'number' attribute in <phone-number> for <request-phone-number> reply .");
			}
		} else {
			throw new P2PError
			    ("PNR:<request-phone-number> reply does not have <phone-number> element.");
		}
		return number;
	}
	
	private void parseRegPhoneNumReply(InputStream is) throws P2PError {
	
		Element root = parseRoot(is);
		
		String tag = root.getTagName();
		// Register replies accept only <ok>; an <error> is turned into its P2PError and thrown.
		if (tag == null) {
			throw new P2PError
				("PNR: Invalid <register-phone-number> response.");
		} else if (tag.equals("error")) {
			throw parseErrorResponse(root);
		} else if (!tag.equals("ok")) {
			throw new P2PError
				("PNR: Unknown <register-phone-number> reply.");
		}
	}

	private void parseRelPhoneNumReply(InputStream is) throws P2PError {
	
		Element root = parseRoot(is);
		
		String tag = root.getTagName();
		// Same rules as register replies: <ok> succeeds, <error> and other tags throw.
		if (tag == null) {
			throw new P2PError
				("PNR: Invalid <release-phone-number> response.");
		} else if (tag.equals("error")) {
			throw parseErrorResponse(root);
		} else if (!tag.equals("ok")) {
			throw new P2PError
				("PNR: Unknown <release-phone-number> reply.");
		}
	}

	Object handleNotification(Element notif, P2PMessage msg) 
		throws P2PError {
	
		Object r = null;
		
		// Only notify-new-endpoint is handled; any other tag is answered with an error reply.
		String tag = notif.getTagName();
		if (tag == null) {
			throw new P2PError("PNR: Empty notifications.");
			
		} else if (tag.equals("notify-new-endpoint")) {
			Log.debug("PNR: Received new endpoint notification.");
			r = handleNewEndpointNotification(notif, msg);
		} else {
			throw new P2PError
				("PNR: Unknown notification: " + tag);
		}
		
		return r;
	}
	
	private Object handleNewEndpointNotification(Element notif, P2PMessage msg)
		throws P2PError {
	
		PeerIdentityService svc = parseNewEndpointNotification(notif);
		// The listener is told before the OK reply is built, so a slow listener delays the peer's
		// answer.
		fireNewEndpointEvent(svc);

		// responds with an OK reply		
		return comm.buildOKReply();
	}

	private PeerIdentityService parseNewEndpointNotification(Element notif)
		throws P2PError {
	
		String id = getAttrValue(notif, "uuid");
		String number = getAttrValue(notif, "number");
		// The identity record holds only uuid and number, taken from the notification attributes.
		PeerIdentityService svc = new PIDServiceUtil(null, false);
		svc.setValue("uuid", id);
		svc.setValue("number", number);

		return svc;
	}
	
	private void fireNewEndpointEvent(PeerIdentityService newN) {
		
		// Without a listener the notification is still acknowledged with OK.
		if (pnrListener != null) {
			pnrListener.notifyNewEndpoint(newN);
		}
	}

}
