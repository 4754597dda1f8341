/*
 * Builds a binary MMS PDU in an internal buffer that encodeMessage clears and refills on each call
 * and getMessage copies out. Header fields are written only when the message reports them set,
 * with Content-Type and the body last, which matches the decoder stopping at Content-Type. Values
 * that need a length prefix are first written to a scratch stream and wrapped by writeValue, so
 * their size is known before they go out. A failure inside writeBody leaves a partial PDU in the
 * buffer.
 */
package com.nokia.mms;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes a multimedia message as a binary MMS PDU: the message type,
 * transaction id and version first, the other headers next and the
 * Content-Type header last, followed by the body (a multipart body for
 * multipart content types, else the data of the single part).
 */
public class MMEncoder {

	private MMMessage message = null;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void reset() {
		this.message = null;
		this.out.reset();
	}

	public void setMessage(MMMessage message) {
		this.message = message;
	}

	/** Returns the PDU written by the last encodeMessage(). */
	public byte[] getMessage() {
		// Returns a copy of the buffer, so later encoding does not change it.
		return this.out.toByteArray();
	}

	public void encodeMessage() throws MMEncoderException {
		MMMessage m = this.message;
		if (m == null) {
			throw new MMEncoderException("No message to encode.");
		}
		// Type 0 stands for unset, so a message must have a type before anything is written.
		if (m.getMessageType() == 0) {
			throw new MMEncoderException("Message type not set.");
		}
		ByteArrayOutputStream o = this.out;
		// The buffer is cleared only after the checks above, so a message rejected there leaves
		// the previous PDU readable.
		o.reset();
		o.write(MMConstants.MESSAGE_TYPE);
		o.write(m.getMessageType());
		if (m.getTransactionId() != null) {
			o.write(MMConstants.TRANSACTION_ID);
			writeText(o, m.getTransactionId());
		}
		if (m.getVersion() != 0) {
			o.write(MMConstants.MMS_VERSION);
			o.write(m.getVersion());
		}
		if (m.getMessageId() != null) {
			o.write(MMConstants.MESSAGE_ID);
			writeText(o, m.getMessageId());
		}
		if (m.getContentLocation() != null) {
			o.write(MMConstants.CONTENT_LOCATION);
			writeText(o, m.getContentLocation());
		}
		if (m.isDateAvailable()) {
			o.write(MMConstants.DATE);
			// Dates go out as seconds since the epoch, in long-integer form.
			writeLongInteger(o, m.getDate().getTime() / 1000);
		}
		if (m.isFromAvailable()) {
			// From is built in a scratch stream because its value-length must precede it; for an
			// ASCII address that length is 1 token byte plus the text and its NUL.
			ByteArrayOutputStream v = new ByteArrayOutputStream();
			v.write(MMConstants.ADDRESS_PRESENT);
			writeEncodedString(v, m.getFrom().getFullAddress());
			o.write(MMConstants.FROM);
			writeValue(o, v);
		}
		writeAddresses(o, MMConstants.TO, m.getTo());
		writeAddresses(o, MMConstants.CC, m.getCc());
		writeAddresses(o, MMConstants.BCC, m.getBcc());
		if (m.isSubjectAvailable()) {
			o.write(MMConstants.SUBJECT);
			writeEncodedString(o, m.getSubject());
		}
		if (m.isMessageClassAvailable()) {
			o.write(MMConstants.MESSAGE_CLASS);
			o.write(m.getMessageClass());
		}
		if (m.isPriorityAvailable()) {
			o.write(MMConstants.PRIORITY);
			o.write(m.getPriority());
		}
		if (m.isDeliveryReportAvailable()) {
			o.write(MMConstants.DELIVERY_REPORT);
			o.write(m.getDeliveryReport() ? MMConstants.YES : MMConstants.NO);
		}
		if (m.isReadReplyAvailable()) {
			o.write(MMConstants.READ_REPLY);
			o.write(m.getReadReply() ? MMConstants.YES : MMConstants.NO);
		}
		if (m.getMessageSize() >= 0) {
			o.write(MMConstants.MESSAGE_SIZE);
			writeLongInteger(o, m.getMessageSize());
		}
		if (m.isExpiryAvailable()) {
			ByteArrayOutputStream v = new ByteArrayOutputStream();
			// Expiry is written as absolute, whatever form it was decoded from.
			v.write(MMConstants.ABSOLUTE);
			writeLongInteger(v, m.getExpiry().getTime() / 1000);
			o.write(MMConstants.EXPIRY);
			writeValue(o, v);
		}
		// Without a content type the PDU ends after the headers, which is allowed only when there
		// are no parts.
		if (m.isContentTypeAvailable()) {
			o.write(MMConstants.CONTENT_TYPE);
			writeContentType(o, m.getContentType());
			writeBody(o, m);
		} else if (m.getNumContents() > 0) {
			throw new MMEncoderException("Content type not set for a message"
					+ " with " + m.getNumContents() + " parts.");
		}
	}

