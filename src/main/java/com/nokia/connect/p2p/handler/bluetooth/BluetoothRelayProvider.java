package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.RemotePeer;

/**
 * Callback that receives the relayed datagrams.
 */
public interface BluetoothRelayProvider
{
  /**
   * Receives Bluetooth datagrams relayed from a remote peer.
   **/
  public void receivedBluetoothDatagram( String messageType, String macAddress, byte pdu[], RemotePeer source);
}
