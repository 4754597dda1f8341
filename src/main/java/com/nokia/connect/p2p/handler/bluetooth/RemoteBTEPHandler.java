/*
 * Client side of the Bluetooth endpoint profile. The constructor opens one service connection to a
 * remote peer. Each sendBluetoothDatagram call checks its arguments, sends the PDU as the message
 * body with its type and MAC as headers, and waits for an OK reply. Any PeerError from building,
 * sending or parsing is rethrown as a PeerException carrying the same message.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

public class RemoteBTEPHandler extends BasicHandler
{
  /**
   * Opened once in the constructor and reused for every send.
   */
  private ServiceConnection sConnection;

  public RemoteBTEPHandler( RemotePeer peer) throws PeerError, PeerException
  {
    sConnection = peer.openServiceConnection("http://nokia.com/beep-profiles/bluetooth-endpoint", this);
  }
  
  
  //////////////////////////////////////
  //////////////////////////////////////
  // BEGIN OPERATION METHODS
  //////////////////////////////////////
  //////////////////////////////////////
  
  /**
   * Sends a Bluetooth PDU to the remote endpoint and waits for an OK reply.
   **/
  public void sendBluetoothDatagram(String messageType, String macAddress, byte[] pdu) throws PeerException
  {
    // These checks match the headers and body that BTRelayHandler requires on the receiving side.
    // This side also rejects an empty PDU, not only a null one.
    if( messageType == null || macAddress == null)
    {
      log("RemoteBTEPHandler: messageType: " + messageType + " MAC: " + macAddress);

      throw new PeerException("Invalid messageType or macAddress params.");
    }
    
    if( pdu == null || pdu.length == 0)
    {
      throw new PeerException("Invalid send Bluetooth PDU data.");
    }

    if( LogUtil.getLogUtil().isEnabled())
    {
      log("RemoteBTEPHandler: sending message to remote endpoint. type:" + messageType + " mac:" + macAddress + " pdu.length:" + pdu.length);

      StringBuffer str = new StringBuffer();
      // Each byte is printed with its index, so the bytes 0x04 and 0xFF log as (0)4 (1)ff.
      for(int d=0; d < pdu.length; ++d)
        str.append( "(" + d + ")" + Integer.toHexString((int)pdu[d]&0xff) + " ");
      log( "Bluetooth PDU to send:\n" + str);
    }

    
    try
    {
      Message request = buildSendBluetoothRequest( messageType, macAddress, pdu);
      Message reply = sConnection.sendMessage(request);
      parseOKResponse( reply);
    }
    catch( PeerError pe)
    {
      // Only PeerError is converted here. Other checked exceptions pass through as declared.
      throw new PeerException("Error sending Bluetooth to endpoint: " + pe.getMessage());
    }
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

  private Message buildSendBluetoothRequest( String messageType, String macAddress, byte pdu[])
  {
    // The header names match the ones BTRelayHandler reads.
    Message msg = createMessage( pdu);
    msg.setHeader("Content-Type", messageType);
    msg.setHeader( "MAC-Address", macAddress);
    return msg;
  }
    
  private Message createMessage( byte[] data)
  {
    Message msg = sConnection.createMessage();
    msg.setData( data);
    return msg;
  }
  
  //////////////////////////////////////
  //////////////////////////////////////
  // END BUILD METHODS
  //////////////////////////////////////
  //////////////////////////////////////


}
