/*
 * Opens outgoing BEEP sessions to one fixed host and port; the name is resolved once when
 * constructed, and each initiate call asks a BeepSessionCreator for a session using the stored
 * profile registry.
 */
package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.P2PSessionCreator;
import com.nokia.conn.p2p.comm.beep.BeepSessionCreator;

import java.net.InetAddress;
import java.net.UnknownHostException;

class SessionInitiator {

    private P2PSessionCreator p2p = new BeepSessionCreator();

    private InetAddress host;

    private int port;

    private P2PProfileRegistry pReg;

    SessionInitiator(String host, int port, P2PProfileRegistry pReg)
	throws UnknownHostException {
	this.pReg = pReg;
	this.port = port;
	// An unresolvable name fails here with UnknownHostException, before any initiate call.
	this.host = InetAddress.getByName(host); 
    }

    public P2PSession initiate() throws Exception {
	return p2p.initiate(host, port, pReg);
    }

}
