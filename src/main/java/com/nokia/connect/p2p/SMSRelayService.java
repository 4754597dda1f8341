/*
 * Sends SMS datagrams in one of two ways. When bound to a remote peer, it sends through a remote
 * relay handler. When bound to the local peer, it forwards to a second SMSRelayService bound to a
 * remote dispatcher peer. The peer is set once through setPeer or, if unset, looked up lazily
 * through the rendezvous service. The message handler is built lazily from the peer's kind. Call
 * setPeer before any method that resolves the peer, because the lookup fills the field and a later
 * setPeer then throws.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.sms.RemoteSMSRelayHandler;
import com.nokia.connect.p2p.handler.sms.SMSRelayHandler;

import java.util.EventListener;

/**
 * Service that deals with SMS datagram functions.
 */
public class SMSRelayService implements ServiceHandler {

    public final static String PROFILE = "http://nokia.com/beep-profiles/sms-relay";
    private Peer peer;
    /**
     * Created on the first getMessageHandler call; it stays null if creation failed, so the next
     * call retries.
     */
    private MessageHandler messageHandler;
    /**
     * Remote-bound relay used to forward sends when this service runs on the local peer; it is
     * built once, under this object's lock.
     */
    private SMSRelayService dispatcherRelay;

    /**
     * Sends a datagram to a phone number.
     * 
     * @param port
     * @param phoneNumber
     * @param data
     * @throws PeerException
     */
    public void sendSMSDatagram(String port, String phoneNumber, byte[] data) throws PeerException {
        try {
            // getPeer may trigger a rendezvous lookup; a peer that is neither remote nor local
            // makes this method do nothing.
            if (getPeer() instanceof RemotePeer) {
                ((RemoteSMSRelayHandler) getMessageHandler()).sendSMS(port, phoneNumber, data);
            } else if (getPeer() instanceof LocalPeer) {
                SMSRelayService relay = getDispatcherRelay();
                relay.sendSMSDatagram(port, phoneNumber, data);
            }
        } catch (RuntimeException ex) {
            // Wraps runtime failures, such as a null handler or a failed cast, into the checked
            // PeerException.
            throw new PeerException("Error sending SMS: " + ex.getMessage(), ex);
        }
    }

    /**
     * Adds a listener for receiving datagrams.
     * 
     * @param listener
     */
    public void setSMSRelayEventListener(SMSRelayEventListener listener) {
        // Reads the field directly, so no lookup happens; for a remote or unset peer the listener
        // is ignored.
        if (peer instanceof LocalPeer) {
            ((SMSRelayHandler) getMessageHandler()).setSMSRelayEventListener(listener);
        }
    }

    @Override
    public MessageHandler getMessageHandler() {
        if (messageHandler == null) {
            try {
                if (getPeer() instanceof LocalPeer) {
                    messageHandler = new SMSRelayHandler();
                } else if (getPeer() instanceof RemotePeer) {
                    messageHandler = new RemoteSMSRelayHandler((RemotePeer) getPeer());
                }
            } catch (PeerException ex) {
                log("Error creating message handler for SMSRelayService: " + ex.getMessage());
            } catch (PeerError ex) {
                log("Error creating message handler for SMSRelayService: " + ex.getMessage());
            }
        }
        return messageHandler;
    }

    @Override
    public String getProfile() {
        return PROFILE;
    }

    @Override
    public void setPeer(Peer peer) throws IllegalStateException {
        if (this.peer != null) {
            // Also thrown once getPeer has filled the field by lookup.
            throw new IllegalStateException();
        }
        this.peer = peer;
    }
    
    private Peer getPeer() throws PeerException {
        if (peer == null) {
            // With matchAll false, a peer offering either profile qualifies, and the first one
            // returned is used.
            Peer[] dispatcherPeers = RendezvousService.getRendezvousService().findPeers(new String[]{"http://nokia.com/beep-profiles/phone-number-registry", SMSRelayService.PROFILE}, false);
            if (dispatcherPeers == null || dispatcherPeers.length == 0) {
                throw new PeerException("SMSRelayService dispatcher not found in peer group.");
            }
            peer = dispatcherPeers[0];
        }
        return peer;
    }

    private synchronized SMSRelayService getDispatcherRelay() throws PeerException {
        if (dispatcherRelay == null) {
            Peer[] dispatcherPeers = RendezvousService.getRendezvousService().findPeers(new String[]{"http://nokia.com/beep-profiles/phone-number-registry", SMSRelayService.PROFILE}, false);
            if (dispatcherPeers == null || dispatcherPeers.length == 0) {
                throw new PeerException("SMSRelayService dispatcher not found in peer group.");
            }
            // A first result that is not a RemotePeer raises ClassCastException, which
            // sendSMSDatagram reports as PeerException.
            RemotePeer dispatcherPeer = (RemotePeer) dispatcherPeers[0];
            
            dispatcherRelay = new SMSRelayService();
            dispatcherRelay.setPeer(dispatcherPeer);            
        }
        return dispatcherRelay;
    }

    /**
     * Event listenner of SMS datagrams.
     */
    public interface SMSRelayEventListener extends EventListener {

        /**
         * Called when data from a phone number is received.
         * 
         * @param port
         * @param phoneNumber
         * @param data
         */
        public void receivedSMSDatagram(String port, String phoneNumber, byte[] data);
    }


    private static void log(String msg) {
        LogUtil.getLogUtil().log(msg);
    }

}
