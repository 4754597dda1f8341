package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.MessageHandler;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

/**
 * Bluetooth Relay Handler for the <code>RemotePeer</code>.
 */
public class RemoteBTRelayHandler extends BasicHandler {

	private ServiceConnection sConnection = null;
	private MessageHandler mHandler;

	/**
	 * Constructor.
	 * 
	 * @param peer the <code>RemotePeer</code>
	 * @exception PeerError
	 * @exception PeerException
	 */
	public RemoteBTRelayHandler(RemotePeer peer) throws PeerError,
			PeerException {
		sConnection = peer.openServiceConnection(
		        "http://nokia.com/beep-profiles/bluetooth-relay", this);
	}

	/**
	 * Sets a MessageHandler.
	 * 
	 * @param mh MessageHandler.
	 */
	public void setMessageHandler(MessageHandler mh) {
		mHandler = mh;
	}

  /*
   * @see com.nokia.connect.p2p.MessageHandler#handleMessage(com.nokia.connect
   * .p2p.Message, com.nokia.connect.p2p.ReplyMessage,
   * com.nokia.connect.p2p.ServiceConnection)
   */
  @Override
  public void handleMessage(Message msg, ReplyMessage reply,
          ServiceConnection mixedChannel) throws PeerError {
  	// Without a handler, incoming relay messages are dropped silently and no reply is sent from
  	// here.
  	if (mHandler != null) {
  		mHandler.handleMessage(msg, reply, mixedChannel);
  	}
  }

	/**
	 * Sends Bluetooth data to the remote relay service.
	 * 
	 * @param messageType the content type of the data.
	 * @param macAddress the Bluetooth MAC address to send the data to.
	 * @param pdu the data to be sent.
	 * @exception PeerException if the parameters are invalid or sending fails
	 */
	public void sendBluetoothDatagram(String messageType, String macAddress, byte[] pdu)
	        throws PeerException {
		// A null type or MAC is logged before the exception so the rejected values can be seen;
		// the PDU is checked afterwards.
		if ((messageType == null) || (macAddress == null)) {
		log("RemoteBTRelayHandler: messageType: " + messageType +
		        " MAC: " + macAddress); 	
			throw new PeerException("Invalid messageType or macAddress params.");
		}
		if ((pdu == null) || (pdu.length == 0)) {
			throw new PeerException("Invalid send Bluetooth PDU data.");
		}
		// The hex dump is built only when logging is on, since it creates one string per PDU byte.
		// For example, the bytes 0x0A and 0xFF are logged as "(0)a (1)ff ".
		if (LogUtil.getLogUtil().isEnabled()) {
			log("RemoteBTRelayHandler: sending message to remote relay. "
					+ "type:" + messageType + " mac:" + macAddress +
					" pdu.length:" + pdu.length);
			StringBuffer sb = new StringBuffer();
			for (int i=0; i < pdu.length; i++) {
				// The & 0xFF mask stops sign extension, so a byte of -1 prints as ff rather than
				// ffffffff.
				sb.append("(" + i + ")" + Integer.toHexString(pdu[i] & 0xFF)
				        + " ");
			}
			log("Bluetooth PDU to send:\n" + sb);
		}
		try {
			parseOKResponse(sConnection.sendMessage(
			    buildSendBluetoothRequest(messageType,macAddress,pdu)));
		} catch (PeerError pe) {
			throw new PeerException(
			        "Error sending Bluetooth to relay: " + pe.getMessage());
		}
	}

	private Message buildSendBluetoothRequest(String messageType,String macAddress, byte[] pdu) {
		// The raw PDU forms the message body; the type and MAC travel in headers instead of being
		// wrapped in XML.
		Message bluetoothDatagram = createMessage(pdu);
		bluetoothDatagram.setHeader("Content-Type", messageType);
		bluetoothDatagram.setHeader("MAC-Address", macAddress);
		return bluetoothDatagram;
	}

	private Message createMessage(byte[] data) {
		Message msg = sConnection.createMessage();
		msg.setData(data);
		return msg;
	}
}
