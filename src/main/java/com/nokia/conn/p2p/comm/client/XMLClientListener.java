/*
 * Connects an XML client to one profile channel of a P2P session and answers the notifications
 * that arrive on it. The constructor gets the CommUtil instance and builds one DocumentBuilder.
 * Its last step registers this object with session.startChannel, so the builder already exists
 * when the object is handed to the session. Each incoming message goes whole to the optional
 * handler. If there is no handler, its request is parsed to a root element, handleNotification is
 * called with it, and the result is sent as the reply. The remaining helpers read a peer's answers
 * and turn `<error>` or malformed content into P2PError.
 */
package com.nokia.conn.p2p.comm.client;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Generic class for XML clients of a profile: the constructor starts the
 * profile's channel on the session; requests are sent on it and incoming
 * notifications are handed to a given handler, or parsed and given to
 * <i>handleNotification</i>, whose result is the reply.
 */
public abstract class XMLClientListener implements P2PMessageListener {

    private String URI = null;

    protected P2PSession session = null;
    protected CommUtil comm = null;

    /**
     * When set, this handler receives every incoming message as it is, and parsing and
     * handleNotification are skipped.
     */
    private P2PMessageListener notifHandler = null;
    /**
     * A DocumentBuilder is not guaranteed to be thread-safe, so every parse through this shared
     * instance is locked on it.
     */
    private DocumentBuilder builder;

    protected XMLClientListener(String uri, P2PSession session)
        throws P2PError, PeerException {
        // A null handler means every notification is parsed and passed to handleNotification.
        this(uri, session, null);
    }

    protected XMLClientListener(String uri, P2PSession session, P2PMessageListener notifHandler)
        throws P2PError, PeerException {
        this.URI = uri;
        this.session = session;
        this.notifHandler = notifHandler;
        comm = CommUtil.getCommUtil();
        try {
            builder = CommUtil.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            // If the parser cannot be configured, the constructor fails before the channel is
            // started.
            throw new PeerException("Invalid parser configuration.", pce);
        }
        this.session.startChannel(URI, this);
    }

    public void receiveP2PMessage(P2PMessage message) throws P2PError {
        // The handler also receives null or empty messages, because the null check below is
        // skipped.
        if (notifHandler != null) {
            notifHandler.receiveP2PMessage(message);
            return;
        }
        if (message == null || message.getRequest() == null) {
            throw new P2PError("Empty P2P message request.");
        }
        // A parse error or a P2PError from handleNotification is thrown before sendReply, so no
        // reply is sent for that message.
        message.sendReply(handleNotification(parseRoot(message.getRequest()), message));
    }

    /**
     * Parses an XML message and returns its root element.
     */
    protected Element parseRoot(InputStream xml) throws P2PError {
        Element root;
        try {
            synchronized (builder) {
                root = builder.parse(xml).getDocumentElement();
            }
        } catch (SAXException se) {
            throw new P2PError("XML parsing error: " + se.getMessage());
        } catch (IOException ioe) {
            throw new P2PError("Error parsing P2P XML message: " + ioe.getMessage());
        }
        // getDocumentElement can return null, and callers rely on a non-null root.
        if (root == null) {
            throw new P2PError("Invalid P2P XML root element.");
        }
        return root;
    }

    /**
     * Returns on <ok/>; an <error> is thrown as its P2PError.
     */
    protected void parseOKResponse(Element root) throws P2PError {
        String tag = root.getTagName();
        if ("error".equals(tag)) {
            throw parseErrorResponse(root);
        } else if (!"ok".equals(tag)) {
            throw new P2PError("Unknown response, expected <ok> or <error>: " + tag);
        }
    }

    /**
     * The P2PError carried by an <error code='N'>text</error> element.
     */
    protected P2PError parseErrorResponse(Element root) {
        try {
            // For `<error code='404'>Not found</error>` this gives P2PError(404, "Not found"). A
            // missing or non-numeric code makes parseInt throw, which falls through to the generic
            // error without the text.
            return new P2PError(Integer.parseInt(root.getAttribute("code")), root.getTextContent());
        } catch (NumberFormatException e) {
            return new P2PError("Invalid <error> response.");
        }
    }

    /**
     * Unlike getAttribute, getAttributeNode tells an absent attribute from an empty one: an absent
     * attribute throws, an empty one returns "".
     */
    protected String getAttrValue(Element elem, String name) throws P2PError {
        Attr attr = elem.getAttributeNode(name);
        if (attr == null) {
            throw new P2PError("'" + name + "' attribute not specified in " + elem.getTagName());
        }
        return attr.getValue();
    }

    /**
     * Package-private, so only subclasses in this package can implement it. The returned object is
     * sent unchanged as the reply.
     */
    abstract Object handleNotification(Element notif, P2PMessage msg) throws P2PError;
}
