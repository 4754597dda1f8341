package com.nokia.phone.sdk.concept.mirrors.wma.io.datagram;

import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageWriter;
import com.nokia.phone.sdk.concept.mirrors.wma.io.file.MessageParser;
import com.sun.midp.io.j2me.sms.DatagramRecord;
import com.sun.midp.io.j2me.sms.TextEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;

/**
 * Sends messages as tagged text in datagram packets to a local port.
 * 
 */
public class DatagramWriter extends MessageWriter {

	/**
	 * Must match the reader's receive port for messages to loop back locally.
	 */
	private static final int DATAGRAM_SEND_PORT = 12345;

	/** The id for the target address tag. */
	protected static int CONST_TAG_ID_TARGET_ADDRESS = 0;

	/** The id for the source (reply) address tag. */
	protected static int CONST_TAG_ID_SOURCE_ADDRESS = 1;

	/** The id for the data coding scheme tag. */
	protected static int CONST_TAG_ID_DATA_CODING_SCHEME = 3;

	/** The id for the user data header tag. */
	protected static int CONST_TAG_ID_USER_DATA_HEADER = 4;

	/** The id for the user data tag. */
	protected static int CONST_TAG_ID_USER_DATA = 5;

	/** The id for the user data binary tag. */
	protected static int CONST_TAG_ID_USER_DATA_BINARY = 6;

	/** The id for the more message to send tag. */
	protected static int CONST_TAG_ID_MORE_MESSAGES_TO_SEND = 9;

	/** The id for the service center time stamp tag. */
	protected static int CONST_TAG_ID_SERVICE_CENTRE_TIME_STAMP = 16;

	/** The tag names. */
	protected static final String[] CONST_TAG_NAMES = { 
		"Destination address", // 0
		"Originating address", // 1
		"Alphanumeric originating address", // 2
		"Data coding scheme", // 3
		"User data header", // 4
		"User data", // 5
		"User data binary", // 6
		"Transport type", // 7
		"Message type", // 8
		"More Messages to Send", // 9
		"Operation Timer", // 10
		"Dialogue ID", // 11
		"USSD Phase", // 12
		"Service Code", // 13
		"Validity period relative", // 14
		"Validity period absolute", // 15
		"Service centre time stamp", // 16
		"Protocol identifier", // 17
		"First delivery time relative", // 18
		"First delivery time absolute", // 19
		"Reply path", // 20
		"Status report request", // 21
		"Cancel enabled", // 22
		"Tariff class", // 23
		"Service description", // 24
		"Priority" // 25
	};

	/** The target path handed to doSend. */
	private String targetPath;
	
	/** A queue of messages. */
	private Vector queue;

	/** A multiple counter is used to handle the messages. */
	private int multipartCounter;

	/** A single counter is used to handle the messages. */
	private int singlepartCounter;

	/**
	 * Constructor.
	 */
	public DatagramWriter() {
		super();
		queue = new Vector();
		multipartCounter = 0;
		singlepartCounter = 0;
	}
	
	public void start() {
	}
	
	public void stop() {
	}

