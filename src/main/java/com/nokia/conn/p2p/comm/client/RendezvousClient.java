/*
 * Sends rendezvous join, leave and find requests over the session and turns their XML replies into
 * uuids and Peer arrays. It also answers notify-join and notify-leave notifications by passing
 * them to the one registered listener. Each request method sends one message through
 * session.sendMSG and parses the reply root, and an <error> root becomes the parsed error that is
 * thrown. Find replies and join notifications share parseIdentity, which builds an identity from
 * the uuid, host and port attributes. Peers from find replies carry no profiles, while notify-join
 * peers carry the uri of each <profile> child.
 */
package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PIDServiceUtil;
import com.nokia.conn.p2p.Peer;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.PeerIdentityService;
import com.nokia.conn.p2p.PeerVetoException;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.util.Log;
import com.nokia.wtk.util.ArrayUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML client side proxy for the rendezvous profile: join, leave and find
 * requests, and the notify-join / notify-leave notifications of the rendezvous.
 * All request methods are <i>blocking operations</i>.
 */
public class RendezvousClient extends XMLClientListener {

    /** URI for the rendezvous profile */
    public static final String URI = "http://nokia.com/beep-profiles/peer-rendezvous";

    /**
     * Only one listener is kept, so setting another replaces it. While this is null, notifications
     * are still answered with OK but trigger no callback.
     */
    private RendezvousClientListener listener = null;

    public RendezvousClient(P2PSession session) throws PeerException, P2PError {
        super(URI, session);
    }

    public void setRendezvousClientListener(RendezvousClientListener l) {
        listener = l;
    }

    /**
     * Joins the rendezvous and returns the uuid it gives this peer.
     */
    public String joinPeer(String uuid, String host, int port) throws PeerException, P2PError {
        // The request builder takes the port before the host, unlike this method's parameter
        // order.
        InputStream reply = session.sendMSG(URI, comm.buildJoinRequest(uuid, port, host));
        Element root = parseRoot(reply);
        if ("error".equals(root.getTagName())) {
            throw parseErrorResponse(root);
        } else if (!"id".equals(root.getTagName())) {
            throw new P2PError("Rendezvous: <join> reply does not have <id> element.");
        }
        // The uuid is read from the uuid attribute of the <id> root, so it need not match the uuid
        // that was sent.
        return getAttrValue(root, "uuid");
    }

    public void leavePeer(String uuid) throws PeerException, P2PError {
        InputStream reply = session.sendMSG(URI, comm.buildLeaveRequest(uuid));
        // Nothing is returned; parseOKResponse only checks the reply root.
        parseOKResponse(parseRoot(reply));
    }

    /**
     * Peers offering all (or, with anyProfile, any) of the profiles.
     */
    public Peer[] findPeers(String[] profiles, boolean anyProfile) throws PeerException, P2PError {
        InputStream reply = session.sendMSG(URI, comm.buildFindRequest(profiles, anyProfile));
        return parsePeers(parseRoot(reply));
    }

    /**
     * The peer with the uuid, or null if the rendezvous does not know it.
     */
    public Peer findPeer(String uuid) throws PeerException, P2PError {
        InputStream reply = session.sendMSG(URI, comm.buildFindRequest(uuid));
        Peer[] peers = parsePeers(parseRoot(reply));
        // Only the first peer of the reply is used, and an empty <peers> reply gives null instead
        // of an exception.
        return peers.length > 0 ? peers[0] : null;
    }

    /**
     * Both find variants share this check: an <error> root is thrown as the parsed error, and any
     * root other than <peers> becomes a P2PError.
     */
    private Peer[] parsePeers(Element root) throws P2PError {
        if ("error".equals(root.getTagName())) {
            throw parseErrorResponse(root);
        } else if (!"peers".equals(root.getTagName())) {
            throw new P2PError("Rendezvous: <find> reply does not have <peers> element.");
        }
        NodeList l = root.getElementsByTagName("peer");
        // The array grows by one for each <peer> found at any depth, in document order. No matches
        // leave it empty but never null.
        Peer[] peers = new Peer[0];
        for (int i = 0; i < l.getLength(); i++) {
            peers = (Peer[]) ArrayUtils.add(peers,
                    new Peer(parseIdentity((Element) l.item(i)), new String[0]));
        }
        return peers;
    }

    /**
     * Copies only the uuid, host and port attributes as identity values, and the port stays a
     * string.
     */
    private PeerIdentityService parseIdentity(Element peer) throws P2PError {
        PeerIdentityService pid = new PIDServiceUtil(null, false);
        pid.setValue("uuid", getAttrValue(peer, "uuid"));
        pid.setValue("host", getAttrValue(peer, "host"));
        pid.setValue("port", getAttrValue(peer, "port"));
        return pid;
    }

    /**
     * A recognised notification is answered with an OK reply once the listener returns, and an
     * unknown tag throws instead.
     */
    Object handleNotification(Element notif, P2PMessage msg) throws P2PError {
        String tag = notif.getTagName();
        if ("notify-join".equals(tag)) {
            Log.debug("Rendezvous: Received notify-join.");
            NodeList l = notif.getElementsByTagName("profile");
            String[] profiles = new String[l.getLength()];
            for (int i = 0; i < profiles.length; i++) {
                profiles[i] = getAttrValue((Element) l.item(i), "uri");
            }
            Peer peer = new Peer(parseIdentity(notif), profiles);
            if (listener != null) {
                try {
                    listener.peerJoin(peer);
                } catch (PeerVetoException e) {
                    // A veto becomes a P2PError with code 554 and the veto message, so no OK reply
                    // is built for that join.
                    throw new P2PError(554, e.getMessage());
                }
            }
        } else if ("notify-leave".equals(tag)) {
            Log.debug("Rendezvous: Received notify-leave.");
            String uuid = getAttrValue(notif, "uuid");
            // A leave cannot be vetoed; only the uuid attribute is passed on.
            if (listener != null) {
                listener.peerLeave(uuid);
            }
        } else {
            throw new P2PError("Rendezvous: Unknown notification: " + tag);
        }
        return comm.buildOKReply();
    }
}
