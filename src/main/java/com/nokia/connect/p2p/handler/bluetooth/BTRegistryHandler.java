/*
 * Serves the Bluetooth registry profile in two directions. For incoming requests, the root XML
 * element of each message names the operation; the matching method calls the
 * BluetoothRegistryProvider with the caller's peer, writes an XML reply, and handleMessage sends
 * it once at the end. For outgoing notifications, it opens a new service connection to a remote
 * peer on the same registry profile, sends one self-closing XML element and checks the reply with
 * parseOKResponse. The provider passed to the constructor is the only state, and every incoming
 * operation reads or changes it.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.BluetoothAddress;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

import org.w3c.dom.Element;

/**
 * Acts as the server for registry requests and, through BluetoothRegistryNotifier, as the client
 * that pushes address changes to other peers.
 */
public class BTRegistryHandler extends BasicHandler implements BluetoothRegistryNotifier
{
  /**
   * Set once by the constructor. Every incoming operation calls it.
   */
  private BluetoothRegistryProvider registry = null;
  
  /**
   * Replies are built by joining these fragments. ADDRESS_TAG_START ends with a space and each
   * attribute start begins with one, so MAC M comes out as <address  addr='M'/> with two spaces.
   * XML parsers accept this.
   */
  private static final String ADDRESS_TAG_START = "<address ";
  private static final String ADDR_ATTR_START = " addr='";
  private static final String HC_ATTR_START = " hc='";
  private static final String EP_ATTR_START = " ep='";
  private static final String ADDRESSES_TAG_START = "<addresses >";
  private static final String ADDRESSES_TAG_STOP = "</addresses>";
  /**
   * Name of the attribute that each incoming operation element carries.
   */
  private static final String ADDR_STR = "addr";
  /**
   * Each notification opening ends inside an open quote. The builder appends the MAC, the closing
   * quote and '/>', giving for MAC M: <notify-address-reserved addr='M'/>.
   */
  private static final String NOTIFY_ADDRESS_RESERVED_TAG_START = "<notify-address-reserved addr='";
  private static final String NOTIFY_ADDRESS_RELEASED_TAG_START = "<notify-address-released addr='";
  private static final String NOTIFY_ADDRESS_STATE_CHANGED_TAG_START = "<notify-address-state-changed addr='";
  
  public BTRegistryHandler(BluetoothRegistryProvider brp) throws PeerException
  {
    registry = brp;
  }

  /**
   * Order matters here. The base handler runs first, then the root tag picks one of four
   * operations, and the chosen method puts the reply body in place before sendReply. An
   * unrecognised tag goes to throwPeerError with the tag name.
   */
  public void handleMessage(Message message, ReplyMessage reply, ServiceConnection connection) throws PeerError
  {
    super.handleMessage(message, reply, connection);
    
    // everything on this handler is labeled with an operation (register-peer, register-address, get-addresses, notify-address-released)
    // parse the operation, and pass handling of the operation onto the proper method
    // the root tag in the data is the operation
    Element opElement = parseRoot(message.getData());

    // handling of a register-peer <-> register-peer reply
    if( "register-peer".equals(opElement.getTagName()))
    {
      log("Received register-peer request.");
      // Unlike the other operations, this one catches provider failures itself and answers with an
      // error body instead of raising a PeerError.
      handleRegisterPeerRequest(opElement, reply, connection);
    }

    // handling of a register-address <-> register-address reply
    else if ( "register-address".equals(opElement.getTagName()))
    {
      log("Received register-address request.");
      handleRegisterAddressRequest(opElement, reply, connection);  
    }

    // handling of a get-addresses <-> addresses reply
    else if ( "get-addresses".equals(opElement.getTagName()))
    {
      log("Received get-addresses request.");
      handleGetAddressesRequest(opElement, reply, connection);  
    }

    // handling of a notify-address-released <-> ok reply
    else if ( "notify-address-released".equals(opElement.getTagName()))
    {
      log("Received notify-address-released request.");
      handleAddressReleasedRequest(opElement, reply, connection);  
    }
    
    else 
    {
      throwPeerError("Invalid operation: " + opElement.getTagName());
    }
    
    // Runs after each recognised operation, including a failed register-peer whose reply holds the
    // error body.
    sendReply(reply);

  }

  /**
   * Each notification opens a fresh connection to the remote peer with this handler attached,
   * sends one message, waits for the reply and passes it to parseOKResponse. No connection is
   * cached between calls.
   */
  public void notifyAddressReserved(RemotePeer rp, String mac) throws PeerError, PeerException
  {
    ServiceConnection conn = rp.openServiceConnection("http://nokia.com/beep-profiles/bluetooth-registry", this);
    Message request = buildNotifyAddressReservedRequest(conn, mac);
    Message reply = conn.sendMessage(request);    
    parseOKResponse(reply);

  }