	/**
	 * Sends the data as one datagram packet to the local host.
	 * 
	 * @param subPath
	 *            The target path (not used).
	 * @param sendNumber
	 *            The message counter (not used).
	 * @param totalParts
	 *            The current fragment index, or -1 for a single message (not
	 *            used).
	 * @param data
	 *            The data to send
	 * @return Always 0.
	 */
	public int doSend(String subPath, int sendNumber, int totalParts, byte[] data) {
		DatagramSocket socket;
		try {
			// The reader takes every datagram as one record, so no length packet goes first.
			InetAddress ipAddress = InetAddress.getLocalHost();
			DatagramPacket datagramPacket = new DatagramPacket(data, data.length, ipAddress,
					DATAGRAM_SEND_PORT);
			socket = new DatagramSocket();
			socket.send(datagramPacket);
			socket.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Callers assign this result to their counters, so after each send the counter they hold
		// is 0.
		return 0;
	}

	/**
	 * Send a single message datagram packet.
	 * 
	 * @param rawData
	 *            The formatted datagram record data
	 * @return Return the datagram record with the data to send
	 */
	protected DatagramRecord sendDatagramMessage( byte[] rawData ) {
		String data = "";

		DatagramRecord datagramRecordx = new DatagramRecord();
		String content_type;
		// the tagged text is collected here before sending
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// data that does not parse is sent in the single part format
		if (!datagramRecordx.parseData(rawData, rawData.length)) {
			// single part record
			content_type = datagramRecordx.getHeader("Content-Type");
			PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(
					baos));
			String encoding = null;
			// prepare counter for multipart messages. this counter
			// will be incremented when in the next part
			singlepartCounter = 1;
			// go through the tags to update them
			for (int i = 0; i < CONST_TAG_NAMES.length; i++) {
				String currentTag = CONST_TAG_NAMES[i];
				// update written tags with content
				// with the values assigned by the user
				if (i == CONST_TAG_ID_TARGET_ADDRESS) {
					String destinationAddress = datagramRecordx
							.getHeader("Address");
					if (destinationAddress != null) {
						if (destinationAddress.startsWith("sms://")) {
							destinationAddress = destinationAddress
									.substring(6);
						}
						currentTag += "=" + destinationAddress;
					}
				} else if (i == CONST_TAG_ID_SOURCE_ADDRESS) {
					String senderaddress = datagramRecordx
							.getHeader("SenderAddress");

					if (senderaddress != null) {
						if (senderaddress.startsWith("sms://")) {
							senderaddress = senderaddress.substring(6);
						}

						currentTag += "=" + senderaddress;
					}
				} else if (i == CONST_TAG_ID_DATA_CODING_SCHEME) {
					String prop = datagramRecordx
							.getHeader("Encoding");
					// Encoding 0 maps to 00, 1 to 04 and 2 to 08; anything else falls back to 04
					// for binary content and 00 otherwise.
					if (prop == null) {
						prop = "00";
					} else {
						int iprop = -1;
						try {
							iprop = Integer.parseInt(prop);
						} catch (Exception e) {
						}
						if (iprop == 0) {
							prop = "00";
						}
						// Without an else before this test, encoding 0 is overwritten by the
						// content type fallback below.
						if (iprop == 1) {
							prop = "04";
						} else if (iprop == 2) {
							prop = "08";
						} else {
							if (content_type.equals("binary")) {
								prop = "04";
							} else {
								prop = "00";
							}
						}
					}
					currentTag += "=" + prop;
				}
				// a single part message gets the counter followed by one
				// part of one
				else if (i == CONST_TAG_ID_USER_DATA_HEADER) {
					byte[] udhOut = new byte[] { (byte) (singlepartCounter) };
					String guid = MessageParser.toHexString(udhOut);

					// One part of one: the header is the counter byte in hex followed by 01 01,
					// e.g. 010101.
					String parts = "01";

					String iparts = "01";

					String toWrite = guid + parts + iparts;
					currentTag += "=" + toWrite;
				} else if (i == CONST_TAG_ID_USER_DATA
						&& content_type.equals("text")) {
					data = new String(datagramRecordx.getData());
					if (data != null) {
						currentTag += "=" + data;
					}
				} else if (i == CONST_TAG_ID_USER_DATA_BINARY
						&& content_type.equals("binary")) {
					data = MessageParser.toHexString(datagramRecordx
							.getData());
					currentTag += "=" + data;
				} else if (i == CONST_TAG_ID_MORE_MESSAGES_TO_SEND) {
					currentTag += "=" + "0";
				} else {
					currentTag += "=";
				}
				// write the tags in the stream
				try {
					printWriter.println(currentTag);
				} catch (Exception e) {
				}
			}

			printWriter.flush();
			printWriter.close();

			byte encbuf[] = baos.toByteArray();

			// send the data
			singlepartCounter = doSend(this.targetPath,
					singlepartCounter, -1, encbuf);
			// increment the single message counter
			singlepartCounter++;
		}

		else {

			try {

				// this is a multi part record as indicated with fragment
				// num and segments num
				String segments = datagramRecordx.getHeader("Segments");
				String fragment = datagramRecordx.getHeader("Fragment");

				// Missing or non-numeric Segments or Fragment headers throw here, and the catch
				// below drops the message silently.
				int numberOfSegments = Integer.parseInt(segments);
				int currentSegment = Integer.parseInt(fragment);

				content_type = datagramRecordx.getHeader("Content-Type");
				PrintWriter printWriter = new PrintWriter(
						new OutputStreamWriter(baos));
				String encoding = null;
				// prepare multi part counter for this new multi part
				// message
				multipartCounter = 1;
				// write for tags
				for (int i = 0; i < CONST_TAG_NAMES.length; i++) {
					String currentTag = CONST_TAG_NAMES[i];
					// put the data declared by the user
					if (i == CONST_TAG_ID_TARGET_ADDRESS) {
						String destinationAddress = datagramRecordx
								.getHeader("Address");
						if (destinationAddress != null) {
							if (destinationAddress.startsWith("sms://")) {
								destinationAddress = destinationAddress
										.substring(6);
							}
							currentTag += "=" + destinationAddress;
						}
					} else if (i == CONST_TAG_ID_SOURCE_ADDRESS) {
						String senderaddress = datagramRecordx
								.getHeader("SenderAddress");

						if (senderaddress != null) {
							if (senderaddress.startsWith("sms://")) {
								senderaddress = senderaddress.substring(6);
							}

							currentTag += "=" + senderaddress;
						}
					}
					// this is the multi part part: counter, number of
					// segments and the one-based current segment
					else if (i == CONST_TAG_ID_USER_DATA_HEADER) {
						byte[] udhOut = new byte[] { (byte) (multipartCounter) };
						String guid = MessageParser.toHexString(udhOut);

						udhOut = new byte[] { (byte) (numberOfSegments) };
						String parts = MessageParser.toHexString(udhOut);

						// Fragment numbers in the record are zero-based, while the header carries
						// a one-based part index, e.g. fragment 0 of 3 gives 010301.
						udhOut = new byte[] { (byte) (currentSegment + 1) };
						String iparts = MessageParser.toHexString(udhOut);

						String toWrite = guid + parts + iparts;
						currentTag += "=" + toWrite;

					} else if (i == CONST_TAG_ID_USER_DATA
							&& content_type.equals("text")) {
						data = new String(datagramRecordx.getData());
						if (data != null) {
							currentTag += "=" + data;
						}
					} else if (i == CONST_TAG_ID_USER_DATA_BINARY
							&& content_type.equals("binary")) {
						data = MessageParser.toHexString(datagramRecordx
								.getData());
						currentTag += "=" + data;
					} else if (i == CONST_TAG_ID_MORE_MESSAGES_TO_SEND) {
						currentTag += "=";

						// Only the last fragment, index numberOfSegments - 1, reports no more
						// messages to send.
						if (currentSegment < numberOfSegments - 1) {
							currentTag += "1";
						} else {
							currentTag += "0";
						}
					} else if (i == CONST_TAG_ID_DATA_CODING_SCHEME) {
						String prop = datagramRecordx
								.getHeader("Encoding");
						if (prop == null) {
							prop = "00";
						} else {
							int iprop = -1;
							try {
								iprop = Integer.parseInt(prop);
							} catch (Exception e) {
							}
							if (iprop == 0) {
								prop = "00";
							} else if (iprop == 1) {
								prop = "04";
							} else if (iprop == 2) {
								prop = "08";
							} else {
								if (content_type.equals("binary")) {
									prop = "04";
								} else {
									prop = "00";
								}
							}
						}
						currentTag += "=" + prop;
					} else {
						currentTag += "=";
					}
					// write the tags in the stream
					try {
						printWriter.println(currentTag);
					} catch (Exception e) {
					}
				}
				printWriter.flush();
				printWriter.close();

				byte encbuf[] = baos.toByteArray();

				// prepare the current guid for this message sending
				int nextsub = multipartCounter;
				// increment it for next time
				if (currentSegment >= numberOfSegments - 1) {
					multipartCounter = 0;
				} else {
					multipartCounter++;
				}
				// send the data
				multipartCounter = doSend(this.targetPath, nextsub,
						currentSegment, encbuf);

			} catch (Exception e1) {
			}

		}
		return datagramRecordx;
	}

