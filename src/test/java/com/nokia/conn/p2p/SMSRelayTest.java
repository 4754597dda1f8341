/*
 * Before each test, starts a session listener whose profile registry sends PNR messages to a PNR
 * behind a PNRServer and SMS relay messages to an SMSRelay behind an SMSRelayServer. The relay
 * looks numbers up in that same PNR. Each test opens client sessions through
 * PeerSessions.register, offering its own registry and optionally claiming a phone number, and
 * sends an SMS-SUBMIT with SMSRelayClient. The tests check four cases: delivery as SMS-DELIVER to
 * a registered endpoint, forwarding to a peer that offers the relay profile without a number, and
 * error 451 when there is no route or when that relay refuses. Results cross threads through
 * single-slot blocking queues polled with a 10 s wait.
 */
package com.nokia.conn.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.beep.BeepOutputStream;
import com.nokia.conn.p2p.comm.client.SMSRelayClient;
import com.nokia.conn.p2p.comm.server.PNRServer;
import com.nokia.conn.p2p.comm.server.SMSEPServer;
import com.nokia.conn.p2p.comm.server.SMSRelayServer;
import com.nokia.wtk.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * PNRApp's phone-number registry and SMS relay (as PNRApp wires them) over loopback: an SMS
 * reaches the endpoint registered for its number as SMS-DELIVER, else the external relays.
 */
public class SMSRelayTest {

    /** SMS-SUBMIT of SMSEPSample: to 62300010 (8 digits), 36 septets of 7-bit text. */
    static final int[] SUBMIT = {0x01, 0x00, 0x08, 0x81, 0x26, 0x03, 0x00, 0xf1, 0x00, 0x00,
        0x24, 0xe8, 0x32, 0x9b, 0xfd, 0x06, 0xdd, 0xdf, 0x72, 0x36, 0x19, 0x64, 0x96, 0xbf, 0xdb,
        0x20, 0x9b, 0x6c, 0x06, 0x83, 0xc1, 0x60, 0x20, 0xfa, 0x1b, 0x64, 0x93, 0xcd, 0x60, 0x30,
        0x58, 0x2c, 0x04};

    /**
     * Port picked in startRegistry and used by every session a test opens against the local host
     * address.
     */
    private int port;
    private String host;

