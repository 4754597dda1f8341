package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.BluetoothAddress;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;

/**
 * Backs BTRegistryHandler. A null MAC returned from a register call makes the handler reply OK
 * instead of with an address.
 */
public interface BluetoothRegistryProvider
{
  /**
   * Register peer device with given MAC address. 
   **/
  public String registerPeer( String reservedMAC, RemotePeer peer) throws PeerException;

  /**
   * Register peer address to use network resources.
   **/
  public String registerAddress( String reservedMAC, RemotePeer peer) throws PeerException;

  public void releaseAddress( String reservedMAC, RemotePeer peer) throws PeerException;
  
  public BluetoothAddress[] getBluetoothAddresses() throws PeerException;
}
