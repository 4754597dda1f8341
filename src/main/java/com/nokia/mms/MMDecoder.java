/*
 * Decodes a binary MMS PDU by walking a byte array with one cursor, pos, that all the readers
 * share. setMessage supplies the bytes and decodeMessage builds a fresh MMMessage. It dispatches
 * on each header code until Content-Type, after which readBody consumes the rest and decoding
 * stops. The message is created before any check, so getMessage after a failure returns the partly
 * filled message.
 */
package com.nokia.mms;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Reads a binary MMS PDU into a multimedia message. Header fields the message
 * does not hold are skipped. On an error the message holds what was read
 * before it.
 */
public class MMDecoder {

	private byte[] data = null;
	private int pos = 0;
	private MMMessage message = null;

	public void reset() {
		this.data = null;
		this.pos = 0;
		this.message = null;
	}

	public void setMessage(byte[] data) {
		this.data = data;
		this.pos = 0;
	}

	/** Returns the message read by the last decodeMessage(). */
	public MMMessage getMessage() {
		return this.message;
	}

	public void decodeMessage() throws MMDecoderException {
		this.message = new MMMessage();
		this.pos = 0;
		if (this.data == null) {
			throw new MMDecoderException("No PDU to decode.");
		}
		// A PDU must begin with the Message-Type code 0x8C; an empty array is rejected here rather
		// than in peek.
		if (this.data.length == 0
				|| (this.data[0] & 0xFF) != MMConstants.MESSAGE_TYPE) {
			throw new MMDecoderException(
					"Not an MMS PDU: it does not start with the message type.");
		}
		MMMessage m = this.message;
		while (this.pos < this.data.length) {
			int code = peek();
			// Codes below 0x80 start an application header: name and value are both text strings
			// and are read only to be skipped.
			if (code < 0x80) {
				// application header: token text and text value
				readText();
				readText();
				continue;
			}
			this.pos++;
			switch (code) {
			case MMConstants.MESSAGE_TYPE:
				m.setMessageType((byte) read());
				break;
			case MMConstants.TRANSACTION_ID:
				m.setTransactionId(readText());
				break;
			case MMConstants.MMS_VERSION:
				m.setVersion((byte) read());
				break;
			case MMConstants.MESSAGE_ID:
				m.setMessageId(readText());
				break;
			case MMConstants.CONTENT_LOCATION:
				m.setContentLocation(readText());
				break;
			case MMConstants.DATE:
				// The value is in seconds: a short-integer 0x85 gives 5 s and a Date of 5000 ms.
				m.setDate(new Date(readInteger() * 1000));
				break;
			case MMConstants.FROM:
				readFrom(m);
				break;
			case MMConstants.TO:
				m.addToAddress(readEncodedString());
				break;
			case MMConstants.CC:
				m.addCcAddress(readEncodedString());
				break;
			case MMConstants.BCC:
				m.addBccAddress(readEncodedString());
				break;
			case MMConstants.SUBJECT:
				m.setSubject(readEncodedString());
				break;
			case MMConstants.MESSAGE_CLASS:
				if (peek() >= 0x80) {
					m.setMessageClass((byte) read());
				} else {
					readText();
				}
				break;
			case MMConstants.PRIORITY:
				m.setPriority((byte) read());
				break;
			case MMConstants.DELIVERY_REPORT:
				m.setDeliveryReport(read() == MMConstants.YES);
				break;
			case MMConstants.READ_REPLY:
				m.setReadReply(read() == MMConstants.YES);
				break;
			case MMConstants.MESSAGE_SIZE:
				m.setMessageSize((int) readInteger());
				break;
			case MMConstants.EXPIRY:
				readExpiry(m);
				break;
			// Content-Type ends the headers: the body follows, and decoding returns without
			// looking for more headers.
			case MMConstants.CONTENT_TYPE:
				m.setContentType(readContentType());
				readBody(m);
				return;
			default:
				skipValue();
			}
		}
	}

	private void readFrom(MMMessage m) throws MMDecoderException {
		// The value-length fixes where the field ends, so after an insert-address token with no
		// address, pos still lands on the next header.
		int end = readValueLength();
		end += this.pos;
		if (read() == MMConstants.ADDRESS_PRESENT) {
			m.setFrom(readEncodedString());
		}
		this.pos = end;
	}

	private void readExpiry(MMMessage m) throws MMDecoderException {
		int end = readValueLength();
		end += this.pos;
		int token = read();
		long seconds = readInteger();
		// Relative expiry counts from now: token 0x81 and short-integer 0x8A give now plus 10 s.
		if (token == MMConstants.RELATIVE) {
			m.setExpiry(new Date(System.currentTimeMillis() + seconds * 1000));
		} else {
			m.setExpiry(new Date(seconds * 1000));
		}
		this.pos = end;
	}

