package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.beep.BeepOutputStream;
import com.nokia.wtk.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/** Sessions of test peers with a server started on loopback by the test. */
class PeerSessions {

    /** A listener that answers every message with the given XML. */
    static P2PMessageListener answer(final String xml) {
        return new P2PMessageListener() {
            public void receiveP2PMessage(P2PMessage m) throws P2PError {
                m.sendReply(new BeepOutputStream().createStringStream(null, null, xml));
            }
        };
    }

    /** Opens a session offering the registry's profiles, waiting up to 5 s for the server to listen. */
    static P2PSession connect(String host, int port, P2PProfileRegistry reg) throws Exception {
        // Each try is 100 ms apart. The 52nd failure (i = 51) is rethrown, after about 5.1 s.
        for (int i = 0;; i++) {
            try {
                return new SessionInitiator(host, port, reg).initiate();
            } catch (IOException e) {
                if (i > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Connects a peer that answers the identity query with uuid-&lt;number&gt; and registers the
     * number with the PNR (none for null).
     *
     * @return the session and the PNR's reply
     */
    static Object[] register(String host, int port, P2PProfileRegistry reg, String number) throws Exception {
        // This listener is added before connecting, so the greeting offers the identity profile. A
        // null number gives the uuid "uuid-null".
        reg.addP2PMessageListener(PeerIdentityService.URI, answer("<value>uuid-" + number + "</value>"));
        P2PSession session = connect(host, port, reg);
        // The PNR channel is opened first; anything the PNR sends back on it is answered with
        // <ok/>.
        session.startChannel(PNR.URI, answer("<ok/>"));
        // With no number, the registration carries no number attribute.
        String req = number == null ? "<register-peer/>" : "<register-peer number='" + number + "'/>";
        InputStream reply = session.sendMSG(PNR.URI, new BeepOutputStream().createStringStream(null, null, req));
        // The reply is decoded as UTF-8, and callers compare it as exact text.
        return new Object[] {session, new String(IOUtils.readStream(reply), "UTF-8")};
    }
}
