package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.client.SMSRelayClient;
import com.nokia.conn.p2p.comm.server.SMSEPServer;
import com.nokia.conn.p2p.util.Log;

/**
 * Class <code>SMSService</code> provides a service for SMS messaging using
 * a PNR and a BEEP connection to deliver messages.
 */
public class SMSService implements PGS {
	/**
	 * URI for the BEEP profile used for receiving SMS messages.
	 */
	public static final String URI = "http://nokia.com/beep-profiles/sms-endpoint";

	/**
	 * Callback interface for receiving SMS messages.
	 */
	public interface SMSServiceListener {
		/**
		 * Delivers a received SMS message.
		 * 
		 * @param fromAddress
		 *            owner of received message
		 * @param datagram
		 *            binary SMS message, formatted as a SMS-DELIVER type
		 *            message. For information see SMSBuilder
		 */
		public void receivedSMSDatagram(String fromAddress, byte[] datagram);
	}

	/**
	 * Created with the service, so a listener can be attached before peer group services are set.
	 */
	private SMSEPServer server = new SMSEPServer();

	/**
	 * Created on first send and then reused. A failed creation leaves it null, so the next send
	 * tries again.
	 */
	private SMSRelayClient relay;

	private PeerGroupServices peerGroupServices;

	SMSService() {
	}

	/**
	 * @param fromAddress
	 * @param toAddress
	 * @param datagram
	 *            datagram <code>byte[]</code> valid SMS-SUBMIT datagram
	 * @throws RuntimeException
	 *             a wrapper for all checked exceptions thrown by this method.
	 * @see SMSBuilder
	 */
	public void sendSMSDatagram(String fromAddress, String toAddress,
			byte[] datagram) throws RuntimeException {
		try {
			getSMSRelay().sendSMS(datagram);
		} catch (Exception e) {
			// Checked exceptions surface as RuntimeException carrying only the message text.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Sets the callback interface for receiving SMS messages from the BEEP
	 * service.
	 * 
	 * @param listener
	 *            handler to which all received SMS messages are delivered.
	 */
	public void setSMSServiceListener(SMSServiceListener listener) {
		server.setServiceHandler(listener);
	}

	/**
	 * Returns the BEEP profile URI for this service. <P> <CODE>SMSService</CODE>
	 * implements <CODE>PGS.getProfileURI()</CODE>.
	 * 
	 * @see SMSService
	 */
	@Override
	public String getProfileURI() {
		return URI;
	}

	/**
	 * Saves the <CODE>PeerGroupServices</CODE> object for use by this
	 * service. <P> <CODE>SMSService</CODE> implements
	 * <CODE>PGS.setPeerGroupServices()</CODE>.
	 * 
	 * @see SMSService
	 * @see PeerGroupServices
	 */
	@Override
	public void setPeerGroupServices(PeerGroupServices ref) {
		peerGroupServices = ref;
	}

	/**
	 * Gets the message handler for this BEEP profile. When the BEEP layer
	 * receives an incoming message on this profile, this is the code that will
	 * process it. <P> <CODE>SMSService</CODE> implements
	 * <CODE>PGS.getMessageHandler()</CODE>.
	 * 
	 * @see SMSService
	 */
	@Override
	public P2PMessageListener getMessageHandler() {
		return server;
	}

	private P2PSession getRelaySession() throws RelayNotInitializedException {
		try {
			// A NullPointerException from unset peer group services or a missing PNRService means
			// the relay is not started.
			return ((PNRService) peerGroupServices
					.getGroupService(PNRService.class)).getSession();
		} catch (NullPointerException e) {
			throw new RelayNotInitializedException(
					"SMS relay service not started.");
		}
	}

	/**
	 * Gets a SMSRelayClient. This is a lazy method that creates a
	 * SMSRelayClient, then saves it for future use.
	 */private SMSRelayClient getSMSRelay()
			throws RelayNotInitializedException {
		// Locking keeps concurrent first sends from creating two relay clients.
		synchronized (this) {
			if (relay == null) {
				try {
					relay = new SMSRelayClient(getRelaySession());
				} catch (Exception e) {
					Log.debug(e.getMessage());
					// The underlying cause is only logged. Callers see this fixed message.
					throw new RelayNotInitializedException(
							"Error connecting to SMS relay.");
				}
			}
		}

		return relay;
	}
}
