package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;

/**
 * Generic class for the P2P listener facility for clients: 
 * registers with the BEEP channel on the class
 * constructor and forwards requests to the particular <i>handleNotification</i>
 * interface.
 * 
 * BinaryClientListener is asymmetric from the XMLClientListener:
 * received contents are raw contents (binary, any XML parsing and conversions,
 * if any, are responsibility of the subclass).
 * 
 * 
 */
abstract class BinaryClientListener implements P2PMessageListener {

	/**
	 * Profile URI under which the channel is started and requests are sent.
	 */
	private String URI = null;
	
	protected P2PSession session = null;
	protected CommUtil comm = null;
	
	/**
	 * Creates a new client listener for a particular profile and session.
	 * All requests and notifications will be sent through this session.
	 * 
	 * @param profile
	 * @param session
	 */
	BinaryClientListener(String profile, P2PSession session)
		throws P2PError, PeerException {
	
		this.URI = profile;
		this.session = session;
		// The channel is started in the constructor, so creating the listener blocks on the peer
		// and fails if the peer refuses the profile.
		this.session.startChannel(URI, this);
		// comm is set after the channel starts; a message arriving before this line would see comm
		// as null.
		comm = CommUtil.getCommUtil();
	}
	
    /**
     * Request-reply model.
     */	
	public void receiveP2PMessage(P2PMessage message)
		throws P2PError {
		
		// A missing request is rejected as P2PError, which the BEEP layer returns to the peer as
		// ERR.
		if (message == null || message.getRequest() == null) {
			throw new P2PError("Empty P2P message request.");
		}
		
		Object reply = handleNotification(message);
		// Whatever handleNotification returns is sent as the reply, so it must be a stream
		// accepted by sendReply.
		message.sendReply(reply);
		
		return;
	}
	
	abstract Object handleNotification(P2PMessage message) throws P2PError;
	
}
