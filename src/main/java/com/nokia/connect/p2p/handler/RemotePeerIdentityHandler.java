package com.nokia.connect.p2p.handler;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/** This is payload handler for remote peer identity service */
public class RemotePeerIdentityHandler extends BasicHandler {
    private ServiceConnection sConnection;
    private PeerIdentityService service;

    /* XML Tags */
    private static final String GET_VALUE_TAG_START = "<get-value name='";
    private static final String NAME_ATTR = "name";
    private static final String VALUE_ATTR = "value";

    public RemotePeerIdentityHandler(RemotePeer remotePeer)
    throws PeerException, PeerError {
    	// The handler registers itself on the peer-identity profile channel; the service is then
    	// looked up by the same profile URI, so both must stay in step.
    	this.sConnection = remotePeer.openServiceConnection("http://nokia.com/beep-profiles/peer-identity", this);
    	this.service = (PeerIdentityService)remotePeer.getService("http://nokia.com/beep-profiles/peer-identity");
    }

    /** Gets PID value names from the PID server on the remote peer.
     * @param pidValueName PID value name.
     * @return a PeerIdentityService.Value containing the PID values. 
     *  this can be a TEXT value or LIST vlaue depending on the pidValueName.
     */
    public PeerIdentityService.Value getValue(String pidValueName) {
        // Stays null if sending or parsing fails, or if the reply holds neither nested values nor
        // non-empty text, so callers must check for null.
        PeerIdentityService.Value pv = null;
        try {
            // Build Request Message
            StringBuffer buffer = new StringBuffer();
            buffer.append(GET_VALUE_TAG_START);
            // The name is escaped so a quote or angle bracket in it cannot end the attribute
            // early; for example a'b is sent as a&apos;b.
            buffer.append(escapeAttr(pidValueName));
            buffer.append("'");
            buffer.append("/>");
            // Send the request and parse the reply
            Message msg = sConnection.sendMessage(createMessage(buffer.toString().getBytes()));
            pv = parseGetValueReply(msg, pidValueName);
        }
        catch (Throwable e) {
        	log("RemotePeerIdentity: Error getting PID value for: " + pidValueName +
        			" Message: " + e.getMessage());
        }
        return pv;
    }

    /* Escapes characters that would break out of a quoted XML attribute value. */
    private static String escapeAttr(String value) {
        // A null name passes through as null, and append then writes the four letters null into
        // the request.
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
            // Both quote kinds are escaped so the result is usable inside single- or double-quoted
            // attributes.
            case '\'': escaped.append("&apos;"); break;
            case '"': escaped.append("&quot;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /* Response Parsing Methods */

    private PeerIdentityService.Value parseGetValueReply(Message message, String pidValueName)
    throws PeerError, PeerException {
        PeerIdentityService.Value val = null;
        Element rootElem = parseRoot(message.getData());
        // The root element must itself be named value; any nested value elements below it turn the
        // reply into a list value, otherwise the root's own text is the value.
        if (!VALUE_ATTR.equals(rootElem.getTagName())) {
            throw new PeerException("RemotePID: <get-value> request does not returned <value>");
        }
        // getElementsByTagName searches all descendants, not just children, so value elements
        // nested at any depth are collected.
        NodeList list = rootElem.getElementsByTagName(VALUE_ATTR);
        if (list != null && list.getLength() > 0) {
        	val = service.createListValue(pidValueName);
            for (int i=0; i < list.getLength(); i++) {
                Element elem = (Element)list.item(i);
                if (elem != null) {
                    String name = elem.getAttribute(NAME_ATTR);
                    String value = getTextValue(elem);
                    // getAttribute returns an empty string for a missing name, so only a missing
                    // or non-text first child skips the entry.
                    if (name != null && value != null) {
                        val.addValue(service.createTextValue(value, name));
                    }
                }
            }
        } else {
            // Text value
            String value = getTextValue(rootElem);
            // Empty text is treated the same as no value and yields null.
            if (value != null && !"".equals(value)) {
                val = service.createTextValue(value, pidValueName);
            }
        }
        return val;
    }

    private static String getTextValue(Element elem) {
        String value = null;
        NodeList list = elem.getChildNodes();
        if (list != null && list.getLength() > 0) {
            // Only the first child is read; if it is a comment or element, or text is split across
            // nodes, only that first piece or nothing is returned.
            Node node = list.item(0);
            if (node != null && node instanceof Text) {
                value = ((Text)node).getData();
            }
        }
        return value;
    }

    /* Message Building Methods */

    private Message createMessage(byte[] data) {
        Message msg = sConnection.createMessage();
        msg.setData(data);
        return msg;
    }
}
