package com.nokia.connect.p2p.handler;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.wtk.util.ArrayUtils;

import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Client side handler for communication with a remote peer's
 * phone number registry service.</p>
 *
 */
public class RemotePNRegistryHandler extends BasicHandler {
    
    // Connection to the phone number registry service of interest.
    private ServiceConnection sConnection;
    
    // Notification handler.
    private PNRegistryListener listener;
    
    // Build Tags and Attributes for RegisterPeerRequest, 
    // GetAddressesRequest, and Notifications.
    private static final String REGISTER_PEER_TAG_START = "<register-peer ";
    /**
     * The leading space doubles the one at the end of REGISTER_PEER_TAG_START; XML allows it.
     */
    private static final String NUMBER_ATTR_START = " number='";
    private static final String GET_ADDRESSES_TAG = "<get-addresses/>";
    private static final String ADDR_ATTR = "addr";
    private static final String UUID_ATTR = "uuid";
    
    /**
     * Creates an instance of the class.
     * 
     * @param peer The peer with the Phone Number Registry service.
     * @exception PeerError 
     */
    public RemotePNRegistryHandler(RemotePeer peer) 
        throws PeerError, PeerException {
        
        // Open an connection with the phone number registry service.
        sConnection =
            peer.openServiceConnection("http://nokia.com/beep-profiles/phone-number-registry",
                this);
    }
    
    /**
     * <p>This method performs <b>RegisterPeer</b> operation.</p>
     * 
     * @param number A phone number. If provided, the service needs
     * to update the binding of the peer uuid with this phone number in
     * peer number registry list.
     *
     * @return The peer phone number if the service was assigned one by
     * the Peer Number Registry during <b>register-peer</b> process, or 
     * null if the parameter 'number' was supplied and inserted into
     * peer number registry list.
     * 
     * @exception PeerError if Peer Number Registry peer server has 
     * returned an error.
     * @exception PeerException in the case of a communication error.
     */
    public String registerPeer(String number) throws PeerError, PeerException {
        // Build and send a register peer request.
        Message request = buildRegisterPeerRequest(number);
        // sendMessage waits for the reply, and the reply is parsed from its return value.
        Message response = sConnection.sendMessage(request);
        
        // Parse and handle response.
        // The parse method will return the phone number if the Peer Number 
        // Registry has assigned such.
        return parseRegisterPeerReply(response);
    }
    
    /**
     * <p>This method performs the <b>get-addresses</b> operation.</p>
     * 
     * @return The Phone Number Registry values.
     * @exception PeerError 
     */
    public PeerIdentity[] getAddresses() throws PeerError, PeerException {
        // Build and send a get addresses request.
        Message request = buildGetAddressesRequest();
        Message response = sConnection.sendMessage(request);
        
        // Parse the reply and return the phone numbers get addresses.
        return parseGetAddressesReply(response);
    }
    
    /**
     * <p>Set the listener for asynchronous notifications.</p>
     *
     * @param listener The listener.
     */
    public void setPNRegistryListener(PNRegistryListener listener) {
        this.listener = listener;
    }
    
    /**
     * Build a register peer request with a phone number if it was 
     * supplied.
     * 
     * @param number A phone number. If provided, the service needs
     * to update the binding of the peer uuid with this phone number in
     * peer number registry list.
     *
     * @return The request message. The request message is of the form
     * <register-peer number='phone number'/>. If no phone number is supplied
     * by the application, the tag is left empty.
     */
    private Message buildRegisterPeerRequest(String number) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(REGISTER_PEER_TAG_START);

        if (number != null) {
            buffer.append(NUMBER_ATTR_START);
            // The number is inserted unescaped between single quotes, so a quote in it would break
            // the XML.
            buffer.append(number);
            buffer.append(STRING_QUOTE);
        }
        // With no number this gives "<register-peer />".
        buffer.append(SLASH_TAG_CLOSE);
        
