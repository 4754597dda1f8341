package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.BasicHandler;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * RemotePeerIdentityRegistryHandler implements basic functionality for accessing remote peer
 * identity registries.
 *
 */
class RemotePeerIdentityRegistryHandler extends BasicHandler {
  
  /**
   * Message for retrieving the list of identity values associated
   * with the remote peers.
   */
  protected static final String MESSAGE_GET_IDENTITIES = "get-identities";

  /**
   * Message for notifying the remote peer about an identity value reservation
   * allocated to it.
   */
  protected static final String MESSAGE_NOTIFY_IDENTITY_RESERVED = 
      "notify-identity-reserved";

  /**
   * Message for notifying the remote peer about an identity value release 
   * released from it.
   */
  protected static final String MESSAGE_NOTIFY_IDENTITY_RELEASED = 
      "notify-identity-released";

  /**
   * Element containing list of identities
   */
  protected static final String ELEMENT_IDENTITYLIST = "identity-list";

  /**
   * Element stating identity
   */
  protected static final String ELEMENT_IDENTITY = "identity";

  /**
   * Attribute containing the name of the element
   */
  protected static final String ATTR_NAME = "name";

  /**
   * Attribute containing the value of the element
   */
  protected static final String ATTR_VALUE = "value";

  /**
   * Attribute containing uuid of the element
   */
  protected static final String ATTR_UUID = "uuid";

  /**
   * Identity service
   */
  private PeerIdentityRegistryService service;

  /**
   * Remote peer instance
   */
  private RemotePeer peer;

  /**
   * Service connection
   */
  private ServiceConnection connection;

  /**
   * Constructor assigning the peer identity service that is calling this 
   * remote peer identity service.
   * @param service
   * @param peer
   */
  RemotePeerIdentityRegistryHandler(
                                 final PeerIdentityRegistryService service,
                                 final RemotePeer peer) 
    throws PeerException {

    this.service = service;
    this.peer = peer;
    
    // When opening the connection fails, the failure is passed on to the caller as a
    // PeerException.
    try {
      connection = peer.openServiceConnection(service.getProfile(), this);
    } catch (Exception e) {
      e.printStackTrace();
      if (e instanceof PeerException) {
        throw (PeerException) e;
      }
      throw new PeerException(e.getMessage());
    }
  }
  
  /**
   * Reading identity values for the remote peer for given identity name.
   * @param name
   * @return identity values list
   */
  PeerIdentityRegistryService.IdentityValue[] getIdentityValues(
        final String name) 
    throws PeerException, PeerError {

    // Construct message
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<");
    sbuf.append(MESSAGE_GET_IDENTITIES);
    sbuf.append(" ");
    sbuf.append(ATTR_NAME);
    sbuf.append("=\"");
    // Escaping the name keeps quotes and markup in it from breaking the generated attribute. For
    // example, a"b becomes a&quot;b.
    sbuf.append(escapeAttribute(name));
    sbuf.append("\"/>");
    
    // Parse response
    Element root = parseRoot(connection.sendMessage(
        createMessage(sbuf.toString().getBytes())).getData());
    // Any root element other than identity-list or error falls through to a null return.
    if (ELEMENT_IDENTITYLIST.equals(root.getTagName())) {
      NodeList il = root.getElementsByTagName(ELEMENT_IDENTITY);
      Vector results = new Vector();
      PeerIdentityRegistryService pirs;
      RendezvousService rs = RendezvousService.getRendezvousService();
      for (int i = 0; i < il.getLength(); i++) {        
        // Each identity element must carry both value and uuid attributes; a missing one throws
        // NullPointerException.
        String value = il.item(i).getAttributes().getNamedItem(ATTR_VALUE).getNodeValue();

        // Get identity service for that peer with uuid and give that to the
        // IdentityValue constructor
        String uuid = il.item(i).getAttributes().getNamedItem(ATTR_UUID).getNodeValue();
        // Each uuid must resolve to a known peer; if findPeer returns null, this line fails.
        pirs = (PeerIdentityRegistryService) 
          rs.findPeer(uuid).getService(
            "http://nokia.com/beep-profiles/peer-identity-registry");
        results.add(new PeerIdentityRegistryService.IdentityValue(value, pirs));

      }
      PeerIdentityRegistryService.IdentityValue[] retVal = 
        new PeerIdentityRegistryService.IdentityValue[results.size()];
      return (PeerIdentityRegistryService.IdentityValue[]) results.toArray(retVal);
      
    } else if ("error".equals(root.getTagName())) {
      throw parseErrorResponse(root);
    }
    
    return null;
  }
  
