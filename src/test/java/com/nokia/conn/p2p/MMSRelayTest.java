/*
 * Starts a session listener on a free port, with a registry that routes the PNR and MMS relay
 * profiles to their servers, both backed by one PNR. Test peers connect through PeerSessions,
 * register a number, and send MMS PDUs through MMSRelayClient. Each endpoint puts what it receives
 * on a queue as {type, from, pdu}, and the tests poll that queue with a time limit. One test
 * stores, notifies and retrieves a message through the relay itself. The other sends a
 * notification from an external relay peer and checks that the retrieve request is forwarded back
 * to that peer.
 */
package com.nokia.conn.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.beep.BeepOutputStream;
import com.nokia.conn.p2p.comm.client.MMSRelayClient;
import com.nokia.conn.p2p.comm.server.MMSEPServer;
import com.nokia.conn.p2p.comm.server.MMSRelayServer;
import com.nokia.conn.p2p.comm.server.PNRServer;
import com.nokia.mms.MMAddress;
import com.nokia.mms.MMContent;
import com.nokia.mms.MMDecoder;
import com.nokia.mms.MMEncoder;
import com.nokia.mms.MMMessage;
import com.nokia.wtk.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * PNRApp's MMS relay (wired as PNRApp wires it) over loopback: send-req, notification-ind,
 * retrieve-req and retrieve-conf between endpoints and an external relay.
 */
public class MMSRelayTest {

	/** The send-req PDU of MMSEPSample.getNCFSendReq(). */
	static final int[] SEND_REQ = {
		140, 128, 152, 50, 51, 51, 57, 54, 54, 52, 55, 57, 50, 0, 141, 144, 137, 10, 128, 53, 53, 53, 49, 50, 51, 53, 52, 0,
		151, 43, 49, 54, 49, 55, 49, 50, 51, 48, 48, 48, 49, 0, 134, 129, 144, 129, 138, 128, 136, 5, 129, 3, 1, 81, 128,
		143, 128, 132, 163, 1, 34, 5, 11, 131, 133, 97, 116, 116, 49, 46, 116, 120, 116, 0, 67, 111, 110, 116, 101,
		110, 116, 45, 73, 100, 0, 34, 60, 105, 100, 45, 49, 48, 48, 48, 62, 0, 72, 101, 108, 108, 111
	};

	private int port;
	private String host;

	@Before
	public void startRelay() throws Exception {
		// Set on the shared CommUtil before any session is opened or any reply is built, so it
		// holds for every peer in the test.
		CommUtil.getCommUtil().setP2POutputStream(new BeepOutputStream());
		host = InetAddress.getLocalHost().getHostAddress();
		// Binding port 0 finds a free port; the socket is closed again so the listener can bind
		// that port.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		PNR pnr = new PNR();
		MMSRelay relay = new MMSRelay();
		// The relay looks numbers up in the same PNR that the PNR server registers them in.
		relay.setPhoneRegistry(pnr);
		P2PProfileRegistry reg = new P2PProfileRegistry();
		PNRServer pnrServer = new PNRServer();
		pnrServer.setServiceHandler(pnr);
		reg.addP2PMessageListener(PNR.URI, pnrServer);
		MMSRelayServer relayServer = new MMSRelayServer();
		relayServer.setServiceHandler(relay);
		reg.addP2PMessageListener(MMSRelay.URI, relayServer);
		// The server hands requests to the relay, and the relay is given the server back as its
		// message listener.
		relay.setMessageListener(relayServer);
		// Clients reach this through PeerSessions.connect, which retries for about 5 s while the
		// listener comes up.
		new SessionListener(reg, null).listen(port);
	}


	/** Opens a session offering the registry's profiles and registers the number with the PNR. */
	private P2PSession register(P2PProfileRegistry reg, String number) throws Exception {
		// Element 1, the PNR's reply text, is not checked; only the session is used.
		Object[] registered = PeerSessions.register(host, port, reg, number);
		return (P2PSession) registered[0];
	}

