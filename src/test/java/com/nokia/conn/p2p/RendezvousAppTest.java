/*
 * Each test picks a free port, hands it to a new RendezvousApp through a system property, and
 * connects Members to it. A Member offers one profile in its session greeting, joins with a host
 * and port, and records the join and leave events it is told of. A Member with `veto` set rejects
 * every join but its own, which the later tests use to check that a vetoed join is undone.
 */
package com.nokia.conn.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.client.RendezvousClient;
import com.nokia.conn.p2p.comm.client.RendezvousClientListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The rendezvous server (RendezvousApp) over loopback: members join, are found by the
 * profiles of their BEEP greeting, are told of joins and leaves, and can veto a join.
 */
public class RendezvousAppTest {

    private final String host;
    private int port;

    public RendezvousAppTest() throws IOException {
        host = InetAddress.getLocalHost().getHostAddress();
    }

    private void startRendezvous() throws IOException {
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // Set before RendezvousApp is created, so the server is started on the port just found.
        System.setProperty("nokia.P2P.rendezvous.port", String.valueOf(port));
        // The instance is not kept or stopped; each test starts its own server on a new port.
        new RendezvousApp();
    }

    /** A member offering one profile, with a rendezvous client whose events are recorded. */
    private class Member implements RendezvousClientListener {
        /**
         * Vectors, because the events may be added by session threads while the test thread reads
         * them.
         */
        final List joined = new Vector();
        final List left = new Vector();
        final RendezvousClient client;
        /**
         * When true, `peerJoin` throws for every peer whose uuid differs from this member's own.
         */
        boolean veto;
        String uuid;

        Member(String profile) throws Exception {
            P2PProfileRegistry reg = new P2PProfileRegistry();
            // Every message on the profile gets an OK reply; the profile only needs to appear in
            // the greeting so the member can be found by it.
            reg.addP2PMessageListener(profile, new P2PMessageListener() {
                public void receiveP2PMessage(P2PMessage m) throws P2PError {
                    m.sendReply(CommUtil.getCommUtil().buildOKReply());
                }
            });
            client = new RendezvousClient(PeerSessions.connect(host, port, reg));
            client.setRendezvousClientListener(this);
        }

        String join(int ownPort) throws Exception {
            // The uuid is kept so `peerJoin` can tell this member's own join from others.
            uuid = client.joinPeer(null, host, ownPort);
            return uuid;
        }

        public void peerJoin(Peer peer) throws PeerVetoException {
            joined.add(peer);
            if (veto && !peer.getUUID().equals(uuid)) {
                throw new PeerVetoException("not welcome");
            }
        }

        public void peerLeave(String id) {
            left.add(id);
        }
    }

    @Test(timeout = 20000)
    public void membersJoinFindAndLeave() throws Exception {
        startRendezvous();
        Member a = new Member("urn:test:a");
        // 40001 and 40002 are only advertised values; nothing listens on them, and the test reads
        // 40002 back as the string "40002".
        a.join(40001);
        Member b = new Member("urn:test:b");
        String uuidB = b.join(40002);

        // Assumes b's join reached a before `join` returned, and that it is the last one recorded.
        Peer seen = (Peer) a.joined.get(a.joined.size() - 1);
        assertEquals(uuidB, seen.getUUID());
        assertTrue(Arrays.asList(seen.getProfiles()).contains("urn:test:b"));

        Peer[] found = a.client.findPeers(new String[] {"urn:test:b"}, false);
        assertEquals(1, found.length);
        assertEquals(uuidB, found[0].getUUID());
        assertEquals("40002", found[0].getPIDService().getValue("port"));
        assertEquals(uuidB, a.client.findPeer(uuidB).getUUID());

        b.client.leavePeer(uuidB);
        // a was told of b's leave, and b is no longer found by its profile.
        assertTrue(a.left.contains(uuidB));
        assertEquals(0, a.client.findPeers(new String[] {"urn:test:b"}, false).length);
    }

    @Test(timeout = 20000)
    public void vetoedJoinIsUndone() throws Exception {
        startRendezvous();
        Member guard = new Member("urn:test:guard");
        guard.veto = true;
        guard.join(40003);
        Member d = new Member("urn:test:d");
        String uuidD = d.join(40004);

        // The guard's veto undoes d's join: d cannot be found and is itself told that it left.
        assertEquals(0, guard.client.findPeers(new String[] {"urn:test:d"}, true).length);
        assertTrue(d.left.contains(uuidD));
    }

    @Test(timeout = 20000)
    public void vetoedJoinFromAnotherHostIsUndone() throws Exception {
        startRendezvous();
        Member guard = new Member("urn:test:guard");
        guard.veto = true;
        guard.join(40005);
        Member e = new Member("urn:test:e");
        // Joins under another host address instead of this machine's, setting the uuid directly
        // because `join` always uses the local host.
        e.uuid = e.client.joinPeer(null, "192.0.2.7", 40006);

        assertEquals(0, guard.client.findPeers(new String[] {"urn:test:e"}, true).length);
        assertTrue(e.left.contains(e.uuid));
    }
}
