/*
 * Lets an MMS endpoint send MMS datagrams to a relay peer and receive incoming ones. Incoming
 * datagrams arrive through the MMSEPMessageHandler returned by getMessageHandler, which also holds
 * the listener set through setMMSEventListener. Sending goes through an MMSRelayService proxy
 * created on the first send. That proxy is bound to the first peer found offering both the
 * phone-number-registry and mms-relay profiles.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.mms.MMSEPMessageHandler;

import java.util.EventListener;

/**
 * The MMS Endpoint service.
 *
 */
public class MMSEndpointService implements ServiceHandler {

    public static final String PROFILE =
        "http://nokia.com/beep-profiles/mms-endpoint";

    // MMS Event Listener support
    public interface MMSEventListener extends EventListener {
        void receivedMMSDatagram(String contentType, String from, byte[] data);
    }

    // Content types
    public static final String MMS_SEND_REQ = "application/x-mms-send.req";
    public static final String MMS_SEND_CONF = "application/x-mms-send.conf";
    public static final String MMS_NOTIFICATION_IND = "application/x-mms-notification.ind";
    public static final String MMS_NOTIFYRESP_IND = "application/x-mms-notifyresp.ind";
    public static final String MMS_RETRIEVE_REQ = "application/x-mms-retrieve.req";
    public static final String MMS_RETRIEVE_CONF = "application/x-mms-retrieve.conf";
    public static final String MMS_ACKNOWLEDGE_IND = "application/x-mms-acknowledge.ind";
    public static final String MMS_DELIVERY_IND = "application/x-mms-delivery.ind";

    /**
     * Created in the constructor, so a listener can be set before any peer or relay is known.
     */
    private MMSEPMessageHandler handler;
    private MMSRelayService relay;
    private Peer peer;

    MMSEndpointService() {
        handler = new MMSEPMessageHandler();
    }

    public void sendMMSDatagram(String contentType, String[] to, String userAgent, byte[] data)
        throws PeerException
    {
        // Each send reuses the cached relay; the first send throws PeerException if no relay peer
        // is in the group.
        getRelay().sendMMSDatagram(contentType, to, userAgent, data);
    }

    public void setMMSEventListener(MMSEventListener listener) {
        handler.setMMSEventListener(listener);
    }

// From ServiceHandler

    public MessageHandler getMessageHandler() {
        return handler;
    }

    public String getProfile() {
        return PROFILE;
    }

    public void setPeer(Peer peer)
        throws IllegalStateException
    {
        // Binding is allowed once; a second call throws IllegalStateException.
        if (this.peer != null)
            throw new IllegalStateException();
        this.peer = peer;
    }

    private synchronized MMSRelayService getRelay()
        throws PeerException
    {
        // Synchronized so that concurrent first sends perform a single lookup and share one proxy.
        // The first match is cast to RemotePeer before binding.
        if (relay == null) {
            /*
             * Lookup service provider (the proxy between the external network to the Peer
             * Group to which the Endpoint belongs).
             */

            String[] profiles = new String[] { "http://nokia.com/beep-profiles/phone-number-registry",
                                               "http://nokia.com/beep-profiles/mms-relay" };

            Peer[] peers = RendezvousService.getRendezvousService().findPeers(profiles, false);
            if (peers == null || peers.length == 0)
                throw new PeerException("MMSRelayService dispatcher not found in peer group.");

            RemotePeer peer = (RemotePeer) peers[0];

            // Create proxy to forward MMS datagrams to the relay peer
            relay = new MMSRelayService();
            relay.setPeer(peer);
        }
        return relay;
    }

    private static void log(String msg) {
        LogUtil logUtil = LogUtil.getLogUtil();
        logUtil.log(msg);
    }

}