	/** An endpoint offering the MMS endpoint profile; what it receives goes to the queue. */
	private P2PSession endpoint(String number, final BlockingQueue got) throws Exception {
		MMSEPServer ep = new MMSEPServer();
		ep.setServiceHandler(new MMSService.MMSServiceListener() {
			public void receivedMMSDatagram(String type, String from, byte[] pdu) {
				// `next` and the assertions rely on this layout: index 0 is the content type, 1 is
				// the sender, 2 is the PDU bytes.
				got.add(new Object[] {type, from, pdu});
			}
		});
		// The endpoint offers only the MMS endpoint profile here; `register` adds the identity
		// answer.
		P2PProfileRegistry reg = new P2PProfileRegistry();
		reg.addP2PMessageListener(MMSService.URI, ep);
		return register(reg, number);
	}

	private static MMMessage decode(byte[] pdu) throws Exception {
		MMDecoder d = new MMDecoder();
		d.setMessage(pdu);
		d.decodeMessage();
		return d.getMessage();
	}

	private static byte[] encode(MMMessage m) throws Exception {
		MMEncoder e = new MMEncoder();
		e.setMessage(m);
		e.encodeMessage();
		return e.getMessage();
	}

	private static Object[] next(BlockingQueue q) throws InterruptedException {
		// Waits at most 10 s, so a missing delivery fails with "nothing arrived" well before the
		// 30 s test timeout.
		Object[] o = (Object[]) q.poll(10, TimeUnit.SECONDS);
		assertNotNull("nothing arrived", o);
		return o;
	}

	@Test(timeout = 30000)
	public void sendReqIsStoredNotifiedAndRetrieved() throws Exception {
		// Capacity 4; `add` on a full ArrayBlockingQueue throws IllegalStateException inside the
		// listener.
		BlockingQueue got = new ArrayBlockingQueue(4);
		P2PSession ep = endpoint("16171230001", got);
		byte[] pdu = new byte[SEND_REQ.length];
		for (int i = 0; i < pdu.length; i++) {
			// The cast wraps values above 127, for example 140 becomes -116, giving the signed
			// bytes of the PDU.
			pdu[i] = (byte) SEND_REQ[i];
		}
		MMMessage sendReq = decode(pdu);
		// The added Cc address must come back unchanged in the retrieve-conf checked at the end.
		sendReq.addCcAddress("+16171230009/TYPE=PLMN");

		// The recipient is the endpoint's own number, so the notification comes back to this same
		// endpoint.
		new MMSRelayClient(ep).sendMMS("application/x-mms-send.req",
				new String[] {"16171230001"}, "+16171230002", encode(sendReq));

		Object[] n = next(got);
		assertEquals("application/x-mms-notification.ind", n[0]);
		MMMessage ind = decode((byte[]) n[2]);
		assertEquals((byte) 0x82, ind.getMessageType());
		assertEquals("http://mmsc/1", ind.getContentLocation());
		assertEquals("55512354", ind.getFrom().getFullAddress());
		assertEquals(505, ind.getMessageSize());

		// Addressed to the sender reported with the notification; the body is just the content
		// location's bytes.
		new MMSRelayClient(ep).sendMMS("application/x-mms-retrieve.req",
				new String[] {(String) n[1]}, "16171230001", ind.getContentLocation().getBytes());

		Object[] c = next(got);
		assertEquals("application/x-mms-retrieve.conf", c[0]);
		MMMessage conf = decode((byte[]) c[2]);
		assertEquals((byte) 0x84, conf.getMessageType());
		assertEquals("http://mmsc/1", conf.getMessageId());
		// The retrieve-conf reuses the notification's transaction id.
		assertEquals(ind.getTransactionId(), conf.getTransactionId());
		// The To address comes back as the recipient number with a leading plus, and it is the
		// only To entry.
		assertEquals("+16171230001", ((MMAddress) conf.getTo().get(0)).getFullAddress());
		assertEquals(1, conf.getTo().size());
		assertEquals("+16171230009/TYPE=PLMN", ((MMAddress) conf.getCc().get(0)).getFullAddress());
		assertEquals(1, conf.getNumContents());
		assertEquals("<id-1000>", conf.getContent(0).getContentId());
		assertEquals("Hello", conf.getContent(0).getContentAsString());
	}