        // Create a message out of the byte array.
        return createMessage(buffer.toString().getBytes());
    }
    
    /**
     * <p>Method to handle the XML reply to a register peer request.</p>
     * 
     * @param response The response Service Message, containing the
     * XML within it.
     *
     * @return The phone number if the service was assigned one by the Peer 
     * Number Registry during <b>register-peer</b> process, or null if the 
     * parameter 'number' was supplied and inserted into peer number registry 
     * list.
     */
    private String parseRegisterPeerReply(Message response) throws PeerError {
        Element root = parseRoot(response.getData());
        String number = null;
        
        // Check if the incoming request is a reply to register-peer.
        log("RemotePNRegistryHandler: Received register response.");
        // A <phone-number> root means the registry assigned a number. Any other root is checked as
        // <ok> or <error>, and null is returned on <ok>.
        if ("phone-number".equals(root.getTagName())) {
            number = root.getAttribute("number");
            // DOM getAttribute returns "" for a missing attribute, so an absent number comes back
            // as an empty string rather than null.
            if (number == null) {
                throw new PeerError(553, 
                    "PNRegistry: Null phone number returned.");
            }
        } else {
            // The response is parsed a second time here rather than reusing root.
            parseOKResponse(response);
        }
        
        return number;
    }
    
    /**
     * Return a service <code>Message</code> instance for a <get-addresses>
     * request.
     *
     * @return The message instance.
     */
    private Message buildGetAddressesRequest() {
        return createMessage(GET_ADDRESSES_TAG.getBytes());
    }
    
    /**
     * Method to handle the XML reply to a get addresses request.
     *
     * @param response A service message.
     * @return The peer identities of the returned addresses.
     * @exception PeerException invalid response.
     * @exception PeerError error.
     */
    private PeerIdentity[] parseGetAddressesReply(Message response)
        throws PeerError, PeerException {
        
        // Parse the message data as a byte stream.
        Element root = parseRoot(response.getData());

        // Check for error response.
        if ("error".equals(root.getTagName())) {
            // An <error> root gives the remote code and text; any other root besides <addresses>
            // gives a PeerException.
            throw parseErrorResponse(root);
        }
        
        // Check for addresses response.
        if (!"addresses".equals(root.getTagName())) {
            throw new PeerException("RemotePNRHandler: <get-addresses>" +
                " request does not returned <addresses> element.");
        }
        
        // Parse and return all the address sub elements.
        NodeList addressNodes = root.getElementsByTagName("address");
        // An empty array rather than null is returned when there are no addresses.
        PeerIdentity[] peerIds = new PeerIdentity[0];
        
        if (addressNodes != null) {
            // Parsing all the address elements.
            for (int i = 0; i < addressNodes.getLength(); i++) {
                Element addressEl = (Element) addressNodes.item(i);
                
                if (addressEl != null) {
                    HashedPeerIdentity pId = new HashedPeerIdentity();
                    pId.setValue("phone-number", 
                                 addressEl.getAttribute(ADDR_ATTR));
                    pId.setValue("uuid", addressEl.getAttribute(UUID_ATTR));
                    // The array grows by one element for each address, so n addresses take n
                    // copies.
                    peerIds = (PeerIdentity[]) ArrayUtils.add(peerIds, pId);
                }
            }
        }
        
        return peerIds;
    }
    
    /**
     * Creates a Message containing the passed data.
     *
     * @param data Data to be sent.
     * @return The message ready to be sent.
     */
    private Message createMessage(byte[] data) {
        Message message = sConnection.createMessage();        
        message.setData(data);       
        return message;
    }
    
    /**
     * Handle an incoming XML notification stanza within a service message.
     *
     * @param request - The incoming message
     * @param reply - The reply message if any 
     * @param sConnection The active service connection.
     * @exception PeerError if the request could not be handled.
     */
    public void handleMessage(Message request, ReplyMessage reply,
                              ServiceConnection sConnection) 
        throws PeerError {
        
        // Let the super class check for null.        
        super.handleMessage(request, reply, sConnection);

        // Parse the message data as a byte stream.
        Element root = parseRoot(request.getData());
        
        // Determine the type of notification that was sent.
        String tag = root.getTagName();
        if ("notify-address-reserved".equals(tag)) {
            // Address has been reserved.
            log("RemotePNRHandler: Received notify-address-reserved notif.");
            // Each handler builds the <ok/> reply before sendReply below; an unknown tag throws
            // and no reply is sent.
            handleAddressReservedNotif(root, reply);
        } else if ("notify-address-released".equals(tag)) {
            // Address has been released.
            log("RemotePNRHandler: Received notify-address-released notif.");
            handleAddressReleasedNotif(root, reply);
        } else {
            // Unknown notification, throw new PeerError.
            throwPeerError("RemotePNRHandler: Unknown notification: " + tag);
        }
        
        // Send the reply message.
        sendReply(reply);
    }
    
    /**
     * Handle that a new address has been reserved with the address
     * that was reserved passed in.
     *
     * @param root Root <notify-address-reserved> to be handled.
     */
    private void handleAddressReservedNotif(Element root, 
        ReplyMessage reply) throws PeerError {
        
        // Build the reserved address identity.
        HashedPeerIdentity pId = new HashedPeerIdentity();
        // A missing attribute becomes "", which setValue stores, because it skips only null
        // values.
        pId.setValue("phone-number", root.getAttribute(ADDR_ATTR));
        pId.setValue("uuid", root.getAttribute(UUID_ATTR));
        
        // Notify the client by calling the addressReserved method.
        fireNotifyAddressReserved(pId);

        // Build the OK response.
        buildOKReply(reply);
    }
    
    /**
     * Notify the client by calling the <code>addressReserved</code> interface,
     * if a listener has been set.
     * 
     * @param pId PeerIdentity to pass back.
     */
    private void fireNotifyAddressReserved(PeerIdentity pId) {
        if (listener != null) {
            // The listener is called on the message-handling thread before the OK reply is sent,
            // so a slow listener delays the reply.
            listener.addressReserved(pId);
        }
    }
    
    /**
     * Handle that an address has been released back with the address
     * that was released back passed in.
     *
     * @param root Root <notify-address-released> to handle.
     */
    private void handleAddressReleasedNotif(Element root,
        ReplyMessage reply) throws PeerError {
        
        // Build the released address identity.
        HashedPeerIdentity cId = new HashedPeerIdentity();
        cId.setValue("phone-number", root.getAttribute(ADDR_ATTR));
        cId.setValue("uuid", root.getAttribute(UUID_ATTR));
        
        // Notify the client by calling the addressReleased method.
        fireNotifyAddressReleased(cId);

        // Build the OK response.        
        buildOKReply(reply);
    }
    
    /**
     * Notify the client by calling the <code>addressReleased</code> interface,
     * if a listener has been set.
     * 
     * @param cId PeerIdentity to pass back.
     */
    private void fireNotifyAddressReleased(PeerIdentity cId) {
        if (listener != null) {
            listener.addressReleased(cId);
        }
    }
    
    /**
     * Helper class, utilizing Hashtable implementation of a PeerIdentity.
     */
    private static class HashedPeerIdentity implements PeerIdentity {

        /**
         * Hashtable allows neither null keys nor null values, which is why setValue drops nulls.
         */
        private Hashtable nameValues = new Hashtable();
        
        HashedPeerIdentity() {}
        
        /**
         * Return the value associated with the passed in name if it exists.
         * 
         * @param name Name to get value for.
         */
        public String getValue(String name) {
            return (String) nameValues.get(name);
        }
        
        /**
         * Return an iterator of all the names in this identity.
         *
         * @return An iterator of all the names in this identity.
         */
        public Iterator getNames() {
            return nameValues.keySet().iterator();
        }
        
        /**
         * Set a value for the passed in name.
         * 
         * @param name Name to set value for.
         * @param value Value to set.
         */
        public void setValue(String name, String value) {
            // An empty name is dropped in the same way as a null one, and an empty value is still
            // stored.
            if ((name == null) || ("".equals(name) || (value == null))) {
                return;
            }
            // This extra lock does not cover getValue or getNames; the Hashtable already
            // synchronizes put.
            synchronized(this)
            {
                nameValues.put(name, value);
            }
        }
    }
}
