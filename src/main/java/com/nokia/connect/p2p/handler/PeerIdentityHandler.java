package com.nokia.connect.p2p.handler;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;

import org.w3c.dom.Element;

/**
 * <p>Class to handle incoming <get-value> messages over the PeerIdentity
 * service.</p>
 *
 */
public class PeerIdentityHandler extends BasicHandler {
    
    // Response tags for PeerIdentity/get.
    protected static final String VALUE_TAG = "<value>";
    /**
     * These fragments build <value name='n'>text</value> for each text entry of a list value.
     */
    protected static final String VALUE_TAG_START = "<value name='";
    protected static final String NAME_ATTR_START = " name='";
    protected static final String VALUE_TAG_CLOSE = "</value>";

    // The PeerIdentity service associated with this handler.
    private PeerIdentityService service;

    /**
     * Creates an instance of the PeerIdentityHandler class.
     * @param service
     * @throws com.nokia.connect.p2p.PeerException
     */
    public PeerIdentityHandler(PeerIdentityService service) 
        throws PeerException {
        
        // Save the containing peer identity service.
        this.service = service;
    }
    
    /**
     * Handle an incoming <get-value> message over the PeerIdentity service.
     *
     * @param request - The incoming request
     * @param reply - The reply message to be send to the sender
     * @param sConnection The active service connection.
     * @exception PeerError if the request could not be handled.
     */
    public void handleMessage(Message request, ReplyMessage reply,
                              ServiceConnection sConnection)
        throws PeerError {
        
        // Let the super class to test the message for null.
        super.handleMessage(request, reply, sConnection);
        
        // Parse the message data as a byte stream.
        Element root = parseRoot(request.getData());

        // <get-value> is the only tag accepted; the requested name comes from its name attribute.
        String tag = root.getTagName();
        if ("get-value".equals(tag)) {
            // Handle <get-value> request.
            buildGetValueReply(reply, 
                              service.getValue(root.getAttribute("name")));
        } else {
            // Unknown tag, throw PeerError.
            throw new PeerError(553, "Invalid PeerIdentity tag: " + tag);
        }
        
        // Send the reply message.
        sendReply(reply);
    }

    /**
     * <p>Build an get-value reply stanza based on the passed value.</p>
     *
     * @param reply The reply message to put response in.
     * @param value A value that corresponds to the requested peer
     * information.
     */
    private void buildGetValueReply(ReplyMessage reply, 
                                    PeerIdentityService.Value value) 
        throws PeerError {
        
        StringBuffer buffer = new StringBuffer();
        // An outer <value> element is always written, and it stays empty when the value is null.
        buffer.append(VALUE_TAG);
        
        if (value != null) {
            // Handle text values.
            if (value.isText()) {
                // Text is appended without escaping, so markup characters in a value go into the
                // reply unchanged.
                buffer.append(value.getTextValue());
            } else {
                // Handle list values.
                PeerIdentityService.Value[] vals = value.getListValue();
                if (vals != null && vals.length > 0) {
                    for (int idx = 0; idx < vals.length; idx++) {
                        // Entries of a list that are not text are skipped, so nested lists are not
                        // written out.
                        if (vals[idx].isText()) {
                            buffer.append(VALUE_TAG_START);
                            buffer.append(vals[idx].getName());
                            buffer.append(TAG_VALUE_CLOSE);
                            buffer.append(vals[idx].getTextValue());
                            buffer.append(VALUE_TAG_CLOSE);
                        }
                    }
                }
            }
        }        
        buffer.append(VALUE_TAG_CLOSE);
        // getBytes() uses the platform default charset, which the receiver must match.
        reply.setData(buffer.toString().getBytes());
    }
}
