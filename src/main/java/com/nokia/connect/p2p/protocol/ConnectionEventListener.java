/*
 * Callbacks a listener receives when a peer connects, a service connection starts, or opening a
 * service connection on a port fails.
 */
package com.nokia.connect.p2p.protocol;

import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;

public interface ConnectionEventListener  {

	void serviceConnectionStarted(ServiceConnection connection);

	void remotePeerConnected(RemotePeer peer);
	
	void serviceConnectionFailed(int port, String msg);
}
