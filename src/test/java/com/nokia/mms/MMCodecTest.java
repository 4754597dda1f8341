/*
 * Exercises the MMS PDU codec: MMDecoder turns bytes into an MMMessage and MMEncoder turns an
 * MMMessage into bytes. decode and roundTrip wrap the setMessage, encode or decode, getMessage
 * order each class needs, and part builds an MMContent from text. The tests decode a fixed sample
 * request, push three message types through encoder then decoder, skip headers the message has no
 * field for, and check that bad or cut input fails while keeping what was parsed and that the
 * encoder refuses messages it cannot write.
 */
package com.nokia.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

public class MMCodecTest {

	/** The send-req PDU of MMSEPSample.getNCFSendReq(). */
	private static final int[] SAMPLE_SEND_REQ = {
		140, 128, 152, 50, 51, 51, 57, 54, 54, 52, 55, 57, 50, 0, 141, 144, 137, 10, 128, 53, 53, 53, 49, 50, 51, 53, 52, 0,
		151, 43, 49, 54, 49, 55, 49, 50, 51, 48, 48, 48, 49, 0, 134, 129, 144, 129, 138, 128, 136, 5, 129, 3, 1, 81, 128,
		143, 128, 132, 163, 1, 34, 5, 11, 131, 133, 97, 116, 116, 49, 46, 116, 120, 116, 0, 67, 111, 110, 116, 101,
		110, 116, 45, 73, 100, 0, 34, 60, 105, 100, 45, 49, 48, 48, 48, 62, 0, 72, 101, 108, 108, 111
	};

	private static byte[] bytes(int[] ints) {
		byte[] b = new byte[ints.length];
		for (int i = 0; i < ints.length; i++) {
			// The narrowing cast keeps the low eight bits, so table values from 128 to 255 become
			// negative bytes with the same bit pattern.
			b[i] = (byte) ints[i];
		}
		return b;
	}

	/**
	 * A fresh decoder per call; getMessage returns whatever has been decoded into the message.
	 */
	private static MMMessage decode(byte[] pdu) throws MMDecoderException {
		MMDecoder d = new MMDecoder();
		d.setMessage(pdu);
		d.decodeMessage();
		return d.getMessage();
	}

	private static MMMessage roundTrip(MMMessage m) throws Exception {
		MMEncoder e = new MMEncoder();
		e.setMessage(m);
		e.encodeMessage();
		// The encoded bytes go straight to decode, so a field survives only if both sides handle
		// it.
		return decode(e.getMessage());
	}

	private static MMContent part(String text, String type, String id) {
		MMContent c = new MMContent();
		// getBytes uses the platform charset; every text given here is ASCII.
		byte[] b = text.getBytes();
		c.setContent(b, 0, b.length);
		c.setType(type);
		c.setContentId(id);
		return c;
	}

	@Test(timeout = 5000)
	public void decodesTheSampleSendReq() throws Exception {
		// Taken before decoding so the expiry window below brackets the moment of decoding.
		long before = System.currentTimeMillis();
		MMMessage m = decode(bytes(SAMPLE_SEND_REQ));
		assertEquals((byte) 0x80, m.getMessageType());
		assertEquals("2339664792", m.getTransactionId());
		assertEquals((byte) 0x90, m.getVersion());
		assertEquals("55512354", m.getFrom().getFullAddress());
		assertEquals(1, m.getTo().size());
		assertEquals("+16171230001", ((MMAddress) m.getTo().get(0)).getFullAddress());
		assertTrue(m.isDeliveryReportAvailable());
		// Present but false: the header was read with a no value, which differs from the header
		// being absent.
		assertFalse(m.getDeliveryReport());
		assertFalse(m.getReadReply());
		assertEquals((byte) 0x80, m.getMessageClass());
		assertEquals((byte) 0x80, m.getPriority());
		// relative expiry of 0x015180 seconds (one day)
		long expiry = m.getExpiry().getTime();
		// A relative expiry is resolved against the clock at decode time, so the result must lie
		// between before plus 86400000 ms and now plus the same.
		assertTrue(expiry >= before + 86400000L && expiry <= System.currentTimeMillis() + 86400000L);
		assertEquals("application/vnd.wap.multipart.mixed", m.getContentType());
		assertEquals(1, m.getNumContents());
		MMContent c = m.getContent(0);
		assertEquals("text/plain", c.getType());
		assertEquals("<id-1000>", c.getContentId());
		assertEquals("Hello", c.getContentAsString());
	}

