package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PIDServiceUtil;
import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.PeerIdentityService;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PSession;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML client side proxy for the peer-identity profile: queries the identity
 * values of the peer at the other end of the session.
 */
public class PeerIDClient extends XMLClientListener {

    /** URI for the peer identity profile */
    public static final String URI = "http://nokia.com/beep-profiles/peer-identity";

    /**
     * The superclass constructor starts the peer-identity channel on the session before this
     * returns.
     */
    public PeerIDClient(P2PSession session) throws PeerException, P2PError {
        super(URI, session);
    }

    /**
     * The peer's identity: the values of its <identity> reply.
     */
    public PeerIdentityService queryPeer() throws PeerException, P2PError {
        InputStream reply = session.sendMSG(URI, comm.buildQueryRequest());
        Element root = parseRoot(reply);
        // An <error> reply is thrown as its own P2PError; any root other than <identity> is
        // rejected.
        if ("error".equals(root.getTagName())) {
            throw parseErrorResponse(root);
        } else if (!"identity".equals(root.getTagName())) {
            throw new P2PError("PeerIdentity: <query> reply does not have <identity> element.");
        }
        PeerIdentityService pid = new PIDServiceUtil(null, false);
        // Finds <value> elements at any depth, in document order; a reply without any leaves pid
        // with nothing set.
        NodeList l = root.getElementsByTagName("value");
        for (int i = 0; i < l.getLength(); i++) {
            Element value = (Element) l.item(i);
            // A <value> without a name attribute fails the whole query, not just that value.
            pid.setValue(getAttrValue(value, "name"), value.getTextContent());
        }
        return pid;
    }

    /**
     * Nothing is expected on this channel, so any notification is thrown back as an error.
     */
    Object handleNotification(Element notif, P2PMessage msg) throws P2PError {
        throw new P2PError("Notifications are not expected by PeerIdentity.");
    }
}
