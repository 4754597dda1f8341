/*
 * Bridges the BEEP library to a peer MessageHandler. Registered per profile, it serves as its own
 * profile and start-channel listener, and installs itself as the message listener of each channel
 * that starts for the profile. Each incoming MSG is parsed into a read-only BeepMessage, paired
 * with a BeepReplyMessage and the channel's ServiceConnection, and passed to the handler. Parse
 * failures and handler PeerErrors are turned into BEEP error replies.
 */
package com.nokia.connect.p2p.protocol.beep;

import com.nokia.connect.p2p.MessageHandler;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ServiceConnection;

import org.beepcore.beep.core.AbortChannelException;
import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.CloseChannelException;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.MessageListener;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StartChannelException;
import org.beepcore.beep.core.StartChannelListener;
import org.beepcore.beep.profile.Profile;
import org.beepcore.beep.profile.ProfileConfiguration;

class P2PMessageListener implements MessageListener, StartChannelListener,
		Profile {
	private MessageHandler p2pHandler;

	public StartChannelListener init(String profile, ProfileConfiguration config)
			throws BEEPException {
		// this instance is its own start channel listener
		return this;
	}

	/**
	 * A null handler is refused here, which is why openServiceConnection passes no listener at all
	 * when its handler is null.
	 */
	public P2PMessageListener(MessageHandler h) throws NullPointerException {
		if (h == null) {
			throw new NullPointerException();
		}
		p2pHandler = h;
	}

	public void startChannel(Channel channel, String encodingName, String data)
			throws StartChannelException {
		channel.setMessageListener(this);
	}

	public void closeChannel(Channel channel) throws CloseChannelException {
		// Detaching the listener keeps later messages on the closed channel from reaching the
		// handler.
		channel.setMessageListener(null);
	}

	/**
	 * The profile is offered on every session.
	 */
	public boolean advertiseProfile(Session session) {
		return true;
	}

	public void receiveMSG(Message message) throws BEEPError,
			AbortChannelException {

		BeepMessage beepm = null;
		try {
			beepm = new BeepMessage(message.getDataStream().getInputStream());
		} catch (PeerException e) {
			// An unreadable request is answered with BEEP error code 501.
			throw new BEEPError(501, e.getMessage());
		}

		// The reply is bound to this incoming message; receiveMSG does not send it itself.
		BeepReplyMessage rm = new BeepReplyMessage(message);
		try {
			// Looks up, or creates and registers, the ServiceConnection for this channel, so the
			// handler gets the connection and its peer.
			ServiceConnection conn = BeepManager.getBeepManager()
					.getServiceConnection(message.getChannel());

			p2pHandler.handleMessage(beepm, rm, conn);
		} catch (PeerError e) {
			// A PeerError from the handler keeps its error code in the BEEP error reply.
			throw new BEEPError(e.getErrorCode(), e.getMessage());
		}
	}
}
