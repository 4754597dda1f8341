/*
 * Contract for the object that registers the service handlers once and then opens peer
 * connections, either by listening on a port or by dialing a host.
 */
package com.nokia.connect.p2p.protocol;

import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceHandler;

import java.net.InetAddress;

public interface ConnectionCreator {
	void setServiceHandlers(ServiceHandler[] handlers) throws IllegalStateException;
	RemotePeer listen(int port) throws PeerException;
	RemotePeer initiate(InetAddress host, int port) throws PeerException;
}
