package com.nokia.connect.p2p.handler;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.MessageHandler;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Basic class that implements a MessageHandler interface and holds
 * the reference to the DocumentBuilder object used by the subclasses
 * for XML parsing.
 *
 */
public abstract class BasicHandler implements MessageHandler {
    
    // The document builder used to parse XML into a document object.
    protected DocumentBuilder builder;
    
    // Build XML Tags And Values.
    protected static final String TAG_CLOSE = ">";
    /**
     * Closes a single-quoted attribute value and the start tag in one piece, for example after
     * "<value name='x".
     */
    protected static final String TAG_VALUE_CLOSE = "'>";
    protected static final String STRING_QUOTE = "'";
    protected static final String SLASH_TAG_CLOSE = "/>";    
    protected static final String OK_TAG = "<ok/>";

    /**
     * Creates an instance of the class.
     * 
     * @exception PeerException 
     */
    public BasicHandler() throws PeerException {
        // The factory is set up once per handler, and subclasses share its builder.
        try {
            DocumentBuilderFactory factory = 
                DocumentBuilderFactory.newInstance();
            // Peer messages never need a DOCTYPE; refuse them to block external entities.
            factory.setFeature(
                "http://apache.org/xml/features/disallow-doctype-decl", true);
            // One DocumentBuilder is shared by all callers; parseRoot locks on it because a
            // DocumentBuilder is not thread-safe.
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException pce) {
            throw new PeerException("Invalid parser configuration.", pce);
        }
    }
    
    /**
     * A subclass should override this method to handle an incoming
     * peer message request. This method is invoked from a peer message
     * handling application thread.
     *
     * @param request - The incoming message
     * @param reply - Reply message to be send to a client.
     * @param sConnection - The active service connection
     * @exception PeerError if the request could not be handled.
     */
    public void handleMessage(Message request, ReplyMessage reply,
                              ServiceConnection sConnection) 
        throws PeerError {
        
        // This only rejects a null request; subclasses call it first and then do the real work.
        if (request == null) {
            throw new PeerError(501, "Empty peer message request.");
        }
    }
    
    /**
     * Send a reply message.
     * 
     * @param reply The reply to send.
     * @exception PeerError 
     */
    protected void sendReply(ReplyMessage reply) throws PeerError {
        try {
            reply.send();
        } catch (PeerException pe) {
            String errMsg = "Error sending reply: " + pe.getMessage();
            log(errMsg);
            // A failed send becomes a PeerError with code 554; parse and protocol failures use
            // 553.
            throw new PeerError(554, errMsg);            
        }
    }

    /**
     * Parses message data as an XML document and returns its root element.
     * 
     * @param data The XML message data.
     * @return The root element of the document.
     * @exception PeerError If the data could not be parsed.
     */
    protected Element parseRoot(byte[] data) throws PeerError {
        if (data == null) {
            throw new PeerError(553, "Invalid message data.");
        }
        
        // Parse the message data as a byte stream.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        Document doc = null;
        
        try {
            // Parsing is serialized on the shared builder, so concurrent handler threads wait
            // here.
            synchronized (builder) {
                doc = builder.parse(bais);
            }
        } catch (SAXException se) {
            se.printStackTrace();
            // The cause is printed but not chained, so the caller only sees the code and the text.
            throw new PeerError(553, "XML parsing error.");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new PeerError(553, "Error parsing peer XML message.");
        }

        if (doc == null) {
            throw new PeerError(553, "Invalid peer XML document.");
        }
        
        Element root = doc.getDocumentElement();
        if (root == null) {
            throw new PeerError(553, "Invalid peer XML root element.");
        }
        
        return root;
    }
    
    /**
     * Prepares a reply with <ok/> content.
     * 
     * @param reply The reply.
     */
    protected void buildOKReply(ReplyMessage reply) {
        // getBytes() uses the platform default charset; this is harmless for this pure-ASCII
        // literal.
        reply.setData(OK_TAG.getBytes());
    }
    
    /**
     * Reads a stanza response and throws an exception if the response
     * contained an <error>.
     * 
     * @param response The response.
     * @exception PeerError In the case of an <error> response.
     */
    protected void parseOKResponse(Message response) throws PeerError {
        // The response must be either <error> or <ok>; any other root tag is reported as code 553.
        Element root = parseRoot(response.getData());
        String tag = root.getTagName();

        // Handle error response i.e. Throw resulting error exception.
        if ("error".equals(tag)) {
            // Build resulting error exception and throw it.
            PeerError peerError = parseErrorResponse(root);
            throw peerError;
        }
        
        // Handle OK response i.e. success.
        if ("ok".equals(tag)) {
            return;
        }
        
        // Unknown response, throw PeerError.
        throw new PeerError(553, "Unknown response tag: " + tag);
    }
    
    /**
     * Parses an XML <error> response and extracts error description and
     * code.
     * 
     * @param errorEl Root of the <error> stanza.
     */
    protected PeerError parseErrorResponse(Element errorEl) {
        PeerError peerError = null;
        
        // Get the error code.
        try {
            // A missing or non-numeric code attribute makes parseInt throw, and the catch turns
            // that into 501.
            int errCode = Integer.parseInt(errorEl.getAttribute("code"));
            
            // Get the error description text node.
            NodeList children = errorEl.getChildNodes();
            if (children == null) {
                log("Error description not specified in <error>.");
                peerError = new PeerError(501, "Invalid <error> response.");
            } else {
                // Only the first child node is read, so a comment or element before the text
                // counts as having no description.
                Node err = children.item(0);
                if ((err != null) && (err instanceof Text)) {
                    String errMsg = err.getNodeValue();
                    if (errMsg == null) {
                        errMsg = "";
                        log("Null text description in <error> tag.");
                    }
                    
                    // The trimmed text may be empty; that still gives an error carrying the remote
                    // code.
                    errMsg = errMsg.trim();                    
                    peerError = new PeerError(errCode, errMsg);
                } else {
                    log("Text description not present in <error> tag.");
                    peerError = new PeerError(501, "Invalid <error> response.");
                }
            }
        } catch (Exception e) {
            peerError = new PeerError(501, "Invalid <error> response.");
        }
        
        // The error is returned rather than thrown, so callers decide whether to throw it.
        return peerError;
    }
    
    /**
     * Logs the passed errMsg and builds and throws resulting PeerError.
     * 
     * @param errMsg Error message.
     * @exception PeerError Resulting error exception.
     */
    protected void throwPeerError(String errMsg) throws PeerError {
        // Log the error message.
        log(errMsg);

        // Build an error message and throw resulting error exception.
        throw new PeerError(553, errMsg);
    }
    
    /**
     * Log function
     * @param msg Text to be logged.
     */
    protected static void log(String msg) {
        LogUtil.getLogUtil().log(msg);
    }
}
