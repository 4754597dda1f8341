package com.nokia.connect.p2p.protocol;

import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.ServiceConnection;
import com.nokia.connect.p2p.ServiceHandler;
import com.nokia.connect.p2p.protocol.beep.BeepManager;
import com.nokia.connect.p2p.util.PortUtil;

/**
 * Accepts incoming peer connections on a background thread and reports them to one event listener.
 */
public class ConnectionListener {
	private ConnectionCreator creator;
	private ConnectionEventListener sListener;

	public ConnectionListener(ServiceHandler[] services) {
		// Shares the creator with ConnectionInitiator; only the first caller's services are
		// registered.
		creator = BeepManager.getBeepManager().getConnectionCreator();
		try {
			creator.setServiceHandlers(services);
		}
		catch(IllegalStateException e) {
			// handlers were already set on the shared creator
		}
	}

	/**
	 * Create and start listener thread listening on just created
	 * port.
	 * 
	 * @return the port number listened on.
	 */
	public int listen() {
		// The port comes from PortUtil and is returned so the caller can publish it.
		int listenPort = generatePortNumber();
		listen(listenPort);

		return listenPort;
	}

	/**
	 * Starts listening on the given port for incoming peer connections.
	 * 
	 * @param port tp use for listening on non TLS sockets.
	 */
	public void listen(int port) {
		// Returns at once; failures are reported only through the event listener.
		startListeningThread(port);
	}
	
	/**
	 * Add a listener of <code>ConnectionEventListener</code> type for events.
	 * 
	 * @param listener
	 */
	public void setConnectionEventListener(ConnectionEventListener listener) {
		// Only one listener is kept; a new call replaces the previous one.
		sListener = listener;
	}

	// Creates listening thread on the given port number.
	private void startListeningThread(final int insp) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Accepts peers one after another on the same port until a listen call fails.
					while (true) {
						RemotePeer remote = creator.listen(insp);
						fireRemotePeerConnected(remote);
					}
				} catch (PeerException e) {
					String errorMsg = "Failed to open ServerSocket on port: "+ insp;
					// After a failure the thread stops, so listening must be restarted by calling
					// listen again.
					fireServiceConnectionFailed(insp, errorMsg);
					return;
				}
			}
		}).start();
	}

	// Obtains a port number to listen on.
	private int generatePortNumber() {
		return PortUtil.getPortUtil().generatePortNumber();
	}

	// Notifies listeners of service connection created and starting.
	private void fireServiceConnectionStarted(ServiceConnection p2pService) {
		// A missing listener means events are dropped silently.
		if (sListener != null) {
			sListener.serviceConnectionStarted(p2pService);
		}
	}
	
	// Notifies listeners of remote peer connected.
	private void fireRemotePeerConnected(RemotePeer peer) {
		if (sListener != null) {
			sListener.remotePeerConnected(peer);
		}
	}

	// Notifies listeners of failure to connect/open a service.
	private void fireServiceConnectionFailed(int port, String errorMsg) {
		if (sListener != null) {
			sListener.serviceConnectionFailed(port, errorMsg);
		}
	}
}
