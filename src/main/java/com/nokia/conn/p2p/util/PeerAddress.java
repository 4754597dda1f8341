package com.nokia.conn.p2p.util;

import java.net.InetAddress;

/**
 * Interface defining objects that hold host, port information.
 * 
 */
public interface PeerAddress {
	
	/**
	 * @return the host IP associated with this object.
	 */
	public InetAddress getPeerHost();
	
	/**
	 * @return the port associated with this object.
	 */
	public int getPeerPort();
}
