package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.mms.MMSRelayHandler;
import com.nokia.connect.p2p.handler.mms.RemoteMMSRelayHandler;

public class MMSRelayService implements com.nokia.connect.p2p.ServiceHandler {

    static public final String PROFILE = "http://nokia.com/beep-profiles/mms-relay";

    // Known MMS media types
    static public final String MMS_SEND_REQ = "application/x-mms-send.req";
    static public final String MMS_SEND_CONF = "application/x-mms-send.conf";
    static public final String MMS_NOTIFICATION_IND = "application/x-mms-notification.ind";
    static public final String MMS_NOTIFYRESP_IND = "application/x-mms-notifyresp.ind";
    static public final String MMS_RETRIEVE_REQ = "application/x-mms-retrieve.req";
    static public final String MMS_RETRIEVE_CONF = "application/x-mms-retrieve.conf";
    static public final String MMS_ACKNOWLEDGE_IND = "application/x-mms-acknowledge.ind";
    static public final String MMS_DELIVERY_IND = "application/x-mms-delivery.ind";

    private Peer peer;
    private MessageHandler messageHandler;
    private MMSRelayService dispatcherRelay;

    public void sendMMSDatagram(String transID, String[] recipients,
            String rawMedia, byte[] payload)
            throws com.nokia.connect.p2p.PeerException {

        try {
            // The first call may resolve the peer through rendezvous, and it throws PeerException
            // if no peer has both profiles. A peer that is neither local nor remote sends nothing
            // and raises no error.
            if (getPeer() instanceof RemotePeer) {

                // If the parent Peer is a RemotePeer, it is the Central Dispatcher.
                // So we need to let the MessageHandler do the work.
                ((RemoteMMSRelayHandler) getMessageHandler()).sendMMS(transID, recipients,
                        rawMedia, payload);
            } else if (getPeer() instanceof LocalPeer) {

                // If the parent Peer is a LocalPeer, then we need to find the remote dispatcher
                // and build a MMSRelayService for it in order to send the datagram.
                MMSRelayService s = getDispatcherRelay();
                // On a LocalPeer this delegates to a relay bound to the first RemotePeer carrying
                // both the PNRegistry and MMS relay profiles, so the datagram goes out through
                // that dispatcher's handler.
                s.sendMMSDatagram(transID, recipients, rawMedia, payload);
            }
        } catch (RuntimeException re) {
            // Runtime failures, including a ClassCastException from a handler of an unexpected
            // type, are rethrown as PeerException with the cause kept.
            throw new PeerException("Error sending MMS: " + re.getMessage(), re);
        }

    }

    public void setMMSRelayEventListener(MMSRelayEventListener l) {
        // Only a LocalPeer gets the listener. This reads the peer field directly, so before
        // setPeer or a lookup it does nothing; the handler is created if not yet there.
        if (peer instanceof LocalPeer) {
            ((MMSRelayHandler) getMessageHandler()).setMMSRelayEventListener(l);
        }
    }

    // interface methods for ServiceHandler

    public MessageHandler getMessageHandler() {

        // The handler is created lazily, once. If creation fails, the failure is only logged and
        // null is returned, and the next call tries again.
        if (messageHandler == null) {
            try {
                if (getPeer() instanceof LocalPeer) {
                    messageHandler = new MMSRelayHandler();
                } else if (getPeer() instanceof RemotePeer) {
                    messageHandler = new RemoteMMSRelayHandler((RemotePeer) getPeer());
                }
            } catch (PeerException pe) {
                log("Error creating message handler for MMSRelayService: " + pe.getMessage());
            } catch (PeerError pe) {
                log("Error creating message handler for MMSRelayService: " + pe.getMessage());
            }
        }
        return messageHandler;
    }

    public String getProfile() {
        return PROFILE;
    }

    public void setPeer(Peer peer) throws java.lang.IllegalStateException {
        // The peer may be assigned only once, either by setPeer or by the lazy lookup in getPeer.
        // After that, setPeer throws.
        if (this.peer != null) {
            throw new java.lang.IllegalStateException();
        }
        this.peer = peer;
    }

    // end of interface methods for ServiceHandler

    private Peer getPeer() throws PeerException {
        // The first matching peer from rendezvous is cached. It may be a RemotePeer, which makes
        // this instance the dispatcher side.
        if (peer == null) {
            Peer[] terminatingPeers = RendezvousService.getRendezvousService().findPeers(
                    new String[]{PNRegistryService.PROFILE, PROFILE}, false);
            if ((terminatingPeers == null) || (terminatingPeers.length == 0)) {
                throw new PeerException("MMSRelayService dispatcher not found in peer group.");
            }
            peer = terminatingPeers[0];

        }
        return peer;
    }

    /*
     * Used when the parent Peer is a LocalPeer: finds the remote dispatcher and
     * wraps it in an MMSRelayService that delivers the datagrams.
     */
    private synchronized MMSRelayService getDispatcherRelay()
            throws com.nokia.connect.p2p.PeerException {
        // The method is synchronized, so concurrent senders share a single dispatcher relay. A
        // failed lookup leaves the field null, so the lookup is retried on the next send.
        if (dispatcherRelay == null) {
            Peer[] dispatchers = RendezvousService.getRendezvousService().findPeers(
                    new String[]{PNRegistryService.PROFILE, PROFILE}, false);
            if ((dispatchers == null) || (dispatchers.length == 0)) {
                throw new PeerException("MMSRelayService dispatcher not found in peer group.");
            }
            // This assumes the first match is a RemotePeer. Any other type throws
            // ClassCastException, which sendMMSDatagram wraps as PeerException.
            RemotePeer rp = (RemotePeer) dispatchers[0];
            dispatcherRelay = new MMSRelayService();
            dispatcherRelay.setPeer(rp);
        }
        return dispatcherRelay;
    }

    private static void log(String msg) {
        LogUtil.getLogUtil().log(msg);
    }

    /**
     * Receives inbound MMS datagrams. It is registered only on LocalPeer services.
     */
    public interface MMSRelayEventListener {

        public void receivedMMSDatagram(String transID, String[] recipients,
                String type, byte[] binaryMMS);
    }
}
