/*
 * Serves the registry side of peer identities: each incoming message is parsed as XML and
 * dispatched on its root tag to the PeerIdentityRegistryService given at construction.
 * get-identities answers with an identity-list holding the value and uuid attributes for the named
 * identity. notify-identity-reserved and notify-identity-released update the registry and answer
 * with an OK reply. Any other tag raises PeerError 553.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.BasicHandler;

import org.w3c.dom.Element;

class LocalPeerIdentityRegistryHandler extends BasicHandler
{
    protected static final String MESSAGE_GET_IDENTITIES = "get-identities";
    protected static final String MESSAGE_NOTIFY_IDENTITY_RESERVED = "notify-identity-reserved";
    protected static final String MESSAGE_NOTIFY_IDENTITY_RELEASED = "notify-identity-released";

    protected static final String ELEMENT_IDENTITYLIST = "identity-list";
    protected static final String ELEMENT_IDENTITY = "identity";
    protected static final String ATTR_NAME = "name";
    protected static final String ATTR_VALUE = "value";
    protected static final String ATTR_UUID = "uuid";

    /**
     * The registry that every request reads or changes; set once in the constructor.
     */
    private PeerIdentityRegistryService service;

    LocalPeerIdentityRegistryHandler(PeerIdentityRegistryService service)
        throws PeerException
    {
        this.service = service;
    }

    public void handleMessage(Message message, ReplyMessage reply, ServiceConnection connection)
        throws PeerError
    {
        // The base handler runs first, then the payload is parsed, and the root tag selects one of
        // the three branches.
        super.handleMessage(message, reply, connection);
        Element root = parseRoot(message.getData());
        if (MESSAGE_GET_IDENTITIES.equals(root.getTagName())) {            
            // The name attribute selects which identity is listed; a registry failure is turned
            // into a PeerError through throwPeerError.
            PeerIdentityRegistryService.IdentityValue[] list = null;

            try {
                // Retrieve the identity values from the registry
                list = service.getIdentityValues(root.getAttribute(ATTR_NAME), false);
            } catch(PeerException e) {
                throwPeerError(e.getMessage());
            }

            // build the reply data
            StringBuffer buffer = new StringBuffer();
            buffer.append('<').append(ELEMENT_IDENTITYLIST).append('>');
            // Example: value a"b gives <identity value="a&quot;b" uuid="..."/>. When a peer has no
            // uuid, escapeXml(null) returns null and appends the text "null".
            for (int i = 0; i < list.length; i++) {
                buffer.append('<').append(ELEMENT_IDENTITY).append(' ');
                buffer.append(ATTR_VALUE).append("=\"")
                    .append(escapeXml(String.valueOf(list[i].getValue()))).append("\"").append(' ');
                buffer.append(ATTR_UUID).append("=\"").append(
                    escapeXml(getUUID(list[i].getSourceAsPeer()))).append("\"").append("/>");
            }
            buffer.append("</").append(ELEMENT_IDENTITYLIST).append('>');
            // getBytes encodes the reply with the platform default charset.
            reply.setData(buffer.toString().getBytes());
            sendReply(reply);
        } else if (MESSAGE_NOTIFY_IDENTITY_RESERVED.equals(root.getTagName())) {
            try {
                // A failed reservation becomes a PeerError, and no OK reply is sent.
                service.reserveIdentityValue(root.getAttribute(ATTR_NAME), root.getAttribute(ATTR_VALUE));
                buildOKReply(reply);
                sendReply(reply);
            } catch (PeerException e) {
                throwPeerError(e.getMessage());
            }
        } else if (MESSAGE_NOTIFY_IDENTITY_RELEASED.equals(root.getTagName())) {
            try {
                // Unlike reservation, a failed release is only printed, and the OK reply is still
                // sent.
                service.releaseIdentityValue(root.getAttribute(ATTR_NAME), root.getAttribute(ATTR_VALUE));
            } catch (PeerException e) {
                e.printStackTrace();
            }
            buildOKReply(reply);
            sendReply(reply);
        } else
            throw new PeerError(553,
                                "Invalid PeerIdentityRegistry message: " + root.getTagName());
    }

    /**
     * Returns null rather than an empty string when the uuid value is missing or empty.
     */
    private static String getUUID(Peer peer) {
        // Return the UUID of the given peer.
        PeerIdentityService piService = (PeerIdentityService)
           peer.getService("http://nokia.com/beep-profiles/peer-identity");
        PeerIdentityService.Value v = piService.getValue("uuid");
        if (v != null && v.getTextValue() != null && !"".equals(v.getTextValue()))
            return v.getTextValue();
        return null;
    }

    // Escapes text for use inside a double-quoted XML attribute.
    private static String escapeXml(String text) {
        // Example: a<b&c becomes a&lt;b&amp;c; apostrophes stay as they are, which a double-quoted
        // attribute allows.
        if (text == null)
            return null;
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') escaped.append("&amp;");
            else if (c == '<') escaped.append("&lt;");
            else if (c == '>') escaped.append("&gt;");
            else if (c == '"') escaped.append("&quot;");
            else escaped.append(c);
        }
        return escaped.toString();
    }
}
