/*
 * Exposes Bluetooth address reservation, release and listing on a host-controller peer, delegating
 * to a service picked lazily by that peer's runtime type. The peer comes from setPeer, or, when
 * none was set, from a RendezvousService lookup of PROFILE whose first result is cached. A
 * LocalPeer gets LocalHostControllerService, which only passes a BluetoothHostController
 * implementation to its BTHostControllerHandler and refuses the address operations. A RemotePeer
 * gets RemoteHostControllerService, which forwards the address operations through
 * RemoteBTHostControllerHandler and refuses registration. Both the peer and the service are cached
 * once resolved.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.bluetooth.BTHostControllerHandler;
import com.nokia.connect.p2p.handler.bluetooth.RemoteBTHostControllerHandler;

/**
 * This class contains service methods of bluetooth host controller service.
 */
public class BluetoothHostControllerService implements
		BluetoothHostController, ServiceHandler {

	
	/**
	 * Profile.
	 */
	public static final String PROFILE = "http://nokia.com/beep-profiles/bluetooth-hc";
	/**
	 * Either set explicitly or filled in by discovery in getPeer; once it is non-null it never
	 * changes.
	 */
	private Peer peer;
	/**
	 * Chosen on first use from the peer's runtime type and then cached.
	 */
	private HostControllerService service;

	/**
	 * Reservation of an bluetooth address.
	 * 
	 * @param string
	 *            , typically the IP address of the client that wants to reserve
	 *            bt device (EP address)
	 * @return MACAdress
	 * 
	 * @exception UnsupportedOperationException
	 *                if operation is not supported.
	 */
	public String reserveAddress(final String string)
			throws PeerException, UnsupportedOperationException {
		// For a local peer this throws UnsupportedOperationException; for a remote one a PeerError
		// arrives here as a PeerException.
		return getService().reserveAddress(string);

	}

	/**
	 * Release of an bluetooth address.
	 * 
	 * @param string
	 *            the reserved bt address to be released
	 * 
	 * @exception UnsupportedOperationException
	 *                if operation is not supported.
	 */
	public void releaseAddress(final String string) throws PeerException,
			UnsupportedOperationException{
	    // The string returned by the inner service's releaseAddress is dropped here.
	    getService().releaseAddress(string);
	}

	/**
	 * Gets address.
	 * @return String [] list of avaliable MAC addresses.
	 * 
	 * @exception PeerException
	 *                if operation is not supported.
	 */

	public String[] getMACAddresses() throws PeerException {
	    return getService().getMACAddresses();
	}

	public MessageHandler getMessageHandler() {
		try {
			return getService().getMessageHandler();
		} catch (PeerException e) {

			// The failure is logged and its stack trace printed, and null is returned instead of
			// an exception.
			log("Error while fetching BTHC's getMessageHandler(): "
					+ e.getMessage());
			e.printStackTrace();
			
		}
		return null;
	}

	public String getProfile() {
		return PROFILE;
	}

	public void setPeer(final Peer peer) {
		// This also throws once getPeer has discovered a peer, so setPeer must come before any
		// call that resolves the service.
		if (this.peer != null) {
			throw new IllegalStateException();
		}

		this.peer = peer;
	}

	/**
	 * @return true if BluetoothHostController already registered, false
	 *         otherwise.
	 */
	public static synchronized boolean isBluetoothHostControllerReady() {
		// Stays false for a null or empty result and for any exception from the lookup, which is
		// swallowed.
		boolean ret = false;
		try {
			// Uses the same profile and flag as getPeer but caches nothing, so each call repeats
			// the lookup.
			Peer[] peers = RendezvousService.getRendezvousService().findPeers(
					new String[] { PROFILE }, true);
			ret = peers != null && peers.length != 0;
		} catch (Exception ex) {
		}
		return ret;
	}
	
	public void setBluetoothHostController(
			BluetoothHostController bluetoothHostController) throws UnsupportedOperationException {
		try {
			// A PeerException from resolving the peer or service is only logged; the remote
			// variant's UnsupportedOperationException propagates.
			getService().setBluetoothHostController(bluetoothHostController);
		} catch (PeerException e) {
			log("Error while setting BluetoothRegistryEventListener: "+ e.getMessage());
		}
	}

	/**
	 * For example, with no peer set and two matching peers found, the first one becomes the peer
	 * and the second is ignored on every later call.
	 */
	Peer getPeer() throws PeerException {
		if (peer == null) {
			Peer[] peers = RendezvousService.getRendezvousService().findPeers(
					new String[] { PROFILE }, true);
			if (peers == null || peers.length == 0) {
				throw new PeerException(
						"BluetoothHostControllerService not found in peer group.");
			}
			peer = peers[0];
		}
		return peer;
	}

	private static void log(String line) {
		LogUtil.getLogUtil().log(line);
	}

	private HostControllerService getService() throws PeerException {
		if (service == null) {
			if (isLocalPeer()) {
				service = new LocalHostControllerService();
			} else if (isRemotePeer()) {
				BluetoothHostControllerService.log("Get remote bthc service");
				// getPeer returns the same cached peer that isRemotePeer has just tested, so the
				// cast holds.
				service = new RemoteHostControllerService((RemotePeer) getPeer());
			}
		}

		return service;
	}

	/**
	 * Both type checks go through getPeer, so the first of them may trigger discovery and throw
	 * PeerException when no matching peer is found.
	 */
	private boolean isLocalPeer() throws PeerException {
		return getPeer() instanceof LocalPeer;
	}

	private boolean isRemotePeer() throws PeerException {
		return getPeer() instanceof RemotePeer;
	}

	private interface HostControllerService {
		public String reserveAddress(String source) throws PeerException;

		/**
		 * Unlike the public releaseAddress, the inner version returns a String.
		 */
		public String releaseAddress(String source) throws PeerException;

		public String[] getMACAddresses() throws PeerException;

		MessageHandler getMessageHandler();

		void setBluetoothHostController(
				BluetoothHostController bluetoothHostController)
				throws UnsupportedOperationException;
	}

	private static class LocalHostControllerService implements
			HostControllerService {
		private BTHostControllerHandler messageHandler;

		/**
		 * An exception from the handler's constructor is printed and not rethrown, so this
		 * constructor completes either way.
		 */
		LocalHostControllerService() {
			try {
				messageHandler = new BTHostControllerHandler();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Each address operation of the local variant logs a stub message and throws
		 * UnsupportedOperationException.
		 */
		public String reserveAddress(String source)throws UnsupportedOperationException{
			log("BT Host Controller Service Local: reserveAddress stub");
			throw new UnsupportedOperationException("Not supported locally!");
		}

		public String releaseAddress(String source)throws UnsupportedOperationException{
			log("BT Host Controller Service Local: releaseAddress stub");
			throw new UnsupportedOperationException("Not supported locally!");
		}

		public String[] getMACAddresses()throws UnsupportedOperationException{
			log("BT Host Controller Service Local: getMACAddresses stub");
			throw new UnsupportedOperationException("Not supported locally!");
		}

		public MessageHandler getMessageHandler() {
			return messageHandler;
		}
		
		public void setBluetoothHostController(BluetoothHostController bluetoothHostController)throws UnsupportedOperationException {
					// Only the local variant forwards the implementation to its handler.
					messageHandler.setBluetoothHostController(bluetoothHostController);
		}

	}
	private static class RemoteHostControllerService implements
			HostControllerService {
		private RemoteBTHostControllerHandler messageHandler;

		/**
		 * A PeerError from the handler's constructor becomes a checked PeerException with the same
		 * message.
		 */
		RemoteHostControllerService(RemotePeer peer) throws PeerException {
			try {
				messageHandler = new RemoteBTHostControllerHandler(peer);
			} catch (PeerError e) {
				throw new PeerException(e.getMessage());
			}
		}

		/**
		 * Each remote call logs, forwards to the handler and converts a PeerError into a
		 * PeerException, so callers get a checked exception instead.
		 */
		public String reserveAddress(String source) throws PeerException {
			try {
				BluetoothHostControllerService.log("BT Host Controller Service Remote: reserveAddress");
				return messageHandler.reserveAddress(source);
			} catch (PeerError e) {
				throw new PeerException(e.getMessage());
			}
		}

		public String releaseAddress(String source) throws PeerException {
			try {
				BluetoothHostControllerService.log("BT Host Controller Service Remote: releaseAddress");
				return messageHandler.releaseAddress(source);
			} catch (PeerError e) {
				throw new PeerException(e.getMessage());
			}
		}

		public String[] getMACAddresses() throws PeerException {
			try {
				BluetoothHostControllerService.log("BT Host Controller Service Remote: getMACAddresses ");
				return messageHandler.getMACAddresses();
			} catch (PeerError e) {
				throw new PeerException(e.getMessage());
			}
		}

		public MessageHandler getMessageHandler() {
			return messageHandler;
		}

		
		public void setBluetoothHostController(BluetoothHostController bluetoothHostController)throws UnsupportedOperationException {
			// Registration is refused for a remote peer, and the outer setBluetoothHostController
			// lets this exception through.
			throw new UnsupportedOperationException("Not supported for remote!");
		}

	};

}
