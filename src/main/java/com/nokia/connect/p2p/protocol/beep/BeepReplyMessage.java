/*
 * Reply built for one incoming BEEP message. It is filled like any writeable message, and send
 * returns it to the sender as an RPY, logging and rethrowing any failure.
 */
package com.nokia.connect.p2p.protocol.beep;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Message;

class BeepReplyMessage extends BeepMessage implements ReplyMessage {
	private Message message;

	public BeepReplyMessage(Message m) {
		message = m;
		// Allowed because the inherited no-argument constructor has already made the message
		// writeable.
		setHeader("Content-Type", "application/beep+xml");
	}

	public void send() throws PeerException {
		try {
			message.sendRPY(BeepUtil.toBeepDataStream(this));
		} catch (BEEPException e) {
			String str = "Error sending reply: " + e.getMessage();
			LogUtil.getLogUtil().log(str);
			throw new PeerException(str);
		}
	}
}
