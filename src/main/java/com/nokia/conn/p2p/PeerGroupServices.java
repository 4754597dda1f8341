package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.CommUtil;
import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.beep.BeepOutputStream;
import com.nokia.conn.p2p.comm.client.RendezvousClient;
import com.nokia.conn.p2p.comm.client.RendezvousClientListener;
import com.nokia.conn.p2p.util.Log;
import com.nokia.conn.p2p.util.PortUtil;
import com.nokia.wtk.util.ArrayUtils;

import java.io.PrintWriter;
import java.net.InetAddress;

/**
 * PeerGroupServices is the gateway to the BEEP based peer group services.
 * <p>
 * On construction the PeerIdentityService is registered as the default local
 * service. Further peer group services may be registered before the group is
 * joined. Joining the group registers the message handlers of all local
 * services, starts listening for peer sessions and joins the rendezvous.
 * <p>
 * All peer group services should be configured prior to a call to join the
 * group. Only service classes implementing PGS are accepted; an exception is
 * thrown otherwise.
 */
public class PeerGroupServices {
    private Object[] localServices;
    private Object[] remoteServices;
    private PeerGroupServicesListener[] pgsListeners;
    private boolean joined = false;
    private RendezvousClient rendezvous;
    private P2PProfileRegistry pRegistry;
    private PeerIdentityService PID;
    private SessionListener sessionListener;
    /**
     * Never incremented here, so the value shown in the listen log line stays 0 and
     * MAX_SESSION_LISTEN_TRIALS does not limit restarts.
     */
    private int sessionTrials = 0;
    private static final int MAX_SESSION_LISTEN_TRIALS = 3;
    private int port = 0;
    private PrintWriter log;
    private final int RENDEZVOUS_PORT = 12345;

    /**
     * Defines callback interface for peer group listeners.
     */
    public interface PeerGroupServicesListener {
        public void peerJoin(String uuid);

        public void peerLeave(String uuid);

        public void peerIdentityValueChanged(String name, String value);
    }

    /**
     * The default entry point to instantiate a new PeerGroupServices object.
     * The Peer ID service is used as the identification service.
     */
    public PeerGroupServices() {
        // Must run before any service or session is created so that outgoing messages go through
        // the BEEP output stream.
        CommUtil.getCommUtil().setP2POutputStream(new BeepOutputStream());
        remoteServices = new Object[0];
        pgsListeners = new PeerGroupServicesListener[0];
        PID = new PeerIdentityService();
        // The host is resolved once here and reused both as the identity value and as the
        // rendezvous address in joinRendezvous. If resolution fails, it is null and setValue
        // ignores it.
        PID.setValue("host", getHost());
        localServices = new Object[1];
        localServices[0] = PID;
    }

    /**
     * Registers the callback implementation as a service of PeerGroupServices.
     * 
     * @param serviceClass
     *            The class of the callback implementation, used to load and
     *            instantiate the service.
     * @exception PeerException Thrown when the callback handle
     *                could not be registered with Peer Group Services.
     */
    public void registerService(Class serviceClass) throws PeerException,
            IllegalStateException {
        // Handlers are wired into the profile registry only in joinGroup, so a service added after
        // joining would never receive messages.
        if (joined) {
            throw new IllegalStateException(
                    "Peer already joined the peer group.");
        }

        if (serviceClass == null) {
            throw new PeerException("Invalid service handler.");
        }
        Object service = loadService(serviceClass);
        // Duplicates are not checked, so registering the same class twice creates two instances.
        // getServiceInstance and getPeerService return only the first one.
        localServices = ArrayUtils.add(localServices, service);
        if (Log.enabled()) {
            if (service instanceof PGS) {
                Log.debug("PGService: Registered peer service: "
                        + ((PGS) service).getProfileURI());
            }
        }
    }

    /**
     * Joins the peer group.
     * 
     * @exception PeerException
     *                If the peer cannot join the group.
     */
    public void joinGroup() throws IllegalStateException, PeerException {
        // A new registry is built on every call, so calling joinGroup again replaces the registry,
        // the session listener and the rendezvous client rather than reusing them.
        pRegistry = new P2PProfileRegistry();
        for (int i = 0; i < localServices.length; i++) {
            if (localServices[i] instanceof PGS) {
                PGS pgs = ((PGS) localServices[i]);
                pgs.setPeerGroupServices(this);
                pRegistry.addP2PMessageListener(pgs.getProfileURI(), pgs
                        .getMessageHandler());
            }
        }
        // Listening must start before the join request, because joinRendezvous reads the "port"
        // value that listen() stores in the identity service.
        startListening();
        // now alert the rendezvous that the peer is listening, give the port
        // and request a uuid assignment.
        try {
            Log.debug("PGService: Sending join request to Rendezvous.");
            String uuid = joinRendezvous();
            PID.setValue("uuid", uuid);
            // Set only after a uuid is received, so a failed join leaves the peer unjoined even
            // though the session listener is already running.
            joined = true;
            Log
                    .debug("PGService: Received join response, UUID: "
                            + uuid);
        } catch (Exception e) {
            e.printStackTrace();
            Log.debug("PGService: Peer failed to join Rendezvous: "
                    + e.getMessage());
            throw new PeerException(e.getMessage());
        }
    }