	/**
	 * The external relay peer answers every relay message with OK after recording its
	 * Content-Type, From and body, so the test can inspect the forwarded retrieve request.
	 */
	@Test(timeout = 30000)
	public void externalRelayNotificationIsRetrievedFromThatRelay() throws Exception {
		final BlockingQueue relayGot = new ArrayBlockingQueue(4);
		P2PProfileRegistry relayReg = new P2PProfileRegistry();
		relayReg.addP2PMessageListener(MMSRelay.URI, new P2PMessageListener() {
			public void receiveP2PMessage(P2PMessage m) throws P2PError {
				try {
					relayGot.add(new Object[] {m.getHeaders().getHeaderValue("Content-Type"),
							m.getHeaders().getHeaderValue("From"), IOUtils.readStream(m.getRequest())});
				} catch (IOException e) {
					throw new P2PError(e.getMessage());
				}
				m.sendReply(CommUtil.getCommUtil().buildOKReply());
			}
		});
		// A null number sends a bare register request, so this peer joins without a phone number.
		P2PSession ext = register(relayReg, null);
		BlockingQueue got = new ArrayBlockingQueue(4);
		P2PSession ep = endpoint("16171230001", got);

		// the notification-ind MMSRelaySample sends
		MMMessage ni = new MMMessage();
		ni.setMessageType((byte) 0x82);
		ni.setTransactionId("1");
		ni.setVersion((byte) 0x90);
		ni.setFrom("+17811230001/TYPE=PLMN");
		ni.setMessageSize(500);
		// Long.MAX_VALUE gives an expiry as far in the future as a Date allows.
		ni.setExpiry(new java.util.Date(Long.MAX_VALUE));
		ni.setContentLocation("http://mmsc/ext/1");
		new MMSRelayClient(ext).sendMMS("application/x-mms-notification.ind",
				new String[] {"16171230001"}, "17811230001", encode(ni));

		Object[] n = next(got);
		assertEquals("application/x-mms-notification.ind", n[0]);
		// The endpoint sees the external relay's number as the sender, which is the address it
		// retrieves from next.
		assertEquals("17811230001", n[1]);
		String location = decode((byte[]) n[2]).getContentLocation();
		assertEquals("http://mmsc/ext/1", location);

		// The retrieve request is addressed to the external relay's number, so the relay passes it
		// on to that peer rather than answering it from its own store.
		new MMSRelayClient(ep).sendMMS("application/x-mms-retrieve.req",
				new String[] {(String) n[1]}, "16171230001", location.getBytes());

		Object[] r = next(relayGot);
		assertEquals("application/x-mms-retrieve.req", r[0]);
		assertEquals("16171230001", r[1]);
		assertEquals("http://mmsc/ext/1", new String((byte[]) r[2]));

		// the retrieve-conf MMSRelaySample answers with
		MMMessage rc = new MMMessage();
		rc.setMessageType((byte) 0x84);
		rc.setTransactionId("1");
		rc.setVersion((byte) 0x90);
		rc.setMessageId("http://mmsc/ext/1");
		rc.setFrom("+17811230001/TYPE=PLMN");
		rc.addToAddress("+16171230001/TYPE=PLMN");
		rc.setContentType("text/plain");
		MMContent body = new MMContent();
		byte[] text = "Hi P2P lib Endpoint".getBytes();
		body.setContent(text, 0, text.length);
		body.setType("text/plain");
		rc.addContent(body);
		// The external peer sends the conf through the relay to the endpoint's number, and it
		// reaches the endpoint's queue.
		new MMSRelayClient(ext).sendMMS("application/x-mms-retrieve.conf",
				new String[] {"16171230001"}, "17811230001", encode(rc));

		Object[] c = next(got);
		assertEquals("application/x-mms-retrieve.conf", c[0]);
		MMMessage conf = decode((byte[]) c[2]);
		assertEquals("http://mmsc/ext/1", conf.getMessageId());
		assertEquals("Hi P2P lib Endpoint", conf.getContent(0).getContentAsString());
	}
}
