package com.nokia.connect.p2p.handler.bluetooth;

import com.nokia.connect.p2p.BluetoothAddress;
import com.nokia.connect.p2p.PeerError;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;

/**
 * Sends address lifecycle notices to a remote peer.
 */
public interface BluetoothRegistryNotifier 
{
  /**
   * Notifies the remote peer that the MAC address was reserved locally.
   **/
  public void notifyAddressReserved( RemotePeer rp, String address) throws PeerError, PeerException;
  
  /**
   * Notifies the remote peer that the MAC address was released locally.
   **/
  public void notifyAddressReleased( RemotePeer rp, String address) throws PeerError, PeerException;  

  /**
   * Notifies the remote peer that some aspect of the MAC address status was changed.
   **/
  public void notifyAddressStateChanged( RemotePeer rp, BluetoothAddress addr) throws PeerError, PeerException;  
}
