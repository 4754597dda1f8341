package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.RemoteRendezvousHandler;
import com.nokia.connect.p2p.protocol.ConnectionInitiator;
import com.nokia.wtk.util.ArrayUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EventListener;
import java.util.Hashtable;

import javax.swing.event.EventListenerList;

public class RendezvousService implements ServiceHandler {
    
    private static final int RENDEZVOUS_PORT = 12345;
    private ConnectionInitiator cInitiator;
    private EventListenerList listenerList = null;
    /**
     * The profile for this rendezvous service. 
     */
    
    public final static String PROFILE = "http://nokia.com/beep-profiles/peer-rendezvous";
    private ServiceHandler[] services = new ServiceHandler[0];
    /**
     * Relates profiles to service implementation classes.
     */
    private Hashtable basicServices;
    /**
     * Remote RendezvousService handler. Used for joining the peer group and
     * querying for services and remote peers.
     */
    private static RemoteRendezvousHandler remoteHandler;

    private static RendezvousService sharedInstance;

    private Peer peer;

    /**
     * Use singleton method {@link #getRendezvousService() } instead.
     */
    private RendezvousService() {
        listenerList = new EventListenerList();
        basicServices = new Hashtable();
        basicServices.put("http://nokia.com/beep-profiles/phone-number-registry", PNRegistryService.class);
        basicServices.put(SMSRelayService.PROFILE, SMSRelayService.class);
        basicServices.put("http://nokia.com/beep-profiles/mms-relay", MMSRelayService.class);
        basicServices.put("http://nokia.com/beep-profiles/bluetooth-relay", BluetoothRelayService.class);
        basicServices.put("http://nokia.com/beep-profiles/bluetooth-registry", BluetoothRegistryService.class);
        basicServices.put("http://nokia.com/beep-profiles/bluetooth-hc", BluetoothHostControllerService.class);
    }

    /**
     * Returns the rendezvous service sigleton.
     * 
     * @return 
     */
    public static final RendezvousService getRendezvousService() {
        // The lazy creation is unsynchronized; concurrent first calls may build separate
        // instances.
        if (sharedInstance == null) {
            sharedInstance = new RendezvousService();
        }
        return sharedInstance;
    }

    /**
     * Finds a service in the peer group with the specified profile or null if
     * not found. Predefined profiles can be found with classes within this
     * package, for instance SMSRelayService.
     * 
     * @param profile       The service profile (id).
     * @param desiredPeer   Represents the peer hosting the desired service. 
     * Currently unused.
     * 
     * @return
     * @throws PeerException
     */
    public Object getService(String profile, Peer desiredPeer) throws PeerException {
        // getService throws IllegalStateException before a join, even for a null profile.
        if (!LocalPeer.getLocalPeer().isJoined()) {
            throw new IllegalStateException("Peer not joined the peer group yet.");
        }
        ServiceHandler serviceHandler = null;
        if (profile != null) {
            for (int i = 0; i < services.length; i++) {
                // A handler already in the services array wins over the built-in table, so each
                // profile is loaded at most once per thread-safe path.
                if (services[i].getProfile().equals(profile)) {
                    serviceHandler = services[i];
                    break;
                }
            }
            if (serviceHandler == null) {
                // Profiles absent from basicServices return null rather than throwing.
                Class serviceClass = (Class) basicServices.get(profile);
                if (serviceClass != null) {
                    serviceHandler = loadService(serviceClass);
                    synchronized (this) {
                        // Only the array swap is synchronized; two threads missing the same
                        // profile can each load an instance, and both get appended.
                        services = (ServiceHandler[]) ArrayUtils.add(services, serviceHandler);
                    }
                }
            }
        }
        return serviceHandler;
    }

    
    /**
     * Register a service class in this rendezvous. Not supported yet.
     * @param profile
     * @param serviceClass
     * @throws ClassNotFoundException 
     */
    public void registerService(String profile, Class serviceClass) throws ClassNotFoundException {
        throw new UnsupportedOperationException("not supported yet.");    
    }

