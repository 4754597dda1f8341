package com.nokia.connect.p2p;

/**
 * A bluetooth address together with its host controller and endpoint peers.
 */
public interface BluetoothAddress {
	
	/**
	 * The MAC address string this address is known by; its peers follow below.
	 */
	public String getMACAddress();
	
	public com.nokia.connect.p2p.Peer getHostController();
	
	public com.nokia.connect.p2p.Peer getEndpoint();
}