  /**
   * Notifying remote peer that an identity value has been reserved for it.
   * @param name
   * @param value
   * @param peer
   */
  void fireIdentityValueReserved(
        final String name, 
        final String value, 
        final Peer peer) 
    throws PeerException {

    // Construct message
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<");
    sbuf.append(MESSAGE_NOTIFY_IDENTITY_RESERVED);
    sbuf.append(" ");
    sbuf.append(ATTR_NAME);
    sbuf.append("=\"");
    sbuf.append(escapeAttribute(name));
    sbuf.append("\" ");
    sbuf.append(ATTR_VALUE);
    sbuf.append("=\"");
    sbuf.append(escapeAttribute(value));
    sbuf.append("\" ");
    sbuf.append(ATTR_UUID);
    sbuf.append("=\"");
    // A null uuid escapes to null and is written as the literal text null.
    sbuf.append(escapeAttribute(getUUID(peer)));
    sbuf.append("\"/>");

    // Exchange message
    try {
      // PeerError is rewrapped as PeerException and only its message is kept.
      parseOKResponse(connection.sendMessage(
        createMessage(sbuf.toString().getBytes())));
    } catch (PeerError pe) {
      // Wrap exception
      throw new PeerException(pe.getMessage());
    }
  }
  
  /**
   * Notifying remote peer that an identity value has been released from it.
   * @param name
   * @param value
   * @param peer
   */
  void fireIdentityValueReleased(
        final String name, 
        final String value, 
        final Peer peer) 
    throws PeerException {

    // Construct message
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<");
    sbuf.append(MESSAGE_NOTIFY_IDENTITY_RELEASED);
    sbuf.append(" ");
    sbuf.append(ATTR_NAME);
    sbuf.append("=\"");
    sbuf.append(escapeAttribute(name));
    sbuf.append("\" ");
    sbuf.append(ATTR_VALUE);
    sbuf.append("=\"");
    sbuf.append(escapeAttribute(value));
    sbuf.append("\" ");
    sbuf.append(ATTR_UUID);
    sbuf.append("=\"");
    sbuf.append(escapeAttribute(getUUID(peer)));
    sbuf.append("\"/>");

    // Exchange message
    try {
      parseOKResponse(connection.sendMessage(
        createMessage(sbuf.toString().getBytes())));
    } catch (PeerError pe) {
      // Wrap exception
      throw new PeerException(pe.getMessage());
    }
  }
  
  /**
   * Creates a message.
   * @param messageContent 
   * @return Message 
   */
  private Message createMessage(final byte[] messageContent) {
    Message message = connection.createMessage();
    message.setData(messageContent);

    return message;
  }
  
  /**
   * Escapes XML special characters for use inside a quoted attribute value.
   * @param text
   * @return escaped text, or null for null input
   */
  private static String escapeAttribute(final String text) {
    if (text == null) {
      return null;
    }
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        // All five XML special characters are replaced, so the result is valid inside either
        // single or double quotes.
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }
  
  /**
   * Extracts the uuid from the peer identity
   * @param peer
   * @return UUID
   */
  private static String getUUID(final Peer peer) {
    PeerIdentityService pis = (PeerIdentityService) 
        peer.getService(PeerIdentityService.PROFILE);
    // This assumes the peer registers an identity service; a missing service throws
    // NullPointerException.
    PeerIdentityService.Value uuid = 
        pis.getValue(PeerIdentityService.PID_NAME_UUID);
    
    // Both a missing uuid and an empty one are normalised to null.
    if (uuid != null && uuid.getTextValue() != null && 
        !"".equals(uuid.getTextValue())) {
      return uuid.getTextValue();
    }
    
    return null;
  } 

}