    /**
     * Narrows the int table to bytes, so entries above 0x7f need no casts in the table. Each call
     * returns a new array.
     */
    static byte[] submit() {
        byte[] b = new byte[SUBMIT.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) SUBMIT[i];
        }
        return b;
    }

    @Before
    public void startRegistry() throws Exception {
        // Installed on the CommUtil singleton before any session is created here.
        CommUtil.getCommUtil().setP2POutputStream(new BeepOutputStream());
        host = InetAddress.getLocalHost().getHostAddress();
        // Binding port 0 lets the OS pick a free port. The socket is closed at once so that
        // SessionListener can bind that same number.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        PNR pnr = new PNR();
        SMSRelay relay = new SMSRelay();
        relay.setPhoneRegistry(pnr);
        P2PProfileRegistry reg = new P2PProfileRegistry();
        PNRServer pnrServer = new PNRServer();
        pnrServer.setServiceHandler(pnr);
        reg.addP2PMessageListener(PNR.URI, pnrServer);
        SMSRelayServer relayServer = new SMSRelayServer();
        relayServer.setServiceHandler(relay);
        reg.addP2PMessageListener(SMSRelay.URI, relayServer);
        // The listener serves the registry built above, so PNR.URI requests reach pnrServer and
        // SMSRelay.URI requests reach relayServer.
        new SessionListener(reg, null).listen(port);
    }


    /** Opens a session offering the registry's profiles and registers the number with the PNR. */
    private P2PSession register(P2PProfileRegistry reg, String number) throws Exception {
        // Index 0 holds the open session and index 1 the PNR's reply text. A null number yields a
        // plain <ok/>. A number comes back in a phone-number element, with two spaces before its
        // attribute.
        Object[] registered = PeerSessions.register(host, port, reg, number);
        assertEquals(number == null ? "<ok/>" : "<phone-number  number='" + number + "'/>", registered[1]);
        return (P2PSession) registered[0];
    }

    @Test(timeout = 20000)
    public void smsReachesRegisteredEndpointAsDeliver() throws Exception {
        // Capacity 1: a second datagram would make add throw IllegalStateException. If nothing
        // arrives, poll returns null after 10 s and the test then fails at deliver[0].
        final BlockingQueue got = new ArrayBlockingQueue(1);
        SMSEPServer ep = new SMSEPServer();
        ep.setServiceHandler(new SMSService.SMSServiceListener() {
            public void receivedSMSDatagram(String from, byte[] data) {
                got.add(data);
            }
        });
        P2PProfileRegistry reg = new P2PProfileRegistry();
        reg.addP2PMessageListener(SMSService.URI, ep);
        // The endpoint claims the same number the SMS is addressed to, so the relay finds it in
        // the PNR.
        P2PSession session = register(reg, "16171230001");

        new SMSRelayClient(session).sendSMS("16171230001", "16171230002", submit());

        byte[] deliver = (byte[]) got.poll(10, TimeUnit.SECONDS);
        // The low two bits of the first octet are the GSM message-type bits. Here they must be 0,
        // SMS-DELIVER, whereas the SUBMIT's first octet, 0x01, has them at 1.
        assertEquals(0, deliver[0] & 0x03);
        assertArrayEquals(new byte[] {0x0b, (byte) 0x81, 0x61, 0x71, 0x21, 0x03, 0x00, (byte) 0xf2},
                Arrays.copyOfRange(deliver, 1, 9));
        // Byte 18 must hold 0x24 (36), the same byte the SUBMIT holds at index 10. From byte 19
        // on, the DELIVER must repeat the SUBMIT's bytes from index 11 on, so the packed text
        // passes through unchanged.
        assertEquals(0x24, deliver[18]);
        byte[] s = submit();
        assertArrayEquals(Arrays.copyOfRange(s, 11, s.length),
                Arrays.copyOfRange(deliver, 19, deliver.length));
    }

    @Test(timeout = 20000)
    public void unknownNumberGoesToExternalRelay() throws Exception {
        final BlockingQueue got = new ArrayBlockingQueue(1);
        // A peer that offers only the SMSRelay profile and registers no number. It records the To
        // header of what it gets and answers OK.
        P2PProfileRegistry relayReg = new P2PProfileRegistry();
        relayReg.addP2PMessageListener(SMSRelay.URI, new P2PMessageListener() {
            public void receiveP2PMessage(P2PMessage m) throws P2PError {
                got.add(m.getHeaders().getHeaderValue("To"));
                m.sendReply(CommUtil.getCommUtil().buildOKReply());
            }
        });
        register(relayReg, null);
        P2PSession ep = register(new P2PProfileRegistry(), "16171230003");

        // Destination "1" is in no registration, so the SMS leaves through the external relay,
        // where the To header must still read "1".
        new SMSRelayClient(ep).sendSMS("1", "16171230003", submit());

        assertEquals("1", got.poll(10, TimeUnit.SECONDS));
    }

    @Test(timeout = 20000)
    public void unknownNumberWithoutRelaysIsRefused() throws Exception {
        // Only this endpoint is registered and no peer offers the relay profile, so sending to "1"
        // must throw P2PError 451.
        P2PSession ep = register(new P2PProfileRegistry(), "16171230005");
        try {
            new SMSRelayClient(ep).sendSMS("1", "16171230005", submit());
            fail("no endpoint and no relay for the number");
        } catch (P2PError expected) {
            assertEquals(451, expected.getErrorCode());
        }
    }

    @Test(timeout = 20000)
    public void refusalOfExternalRelayReachesSender() throws Exception {
        P2PProfileRegistry relayReg = new P2PProfileRegistry();
        relayReg.addP2PMessageListener(SMSRelay.URI, new P2PMessageListener() {
            public void receiveP2PMessage(P2PMessage m) throws P2PError {
                // The external relay refuses with 550, yet the sender must see 451, not the
                // relay's own code.
                throw new P2PError(550, "no route");
            }
        });
        register(relayReg, null);
        P2PSession ep = register(new P2PProfileRegistry(), "16171230004");

        try {
            new SMSRelayClient(ep).sendSMS("1", "16171230004", submit());
            fail("the relay refused the SMS");
        } catch (P2PError expected) {
            assertEquals(451, expected.getErrorCode());
        }
    }
}
