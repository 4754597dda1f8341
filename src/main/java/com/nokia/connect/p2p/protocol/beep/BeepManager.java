/*
 * Keeps one process-wide BeepManager that owns the single BEEP connection creator and two lookup
 * tables. Each BEEP Session is wrapped in one BeepRemotePeer, and each Channel in one
 * BeepServiceConnection; both are created on first lookup and reused after that. A new service
 * connection is added to its peer's list, and close removes it from the table and from the peer.
 * Sending converts a message to a BEEP stream, waits for the reply and wraps it as a read-only
 * BeepMessage.
 */
package com.nokia.connect.p2p.protocol.beep;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.MessageHandler;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.protocol.ConnectionCreator;
import com.nokia.wtk.util.ArrayUtils;
import com.nokia.wtk.util.Utils;

import java.util.Hashtable;
import java.util.Iterator;

import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.BEEPInterruptedException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.lib.Reply;
import org.beepcore.beep.util.ConsoleLog;
import org.beepcore.beep.util.Log;

/**
 * BEEP specific implementation of connection manager. It creates connections
 * and associated instances.
 */
public class BeepManager {
	/**
	 * Created on first call to getBeepManager, under the class lock.
	 */
	private static BeepManager cache;

	private BeepConnectionCreator creator;
	/**
	 * Maps each Session to its BeepRemotePeer.
	 */
	private Hashtable sessionMap;
	/**
	 * Maps each Channel to its BeepServiceConnection; close removes the entry.
	 */
	private Hashtable channelMap;

	private BeepManager() {
		sessionMap = new Hashtable();
		channelMap = new Hashtable();
		creator = new BeepConnectionCreator();

		// Console logging in the BEEP library is turned on only when this system property is true;
		// it defaults to false.
		if (Utils.getSystemProperty("p2p.beep.console-log", false)) {
			Log.setLogService(new ConsoleLog(8));
		}
	}

	public static final BeepManager getBeepManager() {
		synchronized (BeepManager.class) {
			if (cache == null) {
				cache = new BeepManager();
			}
			return cache;
		}
	}

	public ConnectionCreator getConnectionCreator() {
		return creator;
	}

	/**
	 * The check and insert run under the manager lock, so two threads asking for the same session
	 * get the same peer object.
	 */
	RemotePeer getRemotePeer(Session s) {
		BeepRemotePeer remote;
		synchronized (this) {
			remote = (BeepRemotePeer) sessionMap.get(s);
			if (remote == null) {
				remote = new BeepRemotePeer(s);
				sessionMap.put(s, remote);
			}
		}

		return remote;
	}

	/**
	 * Creating a connection also fetches or creates the peer for the channel's session and adds
	 * the connection to that peer's list. All of this runs under one lock, so the table and the
	 * peer list stay in step.
	 */
	ServiceConnection getServiceConnection(Channel c) {
		BeepServiceConnection sc;
		synchronized (this) {
			sc = (BeepServiceConnection) channelMap.get(c);
			if (sc == null) {
				BeepRemotePeer rpeer = (BeepRemotePeer)getRemotePeer(c.getSession());
				sc = new BeepServiceConnection(c, rpeer);
				channelMap.put(c, sc);
				rpeer.addServiceConnection(sc);
			}
		}

		return sc;
	}

	private static class BeepRemotePeer extends RemotePeer {
		private Session session;

		BeepRemotePeer(Session s) {
			session = s;
		}

		public ServiceConnection openServiceConnection(String profile,
				MessageHandler messageHandler) throws PeerError, PeerException {
			ServiceConnection sc;

			// If the peer already has a connection for this profile, it is returned, so repeated
			// calls do not start a second channel.
			sc = getServiceConnection(profile);
			if (sc != null) {
				return sc; // service already opened
			}
			
			// A null handler leaves the listener null, because P2PMessageListener rejects null
			// handlers.
			P2PMessageListener ml = null;
			if (messageHandler != null) {
				ml = new P2PMessageListener(messageHandler);
			}
			
			try {
				Channel channel = session.startChannel(profile, ml);
				// The manager wraps the new channel and also adds it to this peer's connections.
				return BeepManager.getBeepManager().getServiceConnection(
						channel);
			} catch (BEEPError e) {
				// A BEEP error reply keeps its code and diagnostic in the PeerError; any other
				// BEEP failure becomes a PeerException without a code.
				throw new PeerError(e.getCode(),
						"Error opening service connection: " + profile
								+ " message: " + e.getDiagnostic());
			} catch (BEEPException e) {
				throw new PeerException(
						"Error opening service connection: " + profile);
			}
		}

		/**
		 * Copies the profiles the remote side advertised into an array, one element at a time; an
		 * empty set gives a zero-length array.
		 */
		public String[] getProfiles() {
			Iterator iterator = session.getPeerSupportedProfiles().iterator();
			String[] profiles = new String[0];
			while (iterator.hasNext()) {
				profiles = (String[]) ArrayUtils.add(profiles, (String) iterator.next());
			}
			return profiles;
		}
		
		void addServiceConnection(ServiceConnection sc) {
			synchronized(this) {
				// sConnections is inherited from RemotePeer; the array is replaced rather than
				// changed in place, under this peer's lock.
				sConnections = (ServiceConnection[]) ArrayUtils.add(sConnections, sc);
			}
		}
		
		void removeServiceConnection(ServiceConnection sc ) {
			synchronized(this) {
				sConnections = (ServiceConnection[]) ArrayUtils.remove(sConnections, sc);	
			}
		}

		Session getSession() {
			return session;
		}
	}

	private static class BeepServiceConnection implements ServiceConnection {
		private Channel channel;
		private BeepRemotePeer rPeer;

		public BeepServiceConnection(Channel c, BeepRemotePeer rPeer) {
			channel = c;
			this.rPeer = rPeer;
		}

		public Message sendMessage(Message request) throws PeerError,
				PeerException {

			if (channel == null) {
				throw new PeerException(
						"This ServiceConnection closed. Channel not available.");
			}

			// BeepUtil logs and skips headers that fail to convert, so the request is still sent.
			OutputDataStream ods = BeepUtil.toBeepDataStream(request);
			// Reply collects the answer to this MSG, and getNextReply waits until that answer
			// arrives, which makes the call synchronous.
			Reply reply = new Reply();
			try {
				channel.sendMSG(ods, reply);
			} catch (BEEPException e) {
				// Send failures are reported as PeerError code 451.
				throw new PeerError(451, "Error sending request ("
						+ e.getMessage() + ")");
			}

			try {
				return new BeepMessage(reply.getNextReply().getDataStream()
						.getInputStream());
			} catch (BEEPInterruptedException e) {
				throw new PeerException("Reading reply interrupted. ", e);
			}
		}

		public Message createMessage() {
			return new BeepMessage();
		}

		public RemotePeer getPeer() {
			return rPeer;
		}

		/**
		 * The BEEP channel is closed first. Only if that succeeds is the connection dropped from
		 * the manager's table and from the peer's list, both under the manager lock.
		 */
		public void close() throws PeerException {
			try {
				channel.close();
				BeepManager manager = BeepManager.getBeepManager();
				synchronized (manager) {
					manager.channelMap.remove(channel);
					rPeer.removeServiceConnection(this);
				}
			} catch (BEEPException e) {
				throw new PeerException("Error closing service connection.", e);
			}
		}

		public String getProfile() {
			return channel.getProfile();
		}
	}
}