    /**
     * Returns an array with peers filtered by the given criteria. The whole 
     * list of peers can be returned by simply passing null for profiles. In this 
     * case the matchAll flag is redundant.
     * 
     * @param profiles    Array of service profile (id).
     * @param matchAll    Matching mode. True for all servivces (union) and false for any service (join).
     * @return
     */
    public Peer[] findPeers(String[] profiles, boolean matchAll) {
        // This branch is empty, so findPeers does not require a joined peer, unlike getService.
        if (!LocalPeer.getLocalPeer().isJoined()) {
        }
        Peer[] listPeers = new Peer[0];
        Hashtable[] remotePeers = null;
        try {
            // A PeerError or PeerException from the lookup is logged and yields an empty array,
            // never null.
            remotePeers = getRemoteRendezvousHandler().findPeers(profiles, matchAll);
        } catch (PeerError error) {
            log("Error finding peers: " + error.getMessage());
            return listPeers;
        } catch (PeerException pe) {
            log("Error finding peers: " + pe.getMessage());
            return listPeers;
        }
        // Entries whose RemotePeer construction fails stay null, so callers must skip null
        // elements; the array length always equals the number of records returned.
        listPeers = new Peer[remotePeers.length];
        for (int i = 0; i < remotePeers.length; i++) {
            try {
                listPeers[i] = new RemotePeer((String) remotePeers[i].get("uuid"),
                        (String) remotePeers[i].get("host"), (String) remotePeers[i].get("port"));
            } catch (PeerException ex) {
                log("Remote peer filtered from find result: " + ex.getMessage());
            }
        }
        return listPeers;
    }

    /**
     * Connects to the rendezvous on the local host and returns true on success. 
     * @return
     */
    public synchronized boolean isRendezvousReady() {
        boolean ready = false;
        try {
            // Each call replaces cInitiator and peer with a new connection, so getRemotePeer
            // reuses whatever this call last created.
            cInitiator = new ConnectionInitiator(LocalPeer.getLocalPeer().getServices());
            try {
                String host = InetAddress.getLocalHost().getHostAddress();
                peer = cInitiator.initiate(host, RENDEZVOUS_PORT);
                ready = true;
            } catch (UnknownHostException e) {
                throw new PeerException("Local host not found: " + e.getMessage(), e);
            }
        } catch (Throwable t) {
            log(t.getMessage());
        }
        return ready;
    }

    /**
     * Finds a peer in this peer group by its name.
     * @param peerName
     * @return
     */
    Peer findPeer(String peerName) {
        throw new UnsupportedOperationException("not supported yet.");
    }

    /**
     * Adds an event listener for a join or leave event.
     * 
     * @param listener
     */
    public void addPeerGroupEventListener(PeerGroupEventListener listener) {
        listenerList.add(PeerGroupEventListener.class, listener);
    }

    /**
     * Removes an event listener for a join or leave event.
     * 
     * @param listener
     */
    public void removePeerGroupEventListener(PeerGroupEventListener listener) {
        listenerList.remove(PeerGroupEventListener.class, listener);
    }
    /**
     * Add an event listener for identity value change.
     * Public api not supported yet.
     * @param listener
     */
    public void addPeerIdentityEventListener(PeerIdentityEventListener listener) {
        throw new UnsupportedOperationException("PeerIdentityEventListener not supported yet.");
    }
    /**
     * Removes an event listener for identity value change.
     * Public api not supported yet.
     * @param listener
     */
    public void removePeerIdentityEventListener(PeerIdentityEventListener listener) {
        throw new UnsupportedOperationException("PeerIdentityEventListener not supported yet.");
    }

    /**
     * @see ServiceHandler#getMessageHandler()
     */
    @Override
    public MessageHandler getMessageHandler() {
        // remoteHandler is returned only once peer is a RemotePeer; it stays null until
        // getRemoteRendezvousHandler has run.
        if (peer instanceof RemotePeer) {
            return remoteHandler;
        } else {
            return null;
        }
    }

    /**
     * @see ServiceHandler#getProfile()
     */
    @Override
    public String getProfile() {
        return PROFILE;
    }

    /**
     * @see ServiceHandler#setPeer(Peer)
     */
    @Override
    public void setPeer(Peer peer) throws IllegalStateException {
        throw new IllegalStateException("Operation not supported yet.");
    }

    /**
     * Joins the peer group from the local host on the given port.
     */
    String join(int port) throws PeerException {
        String uuid = null;
        String host = null;
        try {
            host = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            throw new PeerException("Local host not found: " + e.getMessage(), e);
        }
        try {
            // A null first argument is passed for the peer name, and only host and port identify
            // this peer.
            uuid = getRemoteRendezvousHandler().joinPeer(null, host, port);
        } catch (PeerError error) {
            throw new PeerException("Error joining peer group: " + error.getMessage(), error);
        }
        return uuid;
    }

