package com.nokia.connect.p2p.handler;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.wtk.util.ArrayUtils;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** This handler is responsible for almost all rendezvous services from the remote peer
 * such as, <join>, <leave>, <find> and also notify-join, notify-leave and notify-identity events.
 * 
 */
public class RemoteRendezvousHandler extends BasicHandler {

    private ServiceConnection sConnection;

    /** Peer group related event listener. Some of the peer rendezvous event rely 
     * on Peer Group information to generate some events. */
    private RendezvousService.PeerGroupEventListener groupListener;
    /** PID change event listener. */
    private RendezvousService.PeerIdentityEventListener identityListener;

    /* XML Tags */
    private static final String JOIN_TAG_START = "<join port='";
    private static final String UUID_ATTR_START = " uuid='";
    private static final String HOST_ATTR_START = " host='";
    private static final String PORT_ATTR_START = " port='";
    private static final String LEAVE_TAG_START = "<leave uuid='";
    private static final String FIND_TAG_START = "<find match='";
    private static final String FIND_TAG_CLOSE = "</find>";
    private static final String PROFILE_TAG_START = "<profile uri='";

    public RemoteRendezvousHandler(RemotePeer peer)
    throws PeerError, PeerException {
        // Opening the rendezvous profile channel with this handler routes notify messages from the
        // adaptor into handleMessage.
        sConnection =
            peer.openServiceConnection(
                "http://nokia.com/beep-profiles/peer-rendezvous",
                this);
    }

    /** Sets the PeerGroupEvent listener for receiving events such as peer join, leave.
     * @param l the listener. 
     */
    public void setPeerGroupEventListener(RendezvousService.PeerGroupEventListener l) {
        this.groupListener = l;
    }

    /** Sets the PeerIdentityEvent listener for receivung events such as PID value changes.
     * @param l the listener.
     */
    public void setPeerIdentityEventListener(RendezvousService.PeerIdentityEventListener l) {
        this.identityListener = l;
    }

    /** Used to join a remote Peer to a Peer group, a peer group being one or more peers having the
     * same Profile.
     * @return a unique id (UUID) as the response.
     */
    public String joinPeer(String uuid, String host, int port)
    throws PeerError, PeerException {
        // The argument order differs from joinPeer: port comes before host here.
        Message msg = buildJoinRequest(uuid, port, host);
        // The join reply must be an id element carrying the uuid assigned by the remote side.
        return parseJoinReply(sConnection.sendMessage(msg));
    }

    /** Used to remove a remote peer from the peer group.
     * @param remotePeerUUID the UUID of the remote peer to be removed.
     */
    public void leavePeer(String remotePeerUUID)
    throws PeerException, PeerError {
        if (remotePeerUUID == null) {
            throw new PeerException(
                "RendezvousRemoteHandler:No UUID specified to send <leave> message.");
        }
        // Send message and parse the response
        parseOKResponse(sConnection.sendMessage(buildLeaveRequest(remotePeerUUID)));
    }

    /** Sends a find request for the peer group created by the url profiles specified.
     *
     * @param profileURIs the set of URI Strings specifying the profiles.
     * @param matchAny is a flag to match any of the URIs, if set to false, match all.
     */
    public Hashtable[] findPeers(String[] profileURIs, boolean matchAny)
    throws PeerError, PeerException {
        if (profileURIs == null || profileURIs.length == 0) {
            throw new PeerException("Rendezvous: No profiles specified to send <find> request.");
        }
        // Build message
        return parseFindReply(sConnection.sendMessage(buildFindRequest(profileURIs, matchAny)));
    }