    /**
     * Leave the peer group.
     * 
     * @exception IllegalStateException
     *                Cannot process the leave request when not joined.
     * @todo throw peer exception if any error
     */
    public void leaveGroup() throws IllegalStateException {
        if (!joined)
            throw new IllegalStateException("Peer not joined the group yet.");
        try {
            // The joined flag stays true afterwards, so leaveGroup can be called again and
            // registerService still rejects new services.
            rendezvous.leavePeer(PID.getValue("uuid"));
        } catch (Exception e) {
            Log.debug("PGS: Error peer leaving group: " + e.getMessage());
        }
    }

    /**
     * Finds the peers in the peer group that conform to desired characteristics
     * based on identity names.
     * 
     * Return array will be of size 0 if no peer is found or an error occurs.
     * 
     * @return Existing peers that have these identity characteristics.
     */
    public PeerIdentityService[] findPeers(String[] names, boolean exactMatch) {
        PeerIdentityService[] pids = new PeerIdentityService[0];
        if (names != null && names.length > 0) {
            try {
                // Throws NullPointerException if called before joinGroup, because rendezvous is
                // null then. That is caught below and yields an empty array.
                Peer[] peers = rendezvous.findPeers(names, exactMatch);
                pids = new PeerIdentityService[peers.length];
                for (int i = 0; i < peers.length; i++) {
                    pids[i] = peers[i].getPIDService();
                }
            } catch (Exception e) {
                Log.debug("PGService: findPeer() error: " + e.getMessage());
            }
        }
        return pids;
    }

    /**
     * @todo Build in support for regex matching to support switchboard use.
     */
    public PeerIdentityService findPeer(String uuid) {
        PeerIdentityService peer = null;
        if (uuid != null && !"".equals(uuid)) {
            try {
                // A missing peer, or a call before joining, ends up in the catch block and returns
                // null.
                peer = rendezvous.findPeer(uuid).getPIDService();
            } catch (Exception e) {
                Log.debug("PGService: findPeer(uuid) error: " + e.getMessage());
            }
        }
        return peer;
    }

    /**
     * Gets the instance of the specified service handler for requesting
     * services. If preregistered the local instance is returned. Otherwise a
     * previously loaded group service is returned, or a new one is loaded and
     * kept as a group service. Returns null if the service cannot be loaded.
     * 
     * @param serviceClass
     *            The serviceHandler desired.
     */
    public Object getServiceInstance(Class serviceClass) {
        // Local services take precedence, so asking for PeerIdentityService always returns this
        // peer's own identity.
        for (int i = 0; i < localServices.length; i++) {
            if (serviceClass.isInstance(localServices[i])) {
                return localServices[i];
            }
        }
        for (int i = 0; i < remoteServices.length; i++) {
            if (serviceClass.isInstance(remoteServices[i])) {
                return remoteServices[i];
            }
        }

        Log
                .debug("PGService: Peer requesting group service: "
                        + serviceClass.getName());
        try {
            Object service = loadService(serviceClass);
            // Cached, so later requests for the same class reuse this instance.
            remoteServices = ArrayUtils.add(remoteServices, service);
            if (service instanceof PGS) {
                ((PGS) service).setPeerGroupServices(this);
            }
            return service;
        } catch (Exception e) {
            Log.debug(serviceClass.getName() + " error loading service. "
                    + e.getMessage());
            return null;
        }
    }

    /**
     * Channels between peers are not supported yet; always returns null.
     */
    public Channel startChannel(PeerIdentityService pid, String profileURI,
            MessageHandler messageHandler) throws PeerError, PeerException {
        return null;
    }

    /**
     * Adds a listener for peer group events. When certain events occur across
     * the peergroup, this gateway forwards the events to the registered
     * listeners.
     */
    public void addPeerGroupServicesListener(PeerGroupServicesListener listener) {
        pgsListeners = (PeerGroupServicesListener[]) ArrayUtils.add(
                pgsListeners, listener);
    }

    /**
     * Removes a previously added peer group listener.
     */
    public void removePeerGroupServicesListener(PeerGroupServicesListener listener) {
        pgsListeners = (PeerGroupServicesListener[]) ArrayUtils.remove(
                pgsListeners, listener);
    }

    /**
     * Sets the logging mechanism.
     */
    public void setLogWriter(PrintWriter log) {
        this.log = log;
    }

    /**
     * Gets the profile registry for this peer that maps profile URIs to their
     * message handlers.
     */
    P2PProfileRegistry getProfileRegistry() {
        return pRegistry;
    }

    /**
     * Each PeerGroupServices instance has its own associated rendezvous
     * client.
     */
    RendezvousClient getRendezvous() {
        return rendezvous;
    }

