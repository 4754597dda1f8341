package com.nokia.connect.p2p.protocol;

import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceHandler;
import com.nokia.connect.p2p.protocol.beep.BeepManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Opens outgoing peer connections through the shared BEEP connection creator.
 */
public class ConnectionInitiator {
	private ConnectionCreator creator;

	/**
	 * Creates ConnectionInitiator for the specific protocol
	 * with provided <code>ServiceHandler[]</code> for incoming
	 * messages for any particular services remote peer want to
	 * open to that peer.
	 * 
	 * @param services - services the peer will provide, can be null.
	 */
	public ConnectionInitiator(ServiceHandler[] services) {
		// The creator is shared, so services given here are ignored if another initiator or
		// listener set them first.
		creator = BeepManager.getBeepManager().getConnectionCreator();
		try {
			creator.setServiceHandlers(services);
		}
		catch(IllegalStateException e) {
			// handlers were already set on the shared creator
		}
	}
	
	/**
	 * Attempts to initiate connection to remote peer with host name 
	 * and port number. If successfull the returned remote peer
	 * reference can be used to open service connections. 
	 * 
	 * @param remotehost name to connect to (can be null to connect localhost).
	 * @param remoteport port number of remote peer.
	 * @return connection initiated <code>RemotePeer</code>.
	 * @throws UnknownHostException
	 * @throws PeerException 
	 */
	public RemotePeer initiate(String remotehost, int remoteport)
		throws UnknownHostException, PeerException {

		try {
			InetAddress hostAddr;
			
			// A null host means the local machine, not an error.
			if (remotehost == null) {
				hostAddr = InetAddress.getLocalHost();
			} else {
				hostAddr = InetAddress.getByName(remotehost);
			}

			// Fails with PeerException if no service handlers were ever set, even an empty array
			// counts as set.
			return creator.initiate(hostAddr, remoteport);
		} catch (UnknownHostException e) {
			// Name lookup failures surface as PeerException, so the declared UnknownHostException
			// is not thrown from here.
			throw new PeerException("Unoknow host to connect: "+remotehost,e);
		}
	}
}
