package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PMessageListener;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.client.MMSRelayClient;
import com.nokia.conn.p2p.comm.server.MMSEPServer;
import com.nokia.conn.p2p.util.Log;

/******************************************************************
 *      MMS delivery service implementation.  The endpoint handles
 *  connections from peers to send and receive opaque content.
 *  
 *****************************************************************/
public class MMSService implements PGS
{
    // MMS profile URI
    static public final String URI = "http://nokia.com/beep-profiles/mms-endpoint";

    // MMS datagram types
    static public final String MMS_SEND_REQ = "application/x-mms-send.req";
    static public final String MMS_SEND_CONF = "application/x-mms-send.conf";
    static public final String MMS_NOTIFICATION_IND = "application/x-mms-notification.ind";
    static public final String MMS_NOTIFYRESP_IND = "application/x-mms-notifyresp.ind";
    static public final String MMS_RETRIEVE_REQ = "application/x-mms-retrieve.req";
    static public final String MMS_RETRIEVE_CONF = "application/x-mms-retrieve.conf";
    static public final String MMS_ACKNOWLEDGE_IND = "application/x-mms-acknowledge.ind";
    static public final String MMS_DELIVERY_IND = "application/x-mms-delivery.ind";

    /*-----------------------------------------------------------------------------------
     *  Fields
     *----------------------------------------------------------------------------------*/

    private MMSEPServer server = new MMSEPServer();  // incoming MMS connections
    private MMSRelayClient relay;                    // the MMS relay service
    private PeerGroupServices PGS;

    /*-----------------------------------------------------------------------------------
     *  Methods within package
     *----------------------------------------------------------------------------------*/

    /**
     * Construct a MMSService instance.
     */
    MMSService () { }

    /**
     * Send an opaque MMS datagram.
     */
    public void sendMMSDatagram (String sender, String[] recipients, String subject, byte[] content)
                throws RuntimeException
    {
        try {
            // The relay client is created lazily on the first send. Any failure, including a relay
            // service that has not started, becomes a RuntimeException that carries only the
            // message text.
            getMMSRelay().sendMMS(sender, recipients, subject, content);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Set the object to receive received MMS datagrams.
     */
    public void setMMSServiceListener (MMSServiceListener l)
    {
        // Received datagrams reach the listener through the endpoint server, which
        // getMessageHandler hands to the platform.
        server.setServiceHandler(l);
    }

    /*-----------------------------------------------------------------------------------
     *  PGS methods
     *----------------------------------------------------------------------------------*/

    /**
     * Set the PeerGroupServices instance.
     */
    public void setPeerGroupServices (PeerGroupServices PGS)
    {
        this.PGS = PGS;
    }

    /**
     * Returns the message listener handling incoming MMS connections.
     */
    public P2PMessageListener getMessageHandler ()
    {
        return server;
    }

    /**
     * Returns the URI of the MMS-Endpoint profile.
     */
    public String getProfileURI ()
    {
        return URI;
    }

    /**
     * Returns the session associated with the active PNR.
     */
    private P2PSession getRelaySession ()
                throws RelayNotInitializedException
    {
        try {
            // A missing PeerGroupServices, or no registered PNRService, shows up here as a
            // NullPointerException and is reported as the relay not being started.
            return ((PNRService)PGS.getGroupService(PNRService.class)).getSession();
        } catch (NullPointerException e) {
            throw new RelayNotInitializedException("MMS relay service not started.");
        }
    }

    /**
     * Returns a MMSRelayClient instance connected to the active PNR.
     */
    private MMSRelayClient getMMSRelay ()
                throws RelayNotInitializedException
    {
        // Locking on this ensures that concurrent first sends create only one relay client. A
        // failed creation leaves relay null, so the next call tries again.
        synchronized (this) {
            if (relay == null) {
                try {
                    relay = new MMSRelayClient(getRelaySession());
                } catch (Exception e) {
                    Log.debug(e.getMessage());
                    throw new RelayNotInitializedException("Error connecting to MMS relay.");
                }
            }
        }
        return relay;
    }

    /*-----------------------------------------------------------------------------------
     *  MMSServiceListener
     *----------------------------------------------------------------------------------*/

    /**
     * The MMSServiceListener receives MMS datagrams sent to the local peer.
     */
    public interface MMSServiceListener
    {
        /**
         * Handles a received MMS datagram.
         */
        public void receivedMMSDatagram (String sender, String recipient, byte[] content);
    }
}