	private void readBody(MMMessage m) throws MMDecoderException {
		if (!MMConstants.isMultipart(m.getContentType())) {
			if (this.pos < this.data.length) {
				MMContent part = new MMContent();
				part.setContent(this.data, this.pos, this.data.length - this.pos);
				part.setType(m.getContentType());
				m.addContent(part);
			}
			this.pos = this.data.length;
			return;
		}
		// A multipart body is a uintvar part count, then for each part a headers length, a data
		// length, the headers (content type first) and the data.
		long count = readUintvar();
		for (long i = 0; i < count; i++) {
			int headersLength = (int) readUintvar();
			int dataLength = (int) readUintvar();
			int headersEnd = this.pos + headersLength;
			MMContent part = new MMContent();
			part.setType(readContentType());
			while (this.pos < headersEnd) {
				int code = peek();
				if (code == MMConstants.PART_CONTENT_ID) {
					this.pos++;
					part.setContentId(unquote(readText()));
				} else if (code >= 0x80) {
					this.pos++;
					skipValue();
				} else {
					String name = readText();
					String value = readText();
					if (name.equalsIgnoreCase("Content-ID")) {
						part.setContentId(unquote(value));
					}
				}
			}
			// pos is set to headersEnd whatever the loop consumed, so the data starts where the
			// headers length says.
			this.pos = headersEnd;
			// A length that went negative in the int cast, or that reaches past the array, is
			// rejected before setContent copies it.
			if (dataLength < 0 || headersEnd + dataLength > this.data.length) {
				throw new MMDecoderException("Part " + i + " runs past the end"
						+ " of the PDU.");
			}
			part.setContent(this.data, this.pos, dataLength);
			this.pos += dataLength;
			m.addContent(part);
		}
	}

	/** Content-type-value: well-known number, text, or general form with parameters (skipped). */
	private String readContentType() throws MMDecoderException {
		// 0x9E is well-known number 30, image/jpeg. A first byte from 32 to 127 starts a text
		// type. Anything else is a value-length general form whose parameters are skipped by
		// jumping to end.
		int b = peek();
		if (b >= 0x80) {
			this.pos++;
			return wellKnownContentType(b & 0x7F);
		}
		if (b > 31) {
			return readText();
		}
		int end = readValueLength();
		end += this.pos;
		String type = null;
		b = peek();
		if (b >= 0x80 || b <= 30) {
			type = wellKnownContentType(readInteger());
		} else {
			type = readText();
		}
		this.pos = end;
		return type;
	}

	private static String wellKnownContentType(long code)
			throws MMDecoderException {
		if (code >= MMConstants.CONTENT_TYPES.length) {
			throw new MMDecoderException("Unknown content type number 0x"
					+ Long.toHexString(code) + ".");
		}
		return MMConstants.CONTENT_TYPES[(int) code];
	}

	/** Encoded-string-value: text, or value-length, charset and text. */
	private String readEncodedString() throws MMDecoderException {
		// In the long form the charset is an integer, 0xEA meaning 106 (UTF-8); any other charset
		// decodes as ISO-8859-1, and the text stops at a NUL or at the value's end.
		if (peek() > 31) {
			return readText();
		}
		int end = readValueLength();
		end += this.pos;
		long charset = readInteger();
		int start = this.pos;
		if (start < end && (this.data[start] & 0xFF) == 0x7F) {
			start++;
		}
		int stop = start;
		while (stop < end && this.data[stop] != 0) {
			stop++;
		}
		this.pos = end;
		return new String(this.data, start, stop - start,
				charset == MMConstants.CHARSET_UTF8 ? StandardCharsets.UTF_8
						: StandardCharsets.ISO_8859_1);
	}

	/** Text-string: bytes up to a NUL, less a leading 0x7F quote. */
	private String readText() throws MMDecoderException {
		// read consumes the NUL too: for 'a', 'b', 0 at pos 10 the cursor ends at 13 and the
		// string length is 13 - 1 - 10 = 2.
		int start = this.pos;
		while (read() != 0) {
		}
		if ((this.data[start] & 0xFF) == 0x7F) {
			start++;
		}
		return new String(this.data, start, this.pos - 1 - start,
				StandardCharsets.ISO_8859_1);
	}

	private static String unquote(String s) {
		// Only an opening quote is removed, matching the one the encoder writes before a
		// Content-ID.
		return s.startsWith("\"") ? s.substring(1) : s;
	}

	/** Integer-value: short-integer or long-integer. */
	private long readInteger() throws MMDecoderException {
		// 0x8A is a short-integer, 10; otherwise b counts big-endian octets, so 0x02 0x01 0x00 is
		// 256.
		int b = read();
		if (b >= 0x80) {
			return b & 0x7F;
		}
		if (b > 8) {
			throw new MMDecoderException("Bad long-integer length " + b
					+ " at byte " + (this.pos - 1) + ".");
		}
		long value = 0;
		for (int i = 0; i < b; i++) {
			value = (value << 8) | read();
		}
		return value;
	}

	private int readValueLength() throws MMDecoderException {
		int b = read();
		// Lengths 0 to 30 are the byte itself; 31 introduces a uintvar, so 0x1F 0x81 0x00 gives
		// 128.
		if (b <= 30) {
			return b;
		}
		if (b == 31) {
			return (int) readUintvar();
		}
		throw new MMDecoderException("Value length expected at byte "
				+ (this.pos - 1) + ".");
	}

	private long readUintvar() throws MMDecoderException {
		long value = 0;
		int b;
		do {
			b = read();
			// Seven bits per byte, most significant first: 0x81 0x00 is (1 << 7) | 0 = 128.
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}

	/** Skips a header value of a field this decoder does not hold. */
	private void skipValue() throws MMDecoderException {
		// Covers three value shapes: a single token byte, a NUL-terminated text, or a value-length
		// and that many bytes.
		int b = peek();
		if (b >= 0x80) {
			this.pos++;
		} else if (b > 31) {
			readText();
		} else {
			int len = readValueLength();
			this.pos += len;
		}
	}

	private int peek() throws MMDecoderException {
		// Reads through peek and read stop at the end of the array with an MMDecoderException
		// instead of an index error.
		if (this.pos >= this.data.length) {
			throw new MMDecoderException("PDU ends unexpectedly at byte "
					+ this.pos + ".");
		}
		return this.data[this.pos] & 0xFF;
	}

	private int read() throws MMDecoderException {
		int b = peek();
		this.pos++;
		return b;
	}
}