	@Test(timeout = 5000)
	public void sendReqRoundTrip() throws Exception {
		MMMessage m = new MMMessage();
		m.setMessageType((byte) 0x80);
		m.setTransactionId("000001");
		m.setVersion((byte) 0x90);
		m.setDate(new Date(1200000000000L));
		m.setFrom("+16171230001/TYPE=PLMN");
		m.addToAddress("+16171230002/TYPE=PLMN");
		m.addCcAddress("+16171230003/TYPE=PLMN");
		m.addBccAddress("a@example.org");
		// non-ASCII and longer than 30 bytes: charset form with a uintvar length
		m.setSubject("Hyv\u00e4\u00e4 p\u00e4iv\u00e4\u00e4, this subject is long");
		m.setMessageClass((byte) 0x80);
		m.setPriority((byte) 0x82);
		m.setDeliveryReport(true);
		m.setReadReply(false);
		m.setContentType("application/vnd.wap.multipart.related");
		m.addContent(part("Hello", "text/plain", "messageHello"));
		m.addContent(part("<smil/>", "application/smil", "<smil>"));

		MMMessage d = roundTrip(m);
		assertEquals((byte) 0x80, d.getMessageType());
		assertEquals("000001", d.getTransactionId());
		assertEquals((byte) 0x90, d.getVersion());
		assertEquals(new Date(1200000000000L), d.getDate());
		assertEquals("+16171230001/TYPE=PLMN", d.getFrom().getFullAddress());
		// getAddress drops the "/TYPE=PLMN" part that getFullAddress keeps.
		assertEquals("+16171230002", ((MMAddress) d.getTo().get(0)).getAddress());
		assertEquals("+16171230003/TYPE=PLMN", ((MMAddress) d.getCc().get(0)).getFullAddress());
		// An e-mail address comes back as given, with no type suffix added.
		assertEquals("a@example.org", ((MMAddress) d.getBcc().get(0)).getFullAddress());
		assertEquals(m.getSubject(), d.getSubject());
		assertEquals((byte) 0x80, d.getMessageClass());
		assertEquals((byte) 0x82, d.getPriority());
		assertTrue(d.getDeliveryReport());
		// setReadReply(false) still writes the header, so after decoding it is available and
		// false.
		assertTrue(d.isReadReplyAvailable());
		assertFalse(d.getReadReply());
		assertEquals("application/vnd.wap.multipart.related", d.getContentType());
		assertEquals(2, d.getNumContents());
		assertEquals("messageHello", d.getContent(0).getContentId());
		assertEquals("Hello", d.getContent(0).getContentAsString());
		assertEquals("application/smil", d.getContent(1).getType());
		assertEquals("<smil>", d.getContent(1).getContentId());
		assertEquals("<smil/>", d.getContent(1).getContentAsString());
	}

	@Test(timeout = 5000)
	public void notificationIndRoundTrip() throws Exception {
		MMMessage m = new MMMessage();
		m.setMessageType((byte) 0x82);
		m.setTransactionId("1");
		m.setVersion((byte) 0x90);
		m.setFrom("+17811230001/TYPE=PLMN");
		m.setSubject("Hello P2P lib Endpoints!");
		m.setMessageClass((byte) 0x80);
		m.setMessageSize(500);
		m.setExpiry(new Date(Long.MAX_VALUE));
		m.setContentLocation("http://mmsc/ext/1");

		MMMessage d = roundTrip(m);
		assertEquals((byte) 0x82, d.getMessageType());
		assertEquals("1", d.getTransactionId());
		assertEquals("+17811230001/TYPE=PLMN", d.getFrom().getFullAddress());
		assertEquals("Hello P2P lib Endpoints!", d.getSubject());
		assertEquals(500, d.getMessageSize());
		// Compared in whole seconds: Long.MAX_VALUE has 807 leftover milliseconds, which the
		// division drops on both sides.
		assertEquals(Long.MAX_VALUE / 1000, d.getExpiry().getTime() / 1000);
		assertEquals("http://mmsc/ext/1", d.getContentLocation());
		// No content type was set, so the decoded message reports none and holds no parts.
		assertFalse(d.isContentTypeAvailable());
		assertEquals(0, d.getNumContents());
	}

