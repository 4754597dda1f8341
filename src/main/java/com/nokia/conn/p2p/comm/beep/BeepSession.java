package com.nokia.conn.p2p.comm.beep;

import com.nokia.conn.p2p.comm.P2PError;
import com.nokia.conn.p2p.comm.P2PException;
import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.beepcore.beep.core.BEEPError;
import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.Channel;
import org.beepcore.beep.core.OutputDataStream;
import org.beepcore.beep.core.Session;

/**
 * Beep implementation of the P2PSession interface.
 * 
 *
 */
class BeepSession implements P2PSession {
	
	/**
	 * The underlying BEEP session; every channel of this object is started on it.
	 */
	private Session sess = null;
	/**
	 * Maps profile URI to its GenericProfile; a second startChannel for the same URI replaces the
	 * earlier entry.
	 */
	private Hashtable channels = null;
    /**
     * Set only when this session was built from an incoming message, so replies-side code can send
     * on the channel the peer opened.
     */
    private GenericProfile notifProfile;

    
	BeepSession(Session sess) {
		this.sess = sess;
		channels = new Hashtable();
	}

    /**
     * Used from a received message: the peer started the channel, so it is not in channels and is
     * reached through notifProfile.
     */
    BeepSession(Channel ch, GenericProfile genericProfile) {
        this(ch.getSession());
        notifProfile = genericProfile;
    }
	
	/**
	 * Starts a protocol channel given a profile and an listener.
	 * A unique profile type can only have one channel per session.
	 * This is a blocking method which waits for the peer's response.
	 * 
	 * @param profile profile URI of the channel to start.
     *        
     * @param l MessageListener to listen to protocol transactions.
	 * 
	 * @throws P2PError  if the P2P transaction returns a negative
	 * 		  response.
	 * @throws P2PException if there was a problem establishing the
	 * 		  protocol channel on the local side (no negative response
	 *        to send back to the peer).
	 */
	public void startChannel(String profile, P2PMessageListener l)
		throws P2PError, P2PException {
		try {
			// Blocks until the peer accepts or refuses the channel; a refusal arrives as
			// BEEPError.
			Channel ch = sess.startChannel(profile, null);
			GenericProfile genP = new GenericProfile(l);
	    
			// Binds the listener to the channel before it is published in the map, so sendMSG
			// never finds an unbound profile.
			genP.startChannel(ch, null, null);
			// startChannel may run on several threads; the put is guarded, though reads in sendMSG
			// are not.
			synchronized (this) {
				channels.put(profile, genP);
			}
		} catch (BEEPError e) {
			// A peer refusal keeps its BEEP reply code and diagnostic so callers can tell it from
			// local failures.
			throw new P2PError(e.getCode(), e.getDiagnostic());
		} catch (BEEPException e) {
			throw new P2PException(e.getMessage());
		}
	}

	/**
	 * Sends a message request on the channel and different types of
	 * responses are returned depending on the outcome of the message
	 * transaction.
	 * This is a <strong>synchronous</strong> <em>blocking</em> request: the
	 * caller thread is blocked until some response is received.
	 * 
	 * @param profile P2P profile where this request will be sent. The
	 * 		  profile must have been initialized through a previous
	 * 		  call to startChannel.
	 * @param data P2POutputStream with request data.
	 * 
	 * @return contents of the reply.
	 * 
	 * @throws P2PException
	 */
	public InputStream sendMSG(String profile, Object data) 
		throws P2PException {
		
		// Locally started channels take precedence over the peer-started notification channel.
		GenericProfile genericP = (GenericProfile)channels.get(profile);
		if (genericP == null) {
            if (notifProfile != null && profile.equals(notifProfile.getProfile())) {
                genericP = notifProfile;
            } else {
                throw new P2PException("Channel not started.");
            }
		}
		// data must be an OutputDataStream, such as those from BeepOutputStream; any other type
		// fails with ClassCastException.
		InputStream is = genericP.sendMSG((OutputDataStream)data);
		return is;
	}
	
	/**
	 * Retrives the list of profiles supported by the peer of
	 * this session.
	 * 
	 * @return list of supported profiles (as a Java Iterator)
	 */
	public Iterator getProfiles() {
		
		Iterator i = sess.getPeerSupportedProfiles().iterator();
		return i;
	}

}
