/*
 * Accepts Bluetooth datagrams relayed over a service connection. Each message needs Content-Type
 * and MAC-Address headers and a body; these are passed with the sending peer to the
 * BluetoothRelayProvider, if one was given, and then an OK reply is sent.
 */
package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.ReplyMessage;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.handler.BasicHandler;

public class BTRelayHandler extends BasicHandler
{
  private BluetoothRelayProvider dispatcherRelay = null;
  
  public BTRelayHandler(BluetoothRelayProvider brp) throws PeerException
  {
    dispatcherRelay = brp;
  }

  public void handleMessage(Message message, ReplyMessage reply, ServiceConnection connection) throws PeerError
  {
    String type = null;
    String mac = null;
    byte pdu[] = null;
    
    type = message.getHeader( "Content-Type");
    // Each missing part goes to throwPeerError before anything is forwarded.
    if( type == null)
    {
      throwPeerError("Bluetooth message type not specified.");
    }
    mac = message.getHeader( "MAC-Address");
    if( mac == null)
    {
      throwPeerError("MAC address not specified.");
    }
    pdu = message.getData();
    if( pdu == null)
    {
      throwPeerError("Bluetooth Data not specified.");
    }
      
    // With no provider the datagram is dropped, but the sender still receives OK.
    if( dispatcherRelay != null)
    {
      dispatcherRelay.receivedBluetoothDatagram( type, mac, pdu, connection.getPeer());
    }
    
    buildOKReply( reply);
    sendReply(reply);
  }
}
