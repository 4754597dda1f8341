/*
 * Starts a standalone rendezvous node. It settles the port (default 12345, overridable by a system
 * property), fills an identity service with name, version, port and host, and builds a Rendezvous
 * on a shared profile registry. It then registers an identity server and a rendezvous server under
 * their profiles and listens for sessions. Each listener failure triggers another listen, up to
 * three attempts in all, after which the process exits.
 */
package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.beep.BeepOutputStream;
import com.nokia.conn.p2p.comm.server.PeerIDServer;
import com.nokia.conn.p2p.comm.server.RendezvousServer;
import com.nokia.conn.p2p.util.Log;

import java.net.InetAddress;

public class RendezvousApp {
    
    private PeerIdentityService PID     = null;
    private Rendezvous rendezvous       = null;
    private SessionListener sessionListener;
    private P2PProfileRegistry pRegistry;
    /**
     * Counts listen attempts, including the first, and is shared by the initial call and the
     * failure callback.
     */
    private int sessionTrials = 0;
    private static final int MAX_SESSION_LISTEN_TRIALS = 3;
    
    private final String RENDEZVOUS_VERSION     =   "1";
    private static final String RENDEZVOUS_PORT_PROP     =   "nokia.P2P.rendezvous.port";
    public int RENDEZVOUS_PORT    =   12345;
    private final String RENDEZVOUS_NAME;
    
    public RendezvousApp() {
        
        // The name is built before the property is read, so it carries the default port even when
        // the property overrides it.
        RENDEZVOUS_NAME = "RP" + RENDEZVOUS_PORT + "@" + getHost();
        CommUtil.getCommUtil().setP2POutputStream(new BeepOutputStream());
        
        // A non-numeric property value makes parseInt throw NumberFormatException out of the
        // constructor.
        String rPort = System.getProperty(RENDEZVOUS_PORT_PROP);
        if( rPort != null )
        {
            RENDEZVOUS_PORT = Integer.parseInt(rPort);                
        }
        
        Log.debug("Rendezvous Port is: " + RENDEZVOUS_PORT);
        
        PID = new PIDServiceUtil(null, false); 
        
        PID.setValue("name", RENDEZVOUS_NAME);
            
        PID.setValue("version", RENDEZVOUS_VERSION);
        PID.setValue("port", String.valueOf(RENDEZVOUS_PORT));
        PID.setValue("host", getHost());                        
                                
        pRegistry = new P2PProfileRegistry();
        
        // Rendezvous reads these identity values when it is constructed, so all of them must be
        // set above first.
        rendezvous = new Rendezvous(PID, pRegistry);
        
        startListening();
    }
    
    private void startListening()
    {
        try
        {   
            PeerIDServer PIDServer = new PeerIDServer();
            PIDServer.setServiceHandler(PID);
            // Both servers are registered on the registry before the first listen call.
            pRegistry.addP2PMessageListener("http://nokia.com/beep-profiles/peer-identity", PIDServer);
                        
            RendezvousServer rServer = new RendezvousServer();
            rServer.setServiceHandler(rendezvous);
            pRegistry.addP2PMessageListener(Rendezvous.URI, rServer);
            
            sessionListener = new SessionListener(pRegistry, new SessionFailListener()
            {
                public void sessionListenerFailed(String message)
                {
                    Log.debug("RendezvousApp: " + message);
                    listen();
                }
            });
            
            listen();
        }
        catch (Exception e)
        {
            e.printStackTrace(); 
        }
    }
    
    private void listen()
    {
        // Example: attempts 1 to 3 listen; a later failure report finds sessionTrials at 3 and
        // exits with -1.
        if (sessionTrials < MAX_SESSION_LISTEN_TRIALS)
        {
            sessionTrials++;
            Log.debug("Rendezvous: Listening for sessions on port: " + RENDEZVOUS_PORT + " ,trials: " + sessionTrials);
            sessionListener.listen(RENDEZVOUS_PORT);
        }
        else
        {
            Log.debug("Rendezvous session listener on standard port failed. Please restart Rendezvous Peer after closing the appplication on port " + RENDEZVOUS_PORT);
            System.exit(-1);
        }
    }
    
    public static void main(String [] args)
    {
        Log.setEnabled(true);
        
        new RendezvousApp();
    }
    
    /**
     * Returns the local address as text, or null after printing the error if it cannot be found.
     */
    private static String getHost()
    {
        String host = null;
        try
        {
            host = InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception e)
        {
            e.printStackTrace();            
        }
        
        return host;
    }
    
}