    /** This is invoked when the adaptor sends <notify-*> messages to this client.
     * 
     */
    public void handleMessage(Message msg, ReplyMessage reply, ServiceConnection conn)
    throws PeerError {
        // The base handler runs first, then the root is parsed; replying OK comes only after the
        // listener has been called.
        super.handleMessage(msg, reply, conn);
        Element rootElem = parseRoot(msg.getData());
        if ("notify-join".equals(rootElem.getTagName())) {
            log("Received notify-join notif.");
            handlePeerJoinNotif(rootElem);
        } else if ("notify-leave".equals(rootElem.getTagName())) {
            log("Received notify-leave notif.");
            handlePeerLeaveNotif(rootElem);
        } else if ("notify-identity-value-changed".equals(rootElem.getTagName())) {
            log("Received notify-identity-value-changed notif.");
            handlePeerIdentityNotif(rootElem);
        } else {
            // An unknown tag throws before any OK reply is built or sent.
            throwPeerError("Unknown notification: " + rootElem.getTagName());
        }
        buildOKReply(reply);
        sendReply(reply);
    }

    /* Build Methods: Build the request messages. */

    private Message buildJoinRequest(String uuid, int port, String host) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(JOIN_TAG_START);
        // The port is written as a plain number and needs no escaping; host and uuid are optional
        // and left out when null.
        buffer.append(port);
        buffer.append("'");
        if (host != null) {
            buffer.append(HOST_ATTR_START);
            buffer.append(escapeAttr(host));
            buffer.append("'");
        }
        if (uuid != null) {
            buffer.append(UUID_ATTR_START);
            buffer.append(escapeAttr(uuid));
            buffer.append("'");
        }
        buffer.append("/>");
        return createMessage(buffer.toString().getBytes());

    }

    private Message buildLeaveRequest(String remotePeerUUID) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(LEAVE_TAG_START);
        buffer.append(escapeAttr(remotePeerUUID));
        buffer.append("'");
        buffer.append("/>");
        return createMessage(buffer.toString().getBytes());
    }

    private Message buildFindRequest(String[] profileURIs, boolean matchAny)
    throws PeerException {
        StringBuffer buffer = new StringBuffer();
        buffer.append(FIND_TAG_START);
        // The match attribute takes only any or all.
        if (matchAny) {
            buffer.append("any");
        } else {
            buffer.append("all");
        }
        buffer.append("'>");
        // Create profile list
        for (int i = 0; i < profileURIs.length; i++) {
            // A null entry aborts the whole request before anything is sent.
            if (profileURIs[i] == null) {
                throw new PeerException("Rendezvous: Invalid URI specified to build <find> request.");
            }
            buffer.append(PROFILE_TAG_START);
            buffer.append(escapeAttr(profileURIs[i]));
            buffer.append("'");
            buffer.append("/>");
        }
        buffer.append(FIND_TAG_CLOSE);
        return createMessage(buffer.toString().getBytes());
    }

    /* Escapes characters that would break out of a quoted XML attribute value. */
    private static String escapeAttr(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '\'': escaped.append("&apos;"); break;
            case '"': escaped.append("&quot;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /* Creates BEEP message */

    private Message createMessage(byte[] data) {
        Message msg = sConnection.createMessage();
        msg.setData(data);
        return msg;
    }

    /* Parse methods: Parse the reply messages. */

    private String parseJoinReply(Message msg)
    throws PeerError {
        Element rootElem = parseRoot(msg.getData());
        log("RemoteRendezvousHandler: Received join response.");
        // Error code 553 is used for every malformed reply or notification in this class.
        if (!"id".equals(rootElem.getTagName()))
            throw new PeerError(
                553,
                "Rendezvous: <join> reply does not have <id> element.");
        String uuid = rootElem.getAttribute("uuid");
        // getAttribute returns an empty string rather than null for a missing uuid, so an empty
        // uuid can pass this check.
        if (uuid == null) {
            throw new PeerError(
                553,
                "Rendezvous: <join> reply uuid not specified in <id>.");
        }
        return uuid;
    }

    private Hashtable[] parseFindReply(Message msg)
    throws PeerError, PeerException {
        Element rootElem = parseRoot(msg.getData());
        if (!"peers".equals(rootElem.getTagName())) {
            throw new PeerException("Rendezvous: <find> request does not returned <peers> element.");
        }

        NodeList peerList = rootElem.getElementsByTagName("peer");
        // Starts empty so a reply with no peer elements returns a zero-length array rather than
        // null.
        Hashtable[] peers = new Hashtable[0];
        if (peerList != null) {
            for (int i = 0; i < peerList.getLength(); i++) {
                Element peerElem = (Element)peerList.item(i);
                if (peerElem != null) {
                    Hashtable peer = new Hashtable();
                    peer.put("uuid", peerElem.getAttribute("uuid"));
                    peer.put("host", peerElem.getAttribute("host"));
                    int port = -1;
                    String portStr = peerElem.getAttribute("port");
                    try {
                        // The parsed number is only a check; the map stores the original port
                        // string, so a reply with port 8080 yields the string 8080.
                        port = Integer.parseInt(portStr);
                    } catch (NumberFormatException e) {
                        throw new PeerException("Rendezvous: Invalid port value for <find> response.");
                    }
                    peer.put("port", portStr);
                    // Each add creates a new, longer array, so n peers cost n copies.
                    peers = (Hashtable[])ArrayUtils.add(peers, peer); 
                }
            }
        }
        return peers;
    }

    /* Peer join/leave and PID notif handling methods. */

    private void handlePeerJoinNotif(Element rootElem)
    throws PeerError {
        // Without a group listener, join and leave notifications are ignored but still
        // acknowledged with OK.
        if (groupListener == null) return;
        String uuid = rootElem.getAttribute("uuid");
        String host = rootElem.getAttribute("host");
        String port = rootElem.getAttribute("port");
        // Create a peer with the given info
        GroupPeer peer = null;
        try {
            peer = new GroupPeer(uuid, host, port);
        } catch (PeerException e) {
            // A missing uuid becomes a PeerError so handleMessage fails instead of replying OK.
            throw new PeerError(553, e.getMessage());
        }
        // Fire peer join event.
        groupListener.peerJoin(peer);
    }

    private void handlePeerLeaveNotif(Element rootElem)
    throws PeerError {
        if (groupListener == null) return;
        String uuid = rootElem.getAttribute("uuid");
        // Create a peer with the given info
        GroupPeer peer = null;
        try {
            peer = new GroupPeer(uuid);
        } catch (PeerException e) {
            throw new PeerError(553, e.getMessage());
        }
        // Invoke the call back
        groupListener.peerLeave(peer);
    }

    private void handlePeerIdentityNotif(Element rootElem)
    throws PeerError {
        if (identityListener == null) return;
        try {
            identityListener.peerIdentityValueChanged(
                new GroupPeer(rootElem.getAttribute("uuid")), rootElem.getAttribute("name"));
        } catch (PeerException e) {
            throw new PeerError(553, e.getMessage());
        }
    }

    /* Helper method to create a remote peer to push the events. */
    private static class GroupPeer extends RemotePeer {
        GroupPeer(String uuid, String host, String port)
        throws PeerException {
            // Only the uuid is required; failures setting host or port are printed and ignored.
            this(uuid);
            setHost(host);
            setPort(port);
        }

        GroupPeer(String uuid)
        throws PeerException {
            setUUID(uuid);
        }

        private void setUUID(String uuid)
        throws PeerException {
            if (uuid == null) {
                throw new PeerException("Null UUID.");
            }
            try {
                setPIDValue("uuid", uuid);
            } catch (Throwable e) {
                throw new PeerException(e.getMessage());
            }
        }

        private void setHost(String host) {
            try {
                setPIDValue("host", host);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        private void setPort(String port) {
            try {
                setPIDValue("port", port);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Values are stored through the pidService inherited from RemotePeer, under the names
         * uuid, host and port.
         */
        private void setPIDValue(String name, String value) {
            this.pidService.addValue(pidService.createTextValue(value, name));
        }
    }
}
