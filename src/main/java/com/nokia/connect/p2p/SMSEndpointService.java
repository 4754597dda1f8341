package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.sms.SMSEPMessageHandler;

import java.util.EventListener;

/**
 * A service that deals with SMS datagrams.
 */
public class SMSEndpointService implements ServiceHandler {

    public final static String PROFILE = "http://nokia.com/beep-profiles/sms-endpoint";
    private SMSEPMessageHandler handler = new SMSEPMessageHandler();
    private SMSRelayService relay;
    private Peer peer;

    SMSEndpointService() {
    }

    /**
     * Sends a datagram to a phone number.
     * 
     * @param port
     * @param phoneNumber
     * @param data
     * @throws PeerException
     */
    public void sendSMSDatagram(String port, String phoneNumber, byte[] data) throws PeerException {
        SMSRelayService relay = getRelay();
        relay.sendSMSDatagram(port, phoneNumber, data);
    }

    /**
     * Adds a listener for receiving datagrams.
     * 
     * @param listener
     */
    public void setSMSEventListener(SMSEventListener listener) {
        handler.setSMSEventListener(listener);
    }

    @Override
    public MessageHandler getMessageHandler() {
        return handler;
    }

    @Override
    public String getProfile() {
        return PROFILE;
    }

    @Override
    public void setPeer(Peer peer) throws IllegalStateException {
        // The peer can be set only once; a second call throws.
        if (this.peer != null) {
            throw new IllegalStateException();
        }
        this.peer = peer;
    }
    
    /**
     * Synchronized so concurrent senders share one relay instead of each querying the rendezvous.
     */
    private synchronized SMSRelayService getRelay() throws PeerException {
        if (relay == null) {
            // Passing false matches peers offering either profile, and the first result is used.
            Peer[] dispatcherPeers = RendezvousService.getRendezvousService().findPeers(new String[]{"http://nokia.com/beep-profiles/phone-number-registry", SMSRelayService.PROFILE}, false);
            if (dispatcherPeers == null || dispatcherPeers.length == 0) {
                throw new PeerException("SMSRelayService dispatcher not found in peer group.");
            }
            // Assumes findPeers returns only remote peers; a null element would throw
            // NullPointerException when the relay sends.
            RemotePeer dispatcherPeer = (RemotePeer) dispatcherPeers[0];
            
            relay = new SMSRelayService();
            relay.setPeer(dispatcherPeer);            
        }
        return relay;
    }

    /**
     * Event listener of SMS datagrams.
     */
    public interface SMSEventListener extends EventListener {

        /**
         * Called when data from a phone number is received.
         * 
         * @param phoneNumber
         * @param data
         */
        public void receivedSMSDatagram(String phoneNumber, byte[] data);
    }
}
