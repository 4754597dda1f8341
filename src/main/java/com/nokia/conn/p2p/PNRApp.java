package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.beep.BeepOutputStream;
import com.nokia.conn.p2p.comm.client.RendezvousClient;
import com.nokia.conn.p2p.comm.client.RendezvousClientListener;
import com.nokia.conn.p2p.comm.server.MMSRelayServer;
import com.nokia.conn.p2p.comm.server.PNRServer;
import com.nokia.conn.p2p.comm.server.PeerIDServer;
import com.nokia.conn.p2p.comm.server.SMSRelayServer;
import com.nokia.conn.p2p.util.Log;
import com.nokia.conn.p2p.util.PortUtil;

import java.net.InetAddress;

public class PNRApp {
    private PeerIdentityService PID = null;
    private PNR pnr = null;
    private SMSRelay smsRelay = null;
    private MMSRelay mmsRelay = null;

    private P2PProfileRegistry pReg;
    private SessionListener sessionListener;
    private int sessionTrials = 0;
    private static final int MAX_SESSION_LISTEN_TRIALS = 3;

    private int port = 0;

    private final String PNR_VERSION = "1";
    /**
     * getHost may return null, which gives the name "PNR@null".
     */
    private final String PNR_NAME = "PNR@" + getHost();

    // Phone Number Registry Service URI
    static public final String URI = "http://nokia.com/beep-profiles/phone-number-registry";

    private final int RENDEZVOUS_PORT = 12345;

    public PNRApp() {

        // Set first, before the listeners and the Rendezvous session are created.
        CommUtil.getCommUtil().setP2POutputStream(new BeepOutputStream());

        PID = new PeerIdentityService();
        PID.setValue("name", PNR_NAME);
        PID.setValue("version", PNR_VERSION);
        PID.setValue("host", getHost());

        // Create the PNR.
        pnr = new PNR();

        // Create the SMS relay backed by the PNR.
        smsRelay = new SMSRelay();
        smsRelay.setPhoneRegistry(pnr);

        // Create the MMS relay backed by the PNR.
        mmsRelay = new MMSRelay();
        mmsRelay.setPhoneRegistry(pnr);
        
        // Start listening for PNR sessions over BEEP.
        startListening();

        // Listening must happen first, because joining reads the "port" value that listen() writes
        // into the PID.
        try {
            // Join Rendezvous forwarding PID info.
            String uuid = joinRendezvous();
            PID.setValue("uuid", uuid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("PNR failed to join Rendezvous: " + e.getMessage());
            // Without Rendezvous membership the PNR does not keep running.
            System.exit(0);
        }
    }

    private void startListening() {
        try {
            pReg = new P2PProfileRegistry();

            // The PeerIDServer returns the peer identity upon request.
            PeerIDServer peerIDServer = new PeerIDServer();
            peerIDServer.setServiceHandler(PID);
            pReg.addP2PMessageListener("http://nokia.com/beep-profiles/peer-identity", peerIDServer);

            // The PNRServer handles PNR requests.
            PNRServer pnrServer = new PNRServer();
            pnrServer.setServiceHandler(pnr);
            pReg.addP2PMessageListener(PNR.URI, pnrServer);

            // The SMSRelayServer handles SMSRelay requests.
            SMSRelayServer smsRelayServer = new SMSRelayServer();
            smsRelayServer.setServiceHandler(smsRelay);
            pReg.addP2PMessageListener("http://nokia.com/beep-profiles/sms-relay", smsRelayServer);

            //The MMSRelayServer handles MMSRelay requests
            MMSRelayServer mmsRelayServer = new MMSRelayServer();
            mmsRelayServer.setServiceHandler(mmsRelay);
            pReg.addP2PMessageListener("http://nokia.com/beep-profiles/mms-relay", mmsRelayServer);
            // The relay also gets the server as its message listener, in addition to being the
            // server's handler.
            mmsRelay.setMessageListener(mmsRelayServer);

            // This is listening for sessions on the dynamic port to which the
            // peer chooses to listen.
            sessionListener = new SessionListener(pReg,
                    new SessionFailListener() {
							public void sessionListenerFailed(String reason) {
                                Log.debug(reason);
                                // Each listener failure retries on a fresh port until the trial
                                // limit is reached.
                                PNRApp.this.listen();
                            }
                    });

            this.listen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listen() {
        // Three trials in total, counting the first; after that the process exits with status -1.
        if (sessionTrials < MAX_SESSION_LISTEN_TRIALS) {
            sessionTrials++;
            // Listen for a session on a dynamic port.
            port = generatePort();
            Log.debug("PNR Peer listening for sessions on port: " + port
                    + " ,trials: " + sessionTrials);
            sessionListener.listen(port);
            // Updated after each attempt so that the PID always advertises the latest port.
            PID.setValue("port", String.valueOf(port));
        } else {
            Log
                    .debug("PNR Peer session listener on dynamic port failed. Please restart the PNR Peer.");
            System.exit(-1);
        }
    }

    /**
     * The Rendezvous is expected on this same host at RENDEZVOUS_PORT.
     */
    private String joinRendezvous() throws Exception {
        // Initiate a session to the Rendezvous.
        P2PSession rendezvousSession = new SessionInitiator(getHost(),
                RENDEZVOUS_PORT, pReg).initiate();

        // Set up the Rendezvous client.
        RendezvousClient rendezvous = new RendezvousClient(rendezvousSession);

        // Make sure only one instance of PNR is started.
        Peer[] pnrPeers = rendezvous.findPeers(new String[] { URI }, true);

        // Any peer already offering the PNR profile makes this instance exit with status 1,
        // keeping a single registry per group.
        if ((pnrPeers != null) && (pnrPeers.length != 0)) {
            Log.debug("PNR is already running.");
            System.exit(1);
        }

        // Join the Rendezvous.
        String uuid = rendezvous.joinPeer(PID.getValue("uuid"), PID
                .getValue("host"), Integer.parseInt(PID.getValue("port")));

        rendezvous.setRendezvousClientListener(new RendezvousClientListener() {
            public void peerJoin(Peer peer) throws PeerVetoException {
                // allow all peers to join
            }

            public void peerLeave(String peerID) {
                // Frees the leaving peer's number and its relay and directory entries.
                pnr.handlePeerLeave(peerID);
            }
        });

        return uuid;
    }

    /**
     * Returns the local host's IP address as a string, or null if unavailable.
     */
    private static String getHost() {
        String host = null;
        try {
            host = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * Get a new port number for listening for sessions.
     */
    private int generatePort() {
        return PortUtil.getPortUtil().generatePortNumber();
    }

    public static void main(String[] args) {
        // Turn on console logging.
        Log.setEnabled(true);

        // Create the PNR application.
        new PNRApp();
    }
}
