/*
 * Client side of the Bluetooth host-controller profile. A single service connection, opened in the
 * constructor, carries reserve-address, release-address and get-addresses requests. Each public
 * operation builds one self-closing XML element, sends it synchronously and parses the root of the
 * reply. It accepts either the expected result element or an OK reply, and any other root is
 * passed to parseOKResponse.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RemoteBTHostControllerHandler extends BasicHandler 
{
  /**
   * Shared by all three operations. It is opened once and never replaced.
   */
  private ServiceConnection sConnection;

  /**
   * Each tag start ends with a space and ADDR_ATTR_START begins with one, so reserving M is
   * written as <reserve-address  addr='M'/>.
   */
  private static final String GET_ADDRESSES_TAG_START = "<get-addresses ";
  private static final String RESERVE_ADDRESS_TAG_START = "<reserve-address ";
  private static final String RELEASE_ADDRESS_TAG_START = "<release-address ";
  private static final String ADDR_ATTR_START = " addr='";
  
  public RemoteBTHostControllerHandler( RemotePeer peer) throws PeerError, PeerException
  {
    sConnection = peer.openServiceConnection("http://nokia.com/beep-profiles/bluetooth-hc", this);
  }
  
  
  //////////////////////////////////////
  //////////////////////////////////////
  // BEGIN OPERATION METHODS
  //////////////////////////////////////
  //////////////////////////////////////
  
  public String reserveAddress(String addr) throws PeerError, PeerException
  {
    // Returns the addr from an address reply, or null when the host controller answers with a
    // plain OK.
    return parseReserveAddressReply( sConnection.sendMessage( buildReserveAddressRequest(addr)));    
  }

  public String releaseAddress(String addr) throws PeerError, PeerException
  {
    // The parsed value is discarded, and the caller gets back the same address it passed in, even
    // if that was null.
    parseReleaseAddressReply( sConnection.sendMessage( buildReleaseAddressRequest( addr)));
    return addr;
  }

  
  public String[] getMACAddresses() throws PeerError, PeerException
  {
    // Returns the addr attribute of each address element in the reply, in document order. An OK
    // reply yields an empty array.
    return parseGetAddressesReply( sConnection.sendMessage( buildGetMACAddressesRequest()));
  }

  //////////////////////////////////////
  //////////////////////////////////////
  // END OPERATION METHODS
  //////////////////////////////////////
  //////////////////////////////////////
  
  
  //////////////////////////////////////
  //////////////////////////////////////
  // BEGIN BUILD METHODS
  //////////////////////////////////////
  //////////////////////////////////////

  private Message buildGetMACAddressesRequest()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(GET_ADDRESSES_TAG_START);
    sb.append("/>");
    return createMessage(sb.toString().getBytes());
  }
  
  private Message buildReserveAddressRequest(String addr)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(RESERVE_ADDRESS_TAG_START);
    // A null addr leaves the attribute out, giving <reserve-address />.
    if( addr != null)
    {
      sb.append( ADDR_ATTR_START);
      sb.append(addr);
      sb.append("'");
    }
    sb.append("/>");
    return createMessage(sb.toString().getBytes());
  }

  private Message buildReleaseAddressRequest( String addr)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(RELEASE_ADDRESS_TAG_START);
    // A null addr likewise gives <release-address />.
    if( addr != null)
    {
      sb.append( ADDR_ATTR_START);
      sb.append(addr);
      sb.append("'");
    }
    sb.append("/>");
    return createMessage(sb.toString().getBytes());
  }

  //////////////////////////////////////
  //////////////////////////////////////
  // END BUILD METHODS
  //////////////////////////////////////
  //////////////////////////////////////
  
  
  //////////////////////////////////////
  //////////////////////////////////////
  // BEGIN PARSE METHODS
  //////////////////////////////////////
  //////////////////////////////////////

  private String parseReserveAddressReply( Message reply) throws PeerError
  {
    String addr = null;
    
    Element addrElem = parseRoot( reply.getData());

    log("RemoteBTHostControllerHandler: Received reserve-address response.");

    // An address root yields its addr attribute. Any other root is handed to parseOKResponse.
    if( "address".equals(addrElem.getTagName()))
    {
      addr = addrElem.getAttribute("addr");
      if( addr == null)
        throw new PeerError(553, "RemoteBTHostControllerHandler: Null address returned.");
    }
    else
    {
      // if not OK here, an error will be thrown.
      parseOKResponse( reply);
    }
    
    return addr;
  }
  
  private String parseReleaseAddressReply( Message reply) throws PeerError
  {
    // The returned string is fixed, and releaseAddress ignores it.
    String addr = "released";
    
    // The parsed element is not used. The reply is checked by parseOKResponse below.
    parseRoot( reply.getData());

    log("RemoteBTHostControllerHandler: Received release-address response.");

    // if not OK here, an error will be thrown.
    parseOKResponse( reply);
    
    return addr;
  }
  
  private String[] parseGetAddressesReply( Message reply) throws PeerError
  {
    Vector addresses = null;
    
    Element addrElem = parseRoot( reply.getData());

    log("RemoteBTHostControllerHandler: Received addresses response.");

    addresses = new Vector();
    if( "addresses".equals(addrElem.getTagName()))
    {
      // getElementsByTagName searches all descendants, not only direct children, so nested address
      // elements are included too.
      NodeList nl = addrElem.getElementsByTagName("address");
      for( int n = 0; n < nl.getLength(); ++n)
      {
        // Only addr is read. The hc and ep attributes that BTRegistryHandler writes on address
        // elements are ignored.
        addresses.add(nl.item(n).getAttributes().getNamedItem("addr").getNodeValue());
      }
      
      if( addresses == null)
        throw new PeerError(553, "RemoteBTHostControllerHandler: Null address returned.");
    }
    else
    {
      // if not OK here, an error will be thrown.
      parseOKResponse( reply);
    }
    
    String[] toReturn = null;
    
    // addresses is set before the branch, so an OK reply produces an empty array here, not null.
    if( addresses != null)
    {
      toReturn = new String[ addresses.size()];
      for( int n = 0; n < addresses.size(); ++n)
      {
        toReturn[n] = (String)addresses.elementAt( n);
      }
    }
    
    return toReturn;
  }
  
  //////////////////////////////////////
  //////////////////////////////////////
  // END PARSE METHODS
  //////////////////////////////////////
  //////////////////////////////////////

  private Message createMessage( byte[] data)
  {
    // The shared connection creates the message, and the body is set afterwards.
    Message msg = sConnection.createMessage();
    msg.setData( data);
    return msg;
  }  
}
