package com.nokia.conn.p2p.comm.beep;

import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.P2PSessionCreator;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.transport.tcp.TCPSession;
import org.beepcore.beep.transport.tcp.TCPSessionCreator;

/**
 * Creates new Beep TCP sessions, either by listening for an
 * incoming connection or by initiating one to a remote peer.
 * 
 */
public class BeepSessionCreator implements P2PSessionCreator {

	/**
	 * Listens for an incoming connection on a particular port,
	 * providing it with channel creation.
	 * 
	 * @param port Port location to listen to.
	 * 
	 * @param reg Profile Registry: any incoming new channels will be offered
	 *        to this registry, mapping profiles with P2PMessageListener.
	 *             
	 * @return P2PSession instance.
	 * 
	 * @exception IOException if the registry is missing or the session
	 *            could not be established.
	 * 
	 */
	public P2PSession listen(int port, P2PProfileRegistry reg) 
		throws IOException {
	
		// Without a registry no incoming channel could be answered, so the call fails before
		// opening the port.
		if (reg == null) {
			throw new IOException("Empty profile registry for session listener.");
		}
		ProfileRegistry beepReg = toBeepRegistry(reg);	
		TCPSession s = null;
		try {
			// Blocks until a peer connects on the port.
			s = TCPSessionCreator.listen(port, beepReg);
		} catch (BEEPException e) {
			throw new IOException(e.getMessage());
		}
		// The new session has no locally started channels; channels are added through
		// startChannel.
		BeepSession r = new BeepSession((Session) s);

		return r;
	}
	
	/**
	 * Initiates a new connection session
	 * to a remote peer through Beep TCP.
	 * 
	 * @param peer destination peer.
	 * @param port destination port number.
	 * @param reg profile registry with handlers for new incoming channels
	 * 
	 * @return P2PSession created for this peer.
	 * 
	 * @exception IOException if the registry is missing or the session
	 *            could not be established.
	 */
	public P2PSession initiate(InetAddress peer, int port, P2PProfileRegistry reg)
		throws IOException {
		
		if (reg == null) {
			throw new IOException("Empty profile registry for session initiator.");
		}
		ProfileRegistry beepReg = toBeepRegistry(reg);	
		TCPSession s = null;
		try {
			// Blocks until the TCP connection and BEEP greeting with the peer complete.
			s = TCPSessionCreator.initiate(peer, port, beepReg);
		} catch (BEEPException e) {
			throw new IOException(e.getMessage());
		}
		BeepSession r = new BeepSession((Session) s);
		return r;
	}
	
	/**
	 * Wraps each P2P listener in its own GenericProfile so every profile URI gets a separate
	 * channel handler.
	 */
	private ProfileRegistry toBeepRegistry(P2PProfileRegistry reg) {
		
		ProfileRegistry beepReg = new ProfileRegistry();
		Iterator i = reg.getProfiles();
		while (i.hasNext()) {
			final String profile = (String)i.next();
			P2PMessageListener l = reg.getP2PMessageListener(profile);
			// Registering the same URI twice keeps the last listener, as the registry is keyed by
			// profile.
			beepReg.addStartChannelListener(profile, new GenericProfile(l), null);		
		}
		return beepReg;
	}


}
