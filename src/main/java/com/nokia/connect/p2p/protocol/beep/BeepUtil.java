/*
 * Static converters between the peer API and the BEEP library. A Message becomes a completed
 * output stream carrying its data and headers. An array of service handlers becomes a profile
 * registry with one listener per profile.
 */
package com.nokia.connect.p2p.protocol.beep;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ServiceHandler;

import org.beepcore.beep.core.ByteOutputDataStream;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.ProfileRegistry;

final class BeepUtil {
	/**
	 * Throws so that no instance can be made.
	 */
	private BeepUtil() {
		throw new UnsupportedOperationException("Denied.");
	}

	public static OutputDataStream toBeepDataStream(Message m)
			throws PeerException {
		if (m == null) {
			throw new PeerException("Empty Message to send.");
		}
		ByteOutputDataStream ods = new ByteOutputDataStream(m.getData());
		String hnames[] = m.getHeaderNames();

		// A header that fails to copy is logged and printed but does not stop the others.
		for (int i = 0; i < hnames.length; i++) {
			try {
				ods.setHeaderValue(hnames[i], m.getHeader(hnames[i]));
			} catch (Exception e) {
				LogUtil.getLogUtil().log(
						"<<BEEP UTIL EXCEPTION>>: "+e.getMessage());
				e.printStackTrace();
			}
		}
		// Marks the stream as complete, so nothing more is appended and the library can send it as
		// the whole message.
		ods.setComplete();
		return ods;
	}

	public static ProfileRegistry toBeepRegistry(ServiceHandler[] handlers) {
		ProfileRegistry pregistry = new ProfileRegistry();
		// Null handlers give an empty registry. Each handler needs a non-null message handler, or
		// the P2PMessageListener constructor throws NullPointerException.
		if (handlers != null) {
			for (int i = 0; i<handlers.length; i++) {
				P2PMessageListener ml = new P2PMessageListener(
						handlers[i].getMessageHandler());
				pregistry.addStartChannelListener(handlers[i].getProfile(), ml,
						null);
			}
		}

		return pregistry;
	}
}