	@Test(timeout = 5000)
	public void singlePartRetrieveConfRoundTrip() throws Exception {
		MMMessage m = new MMMessage();
		m.setMessageType((byte) 0x84);
		m.setTransactionId("1");
		m.setVersion((byte) 0x90);
		m.setMessageId("http://mmsc/ext/1");
		m.setDate(new Date(1200000000000L));
		m.setFrom("+17811230001/TYPE=PLMN");
		m.addToAddress("+16171230001/TYPE=PLMN");
		m.setContentType("text/plain");
		m.addContent(part("Hi P2P lib Endpoint", "text/plain", "hi"));

		MMEncoder e = new MMEncoder();
		e.setMessage(m);
		e.encodeMessage();
		byte[] pdu = e.getMessage();
		// a single-part body is the bare data after the Content-Type header
		assertEquals("Hi P2P lib Endpoint", new String(pdu, pdu.length - 19, 19));
		MMMessage d = decode(pdu);
		assertEquals((byte) 0x84, d.getMessageType());
		assertEquals("http://mmsc/ext/1", d.getMessageId());
		assertEquals("text/plain", d.getContentType());
		assertEquals(1, d.getNumContents());
		assertEquals("Hi P2P lib Endpoint", d.getContent(0).getContentAsString());
	}

	@Test(timeout = 5000)
	public void skipsHeadersItDoesNotHold() throws Exception {
		// delivery-ind: message id, To, X-Mms-Status (0x95) retrieved, a text application header
		byte[] pdu = bytes(new int[] { 0x8C, 0x86, 0x8D, 0x90, 0x8B, 'i', 'd', 0,
				0x97, '+', '1', 0, 0x95, 0x81, 'X', 0, 'y', 0, 0x85, 1, 10 });
		MMMessage d = decode(pdu);
		assertEquals((byte) 0x86, d.getMessageType());
		assertEquals("id", d.getMessageId());
		assertEquals("+1", ((MMAddress) d.getTo().get(0)).getFullAddress());
		assertEquals(10000L, d.getDate().getTime());
	}

	@Test(timeout = 5000)
	public void rejectsBytesThatAreNoMmsPdu() {
		MMDecoder d = new MMDecoder();
		// Plain text is no PDU, so decodeMessage must throw; getMessage still returns a message
		// object afterwards.
		d.setMessage("http://mmsc/1".getBytes());
		try {
			d.decodeMessage();
			fail("decoded a bare URL");
		} catch (MMDecoderException e) {
			assertNotNull(d.getMessage());
		}
	}

	@Test(timeout = 5000)
	public void truncatedPduKeepsWhatWasRead() {
		byte[] full = bytes(SAMPLE_SEND_REQ);
		// Three bytes short of the full sample: decoding fails, yet the transaction id read
		// earlier stays on the message and no part is kept.
		byte[] cut = new byte[full.length - 3];
		System.arraycopy(full, 0, cut, 0, cut.length);
		MMDecoder d = new MMDecoder();
		d.setMessage(cut);
		try {
			d.decodeMessage();
			fail("decoded a truncated PDU");
		} catch (MMDecoderException e) {
			assertEquals("2339664792", d.getMessage().getTransactionId());
			assertEquals(0, d.getMessage().getNumContents());
		}
	}

	@Test(timeout = 5000)
	public void encoderRefusesMessagesItCannotWrite() {
		MMEncoder e = new MMEncoder();
		// A bare MMMessage has no message type, so encoding must fail.
		e.setMessage(new MMMessage());
		try {
			e.encodeMessage();
			fail("encoded a message without type");
		} catch (MMEncoderException expected) {
		}
		MMMessage m = new MMMessage();
		m.setMessageType((byte) 0x84);
		m.setContentType("text/plain");
		// Two parts under a single-part text/plain content type cannot be written, which is the
		// second refusal.
		m.addContent(part("a", "text/plain", null));
		m.addContent(part("b", "text/plain", null));
		e.reset();
		e.setMessage(m);
		try {
			e.encodeMessage();
			fail("encoded two parts as text/plain");
		} catch (MMEncoderException expected) {
		}
	}
}
