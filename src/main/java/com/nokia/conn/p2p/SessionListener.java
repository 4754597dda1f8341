/*
 * Accepts incoming BEEP sessions on a background thread: listen stores the port, then starts a
 * thread that repeatedly calls the BeepSessionCreator's listen with the profile registry until an
 * IOException ends the loop and tells the optional failure listener.
 */
package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSessionCreator;
import com.nokia.conn.p2p.comm.beep.BeepSessionCreator;

import java.io.IOException;

class SessionListener {

    private P2PSessionCreator p2p = new BeepSessionCreator();

    private P2PProfileRegistry pReg;

    private SessionFailListener sListener;

    private int port;

    SessionListener(P2PProfileRegistry pReg, SessionFailListener sListener) {
	this.pReg = pReg;
	this.sListener = sListener;
    }

    public void listen(int port) {
	this.port = port;
	new Thread(
		   new Runnable() {
		       public void run() {
			   try {
			       // Only an IOException leaves this loop, after which the thread finishes.
			       while (true) {
				   p2p.listen(SessionListener.this.port, 
					      SessionListener.this.pReg);
			       }
			   } catch (IOException e) {
			       String s = "Failed to open ServerSocket on " +
				   "port: " + SessionListener.this.port;
			       
			       if (SessionListener.this.sListener != null) {
				   SessionListener.this.sListener.
				       sessionListenerFailed(s);
			       }
			   }
		       }
		   }).start();
    }

}
