/*
 * Builds BEEP sessions for the shared creator. The service handlers are turned once into a profile
 * registry. Every later listen or initiate call hands that registry to the TCP session creator,
 * then maps the resulting Session to a RemotePeer through BeepManager, so one session always
 * yields the same peer object. Library BEEPExceptions are rethrown as PeerException.
 */
package com.nokia.connect.p2p.protocol.beep;

import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceHandler;
import com.nokia.connect.p2p.protocol.ConnectionCreator;

import java.net.InetAddress;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.ProfileRegistry;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.transport.tcp.TCPSessionCreator;

class BeepConnectionCreator implements ConnectionCreator {
	private ProfileRegistry pRegistry;

	/**
	 * Succeeds only once per instance; a second call throws IllegalStateException, which the
	 * ConnectionInitiator and ConnectionListener constructors catch and ignore.
	 */
	synchronized public void setServiceHandlers(ServiceHandler[] handlers)
			throws IllegalStateException {
		if (pRegistry != null) {
			throw new IllegalStateException(
					"Service handlers already set for connection creator.");
		}
		
		pRegistry = BeepUtil.toBeepRegistry(handlers);
	}

	public RemotePeer listen(int port) throws PeerException {
		// Without a registry there are no profiles to offer, so listening is refused until
		// setServiceHandlers has run.
		if (pRegistry == null) {
			throw new PeerException(
					"Empty services for service connection listener.");
		}
		Session s;
		try {
			s = TCPSessionCreator.listen(port, pRegistry);
		} catch (BEEPException e) {
			throw new PeerException(e.getMessage(), e);
		}

		return BeepManager.getBeepManager().getRemotePeer(s);
	}

	public RemotePeer initiate(InetAddress host, int port) throws PeerException {
		if (pRegistry ==null) {
			throw new PeerException(
				"Empty services for service connection initiator.");
		}
		Session s;

		try {
			s = TCPSessionCreator.initiate(host, port, pRegistry);
		} catch (BEEPException e) {
			// The host name lookup here only builds the error text; the cause is kept in the
			// PeerException.
			throw new PeerException("Error initiating connection: host: "
					+ host.getHostName() + " port:" + port, e);
		}

		return BeepManager.getBeepManager().getRemotePeer(s);
	}
}