	private void writeBody(ByteArrayOutputStream o, MMMessage m)
			throws MMEncoderException {
		int count = m.getNumContents();
		// A non-multipart body is the raw bytes of at most one part, with no length prefix; the
		// decoder takes all remaining bytes.
		if (!MMConstants.isMultipart(m.getContentType())) {
			if (count > 1) {
				throw new MMEncoderException("Content type "
						+ m.getContentType() + " cannot carry " + count
						+ " parts.");
			}
			if (count == 1) {
				byte[] data = m.getContent(0).getContent();
				o.write(data, 0, data.length);
			}
			return;
		}
		writeUintvar(o, count);
		for (int i = 0; i < count; i++) {
			MMContent part = m.getContent(i);
			if (part.getType() == null) {
				throw new MMEncoderException("Content type not set for part "
						+ i + ".");
			}
			// Part headers go to their own stream first because their size is written before them.
			ByteArrayOutputStream h = new ByteArrayOutputStream();
			writeContentType(h, part.getType());
			if (part.getContentId() != null) {
				h.write(MMConstants.PART_CONTENT_ID);
				// The Content-ID gets an opening quote byte, which the decoder's unquote removes.
				h.write('"');
				writeText(h, part.getContentId());
			}
			byte[] data = part.getContent();
			writeUintvar(o, h.size());
			writeUintvar(o, data.length);
			o.write(h.toByteArray(), 0, h.size());
			o.write(data, 0, data.length);
		}
	}

	private static void writeAddresses(ByteArrayOutputStream o, int header,
			List addresses) {
		for (int i = 0; i < addresses.size(); i++) {
			o.write(header);
			writeEncodedString(o, ((MMAddress) addresses.get(i))
					.getFullAddress());
		}
	}

	private static void writeContentType(ByteArrayOutputStream o, String type) {
		int code = MMConstants.contentTypeCode(type);
		// Known types shrink to one byte: image/jpeg is number 30, written 0x9E; other types go
		// out as text.
		if (code >= 0) {
			o.write(0x80 | code);
		} else {
			writeText(o, type);
		}
	}

	/** Text-string: the bytes, quoted with 0x7F when the first is >= 0x80, and a NUL. */
	private static void writeText(ByteArrayOutputStream o, String s) {
		writeText(o, s.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void writeText(ByteArrayOutputStream o, byte[] b) {
		// A leading 0x7F keeps text that starts with a high byte from reading as a token; the
		// decoder drops it.
		if (b.length > 0 && (b[0] & 0xFF) >= 0x80) {
			o.write(0x7F);
		}
		o.write(b, 0, b.length);
		o.write(0);
	}

	/** Encoded-string-value: plain text for ASCII, else UTF-8 with its charset. */
	private static void writeEncodedString(ByteArrayOutputStream o, String s) {
		// For "é", UTF-8 C3 A9 starts high, so the value is EA 7F C3 A9 00 and the output is 05 EA
		// 7F C3 A9 00.
		boolean ascii = true;
		for (int i = 0; i < s.length() && ascii; i++) {
			ascii = s.charAt(i) < 0x80;
		}
		if (ascii) {
			writeText(o, s);
			return;
		}
		ByteArrayOutputStream v = new ByteArrayOutputStream();
		v.write(0x80 | MMConstants.CHARSET_UTF8);
		writeText(v, s.getBytes(StandardCharsets.UTF_8));
		writeValue(o, v);
	}

	/** Value-length followed by the value. */
	private static void writeValue(ByteArrayOutputStream o,
			ByteArrayOutputStream value) {
		int len = value.size();
		// Lengths up to 30 fit the length byte; 40 becomes 1F 28.
		if (len <= 30) {
			o.write(len);
		} else {
			o.write(31);
			writeUintvar(o, len);
		}
		o.write(value.toByteArray(), 0, len);
	}

	/** Long-integer: a short length and the big-endian octets. */
	private static void writeLongInteger(ByteArrayOutputStream o, long value) {
		// Uses the fewest octets, at least one: 0 gives 01 00 and 256 gives 02 01 00.
		int n = 1;
		while (n < 8 && (value >>> (8 * n)) != 0) {
			n++;
		}
		o.write(n);
		for (int i = n - 1; i >= 0; i--) {
			o.write((int) (value >>> (8 * i)) & 0xFF);
		}
	}

	/** Uintvar: 7 bits an octet, high bit set on all but the last. */
	private static void writeUintvar(ByteArrayOutputStream o, long value) {
		int n = 1;
		// Ten groups of seven bits cover a 64-bit value; 300 gives 82 2C and 128 gives 81 00.
		while (n < 10 && (value >>> (7 * n)) != 0) {
			n++;
		}
		for (int i = n - 1; i >= 0; i--) {
			int b = (int) (value >>> (7 * i)) & 0x7F;
			o.write(i > 0 ? b | 0x80 : b);
		}
	}
}
