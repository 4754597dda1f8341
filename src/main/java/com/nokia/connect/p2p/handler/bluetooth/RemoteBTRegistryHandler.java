/*
 * Talks to a remote peer's Bluetooth registry service over a service connection that the
 * constructor opens, with this object also registered as the handler for messages the remote side
 * pushes. Outgoing calls build a small XML element by joining strings, send it, and parse the root
 * element of the returned reply: an address, a list of addresses, or else a generic OK check.
 * Incoming notifications are routed by root tag to the listener set through
 * setBluetoothRegistryEventListener and then acknowledged with an OK reply. Address lists and
 * state changes become BluetoothAddress objects built from nested classes that pair a UUID with a
 * MAC address.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.BluetoothAddress;
import com.nokia.connect.p2p.BluetoothRegistryService;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Bluetooth Registry Handler for the <code>RemotePeer</code>.
 */
public class RemoteBTRegistryHandler extends BasicHandler {

	/**
	 * Assigned once in the constructor; every request builder and createMessage depend on it, so
	 * it must be open before any public method is called.
	 */
	private ServiceConnection sConnection = null;
	/**
	 * May stay null, in which case incoming notifications are still acknowledged but not delivered
	 * anywhere.
	 */
	private BluetoothRegistryService.BluetoothRegistryEventListener listener;

	/**
	 * Request fragments are joined with escaped values; the tags ending in an opening quote need
	 * the builder to append the closing quote and "/>".
	 */
	private static final String GET_ADDRESSES_TAG = "<get-addresses />";
	private static final String REGISTER_PEER_TAG_START = "<register-peer ";
	private static final String REGISTER_ADDRESS_TAG_START = "<register-address addr='";
	private static final String NOTIFY_ADDRESS_RELEASE_TAG_START = "<notify-address-released addr='";

	/**
	 * Starts with a space so it can follow a tag name directly.
	 */
	private static final String ADDR_ATTR_START = " addr='";
	private static final String ADDR_ATTR = "addr";
	private static final String UUID_ATTR = "uuid";

	/**
	 * Constructor.
	 * 
	 * @param peer the <code>RemotePeer</code>
	 * @exception PeerError
	 * @exception PeerException
	 */
	public RemoteBTRegistryHandler(RemotePeer peer) throws PeerError,
	        PeerException {
		// Passing this registers the handler for messages the remote service sends on this
		// connection, which arrive in handleMessage.
		sConnection = peer.openServiceConnection(
		        "http://nokia.com/beep-profiles/bluetooth-registry", this);
	}

	/**
	 * Registers a new Peer ID with the specified address.
	 * 
	 * @param addr address to be associated with PID.
	 * @return the address from the reply, or null if none was returned.
	 * @exception PeerError
	 * @exception PeerException
	 */
	public String registerPeer(String addr) throws PeerError, PeerException {
		return parseRegisterPeerReply(sConnection
		        .sendMessage(buildRegisterPeerRequest(addr)));
	}

	/**
	 * Registers an address to the current PID.
	 * 
	 * @param addr the address.
	 * @return the registered address.
	 * @exception PeerError if register fails
	 * @exception PeerException
	 */
	public String registerAddress(String addr) throws PeerError, PeerException {
		return parseRegisterAddressReply(sConnection
		        .sendMessage(buildRegisterAddressRequest(addr)));
	}

	/**
	 * Sends notification that the specified address has been released.
	 * 
	 * @param addr address to to be released
	 * @exception PeerError
	 * @exception PeerException
	 */
	public void releaseAddress(String addr) throws PeerError, PeerException {
		parseOKResponse(sConnection.sendMessage(buildReleaseAddressRequest(addr)));
	}

	/**
   * gets currently reserved Bluetooth Addresses from the registry
   * 
   * @exception PeerError
   * @exception PeerException
   */
	public BluetoothAddress[] getBluetoothAddresses() 
	  throws PeerError, PeerException {
		return parseGetBluetoothAddressesReply(
				sConnection.sendMessage(buildGetBluetoothAddresses()));
	}