    /**
     * Leaves the peer group.
     */
    void leave(String uuid) throws PeerException {
        try {
            getRemoteRendezvousHandler().leavePeer(uuid);
        } catch (PeerError error) {
            throw new PeerException("Error leaving peer group: " + error.getMessage(), error);
        }
    }

    private ServiceHandler loadService(Class serviceClass) throws PeerException {
        ServiceHandler serviceHandler = null;
        // Classes not implementing ServiceHandler are rejected before any instance is made.
        if (ServiceHandler.class.isAssignableFrom(serviceClass)) {
            try {
                // The class is reloaded by name through this class's loader, so it must have a
                // public no-argument constructor.
                serviceHandler = (ServiceHandler) getClass().getClassLoader().loadClass(serviceClass.getName()).newInstance();
            } catch (ClassNotFoundException e) {
                throw new PeerException("Service implementation not found.", e);
            } catch (InstantiationException e) {
                throw new PeerException("Service instantiation failed.", e);
            } catch (IllegalAccessException ime) {
                throw new PeerException("Service instantiation access denied.", ime);
            }
        } else {
            throw new PeerException("Service must be an instance of ServiceHandler.");
        }
        return serviceHandler;
    }

    /**
     * remoteHandler is static but built from this instance's peer and listeners, so it is created
     * once and shared.
     */
    private RemoteRendezvousHandler getRemoteRendezvousHandler() throws PeerException {
        if (remoteHandler == null) {
            try {
                // The cast fails with ClassCastException if the initiator returns a peer that is
                // not a RemotePeer.
                remoteHandler = new RemoteRendezvousHandler((RemotePeer) getRemotePeer());
                remoteHandler.setPeerGroupEventListener(new PeerGroupEventListener() {

                    @Override
                    public void peerJoin(Peer peer) throws PeerError {
                        firePeerJoin(peer);
                    }

                    @Override
                    public void peerLeave(Peer peer) {
                        firePeerLeave(peer);
                    }
                });
                remoteHandler.setPeerIdentityEventListener(new PeerIdentityEventListener() {

                    @Override
                    public void peerIdentityValueChanged(Peer peer, String identityValue) {
                        firePeerIdentityValueChanged(peer, identityValue);
                    }
                });
            } catch (PeerError error) {
                throw new PeerException(error.getMessage(), error);
            }
        }
        return remoteHandler;
    }

    /**
     * The connection is made once and cached; later calls reuse peer even if it has dropped.
     */
    private Peer getRemotePeer() throws PeerException {
        if (peer == null) {
            if (cInitiator == null) {
                cInitiator = new ConnectionInitiator(LocalPeer.getLocalPeer().getServices());
            }
            String host = null;
            try {
                host = InetAddress.getLocalHost().getHostAddress();
                peer = cInitiator.initiate(host, RENDEZVOUS_PORT);
            } catch (UnknownHostException e) {
                throw new PeerException("Local host not found: " + e.getMessage(), e);
            }
        }
        return peer;
    }

    private void firePeerJoin(Peer peer) throws PeerError {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PeerGroupEventListener.class) {
                ((PeerGroupEventListener) listeners[i + 1]).peerJoin(peer);
            }
        }
    }

    private void firePeerLeave(Peer peer) {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PeerGroupEventListener.class) {
                try {
                    ((PeerGroupEventListener) listeners[i + 1]).peerLeave(peer);
                } catch (Throwable t) {}
            }
        }
    }

    private void firePeerIdentityValueChanged(Peer peer, String identityValue) {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // No identity listeners can be registered because the add method throws, so this loop
            // never matches.
            if (listeners[i] == PeerIdentityEventListener.class) {
                try {
                    ((PeerIdentityEventListener) listeners[i + 1]).peerIdentityValueChanged(peer, identityValue);
                } catch (Throwable t) {}
            }
        }
    }

    /**
     * Listener for peer group events.
     */
    public interface PeerGroupEventListener extends EventListener {

        /**
         * Triggered when a peer joins the peer group.
         */
        public void peerJoin(Peer peer) throws PeerError;

        /**
         * Triggered when a peer leaves the peer group.
         */
        public void peerLeave(Peer peer);
    }
    
    /**
     * Listener for peer identity value change. 
     * Public api not supported yet.
     */
    public interface PeerIdentityEventListener extends EventListener {

        /**
         * Triggered when a peer's identity value changes.
         * @param peer
         * @param peerName The new identity value.
         */
        public void peerIdentityValueChanged(Peer peer, String peerName);
    }

    private static void log(String msg) {
        LogUtil.getLogUtil().log(msg);
    }

}
