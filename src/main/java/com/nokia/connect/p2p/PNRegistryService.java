/*
 * Gives clients a phone-number registry reached through a remote peer that rendezvous discovery
 * finds. The registry peer is resolved lazily and cached, and a RemotePNRegistryHandler built from
 * it carries registrations and address queries. getPeerList builds a single PNRPeerList. It loads
 * the current addresses as PNPeer objects, then subscribes to reserve and release events, mirrors
 * them into its array and tells PeerListListeners of each change. A LocalPeer parent is not
 * handled: those calls throw UnsupportedOperationException.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.PNRegistryListener;
import com.nokia.connect.p2p.handler.PeerIdentity;
import com.nokia.connect.p2p.handler.RemotePNRegistryHandler;

import javax.swing.event.EventListenerList;

public class PNRegistryService implements ServiceHandler {

    static public final String PROFILE =
            "http://nokia.com/beep-profiles/phone-number-registry";
    private MessageHandler messageHandler;
    private Peer peer;
    private PNRPeerList pnrList;

    public String registerPeer(String uuid) throws PeerException {
        // Only a remote registry can register. The cast assumes getMessageHandler built a
        // RemotePNRegistryHandler, and a null handler means its creation failed and was logged.
        if (getPeer() instanceof RemotePeer) {
            try {
                RemotePNRegistryHandler handler = (RemotePNRegistryHandler) getMessageHandler();
                if (handler == null) {
                    throw new PeerException("PNRegistry message handler not available.");
                }
                return handler.registerPeer(uuid);
            } catch (PeerError pe) {
                throw new PeerException("Error registering peer with PNRegistry", pe);
            }
        }

        throw new UnsupportedOperationException("not supported yet.");
    }

    public String registerAddress(String uuid) throws PeerException {
        throw new UnsupportedOperationException("Operation not supported yet.");
    }

    public void releaseAddress(String dpsURI) throws PeerException {
        throw new UnsupportedOperationException("Operation not supported yet.");
    }

    public PeerList getPeerList() throws PeerException {

        // The list is built once and shared, so every caller gets the same PNRPeerList and its
        // listeners.
        if (getPeer() instanceof RemotePeer) {

            return getPNRPeerList();
        }
        throw new UnsupportedOperationException("not supported yet!");
    }

    // interface methods for ServiceHandler

    public MessageHandler getMessageHandler() {

        // Built lazily. If peer lookup or handler construction fails, the error is only logged and
        // null is returned, so the next call tries again. The LocalPeer
        // UnsupportedOperationException is not caught and reaches the caller.
        if (messageHandler == null) {
            try {
                if (getPeer() instanceof LocalPeer) {
                    throw new UnsupportedOperationException("not supported yet.");
                } else if (getPeer() instanceof RemotePeer) {
                    messageHandler = new RemotePNRegistryHandler((RemotePeer) getPeer());
                }
            } catch (PeerException pe) {
                log("Error creating message handler for PNRegistryService: " + pe.getMessage());
            } catch (PeerError pe) {
                log("Error creating message handler for PNRegistryService: " + pe.getMessage());
            }
        }
        return messageHandler;
    }

    /**
     * Static and independent of any instance: it runs a fresh discovery for the registry profile
     * and turns any exception into false, so it never throws.
     */
    public static synchronized boolean isPNRready() {
        boolean ready = false;
        try {
            Peer[] pnrPeers = RendezvousService.getRendezvousService().findPeers(
                    new String[]{PROFILE}, true);
            ready = (pnrPeers != null && pnrPeers.length != 0);
        } catch (Exception ex) {
        }
        return ready;
    }

    public String getProfile() {
        return PROFILE;
    }

    public void setPeer(Peer peer) throws java.lang.IllegalStateException {
        // The peer can be set only once. A lookup in getPeer also fills the field, so setPeer
        // after any call that resolved the peer throws IllegalStateException.
        if (this.peer != null) {
            throw new java.lang.IllegalStateException();
        }
        this.peer = peer;
    }
    // end of interface methods for ServiceHandler

    Peer getPeer() throws PeerException {
        // When no parent was set, the first peer discovered with this profile becomes the parent
        // and stays cached. A null or empty result throws PeerException and leaves the field null,
        // so a later call retries.
        if (peer == null) {
            Peer[] terminatingPeers = RendezvousService.getRendezvousService().findPeers(
                    new String[]{PNRegistryService.PROFILE}, true);
            if ((terminatingPeers == null) || (terminatingPeers.length == 0)) {
                throw new PeerException("PNRegistryService not found in peer group.");
            }
            peer = terminatingPeers[0];
        }
        return peer;
    }

    private PNRPeerList getPNRPeerList() throws PeerException {

        // Creation runs under the service lock, so two callers cannot build two lists; the
        // constructor's remote fetch runs while that lock is held.
        synchronized (this) {
            if (pnrList == null) {
                pnrList = new PNRPeerList();
            }
        }
        return pnrList;
    }

    private PNRegistryListener getPNRegistryListener() throws PeerException {
        return getPNRPeerList();
    }

    private static void log(String msg) {
        LogUtil.getLogUtil().log("PNRegistryService: " + msg);
    }

    /**
     * A RemotePeer identified only by its uuid and phone number, both stored as text values
     * through the inherited pidService.
     */
    private static class PNPeer extends RemotePeer {

        PNPeer(String uuid, String phoneNumber) throws PeerException {
            super();
            setUUID(uuid);
            setPhoneNumber(phoneNumber);
        }

        private void setUUID(String uuid) throws PeerException {
            // Null values are rejected up front, and any Throwable from storing becomes a
            // PeerException carrying only its message.
            if (uuid == null) {
                throw new PeerException("Null UUID.");
            }

            try {
                setPIDValue("uuid", uuid);
            } catch (Throwable e) {
                throw new PeerException(e.getMessage());
            }
        }

        private void setPhoneNumber(String pn) throws PeerException {
            if (pn == null) {
                throw new PeerException("Null Phone Number.");
            }

            try {
                setPIDValue("phone-number", pn);
            } catch (Throwable e) {
                throw new PeerException(e.getMessage());
            }
        }

        private void setPIDValue(String key, String value) {
            pidService.addValue(pidService.createTextValue(value, key));
        }
    }

    private class PNRPeerList implements com.nokia.connect.p2p.PeerList, PNRegistryListener {

        private Peer[] peers = null;
        /**
         * Stays null until the initial load ends, so peers added during construction fire no
         * events.
         */
        private EventListenerList listenerList = null;
        private final Peer[] EMPTY_PEER_LIST = new Peer[0];

        PNRPeerList() throws PeerException {
            peers = EMPTY_PEER_LIST;
            RemotePNRegistryHandler handler = null;
            try {
                // A null handler is reported as PeerException. PeerError becomes
                // PeerException.
                handler = (RemotePNRegistryHandler) getMessageHandler();
                if (handler == null) {
                    throw new PeerException("PNRegistry message handler not available.");
                }
                PeerIdentity[] identities = handler.getAddresses();
                // Peers fetched at startup are added one by one; a peer whose identity cannot be
                // built is logged and skipped rather than failing the whole list.
                for (int i = 0; i < identities.length; i++) {
                    try {
                        addPeer(buildPeer(identities[i]));
                    } catch (PeerException pe) {
                        log("Error adding peer to PeerList: " + pe.getMessage());
                    }
                }
            } catch (PeerError pe) {
                throw new PeerException(pe.getMessage());
            }

            // The listener list is created before subscribing, so reserve or release events
            // delivered after subscription reach PeerListListeners.
            listenerList = new EventListenerList();
            handler.setPNRegistryListener(this);

        }

        public synchronized Peer[] getPeers() {
            if (peers == null) {
                peers = EMPTY_PEER_LIST;
            }
            return peers;
        }

        public void addPeerListListener(PeerListListener l) {
            listenerList.add(PeerListListener.class, l);
        }

        public void removePeerListListener(PeerListListener l) {
            listenerList.remove(PeerListListener.class, l);
        }

        public void addressReserved(PeerIdentity peerIdentity) {
            try {
                addPeer(buildPeer(peerIdentity));
            } catch (PeerException pe) {
                log("Error adding address-reserved peer to PeerList: " + pe.getMessage());
            }
        }

        public void addressReleased(PeerIdentity peerIdentity) {
            try {
                removePeer(buildPeer(peerIdentity));
            } catch (PeerException pe) {
                log("Error removing address-released peer from PeerList: " + pe.getMessage());
            }
        }

        /**
         * The array is changed under the lock, but listeners are notified after the lock is
         * released, so listener callbacks never run while holding it.
         */
        private void addPeer(Peer peer) {
            synchronized (this) {
                try {
                    peers = (Peer[]) com.nokia.wtk.util.ArrayUtils.add(peers, peer);
                } catch (java.lang.Throwable t) {
                    // @TODO: log this
                }
            }

            if (listenerList != null) {
                firePeerAdded(peer);
            }
        }

        /**
         * A released identity is rebuilt as a new PNPeer, so the stored instance equal to it is
         * found and removed. Listeners get that stored instance, the same object they saw in
         * peerAdded. With no match, nothing changes and no event fires.
         */
        private void removePeer(Peer peer) {
            Peer matchedPeerInstance;
            synchronized (this) {
                matchedPeerInstance = getMatchedPeerInstance(peer);
                if (matchedPeerInstance == null) {
                    return;
                }

                try {
                    peers = (Peer[]) com.nokia.wtk.util.ArrayUtils.remove(peers,
                            matchedPeerInstance);
                } catch (java.lang.Throwable t) {
                    // @TODO: log this
                }
            }

            if (listenerList != null) {
                firePeerRemoved(matchedPeerInstance);
            }
        }

        private Peer getMatchedPeerInstance(Peer peer) {
            for (int i = 0; i < peers.length; i++) {
                // Both operands are typed Peer, so this binds to Peer.equals(Peer) rather than
                // Object.equals; the linear scan returns the first match.
                if (peers[i].equals(peer)) {
                    return peers[i];
                }
            }
            return null;
        }

        private void firePeerAdded(Peer peer) {
            Object[] listeners = listenerList.getListenerList();
            // EventListenerList stores class and listener pairs, so stepping by two from the end
            // visits listeners newest first. With two listeners the array has four slots, and i
            // takes 2 then 0.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == PeerListListener.class) {
                    ((PeerListListener) listeners[i + 1]).peerAdded(peer);
                }
            }
        }

        private void firePeerRemoved(Peer peer) {
            Object[] listeners = listenerList.getListenerList();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == PeerListListener.class) {
                    ((PeerListListener) listeners[i + 1]).peerRemoved(peer);
                }
            }
        }

        private PNPeer buildPeer(PeerIdentity peerIdentity) throws PeerException {
            // If either value is null, the PNPeer constructor throws PeerException, which the
            // callers log.
            String uuid = peerIdentity.getValue("uuid");
            String pn = peerIdentity.getValue("phone-number");
            PNPeer peer = new PNPeer(uuid, pn);
            return peer;
        }
    }
}