  /**
   * Same sequence as notifyAddressReserved, with a notify-address-released body.
   */
  public void notifyAddressReleased(RemotePeer rp, String mac) throws PeerError, PeerException
  {
    ServiceConnection conn = rp.openServiceConnection("http://nokia.com/beep-profiles/bluetooth-registry", this);
    Message request = buildNotifyAddressReleasedRequest(conn, mac);
    Message reply = conn.sendMessage(request);    
    parseOKResponse(reply);

  }
  
  /**
   * Same sequence as the other notifications. The body also carries hc and ep attributes when the
   * address has a host controller or endpoint peer.
   */
  public void notifyAddressStateChanged(RemotePeer rp, BluetoothAddress addr) throws PeerError, PeerException
  {
    ServiceConnection conn = rp.openServiceConnection("http://nokia.com/beep-profiles/bluetooth-registry", this);
    Message request = buildNotifyAddressStateChangedRequest(conn, addr);
    Message reply = conn.sendMessage(request);    
    parseOKResponse(reply);


  }
  
  /////////////////////////////////
  /////////////////////////////////
  /** BEGIN HANDLE METHODS **/
  /////////////////////////////////
  /////////////////////////////////

  private void buildGetAddressesReply(ReplyMessage reply) throws PeerError
  {
    BluetoothAddress addresses[] = null;
    StringBuffer sb;
    String addressStr;
    int n;
    
    try
    {
      // Any exception, including one from a null array reaching addresses.length, goes to the
      // outer catch and becomes a PeerError with that exception's message.
      addresses = registry.getBluetoothAddresses();
      
      sb = new StringBuffer();
      sb.append(ADDRESSES_TAG_START);
      
      addressStr = null;
      
      for( n = 0; n < addresses.length; ++n)
      {
        addressStr = addresses[n].getMACAddress();
        // Entries without a MAC are left out entirely, so the reply can list fewer addresses than
        // the provider returned. An empty array yields <addresses ></addresses>.
        if( addressStr != null)
        {
          sb.append(ADDRESS_TAG_START);
          sb.append( ADDR_ATTR_START);
          sb.append( addressStr);
          sb.append("'");

          // hc and ep are optional. Each is written only when its peer is set, as that peer's
          // peer-identity uuid; an entry with only a host controller gives <address  addr='M'
          // hc='U'/>.
          if( addresses[n].getHostController() != null)
          {
            sb.append( HC_ATTR_START);
            try{
                sb.append( ((PeerIdentityService)addresses[n].getHostController().getService( "http://nokia.com/beep-profiles/peer-identity")).getValue("uuid").getTextValue());
            }
            catch(Exception e)
            {
                // A failed uuid lookup, whether the service, value or text is missing, writes a
                // placeholder stamped with the current time in milliseconds. One bad peer
                // therefore does not fail the whole reply.
                sb.append("INVALID UUID: " + System.currentTimeMillis());
            }
            sb.append("'");
          }

          if( addresses[n].getEndpoint() != null)
          {
            sb.append( EP_ATTR_START);
            try{
                sb.append( ((PeerIdentityService)addresses[n].getEndpoint().getService( "http://nokia.com/beep-profiles/peer-identity")).getValue("uuid").getTextValue());
            }
            catch(Exception e)
            {
                sb.append("INVALID UUID: " + System.currentTimeMillis());
            }
            sb.append("'");
          }

          sb.append("/>");
        }
      }

      sb.append(ADDRESSES_TAG_STOP);
      // String.getBytes here uses the platform default charset.
      reply.setData( sb.toString().getBytes());
    }
    catch( Exception e)
    {
      throwPeerError( e.getMessage());
    }
  }
  
  
  /**
   * The request element carries no parameters that this handler reads. The reply lists the
   * provider's addresses.
   */
  private void handleGetAddressesRequest( Element addressesElem, ReplyMessage reply, ServiceConnection conn) throws PeerError
  {
    buildGetAddressesReply( reply);
  }
  
  /**
   * The provider may return a different MAC from the one requested. A null return is answered with
   * a plain OK instead of an address element.
   */
  private void handleRegisterPeerRequest(Element addressElement, ReplyMessage reply, ServiceConnection conn) throws PeerError
  {
    String mac = addressElement.getAttribute(ADDR_STR);
    try{
      mac = registry.registerPeer(mac, conn.getPeer());
    }catch(Exception e){
      buildErrorReply(reply);
      log("handleRegisterPeerRequest error:" + e.getMessage());
      return;
    }      
    log("register-peer: returning mac: " + mac);
    buildRegisterPeerReply(reply, mac);
  }

