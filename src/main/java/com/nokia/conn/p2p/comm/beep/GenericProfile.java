package com.nokia.conn.p2p.comm.beep;

import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PException;
import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2PMessage;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.util.Log;

import java.io.InputStream;
import java.util.Enumeration;

import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.BEEPInterruptedException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.CloseChannelException;
import org.beepcore.beep.core.InputDataStreamAdapter;
import org.beepcore.beep.core.Message;
import org.beepcore.beep.core.MessageListener;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.Session;
import org.beepcore.beep.core.StartChannelException;
import org.beepcore.beep.core.StartChannelListener;
import org.beepcore.beep.lib.Reply;
import org.beepcore.beep.profile.Profile;
import org.beepcore.beep.profile.ProfileConfiguration;

/**
 * Generic profile adapts the beep channels/message calls to
 * P2P interfaces for class users.
 * 
 */
class GenericProfile implements Profile, StartChannelListener, MessageListener {

	/**
	 * Application listener that receives each incoming request on this channel.
	 */
	protected P2PMessageListener p2p = null;
	/**
	 * Null until startChannel runs; sendMSG and getProfile depend on it being set.
	 */
	protected Channel ch = null;
	
	/**
	 * Generates the Profile stub which will adapt a P2PMessageListener
	 * to a Beep profile.
	 * 
	 * @param p2p
	 */
	protected GenericProfile(P2PMessageListener p2p) {
		this.p2p = p2p;
	}

    /**
     * Profile associated with this generic profile.
     * @return profile URI available on channel start.
     */
    String getProfile() {
        // Returns null before any channel is bound, so the profile URI is unknown until then.
        String r = null;
        if (ch != null) {
            r = ch.getProfile();
        }
        return r;
    }
	
	/**
	 * Interface initialization.
	 * 
	 * @see Profile#init(String, ProfileConfiguration)
	 */
	public StartChannelListener init(String profile, ProfileConfiguration config)
	    throws BEEPException {
	    // return the generic handler which will start the channel
	    return this;
	}
	
	/**
	 * Binds this profile to the started channel and listens to its messages.
	 */
	public void startChannel(Channel ch, String data, String encoding) 
	    throws StartChannelException  {
            
        this.ch =  ch;
        // From here on this object receives every MSG arriving on the channel.
        ch.setMessageListener(this);
	}

	/**
	 * Stops listening to the closed channel's messages.
	 */
	public void closeChannel(Channel ch) 
	    throws CloseChannelException{
	    
	    // Detaches the listener so no further messages reach this profile after close.
	    ch.setMessageListener(null);
	}

	/**
	 * @see Profile#advertiseProfile(Session)
	 */
	public boolean advertiseProfile(Session arg0) {
		return true;
	}

	/**
	 * @see MessageListener#receiveMSG(Message)
	 */
	public void receiveMSG(Message msg) throws BEEPError {

		// create a thread to answer the reply: cannot do on the
		// same thread otherwise the communication would block
		// (locking/deadlock problem).
		ReplyThread t = new ReplyThread(msg, p2p, this);
		// One new thread per incoming message; replies may therefore be sent in a different order
		// than the requests arrived.
		t.start();

	}
	
	private class ReplyThread extends Thread {
		private Message message;
		private P2PMessageListener p2p = null;
        private GenericProfile genericProfile;

		ReplyThread(Message msg, P2PMessageListener p2p, 
                    GenericProfile genericProfile) {
			this.message = msg;
			this.p2p = p2p;
            this.genericProfile = genericProfile;
		}
		
		public void run() {
	
			try {
				// The listener must call sendReply or throw P2PError; otherwise the peer never
				// gets an answer to this MSG.
				p2p.receiveP2PMessage(
					
					new P2PMessage() {
						
						public InputStream getRequest()  {
							InputStream is = 
								message.getDataStream().getInputStream();
							return is;
						}
	
						
						public void sendReply(Object data)  {
							
							if (data instanceof OutputDataStream) {
								OutputDataStream cont = 
									(OutputDataStream)data;
								// Marks the stream finished so BEEP can send the whole reply;
								// content added later is not sent.
								cont.setComplete();
								try {
									message.sendRPY(cont);
								} catch (BEEPException e) {
									Log.debug("Error sending reply: " + e.getMessage());
									try {
										// If the RPY cannot be sent, an ERR with code 451 is tried
										// so the peer is not left waiting.
										message.sendERR(451, "Error sending RPY");
									} catch (BEEPException e2) {
										Log.debug("Error sending error: " + e2.getMessage());
									}
								}
							} else {
								// Only OutputDataStream replies are accepted; anything else ends
								// this thread with the exception and no reply is sent.
								throw new ClassCastException("Invalid reply instance.");
							}
						}
						
						public P2PSession getSession() {
							P2PSession ses = 
								new BeepSession(message.getChannel(), genericProfile); 
							return ses;
						}

						public P2PHeaders getHeaders() {
							P2PHeaders r = new P2PHeaders();
							try {
								InputDataStreamAdapter is = 
									message.getDataStream().getInputStream();
								Enumeration e = is.getHeaderNames();
								while (e.hasMoreElements()) {
									String h = (String)e.nextElement();
									r.setHeader(h, is.getHeaderValue(h));
								}
							} catch (BEEPException e) {
								Log.debug("GenericProfile: Error retrieving headers: " + e.getMessage());
								// instead of throwing the exception, returns the headers collected so far
							}
							return r;
						}
						
					});
			} catch (P2PError e) {
				// A P2PError from the listener is sent back as a BEEP ERR with its own code and
				// message; other runtime exceptions end the thread without a reply.
				try {
					message.sendERR(e.getErrorCode(), e.getMessage());
				} catch (BEEPException e2) {
					Log.debug("GenericProfile: Error sending error message!");
				}
			} 
		}
	}

	/**
	 * @see P2PSession#sendMSG(String, Object)
	 */	
	public InputStream sendMSG(OutputDataStream data) throws P2PException {
		
		// Only a channel bound by startChannel can send; an unbound profile fails here.
		if (ch == null) {
			throw new P2PException("No channel started for the profile.");
		}
		Reply reply = new Reply();
		try {
			// The Reply collects the answer asynchronously; getNextReply then blocks until it
			// arrives.
			ch.sendMSG(data, reply);
		} catch (BEEPException e) {
			throw new P2PException("Error sending request (" + e.getMessage() + ")", e);
		}
		    
		InputStream is = null;
		try {
			is = reply.getNextReply().getDataStream().getInputStream();
		} catch (BEEPInterruptedException e) {
			throw new P2PException("Reading reply interrupted. ", e);
		} catch (Exception e) {
			throw new P2PException("Error reading reply.", e);
		} 
		return is;
	}
}
