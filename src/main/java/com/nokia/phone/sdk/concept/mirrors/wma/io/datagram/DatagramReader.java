package com.nokia.phone.sdk.concept.mirrors.wma.io.datagram;

import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageReader;
import com.nokia.phone.sdk.concept.mirrors.wma.io.file.MessageParser;
import com.sun.midp.io.j2me.sms.DatagramRecord;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Vector;

/**
 * Receives messages as datagram packets and queues them as
 * DatagramRecords. getNextMessage( inboxNumber ) returns the
 * queued datagram for the requested port (inboxNumber).
 */
public class DatagramReader extends MessageReader {

	private static final int DEFAULT_INBOX_PORT = 0;
	private static final int DATAGRAM_RECEIVE_PORT = 12345;

	private Vector queue;

	public static final int WMA_EVENT = 5;
	public static final int MESSAGE_RECEIVED = 0;
	
	private DatagramSocket socket;
	
	/**
	 * Constructor.
	 */
	public DatagramReader() {
		super();
		queue = new Vector();
	}

	public void start() {
		new ReceiverThread().start();
	}
	
	public void stop() {
		if (socket != null) {
			socket.close();
		}
	}
	
	/**
	 * Returns the next message if the reader contains a message for the given
	 * port. If the reader contains multiple messages it will return the first
	 * one, which matches the given inbox number.
	 * 
	 * @param inboxNumber
	 *            The port number
	 * @return The data from the next message at the specified port
	 */
	public byte[] getNextMessage(int inboxNumber) {
		if (queue.size() > 0) {
			for (int i = 0; i < queue.size(); i++) {
				DatagramRecord message = (DatagramRecord) queue.elementAt(i);
				int port = getPort(message);
				// A record whose address has no port, or a port that does not parse, reads as port
				// 0 and so matches any requested inbox.
				if (port == inboxNumber || port == DEFAULT_INBOX_PORT) {
					queue.removeElementAt(i);
					return message.getFormattedData();
				}
			}
		}

		// An empty array, never null, means no message is waiting for this port.
		return new byte[0];
	}

	public void wantsMessageNotify() {
		// Only the oldest queued record is announced, whatever its port.
		if (queue.size() > 0)
			sendMessageReceivedEvent((DatagramRecord) queue.elementAt(0));
	}

	/**
	 * Get the port from the supplied DatagramRecord.
	 * 
	 * @param datagram
	 *            The DatagramRecord to get the port from
	 * @return The port for the DatagramRecord.
	 */
	private int getPort(DatagramRecord datagram) {
		String address = datagram.getHeader("Address");
		// The port is whatever follows the last colon; an address without a colon yields the whole
		// string, which usually fails to parse and gives 0 (as does a missing address).
		String port = address == null ? null : address.substring(address.lastIndexOf(':') + 1);
		int result = 0;
		try {
			if (port != null) {
				result = new Integer(port).intValue();
			}
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * Receives a datagram packet and converts it into a record.
	 * 
	 */
	class ReceiverThread extends Thread {

		/**
		 * Runs receiving datagram packets and converting it to
		 * DatagramRecord.
		 */
		public void run() {
			
			try {
				// Listens on the same fixed port that DatagramWriter sends to, so reader and
				// writer meet on the local host.
				socket = new DatagramSocket(DATAGRAM_RECEIVE_PORT);
				while (true) {
					// Packets longer than 1024 bytes are cut to this buffer size by the socket.
					byte[] receiveData = new byte[1024];
					DatagramPacket receivePacket = new DatagramPacket(receiveData,
							receiveData.length);
					socket.receive(receivePacket);
					// Copies only the received length so the parser does not see the unused tail
					// of the buffer.
					byte[] data = new byte[receivePacket.getLength()];
					System.arraycopy(receivePacket.getData(), 0, data, 0,
							data.length);
					// DatagramWriter sends the tagged SMS text, which MessageParser reads (parseData
					// only tells whether a record is multi-part).
					DatagramRecord record = MessageParser.parseMessage(data);
					queue.addElement(record);
					// The record is queued before the event is sent so a listener reacting to the
					// event can already fetch it.
					sendMessageReceivedEvent(record);
				}
			} catch (SocketException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	private void sendMessageReceivedEvent(DatagramRecord datagram) {
		sendEvent(MESSAGE_RECEIVED, getPort(datagram));
	}

}
