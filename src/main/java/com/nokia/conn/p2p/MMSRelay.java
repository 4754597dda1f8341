/*
 * Relays MMS PDUs between peers that reach it over P2P sessions. Each request body is decoded and
 * dispatched by its MMS message type to a handler. Recipients are matched by phone number against
 * the registry's directory of local endpoints, and anything else goes to external relay peers. A
 * send-req for a local endpoint is cached under a generated content location, and a
 * notification-ind is sent in its place; a later retrieve-req for that location gets a
 * retrieve-conf built from the cache. A notification-ind from an external relay records that
 * relay's session, so that the endpoint's retrieve-req can be passed back to it.
 */
package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.client.MMSEPClient;
import com.nokia.conn.p2p.comm.client.MMSRelayClient;
import com.nokia.conn.p2p.comm.client.PeerIDClient;
import com.nokia.conn.p2p.util.Log;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.mms.MMAddress;
import com.nokia.mms.MMDecoder;
import com.nokia.mms.MMDecoderException;
import com.nokia.mms.MMEncoder;
import com.nokia.mms.MMEncoderException;
import com.nokia.mms.MMMessage;
import com.nokia.wtk.util.ArrayUtils;
import com.nokia.wtk.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class MMSRelay {

	/**
	 * A session counts as an external relay only when one of its profiles equals this string (see
	 * isMMSRelay).
	 */
	public static final String URI = "http://nokia.com/beep-profiles/mms-relay";

	/**
	 * Directory of endpoints and relays. It is dereferenced without a null check by every routing
	 * lookup, so setPhoneRegistry must run before messages are relayed.
	 */
	private PNR reg = null;
	/**
	 * Handed to every MMSRelayClient created when sending to an external relay.
	 */
	private P2PMessageListener p2pListener = null;

	/**
	 * One encoder and one decoder are shared by all callers; encodeMessage and decodeMessage reset
	 * them and use them under their own lock.
	 */
	private MMEncoder encoder = null;
	private MMDecoder decoder = null;

	/**
	 * Maps a generated content location to the cached send-req (MM). An entry is removed only
	 * after its retrieve-conf has been dispatched.
	 */
	private Hashtable sendReqMessages = null;
	/**
	 * Maps the content location of a notification-ind received from an external relay to that
	 * relay's session. The entry is removed when the first retrieve-req for that location is
	 * forwarded.
	 */
	private Hashtable notifIndRelaySessions = null;
	/**
	 * Keyed by the P2P content-type string each handler reports; registering a second handler with
	 * the same key replaces the first.
	 */
	private Hashtable handlers = null;
	/**
	 * Counters behind generateContentLocation and generateTransactionID, guarded by the lock on
	 * this object.
	 */
	private long messageID = 0;
	private long transactionID = 0;

	// locally assigned type code for retrieve-req PDUs, which arrive as a bare
	// content location and are not decoded
	static final byte MESSAGE_TYPE_M_RETRIEVE_REQ = (byte) 0x79;

	/**
	 * Handlers are registered here, but routing also needs setPhoneRegistry before the first
	 * message arrives.
	 */
	public MMSRelay() {
		this.encoder = new MMEncoder();
		this.decoder = new MMDecoder();

		this.handlers = new Hashtable();
		this.sendReqMessages = new Hashtable();
		this.notifIndRelaySessions = new Hashtable();
		registerMessageHandlers();
	}

	void setPhoneRegistry(PNR reg) {
		this.reg = reg;
	}

	void setMessageListener(P2PMessageListener listener) {
		this.p2pListener = listener;
	}

	/**
	 * Reads the whole request body, logs it as hex, then reads headers. Masking with 0xFF keeps a
	 * byte such as -116 printed as "8c" instead of "ffffff8c". A missing Content-Type raises error
	 * 553, while From and To may come back null and are filled in later from the session or from
	 * the PDU itself.
	 */
	public void relayMMSMessage(P2PMessage msg) throws P2PError {
		byte[] pdu = getPDU(msg);
		if (pdu != null) {
			StringBuffer b = new StringBuffer();
			b.append("MMS Relay Received PDU: \n");
			for (int i = 0; i < pdu.length; i++) {
				b.append(Integer.toHexString(pdu[i] & 0xFF) + " ");
			}
			log(b.toString());
		}
		String messageType = getHeaderValue(msg, "Content-Type");
		String from = getFromHeader(msg);
		String[] tos = getToHeader(msg);
		handleMessage(messageType, tos, from, pdu, msg.getSession());
	}

	/**
	 * Four message types get real handlers; the other four are only logged and dropped by
	 * NullMessageHandler.
	 */
	private void registerMessageHandlers() {
		registerMessageHandler(new SendReqHandler());
		registerMessageHandler(new RetrieveReqHandler());
		registerMessageHandler(new NotifIndHandler());
		registerMessageHandler(new RetrieveConfHandler());
		registerMessageHandler(new NullMessageHandler("application/x-mms-acknowledge.ind"));
		registerMessageHandler(new NullMessageHandler("application/x-mms-notifyresp.ind"));
		registerMessageHandler(new NullMessageHandler("application/x-mms-delivery.ind"));
		registerMessageHandler(new NullMessageHandler("application/x-mms-send.conf"));
	}

	private void registerMessageHandler(MMSMessageHandler msgHandler) {
		this.handlers.put(msgHandler.getMessageType(), msgHandler);
	}

	private MMSMessageHandler getMessageHandler(String messageType) {
		return (MMSMessageHandler) this.handlers.get(messageType);
	}

	/**
	 * The header type only decides whether the body is decoded; the handler is then picked from
	 * the decoded PDU's type byte, so the PDU wins when the two disagree. An unknown type byte
	 * makes toP2PMessageType throw 553 before the lookup, and a known type without a registered
	 * handler gives 451.
	 */
	private void handleMessage(String messageType, String[] to, String from,
			byte[] pdu, P2PSession session) throws P2PError {
		MMMessage mms = null;
		// retrieve-req PDUs carry only the content location and are not decoded
		if (messageType.equals("application/x-mms-retrieve.req")) {
			// The whole body is taken as the content location, and the local type code lets
			// toP2PMessageType map it back to the retrieve-req handler.
			mms = new MMMessage();
			mms.setMessageType(MESSAGE_TYPE_M_RETRIEVE_REQ);
			mms.setContentLocation(new String(pdu));
		} else {
			mms = decodeMessage(pdu);
		}
		MMSMessageHandler handler = getMessageHandler(toP2PMessageType(mms
				.getMessageType()));
		if (handler != null) {
			handler.handleMessage(to, from, mms, session);
		} else {
			throwP2PError(451,
					"No MMS message handler for type: "
							+ toP2PMessageType(mms.getMessageType()));
		}
	}

	/**
	 * Delivers to a local endpoint. The recipient's session is found in the directory by phone
	 * number, and a PeerException is raised when no entry matches. Otherwise the message is
	 * encoded and sent with the content type derived from its type byte.
	 */
	private void sendMessage(MMMessage msg, String to, String from)
			throws PeerException, P2PError {
		P2PSession session = getSession(to);
		if (session == null) {
			throw new PeerException("MMSRelay:" + "Unregistered endpoint: "
					+ to + " from: " + from);
		}
		byte[] pdu = encodeMessage(msg);
		String type = toP2PMessageType(msg.getMessageType());
		(new MMSEPClient(session)).sendMMS(type, to, from, pdu);
	}

	/**
	 * A relay peer without a session is only logged; no exception is raised, so the caller cannot
	 * tell that nothing was sent.
	 */
	private void sendMessageToRelay(Peer peer, MMMessage msg, String to,
			String from) throws PeerException, P2PError {
		P2PSession session = peer.getSession();
		if (session == null) {
			log("Relay session not found to deliver message to external"
					+ " relay.");
		} else {
			byte[] pdu = encodeMessage(msg);
			String type = toP2PMessageType(msg.getMessageType());
			sendPDUToRelay(session, pdu, to, from, type);
		}
	}

	/**
	 * Wraps the single recipient in an array, which is the form MMSRelayClient.sendMMS takes.
	 */
	private void sendPDUToRelay(P2PSession session, byte[] pdu, String to,
			String from, String type) throws PeerException, P2PError {
		(new MMSRelayClient(session, this.p2pListener)).sendMMS(type,
				new String[]{to}, from, pdu);
	}

	private byte[] encodeMessage(MMMessage msg) throws P2PError {
		byte[] data = null;
		// Holding the lock across reset, set, encode and read keeps concurrent callers from mixing
		// their messages in the shared encoder. On failure throwP2PError raises 451, so getMessage
		// is never reached.
		synchronized (this.encoder) {
			this.encoder.reset();
			this.encoder.setMessage(msg);
			try {
				encoder.encodeMessage();
			} catch (MMEncoderException e) {
				throwP2PError(451,
						"Error converting MMS message: " + e.getMessage());
			}
			data = this.encoder.getMessage();
		}
		return data;
	}

	private MMMessage decodeMessage(byte[] data) throws P2PError {
		MMMessage msg = null;
		// Same locking as encodeMessage, applied to the shared decoder; a decode failure raises
		// 451.
		synchronized (this.decoder) {
			this.decoder.reset();
			this.decoder.setMessage(data);
			try {
				this.decoder.decodeMessage();
			} catch (MMDecoderException e) {
				throwP2PError(451,
						"Error decoding MMS message: " + e.getMessage());
			}
			msg = this.decoder.getMessage();
		}
		return msg;
	}

	/**
	 * Always logs and then throws, never returning normally. Callers that must return a value
	 * still need a statement after the call to satisfy Java's definite-return rule.
	 */
	private static void throwP2PError(int errorCode, String msg)
			throws P2PError {
		log(msg);
		throw new P2PError(errorCode, msg);
	}

	private static void log(String msg) {
		Log.debug("MMSRelay: " + msg);
	}

	/**
	 * Reads the entire request stream into memory; an IOException becomes error 553.
	 */
	private byte[] getPDU(P2PMessage msg) throws P2PError {
		InputStream request = msg.getRequest();
		byte[] data = null;
		try {
			data = IOUtils.readStream(request);
		} catch (IOException e) {
			throwP2PError(553, "Error reading MMS request: "
					+ e.getMessage());
		}
		return data;
	}

	/**
	 * Never returns null: missing headers or a missing named header both raise 553.
	 */
	private String getHeaderValue(P2PMessage msg, String headerName)
			throws P2PError {
		P2PHeaders headers = msg.getHeaders();
		if (headers == null) {
			throwP2PError(553,
					"Headers not specified.");
		}
		String value = headers.getHeaderValue(headerName);
		if (value == null) {
			throwP2PError(553,
					"Header value not specified: " + headerName);
		}
		return value;
	}

	/**
	 * Prefers the From header. Without it, the peer is queried over its session for its phone
	 * number. The result is null when both fail, so handlers must accept a null sender.
	 */
	private String getFromHeader(P2PMessage msg) {
		String from = null;
		try {
			from = getHeaderValue(msg, "From");
		} catch (P2PError e) {
		}
		if (from != null) {
			return from;
		}
		log("Retrieving FromAddress from session info.");
		from = getPhoneNumber(msg.getSession());
		if (from != null) {
			return from;
		}
		log("Unable to retrieve FromAddress from session.");
		return null;
	}

	/**
	 * Splits on commas without trimming, so "111,222" gives ["111","222"] but "111, 222" gives "
	 * 222", which comparePhoneNumbers will not match with "222". Returns null when there is no To
	 * header, and handlers then read recipients from the PDU.
	 */
	private String[] getToHeader(P2PMessage msg) {
		String to = null;
		try {
			to = getHeaderValue(msg, "To");
		} catch (P2PError e) {
		}
		String[] tos = null;
		if (to != null) {
			tos = to.split(",");
			if (tos == null || tos.length < 1) {
				log("Empty ToAddress list.");
			}
		}
		return tos;
	}

	private void storeSendReq(String msgId, MM m) {
		// Locks the map itself, the same lock retrieveSendReq holds while iterating keys for
		// logging.
		synchronized (this.sendReqMessages) {
			this.sendReqMessages.put(msgId, m);
		}
	}

	private void deleteSendReq(String msgId) {
		synchronized (this.sendReqMessages) {
			this.sendReqMessages.remove(msgId);
		}
	}

	private MM retrieveSendReq(String msgId) {
		synchronized (this.sendReqMessages) {
			// Key dumps happen inside the lock so the map cannot change during iteration.
			if (LogUtil.getLogUtil().isEnabled()) {
				log("Currently cached messageIDs are:");
				Iterator i = this.sendReqMessages.keySet().iterator();
				while (i.hasNext()) {
					log("<<BEGIN>>" + i.next() + "<<END>>");
				}
			}
			return (MM) this.sendReqMessages.get(msgId);
		}
	}

	/**
	 * Keyed by the content location from the external notification-ind, the same value a later
	 * retrieve-req body carries.
	 */
	private void storeNotifIndRelaySession(String contentLocation,
			P2PSession extRelaySession) {
		synchronized (this.notifIndRelaySessions) {
			this.notifIndRelaySessions.put(contentLocation, extRelaySession);
		}
	}

	/**
	 * Takes both the instance lock and the map lock; the key passed in is a content location.
	 */
	private synchronized void deleteNotifIndRelaySession(String msgId) {
		synchronized (this.notifIndRelaySessions) {
			this.notifIndRelaySessions.remove(msgId);
		}
	}

	private P2PSession retrieveNotifIndRelaySession(String msgId) {
		synchronized (this.notifIndRelaySessions) {
			// Logged under the map lock for the same reason as in retrieveSendReq.
			if (LogUtil.getLogUtil().isEnabled()) {
				log("Currently cached relay's session messageIDs are:");
				Iterator i = this.notifIndRelaySessions.keySet().iterator();
				while (i.hasNext()) {
					log("<<BEGIN>>" + i.next() + "<<END>>");
				}
			}
			return (P2PSession) this.notifIndRelaySessions.get(msgId);
		}
	}

	/**
	 * Shares the instance lock with generateContentLocation, but the two counters advance
	 * independently. The first call returns "1". At Long.MAX_VALUE the counter resets to 0 and is
	 * incremented at once, so "0" is never returned.
	 */
	private String generateTransactionID() {
		synchronized (this) {
			if (this.transactionID == Long.MAX_VALUE) {
				this.transactionID = 0;
			}
			this.transactionID++;
			return String.valueOf(this.transactionID);
		}
	}

	/**
	 * Produces a fixed prefix followed by the next counter value. That string becomes the cache
	 * key for the send-req and is what the endpoint sends back as its retrieve-req body.
	 */
	private String generateContentLocation() {
		synchronized (this) {
			if (this.messageID == Long.MAX_VALUE) {
				this.messageID = 0;
			}
			this.messageID++;
			return "http://mmsc/" + this.messageID;
		}
	}

	/**
	 * Asks the peer for its identity over the given session and reads the "phone" value. Any
	 * exception is logged and yields null.
	 */
	private String getPhoneNumber(P2PSession session) {
		if (session == null) {
			return null;
		}
		String num = null;
		log("Querying for sender's phone number.");
		try {
			PeerIDClient idc = new PeerIDClient(session);
			num = idc.queryPeer().getValue("phone");
		} catch (Exception e) {
			log("Error retrieving phone number of sender: " + e.getMessage());
		}
		return num;
	}

	/**
	 * Linear scan of the directory in which the first entry whose number matches wins. A null
	 * number matches nothing.
	 */
	private P2PSession getSession(String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}
		if (Log.enabled()) {
			log("Comparing phone number:" + phoneNumber);
		}
		Peer[] eps = this.reg.getDirectory();
		for (int i = 0; i < eps.length; i++) {
			String num = eps[i].getPhoneNumber();
			if (Log.enabled()) {
				log("Directory entry :" + i + " number :" + num);
			}
			if (comparePhoneNumbers(num, phoneNumber)) {
				return eps[i].getSession();
			}
		}
		return null;
	}

	/**
	 * Turns an empty array into null, so callers only need a null check.
	 */
	private Peer[] getMMSRelays() {
		Peer[] relays = this.reg.getMMSRelays();
		if (relays == null || relays.length == 0) {
			return null;
		} else {
			return relays;
		}
	}

	/**
	 * Uses the same matching rule as getSession but only reports whether a match exists.
	 */
	private boolean isRegisteredEndpoint(String phoneNumber) {
		Peer[] eps = this.reg.getDirectory();
		for (int i = 0; i < eps.length; i++) {
			String num = eps[i].getPhoneNumber();
			if (comparePhoneNumbers(num, phoneNumber)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null session, or one without the relay profile URI, is not a relay.
	 */
	private static boolean isMMSRelay(P2PSession session) {
		if (session != null) {
			Iterator uris = session.getProfiles();
			while (uris.hasNext()) {
				Object uri = uris.next();
				if (URI.equals(uri)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects recipients in To, Bcc, Cc order. Handlers that keep only the first element
	 * therefore take a Bcc address when To is empty: To {} and Bcc {"111"} give ["111"].
	 */
	private static String[] getTos(MMMessage msg) {
		String[] allTos = new String[0];
		allTos = appendToArray(allTos, msg.getTo().iterator());
		allTos = appendToArray(allTos, msg.getBcc().iterator());
		allTos = appendToArray(allTos, msg.getCc().iterator());
		return allTos;
	}

	private static String[] appendToArray(String[] tos, Iterator i) {
		while (i.hasNext()) {
			String to = ((MMAddress) i.next()).getAddress();
			// The loop reassigns tos to the array returned by ArrayUtils.add on each pass.
			tos = (String[]) ArrayUtils.add(tos, to);
		}
		return tos;
	}

	/**
	 * Nulls never match. A single leading '+' is stripped from each side, so "+4912" equals
	 * "4912", but "++4912" does not.
	 */
	private static boolean comparePhoneNumbers(String num1, String num2) {
		if (num1 == null || num2 == null) {
			return false;
		}
		try {
			if (num1.charAt(0) == '+') {
				num1 = num1.substring(1);
			}
			if (num2.charAt(0) == '+') {
				num2 = num2.substring(1);
			}
		} catch (NullPointerException e) {
			return false;
		}
		return num1.equals(num2);
	}

	/**
	 * Maps the MMS type byte to the P2P content-type string used as the handler key and outgoing
	 * message type. The local retrieve-req code maps back to the retrieve-req type, which closes
	 * the loop with handleMessage. An unmapped byte such as 0x12 raises 553 with "Invalid MMS
	 * type: 12".
	 */
	private static String toP2PMessageType(byte type) throws P2PError {
		switch (type) {
			case (byte) -128:
				return "application/x-mms-send.req";
			case (byte) -126:
				return "application/x-mms-notification.ind";
			case (byte) -125:
				return "application/x-mms-notifyresp.ind";
			case (byte) -124:
				return "application/x-mms-retrieve.conf";
			case (byte) -123:
				return "application/x-mms-acknowledge.ind";
			case (byte) -122:
				return "application/x-mms-delivery.ind";
			case MESSAGE_TYPE_M_RETRIEVE_REQ:
				return "application/x-mms-retrieve.req";
			case (byte) -127:
				return "application/x-mms-send.conf";
			default:
				throwP2PError(553,
						"Invalid MMS type: " + Integer.toHexString(type & 0xFF));
		}
		return null;
	}

	/**
	 * Accepts a message type whose PDUs are only logged, with no reply and no error.
	 */
	private class NullMessageHandler implements MMSMessageHandler {
		private String messageType = null;

		public NullMessageHandler(String messageType) {
			this.messageType = messageType;
		}

		public void handleMessage(String[] toArray, String from,
				MMMessage message, P2PSession session) throws P2PError {
			log("Ignoring received MMS message of type: " + this.messageType);
		}

		public String getMessageType() {
			return this.messageType;
		}
	}

	/**
	 * Retrieve-conf arriving from an external relay is passed on to a local endpoint. One arriving
	 * on any other session is logged and dropped.
	 */
	private class RetrieveConfHandler implements MMSMessageHandler {
		public void handleMessage(String[] to, String from, MMMessage msg,
				P2PSession session) throws P2PError {
			// external relay -> endpoint
			if (!isMMSRelay(session)) {
				log("Retrieve-conf received from non MMS relay,"
						+ "so ignoring this message: " + from);
				return;
			}
			forwardMessage(to, from, msg);
		}

		public String getMessageType() {
			return "application/x-mms-retrieve.conf";
		}

		/**
		 * Only the first recipient is used, taken from the To header or else from the PDU. If that
		 * recipient is not registered the message is dropped. Send errors are logged and not
		 * rethrown, so the relay that sent it sees no failure.
		 */
		private void forwardMessage(String[] to, String from, MMMessage msg) {
			String toAddr = null;
			if (to != null) {
				toAddr = to[0];
			} else {
				log("Extracting to[] from send-req PDU.");
				to = getTos(msg);
				if (to == null || to.length == 0) {
					log("To address not found in external relay's retrieve-conf"
							+ " PDU,  forwarding stopped.");
					return;
				}
				toAddr = to[0];
			}
			if (isRegisteredEndpoint(toAddr)) {
				try {
					sendMessage(msg, toAddr, from);
				} catch (Exception e) {
					log("Error forwarding retrieve-conf from external relay"
							+ " to: " + toAddr + " message: " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				log("Ignoring retrieve-conf message from external relay,"
						+ " unregistered endpoint: " + toAddr);
			}
		}
	}

	/**
	 * Notification-ind is accepted only from an external relay; only the first To header entry, or
	 * else the first PDU recipient, is notified.
	 */
	private class NotifIndHandler implements MMSMessageHandler {
		public void handleMessage(String[] to, String from, MMMessage msg,
				P2PSession session) throws P2PError {
			// external relay -> endpoint
			if (!isMMSRelay(session)) {
				log("notif-ind received from non MMS relay,"
						+ "so ignoring this message: "
						+ msg.getContentLocation());
				return;
			}
			storeForward(to != null && to.length > 0 ? to[0] : null, from,
					msg, session);
		}

		public String getMessageType() {
			return "application/x-mms-notification.ind";
		}

		/**
		 * The relay session is stored before the notification goes out, so the mapping already
		 * exists when the endpoint answers with a retrieve-req. If sendMessage then fails, the
		 * stored entry remains.
		 */
		private void storeForward(String to, String from, MMMessage msg,
				P2PSession session) {
			String toAddr = null;
			if (to == null) {
				log("Extracting toAddress from notif-ind PDU.");
				String[] tos = getTos(msg);
				if (tos == null || tos.length == 0) {
					log("to[] not found in notif-ind PDU,"
							+ " store-forward stopped.");
					return;
				}
				toAddr = tos[0];
			} else {
				toAddr = to;
			}
			if (isRegisteredEndpoint(toAddr)) {
				try {
					// remember the relay's session so a later retrieve-req for
					// this content location can be forwarded to it
					storeNotifIndRelaySession(msg.getContentLocation(), session);
					sendMessage(msg, toAddr, from);
				} catch (Exception e) {
					log("Error dispatching external relay's notif-ind to: "
							+ toAddr + " message: " + e.getMessage());
					e.printStackTrace();
				}
			} else {
				log("Not an registered endpoing to forward notif-ind message: "
						+ toAddr);
			}
		}
	}

	/**
	 * Looks in the local send-req cache first, then in the external-relay session map, and raises
	 * 501 when neither knows the content location.
	 */
	private class RetrieveReqHandler implements MMSMessageHandler {
		public void handleMessage(String[] to, String from,
				MMMessage msg, P2PSession session) throws P2PError {
			String messageId = msg.getContentLocation();
			log("Retrieve-req received: messageID <<BEGIN>>" + messageId
					+ "<<END>>");
			MM m = retrieveSendReq(messageId);
			if (m == null) {
				// check whether the content location belongs to a notif-ind
				// received from an external relay
				P2PSession extRelaySession = retrieveNotifIndRelaySession(messageId);
				if (extRelaySession != null) {
					deleteNotifIndRelaySession(messageId);
					forwardRetrieveReq(to, from, msg, extRelaySession);
					return;
				} else {
					throwP2PError(501,
							"RetrieveReq: Invalid content location: "
									+ messageId);
				}
			}
			/*
			 * messageId was found in cache, it means message was sent to
			 * endpoint locally
			 */
			if (from == null) {
				// no identification information
				throwP2PError(501,
						"From address not found for retrieve-req message ID: "
								+ messageId);
			}
			if (!comparePhoneNumbers(from, m.getTo())) {
				throwP2PError(501, "Not a valid"
						+ " retrieve-requester : " + from + " for content"
						+ " location: " + messageId);
			}
			// The requester's own number becomes the retrieve-conf recipient, and its session is
			// passed along for the case where it is an external relay.
			forwardMessage(m.getMessage(), messageId, m.getTransactionID(),
					from, session);
		}

		/**
		 * Sends the content location bytes as the body with the retrieve-req type, matching how
		 * handleMessage reads such a body on the receiving side. The mapping was deleted just
		 * before this call, so a repeated retrieve-req for the same location gets 501. Failures
		 * are only logged.
		 */
		private void forwardRetrieveReq(String[] to, String from,
				MMMessage msg, P2PSession session) {
			String toAddr = null;
			if (to != null && to.length > 0) {
				toAddr = to[0];
			}
			try {
				MMSRelay.this.sendPDUToRelay(session,
						msg.getContentLocation().getBytes(), toAddr, from,
						"application/x-mms-retrieve.req");
			} catch (Exception e) {
				log("Error forwarding retrieve-req to external relay from: "
						+ from + " message: " + e.getMessage());
				e.printStackTrace();
			}
		}

		/**
		 * A registered requester is reached through its directory session. Otherwise the
		 * requesting session must itself be a relay and receives the conf over that session. The
		 * cache entry is deleted only after a successful send, so when the send fails or the conf
		 * is ignored, the entry stays for a later retrieve-req.
		 */
		private void forwardMessage(MMMessage msg, String messageId,
				String transactionId, String toAddr, P2PSession extRelaySession) {
			try {
				MMMessage conf = buildRetrieveConf(msg, messageId,
						transactionId);
				if (isRegisteredEndpoint(toAddr)) {
					sendMessage(conf, toAddr, null);
				} else {
					if (!isMMSRelay(extRelaySession)) {
						log("Requester"
								+ " not an endpoint/relay, retrieve-conf"
								+ " ignored.");
						return;
					}
					forwardPDUToRelay(conf, toAddr, null, extRelaySession);
				}
				deleteSendReq(messageId);
			} catch (Exception e) {
				log("Error dispatching retrieve-conf to: " + toAddr
						+ " message: " + e.getMessage());
				e.printStackTrace();
			}
		}

		/**
		 * Encodes the conf and derives its content type from its own type byte before sending it
		 * on the given relay session.
		 */
		private void forwardPDUToRelay(MMMessage conf, String toAddr,
				String fromAddr, P2PSession session) throws Exception {
			byte[] pdu = encodeMessage(conf);
			String msgType = toP2PMessageType(conf.getMessageType());
			sendPDUToRelay(session, pdu, toAddr, fromAddr, msgType);
		}

		public String getMessageType() {
			return "application/x-mms-retrieve.req";
		}

		/**
		 * The type byte is the one toP2PMessageType maps to retrieve-conf. The transaction ID is
		 * the one given to the notification-ind, and the message ID is the content location. The
		 * date falls back to the current time. To and Cc addresses are copied but Bcc is not.
		 * Content parts are added in their original order.
		 */
		private MMMessage buildRetrieveConf(MMMessage msg, String messageId,
				String transactionId) {
			MMMessage retrieveConf = new MMMessage();
			retrieveConf.setMessageType((byte) -124);
			retrieveConf.setTransactionId(transactionId);
			retrieveConf.setVersion(msg.getVersion());
			retrieveConf.setMessageId(messageId);
			if (msg.isDateAvailable()) {
				retrieveConf.setDate(msg.getDate());
			} else {
				retrieveConf.setDate(new Date(System.currentTimeMillis()));
			}
			if (msg.isFromAvailable()) {
				retrieveConf.setFrom(msg.getFrom().getFullAddress());
			}
			if (msg.isToAvailable()) {
				MMAddress addr = null;
				for (Iterator i = msg.getTo().iterator(); i.hasNext();) {
					addr = (MMAddress) i.next();
					retrieveConf.addToAddress(addr.getFullAddress());
				}
			}
			if (msg.isCcAvailable()) {
				MMAddress addr = null;
				for (Iterator i = msg.getCc().iterator(); i.hasNext();) {
					addr = (MMAddress) i.next();
					retrieveConf.addCcAddress(addr.getFullAddress());
				}
			}
			if (msg.isSubjectAvailable()) {
				retrieveConf.setSubject(msg.getSubject());
			}
			if (msg.isMessageClassAvailable()) {
				retrieveConf.setMessageClass(msg.getMessageClass());
			}
			if (msg.isPriorityAvailable()) {
				retrieveConf.setPriority(msg.getPriority());
			}
			if (msg.isDeliveryReportAvailable()) {
				retrieveConf.setDeliveryReport(msg.getDeliveryReport());
			}
			if (msg.isReadReplyAvailable()) {
				retrieveConf.setReadReply(msg.getReadReply());
			}
			if (msg.isContentTypeAvailable()) {
				retrieveConf.setContentType(msg.getContentType());
			}
			int count = msg.getNumContents();
			for (int i = 0; i < count; i++) {
				retrieveConf.addContent(msg.getContent(i));
			}
			return retrieveConf;
		}
	}

	/**
	 * Each recipient is handled separately. Registered ones get a notification-ind backed by the
	 * cache, and any other is sent the unchanged send-req via every external relay. For
	 * ["111","222"] with only 111 registered, 111 is notified and 222's copy goes to all relays.
	 */
	private class SendReqHandler implements MMSMessageHandler {
		public void handleMessage(String[] to, String from, MMMessage msg,
				P2PSession session) throws P2PError {
			forwardMessage(to, from, msg);
		}

		public String getMessageType() {
			return "application/x-mms-send.req";
		}

		private void forwardMessage(String[] to, String from, MMMessage msg) {
			if (to == null) {
				log("Extracting to[] from send-req PDU.");
				to = getTos(msg);
				if (to == null || to.length == 0) {
					log("to[] not found in send-req PDU,"
							+ " store-forward stopped.");
					return;
				}
			}
			for (int i = 0; i < to.length; i++) {
				if (isRegisteredEndpoint(to[i])) {
					forwardSendReq(null, msg, to[i], from);
				} else {
					log("Forwarding unregistered endpoint message to "
							+ " external relays :" + to[i]);
					forwardSendReqToRelays(msg, to[i], from);
				}
			}
		}

		private void forwardSendReqToRelays(MMMessage msg, String to,
				String from) {
			// No relays means the recipient is logged and skipped without an error.
			Peer[] relays = getMMSRelays();
			if (relays == null) {
				log("Zero external relays registered.");
				return;
			}
			for (int i = 0; i < relays.length; i++) {
				forwardSendRequest(relays[i], msg, to, from);
			}
		}

		/**
		 * Each registered recipient gets its own content location and transaction ID. The send-req
		 * is cached before the notification is sent, so the retrieve-req that follows can find it.
		 * A null peer makes forwardNotifyInd look the recipient up in the directory.
		 */
		private void forwardSendReq(Peer peer, MMMessage msg, String to,
				String from) {
			String contentLocation = generateContentLocation();
			String transactionId = generateTransactionID();
			storeSendReq(contentLocation, new MM(msg, transactionId, to, from));
			forwardNotifyInd(peer,
					buildNotificationInd(msg, contentLocation, transactionId),
					to, from);
		}

		/**
		 * Errors are only logged; the cached send-req stays in place even when the notification
		 * could not be sent.
		 */
		private void forwardNotifyInd(Peer peer, MMMessage msg, String to,
				String from) {
			try {
				if (peer == null) {
					sendMessage(msg, to, from);
				} else {
					sendMessageToRelay(peer, msg, to, from);
				}
			} catch (Exception e) {
				log("Error dispatching notif-ind to: " + to + " message: "
						+ e.getMessage());
			}
		}

		/**
		 * Catching Throwable keeps one failing relay from stopping delivery to the remaining
		 * relays in forwardSendReqToRelays.
		 */
		private void forwardSendRequest(Peer relay, MMMessage msg, String to,
				String from) {
			// send to External Relay as-is
			try {
				sendMessageToRelay(relay, msg, to, from);
			} catch (Throwable e) {
				log("Error dispatching send-req to external-relay to: " + to
						+ " message: " + e.getMessage());
			}
		}

		/**
		 * The type byte is the one toP2PMessageType maps to notification-ind. The size estimate
		 * starts at 500 and adds each content length: parts of 1200 and 300 give 2000. Without a
		 * source expiry, Date(Long.MAX_VALUE), the latest time a Date can hold, is used.
		 */
		private MMMessage buildNotificationInd(MMMessage msg,
				String contentLocation, String transactionId) {
			MMMessage ni = new MMMessage();
			ni.setMessageType((byte) -126);
			ni.setTransactionId(transactionId);
			ni.setVersion(msg.getVersion());
			if (msg.isFromAvailable()) {
				ni.setFrom(msg.getFrom().getFullAddress());
			}
			if (msg.isSubjectAvailable()) {
				ni.setSubject(msg.getSubject());
			}
			if (msg.isDeliveryReportAvailable()) {
				ni.setDeliveryReport(msg.getDeliveryReport());
			}
			if (msg.isMessageClassAvailable()) {
				ni.setMessageClass(msg.getMessageClass());
			} else {
				ni.setMessageClass((byte) -128);
			}
			int total = 500; // estimated size: fixed overhead plus content lengths
			int count = msg.getNumContents();
			for (int i = 0; i < count; i++) {
				total += msg.getContent(i).getLength();
			}
			ni.setMessageSize(total);
			if (msg.isExpiryAvailable()) {
				ni.setExpiry(msg.getExpiry());
			} else {
				ni.setExpiry(new Date(Long.MAX_VALUE));
			}
			ni.setContentLocation(contentLocation);
			return ni;
		}
	}

	/**
	 * getMessageType must return exactly the string toP2PMessageType yields for the handled type,
	 * since that string is the lookup key in handlers.
	 */
	interface MMSMessageHandler {
		void handleMessage(String[] to, String from, MMMessage msg,
				P2PSession session) throws P2PError;

		String getMessageType();
	}

	/**
	 * Cached send-req entry. It holds the original message, the transaction ID given to its
	 * notification-ind (reused in the retrieve-conf), the single recipient that was notified and
	 * checked against the requester, and the sender.
	 */
	private static class MM {
		private MMMessage msg = null;
		private String notifIndTransID = null;
		private String to = null;
		private String from = null;
		private P2PSession extRelaySession = null;

		MM(MMMessage msg, String notifIndTransID, String to, String from) {
			this.msg = msg;
			this.notifIndTransID = notifIndTransID;
			this.to = to;
			this.from = from;
		}

		MM(MMMessage msg, String notifIndTransID, String to, String from,
				P2PSession session) {
			this(msg, notifIndTransID, to, from);
			this.extRelaySession = session;
		}

		String getTransactionID() {
			return this.notifIndTransID;
		}

		MMMessage getMessage() {
			return this.msg;
		}

		String getTo() {
			return this.to;
		}

		String getFrom() {
			return this.from;
		}

		P2PSession getExtRelaySession() {
			return this.extRelaySession;
		}
	}
}