    /**
     * This attempts to load a Service handler instance from the ClassLoader.
     * Currently the exceptions thrown are generic, not sure if it is worth it
     * to define distinct exceptions.
     */
    private Object loadService(Class serviceClass) throws PeerException {
        // The check uses the caller's Class, but the instance comes from this class's loader by
        // name. If the loaders differ, the returned object may not be an instance of serviceClass.
        if (PGS.class.isAssignableFrom(serviceClass)) {
            try {
                return getClass().getClassLoader().loadClass(
                        serviceClass.getName()).newInstance();
            }
            catch (ClassNotFoundException e) {
                throw new PeerException(
                        "Service implementation not found.", e);
            } catch (InstantiationException e) {
                throw new PeerException(
                        "Service instantiation failed.", e);
            } catch (IllegalAccessException e) {
                throw new PeerException(
                        "Service instantiation access denied.", e);
            }
        } else {
            throw new PeerException(
                    "Service must be an instance of ServiceHandler.");
        }
    }

    /**
     * Creates a new SessionListener to handle peer connection requests.
     * Registers the listener to alert this pgs if problems receiving sessions.
     * It is assumed that joining the peer group necessitates this peer's
     * availability to handle peer connection requests. So if any problems
     * occur, the pgs restarts listening.
     */
    private void startListening() {
        // On failure the listener is restarted on a freshly generated port and "port" is
        // overwritten. The rendezvous is not told about the new port.
        sessionListener = new SessionListener(pRegistry, new SessionFailListener() {
            public void sessionListenerFailed(String msg) {
                Log.debug(msg);
                listen();
            }
        });
        listen();
    }

    /**
     * Tells the SessionListener to listen for session connection requests. Also
     * sets this peer's port and updates the peer identity service.
     */
    private void listen() {
        // The port is generated anew on every call, not reused.
        port = generatePort();
        Log.debug("Peer listening for sessions on port: " + port
                + " ,trials: " + sessionTrials);
        sessionListener.listen(port);
        PID.setValue("port", String.valueOf(port));
    }

    /**
     * Gets the local peer service of the given class.
     * 
     * @param serviceClass
     *            the service class
     * @return the peer service or null
     */
    Object getPeerService(Class serviceClass) {
        for (int i = 0; i < localServices.length; i++) {
            if (serviceClass.isInstance(localServices[i])) {
                return localServices[i];
            }
        }
        return null;
    }

    /**
     * Gets the group service of the given class.
     * 
     * @param serviceClass
     *            the service class
     * @return the group service or null
     */
    Object getGroupService(Class serviceClass) {
        for (int i = 0; i < remoteServices.length; i++) {
            if (serviceClass.isInstance(remoteServices[i])) {
                return remoteServices[i];
            }
        }
        return null;
    }

    /**
     * Initiates a session with the rendezvous, creates the rendezvous client
     * and sends the join request.
     * 
     * @return the uuid assigned by the rendezvous
     */
    private String joinRendezvous() throws Exception {
        // The rendezvous is assumed to run on the peer's own host address at the fixed
        // RENDEZVOUS_PORT.
        P2PSession sess = new SessionInitiator(PID.getValue("host"),
                RENDEZVOUS_PORT, pRegistry).initiate();
        rendezvous = new RendezvousClient(sess);
        rendezvous.setRendezvousClientListener(new RendezvousClientListener() {
            public void peerJoin(Peer peer) throws PeerVetoException {
                firePeerJoin(peer);
            }

            public void peerLeave(String uuid) {
                firePeerLeave(uuid);
            }
        });
        // send join and receive id.
        String uuid = rendezvous.joinPeer(PID.getValue("uuid"),
                PID.getValue("host"), Integer
                        .parseInt(PID.getValue("port")));
        return uuid;
    }

    /**
     * Fires peer join events to any registered PeerGroupServicesListeners.
     */
    private void firePeerJoin(Peer peer) {
        for (int i = 0; i < pgsListeners.length; i++) {
            try {
                // Each listener is isolated, so one failing listener does not stop delivery to the
                // rest. A veto is never raised from here.
                pgsListeners[i].peerJoin(peer.getUUID());
            } catch (Exception e) {
                Log.debug("PGS: Error sending peer <join> event to tool: "
                        + e.getMessage());
            }
        }
    }

    /**
     * Fires peer leave events to any registered PeerGroupServicesListeners.
     */
    private void firePeerLeave(String uuid) {
        for (int i = 0; i < pgsListeners.length; i++) {
            try {
                pgsListeners[i].peerLeave(uuid);
            } catch (Exception e) {
                Log.debug("PGS: Error sending peer <leave> event to tool: "
                        + e.getMessage());
            }
        }
    }

    private int generatePort() {
        return PortUtil.getPortUtil().generatePortNumber();
    }

    private static String getHost() {
        String host = null;
        try {
            // Returns the numeric address string, not a hostname.
            host = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }
}