	/**
	 * Produces a request with no attributes, so there is nothing to escape.
	 */
	private Message buildGetBluetoothAddresses() {
		StringBuffer sb = new StringBuffer();
		sb.append(GET_ADDRESSES_TAG);
		return createMessage(sb.toString().getBytes());
	}

	/**
	 * Builds one array slot per address element, in reply order. For example, address A with hc H
	 * and ep E plus address B with only hc H2 gives a two-slot array: slot 0 holds MAC A with
	 * peers (H,A) and (E,A), and slot 1 stays null.
	 */
	private BluetoothAddress[] parseGetBluetoothAddressesReply(Message rspMsg)
	    throws PeerError {
		Element root = parseRoot(rspMsg.getData());
		log("RemoteBTRegistryHandler: Received get-addresses response.");
		String addr = null;
		NodeList nodes = null;
		Vector addresses = new Vector();
		Vector hcUUIDs = new Vector();
		Vector epUUIDs = new Vector();
		// Any other root tag is handed to parseOKResponse, and if that returns, the result is an
		// empty array.
		if ("addresses".equals(root.getTagName())) {
			nodes = root.getElementsByTagName("address");
			for (int i = 0; i < nodes.getLength(); i++) {
				addr = nodes.item(i).getAttributes().getNamedItem(ADDR_ATTR)
				        .getNodeValue();
				addresses.add(addr);
				// If hc or ep is missing, a null is stored so that the UUID vectors stay in step
				// with the addresses vector.
				try {
					Node hcNode = nodes.item(i).getAttributes().getNamedItem("hc");
					hcUUIDs.addElement(hcNode == null ? null : hcNode.getNodeValue());
					Node epNode = nodes.item(i).getAttributes().getNamedItem("ep");
					epUUIDs.addElement(epNode == null ? null : epNode.getNodeValue());
				} catch (Exception e) {}
			}
		} else {
			parseOKResponse(rspMsg);
		}
		// A slot is filled only when the address, hc and ep are all present. A PeerException from
		// building a peer is swallowed, which also leaves that slot null, so callers must check
		// each element.
		String[] macs = new String[addresses.size()];
		BluetoothAddress[] bta = new BluetoothAddress[addresses.size()];
		for (int i=0; i < addresses.size(); i++) {			
			try {
			  if ((addresses.elementAt(i) != null) && 
				(hcUUIDs.elementAt(i) != null)) {
					BTEntity btAddr = new BTEntity((String)addresses.elementAt(i), 
								  new BTPeer((String)hcUUIDs.elementAt(i),
								          (String)addresses.elementAt(i)));
					if (epUUIDs.elementAt(i) != null) {
						btAddr.setEndpoint(new BTPeer((String)epUUIDs.elementAt(i),
						        (String)addresses.elementAt(i)));
						bta[i] = btAddr;
					}
				}
			} catch (Exception e) {}
		}
		return bta;
	}

	/**
	 * Sets a listener for notifications.
	 * 
	 * @param listener listener for events.
	 */
	public void setBluetoothRegistryEventListener(
	        BluetoothRegistryService.BluetoothRegistryEventListener listener) {
		this.listener = listener;
	}

	/**
	 * With a null address the request is just the bare register-peer element, letting the registry
	 * choose the address.
	 */
	private Message buildRegisterPeerRequest(String addr) {
		StringBuffer sb = new StringBuffer();
		sb.append(REGISTER_PEER_TAG_START);
		if (addr != null) {
			sb.append(ADDR_ATTR_START);
			sb.append(escapeAttr(addr));
			sb.append("'");
		}
		sb.append("/>");
		return createMessage(sb.toString().getBytes());
	}