  /**
   * The body is always the same fixed error element. The exception's detail appears only in the
   * log line written by the caller.
   */
  private void buildErrorReply(ReplyMessage reply)
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<error code='");
    sb.append(421);
    sb.append("'></error>");
    reply.setData(sb.toString().getBytes());    
  }
  
  /**
   * A null address is answered with buildOKReply. Otherwise the reply is a single <address
   * addr='...'/> element.
   */
  private void buildRegisterPeerReply(ReplyMessage reply, String addr) throws PeerError
  {
    if( addr == null)
    {
      this.buildOKReply( reply);
    }
    else
    {
      StringBuffer sb = new StringBuffer();
      sb.append(ADDRESS_TAG_START);
      sb.append( ADDR_ATTR_START);
      sb.append(addr);
      sb.append("'");
      sb.append("/>");
      reply.setData( sb.toString().getBytes());
    }
  }

  /**
   * Same flow as register-peer, except that a provider failure is passed to throwPeerError instead
   * of producing an error body.
   */
  private void handleRegisterAddressRequest(Element addressElement, ReplyMessage reply, ServiceConnection conn) throws PeerError
  {
    String mac = addressElement.getAttribute(ADDR_STR);
    try{
      mac = registry.registerAddress(mac, conn.getPeer());
    }catch(Exception e){
    	this.throwPeerError(e.getMessage());
    }      
    log("register-address: returning mac: " + mac);
    buildRegisterAddressReply(reply, mac);
  }

  /**
   * Produces the same output as buildRegisterPeerReply.
   */
  private void buildRegisterAddressReply(ReplyMessage reply, String addr) throws PeerError
  {
    if( addr == null)
    {
      this.buildOKReply( reply);
    }
    else
    {
      StringBuffer sb = new StringBuffer();
      sb.append(ADDRESS_TAG_START);
      sb.append( ADDR_ATTR_START);
      sb.append(addr);
      sb.append("'");
      sb.append("/>");
      reply.setData( sb.toString().getBytes());
    }
  }
  
  /**
   * releaseAddress returns nothing, so when it completes the reply is a plain OK.
   */
  private void handleAddressReleasedRequest(Element addressElement, ReplyMessage reply, ServiceConnection conn) throws PeerError
  {
    String mac = addressElement.getAttribute(ADDR_STR);
    try{
      registry.releaseAddress(mac, conn.getPeer());
    }catch(Exception e){
        this.throwPeerError(e.getMessage());
    }      
    log("notify-address-released: releasing mac: " + mac);
    buildOKReply(reply);
  }

  /**
   * Of the three notification builders, only this one logs the body it built.
   */
  private Message buildNotifyAddressReservedRequest( ServiceConnection conn, String mac)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(NOTIFY_ADDRESS_RESERVED_TAG_START);
    sb.append(mac);
    sb.append("'");
    sb.append("/>");
    log("buildNotifyAddressReservedRequest: " + sb.toString());
    return createMessage(conn, sb.toString().getBytes());
  }

  private Message buildNotifyAddressReleasedRequest( ServiceConnection conn, String mac)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(NOTIFY_ADDRESS_RELEASED_TAG_START);
    sb.append(mac);
    sb.append("'");
    sb.append("/>");
    return createMessage(conn, sb.toString().getBytes());
  }

  /**
   * Host-controller and endpoint uuids come from getUUID, so a missing or empty uuid value is
   * written as JUNK-UUID.
   */
  private Message buildNotifyAddressStateChangedRequest( ServiceConnection conn, BluetoothAddress addr)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(NOTIFY_ADDRESS_STATE_CHANGED_TAG_START);
    sb.append(addr.getMACAddress());
    sb.append("'");
    if( addr.getHostController() != null)
    {
      sb.append( HC_ATTR_START);
      sb.append( getUUID( addr.getHostController()));
      sb.append("'");
    }
    if( addr.getEndpoint() != null)
    {
      sb.append( EP_ATTR_START);
      sb.append( getUUID( addr.getEndpoint()));
      sb.append("'");
    }
    sb.append("/>");
    return createMessage(conn, sb.toString().getBytes());
  }
  
  /**
   * The message is created by the connection it will be sent on, then given its body.
   */
  private Message createMessage( ServiceConnection conn, byte[] data)
  {
    Message msg = conn.createMessage();
    msg.setData( data);
    return msg;
  }
  
  /**
   * Looks up the peer's peer-identity service and returns its uuid text. It returns JUNK-UUID when
   * the value is null, its text is null or its text is empty.
   */
  private static String getUUID(Peer peer)
  {
    String peerIdentityUri = "http://nokia.com/beep-profiles/peer-identity";
    PeerIdentityService pis = (PeerIdentityService)peer.getService(peerIdentityUri);
    PeerIdentityService.Value pidValue = pis.getValue( "uuid");
    if( pidValue == null || pidValue.getTextValue() == null || "".equals( pidValue.getTextValue()))
      return "JUNK-UUID";
    return pidValue.getTextValue();
  }
  
  /**
   * This static method has the same signature as BasicHandler.log, so calls to log in this class
   * reach it. It prefixes each message with the class name before passing it to the base logger.
   */
  protected static void log( String msg)
  {
    BasicHandler.log("BTRegistryHandler: " + msg);
  }


  /////////////////////////////////
  /////////////////////////////////
  /** END HANDLE METHODS **/
  /////////////////////////////////
  /////////////////////////////////
}
