/*
 * Base for objects that send XML notifications and must check a peer's answer. The constructor
 * gets the CommUtil instance and builds one DocumentBuilder. parseOKResponse parses an answer
 * stream while holding that builder's lock and returns only for an `<ok>` root. Any other answer
 * becomes a thrown P2PError.
 */
package com.nokia.conn.p2p.comm.server;

import com.nokia.conn.p2p.PeerException;
import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PError;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Sends XML notifications to peers and reads their <ok/> or <error> answers.
 */
public abstract class XMLNotifier {

    protected CommUtil comm = null;

    /**
     * Shared by every parseOKResponse call on this object, so parsing is serialized on it.
     */
    private DocumentBuilder builder;

    protected XMLNotifier() throws PeerException {
        comm = CommUtil.getCommUtil();
        try {
            builder = CommUtil.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            throw new PeerException("Invalid parser configuration.", pce);
        }
    }

    /**
     * Returns on <ok/>; an <error code='N'>text</error> answer is thrown as a
     * P2PError with that code and text.
     */
    protected void parseOKResponse(InputStream reply) throws P2PError {
        Element root;
        try {
            // The lock keeps concurrent callers from using the DocumentBuilder at the same time.
            synchronized (builder) {
                root = builder.parse(reply).getDocumentElement();
            }
        } catch (SAXException se) {
            throw new P2PError("XML parsing error: " + se.getMessage());
        } catch (IOException ioe) {
            throw new P2PError("Error parsing P2P XML message: " + ioe.getMessage());
        }
        String tag = root.getTagName();
        if ("ok".equals(tag)) {
            return;
        }
        if ("error".equals(tag)) {
            int code;
            try {
                // A missing or non-numeric code attribute gives the generic error, and the
                // element's text is dropped.
                code = Integer.parseInt(root.getAttribute("code"));
            } catch (NumberFormatException e) {
                throw new P2PError("Invalid <error> response.");
            }
            throw new P2PError(code, root.getTextContent());
        }
        // Tags are compared exactly, so for example `<OK/>` or `<done/>` lands here with that tag
        // in the message.
        throw new P2PError("Unknown response, expected <ok> or <error>: " + tag);
    }
}