	/**
	 * The address is always placed inside the attribute. A null value passes through escapeAttr as
	 * null, and StringBuffer.append then writes the text "null".
	 */
	private Message buildRegisterAddressRequest(String addr) {
		StringBuffer sb = new StringBuffer();
		sb.append(REGISTER_ADDRESS_TAG_START);
		sb.append(escapeAttr(addr));
		sb.append("'");
		sb.append("/>");
		return createMessage(sb.toString().getBytes());
	}

	private Message buildReleaseAddressRequest(String addr) {
		StringBuffer sb = new StringBuffer();
		sb.append(NOTIFY_ADDRESS_RELEASE_TAG_START);
		sb.append(escapeAttr(addr));
		sb.append("'");
		sb.append("/>");
		return createMessage(sb.toString().getBytes());
	}

	// Escapes a value for use inside a single-quoted XML attribute.
	private static String escapeAttr(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&apos;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the addr attribute when the reply root is an address element. Otherwise the reply
	 * goes through parseOKResponse and, if that returns, the result is null.
	 */
	private String parseRegisterPeerReply(Message rspMsg) throws PeerError {
		Element root = parseRoot(rspMsg.getData());
		log("RemoteBTRegistryHandler: Received register-peer response.");
		String addr = null;
		if ("address".equals(root.getTagName())) {
			addr = root.getAttribute(ADDR_ATTR);
			if (addr == null) {
				throw new PeerError(553,
				        "RemoteBTRegistry: Null address returned.");
			}
		} else {
			parseOKResponse(rspMsg);
		}
		return addr;
	}

	/**
	 * Parses the same way as the register-peer reply: an address root yields its addr attribute,
	 * and any other root is checked as an OK response.
	 */
	private String parseRegisterAddressReply(Message rspMsg) throws PeerError {
		Element root = parseRoot(rspMsg.getData());
		log("RemoteBTRegistryHandler: Received register-address response.");
		String addr = null;
		if ("address".equals(root.getTagName())) {
			addr = root.getAttribute(ADDR_ATTR);
			if (addr == null) {
				throw new PeerError(553,
				        "RemoteBTRegistry: Null address returned.");
			}
		} else {
			parseOKResponse(rspMsg);
		}
		return addr;
	}

	/**
	 * The body is the platform-default-charset bytes of the XML text produced by the request
	 * builders.
	 */
	private Message createMessage(byte[] data) {
		Message msg = sConnection.createMessage();
		msg.setData(data);
		return msg;
	}

	/*
	 * @see com.nokia.connect.p2p.MessageHandler#handleMessage(com.nokia.connect
	 * .p2p.Message, com.nokia.connect.p2p.ReplyMessage,
	 * com.nokia.connect.p2p.ServiceConnection)
	 */
	@Override
	public void handleMessage(Message msg, ReplyMessage reply,
	        ServiceConnection mixedChannel) throws PeerError {
		// The base handler runs first, before the body is parsed.
		super.handleMessage(msg, reply, mixedChannel);
		Element root = parseRoot(msg.getData());
		if ("notify-address-reserved".equals(root.getTagName())) {
			log("Received notify-address-reserved notif.");
			handleAddressReservedNotif(root);
		} else if ("notify-address-released".equals(root.getTagName())) {
			log("Received notify-address-released notif.");
			handleAddressReleasedNotif(root);
		} else if ("notify-address-state-changed".equals(root.getTagName())) {
			log("Received notify-address-state-changed notif.");
			handleAddressStateChangedNotif(root);
		} else {
			throwPeerError("Unknown notification: " + root.getTagName());
		}
		// The acknowledgement is built only after the listener callback has returned, so a slow
		// listener delays the reply to the remote peer.
		buildOKReply(reply);
		sendReply(reply);
	}

	private void handleAddressReservedNotif(Element element) throws PeerError {
		String addr = element.getAttribute(ADDR_ATTR);
		fireNotifyAddressReserved(addr);
	}

	private void handleAddressReleasedNotif(Element element) throws PeerError {
		String addr = element.getAttribute(ADDR_ATTR);
		fireNotifyAddressReleased(addr);
	}

	private void handleAddressStateChangedNotif(Element element)
	        throws PeerError {
		// Returns before any peers are built when no one is listening.
		if (listener == null) return;
		// By the DOM standard, getAttribute returns an empty string rather than null for a missing
		// attribute, so the peers below receive "" in that case.
		final String macAddress = element.getAttribute(ADDR_ATTR);
		BTPeer hostController = null;
		// The endpoint is built first in the shared variable. A failed construction is swallowed
		// and leaves the previous value in place.
		try {
			hostController = new BTPeer(element.getAttribute("ep"), macAddress);
		} catch (PeerException e) {}     
		final BTPeer ep = hostController;
		try {
			hostController = new BTPeer(element.getAttribute("hc"), macAddress);
		} catch (PeerException e) { }     
		final BTPeer hc = hostController;
		// The final copies are what the anonymous BluetoothAddress captures, so its getters return
		// these fixed values.
		fireNotifyAddressStateChanged(new BluetoothAddress() {
				 @Override
				 public String getMACAddress() {
				  		return macAddress;
				 }
				 @Override
        public Peer getHostController() {
				 		return hc;
				 }
         @Override
        public Peer getEndpoint() {
				 		return ep;
				 }
		});
	}

	/**
	 * Each fire method reads the listener field at call time and does nothing when it is null.
	 */
	private void fireNotifyAddressReserved(String addr) {
		if (listener != null) {
			listener.addressReserved(addr);
		}
	}

	private void fireNotifyAddressReleased(String addr) {
		if (listener != null) {
			listener.addressReleased(addr);
		}
	}

	private void fireNotifyAddressStateChanged(BluetoothAddress addr) {
		if (listener != null) {
			listener.addressStateChanged(addr);
		}
	}
	
	// Peer identified by a UUID and a Bluetooth MAC address
	private static class BTPeer extends RemotePeer {

		BTPeer(String pid, String macAddress) throws PeerException {
			setUUID(pid);
			setMACAddress(macAddress);
		}

		private void setUUID(String uuid) throws PeerException {
			if (uuid == null) {
				throw new PeerException("Null UUID.");
			}
			try {
				setPIDValue(UUID_ATTR, uuid);
			} catch (Throwable t) {
				throw new PeerException(t.getMessage());
			}
		}

		private void setMACAddress(String mac) throws PeerException {
			if (mac == null) {
				throw new PeerException("Null MAC Address.");
			}
			try {
				setPIDValue("mac-address", mac);
			} catch (Throwable t) {
				throw new PeerException(t.getMessage());
			}
		}

		private void setPIDValue(String type, String value) {
			pidService.addValue(pidService.createTextValue(value, type));
		}
	}
	
	/**
	 * Plain holder for parsed addresses. With the MAC-and-host-controller constructor the endpoint
	 * stays null until setEndpoint is called, and with the endpoint-only constructor the MAC and
	 * host controller stay null.
	 */
	private static class BTEntity implements BluetoothAddress {
		private String mac;
		private RemotePeer hc;
		private RemotePeer ep;
		
		BTEntity(String mac, RemotePeer hc) {
			this.mac = mac;
			this.hc = hc;
		}
		
		BTEntity(RemotePeer ep) {
			this.ep = ep;
		}
		
		/*
     * @see com.nokia.connect.p2p.BluetoothAddress#getMACAddress()
     */
    @Override
    public String getMACAddress() {
      return mac;
    }
    
    /*
     * @see com.nokia.connect.p2p.BluetoothAddress#getHostController()
     */
    @Override
    public Peer getHostController() {
	    return hc;
    }
      
    /*
     * @see com.nokia.connect.p2p.BluetoothAddress#getEndpoint()
     */
    @Override
    public Peer getEndpoint() {
      return ep;
    }
    
    public void setEndpoint(RemotePeer ep) {
    	this.ep = ep;
    }
    
	}

}