	/**
	 * Sends the given formatted datagram record data; errors are ignored.
	 * 
	 * @param rawData
	 *            The data to be written.
	 */
	public void writeMessage(byte[] rawData) {
		// Any failure while formatting or sending is swallowed; callers get no indication that
		// nothing was sent.
		try {
			sendDatagramMessage(rawData);
		} catch (Exception e1) {
		}
	}

	/**
	 * Splits the data into segments when needed and sends each segment as a
	 * formatted datagram record.
	 * 
	 * @param contentType
	 *            The content type of the message ( could be text or binary ).
	 * @param address
	 *            The address to send the message.
	 * @param data
	 *            The data to send.
	 * @throws IOException
	 */
	public void writeMessage(String contentType, String address, byte[] data)
			throws IOException {


		int maxLength;
		int multiPartSegmentSize;
		DatagramRecord datagramRecord = new DatagramRecord();
		long now = System.currentTimeMillis();

		int consumedToCreateUDH = 0;

		// Index of the first colon, as after the scheme; a second colon after it marks an address
		// that carries a port.
		int port = address.indexOf(":");

		// an address with a port (a second colon) needs room for a user
		// data header
		if (address.indexOf(":", port + 1) != -1) {
			// Port addressing takes 7 units of the message for its header in 7-bit text and 6 in
			// UCS-2 or binary.
			consumedToCreateUDH = 7;
		}

		int consumedToCreateUDS;

		// the content type is given as a string ( "binary" : "text" )
		if (contentType.equals("text")) {
			// encode returns null when the text is not gsm7bit encodable
			byte gsmEncodedData[] = TextEncoder.encode(data);
			// Data that encodes as GSM 7-bit replaces the original bytes and allows 160
			// characters; otherwise the bytes stay as given with 140.
			if (gsmEncodedData != null) {
				datagramRecord.setHeader("Text-Encoding", "gsm7bit");
				data = gsmEncodedData;
				maxLength = 160;
				multiPartSegmentSize = 8;
			} else {
				datagramRecord.setHeader("Text-Encoding", "ucs2");

				maxLength = 140;
				multiPartSegmentSize = 8;
				if (consumedToCreateUDH != 0) {
					consumedToCreateUDH = 6;
				}
			}
		} else {
			maxLength = 140;
			multiPartSegmentSize = 7;
			if (consumedToCreateUDH != 0) {
				consumedToCreateUDH = 6;
			}
		}

		consumedToCreateUDS = maxLength - consumedToCreateUDH;

		int segments;
		// Data shorter than the room left fits in one message; at or above it, each segment also
		// loses room to the concatenation header.
		if (data.length < consumedToCreateUDS) {
			segments = 1;
		} else {
			consumedToCreateUDS = consumedToCreateUDS - multiPartSegmentSize;
			// With gsm7bit text and a port: 160 - 7 - 8 = 145 per segment, so 300 bytes take 3
			// segments.
			segments = (data.length + consumedToCreateUDS - 1)
					/ consumedToCreateUDS;
		}

		// The part count goes in a single header byte, so at most 255 segments are allowed.
		if (data.length > (255 * consumedToCreateUDS)) {
			throw new IOException("Message is too large");
		}

		// Recomputed with the possibly reduced segment size; for short data the result is still 1.
		segments = (data.length + consumedToCreateUDS - 1)
				/ consumedToCreateUDS;

		for (int i = 0, offset = 0, size = data.length; i < segments; i++) {
			// All segments share the same timestamp and total Content-Length so they read as one
			// message.
			datagramRecord.setHeader("Date", String
					.valueOf(now));
			datagramRecord.setHeader("Address", address);
			datagramRecord.setHeader("Content-Type",
					contentType);
			datagramRecord.setHeader("Content-Length",
					String.valueOf(data.length));
			datagramRecord.setHeader("Segments", String.valueOf(segments));
			if (segments > 1) {
				// Only multi-segment messages get offset and size here; a single segment uses the
				// initial 0 and the full length.
				offset = i * consumedToCreateUDS;
				size = i < segments - 1 ? consumedToCreateUDS : data.length - i
						* consumedToCreateUDS;
				datagramRecord.setHeader("Fragment", String
						.valueOf(i));
				datagramRecord.setHeader(
						"Fragment-Size", String
								.valueOf(size));
				datagramRecord.setHeader(
						"Fragment-Offset", String
								.valueOf(offset));
			}
			// The record is reused across segments, so each set of headers replaces the previous
			// segment's values.
			byte[] segmentData = new byte[size];
			System.arraycopy(data, offset, segmentData, 0, size);
			datagramRecord.setData(segmentData);
			// write the data
			sendDatagramMessage(datagramRecord.getFormattedData());
		}

	}

	/**
	 * Does nothing.
	 * 
	 * @param newTargetPath
	 *            The new name for the target path.
	 */
	public void setDestinationBoxName(String newTargetPath) {

	}

}
