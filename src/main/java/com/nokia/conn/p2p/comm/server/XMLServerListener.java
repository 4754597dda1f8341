/*
 * Base for the server side of an XML P2P exchange. The constructor gets the CommUtil instance and
 * builds one DocumentBuilder. Each incoming message is checked for a request stream, which is
 * parsed under the builder's lock. The root element and the message are passed to the subclass's
 * handleRequest, and its result is sent back with sendReply.
 */
package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Handles received XML P2P request messages: the request is parsed and its
 * root element handed to <i>handleRequest</i>, whose result is the reply.
 */
public abstract class XMLServerListener implements P2PMessageListener {

    protected CommUtil comm = null;

    /**
     * One builder per listener, locked during each parse because DocumentBuilder need not be
     * thread-safe.
     */
    private DocumentBuilder builder;

    protected XMLServerListener() throws PeerException {
        comm = CommUtil.getCommUtil();
        try {
            builder = CommUtil.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            throw new PeerException("Invalid parser configuration.", pce);
        }
    }

    public void receiveP2PMessage(P2PMessage msg) throws P2PError {
        // A null message or a message without a request stream is rejected before any parsing.
        if (msg == null || msg.getRequest() == null) {
            throw new P2PError("Empty P2P message request.");
        }
        Element root = parseRoot(msg.getRequest());
        // If handleRequest throws, the P2PError propagates and no reply is sent.
        msg.sendReply(handleRequest(root, msg));
    }

    /**
     * Parses an XML message and returns its root element.
     */
    protected Element parseRoot(InputStream xml) throws P2PError {
        Document doc;
        try {
            synchronized (builder) {
                doc = builder.parse(xml);
            }
        } catch (SAXException se) {
            throw new P2PError("XML parsing error: " + se.getMessage());
        } catch (IOException ioe) {
            throw new P2PError("Error parsing P2P XML message: " + ioe.getMessage());
        }
        Element root = doc.getDocumentElement();
        // A document without a root element is turned into a P2PError rather than handed on as
        // null.
        if (root == null) {
            throw new P2PError("Invalid P2P XML root element.");
        }
        return root;
    }

    /**
     * Package-private, so implementations must live in this package. Whatever it returns becomes
     * the reply.
     */
    abstract Object handleRequest(Element root, P2PMessage msg) throws P2PError;
}
