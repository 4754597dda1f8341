/*
 * Represents this process as the single local member of the peer group. One shared instance holds
 * the registered service handlers, the peer-identity values published for it, and the connections
 * and remote peers reported by its connection listener. Services may be registered only before
 * joinGroup. joinGroup starts the listener once, reads the port the listener published, joins
 * through the rendezvous service and records the returned uuid. leaveGroup leaves the group and
 * rebuilds the identity service, keeping only the host and port values.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.protocol.ConnectionEventListener;
import com.nokia.connect.p2p.protocol.ConnectionListener;
import com.nokia.wtk.util.ArrayUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class LocalPeer
    implements Peer
{
    /**
     * Created lazily by getLocalPeer; the private constructor makes it the only instance.
     */
    private static LocalPeer sharedInstance;

    private boolean joined = false;
    /**
     * Index 0 holds the PeerIdentityService that both the constructor and leaveGroup put there.
     */
    private ServiceHandler[] services;
    private ConnectionListener scListener;

    /**
     * Both arrays start empty rather than null, and leaveGroup resets them to empty.
     */
    private ServiceConnection[] connections = new ServiceConnection[0];
    private RemotePeer[] remotePeers = new RemotePeer[0];
    private PeerIdentityService pidService;

    private LocalPeer()
    {
        // Initialize the local peer with PeerIdentity ServiceHandler
        services = new ServiceHandler[1];
        // The identity service is bound to this peer before any value is added. If the local host
        // cannot be resolved, only a log entry is made and the peer has no host value.
        pidService = new PeerIdentityService();
        services[0] = pidService;
        pidService.setPeer(this);

        try {
            String host = InetAddress.getLocalHost().getHostAddress();
            PeerIdentityService.Value value = pidService.createTextValue(host, "host");
            pidService.addValue(value);
        } catch(UnknownHostException e) {
            log("LocalPeer error setting localhost to PeerIdentity: " + e.getMessage());
       }

    }

// Public static methods

    public final static LocalPeer getLocalPeer()
    {
        // Locks on the class so that concurrent first calls create only one instance.
        synchronized(LocalPeer.class) {
            if (sharedInstance == null)
                sharedInstance = new LocalPeer();
            return sharedInstance;
        }
    }

// Public methods

    public void joinGroup()
        throws IllegalStateException, PeerException
    {
        // The listener must start before joining, because it publishes the "port" identity value
        // that is read next. It starts once and is kept for later joins.
        if (joined)
            throw new IllegalStateException("Peer already joined the peer group.");

        if (scListener == null)
            startConnectionListener();
        // Depends on listenForConnections having stored the port as decimal text; Integer.parseInt
        // throws NumberFormatException for anything else.
        int port = Integer.parseInt(pidService.getValue("port").getTextValue());
        // The uuid is added only after join succeeds. If join throws, joined stays false, and the
        // running listener is used by the next try.
        String uuid = RendezvousService.getRendezvousService().join(port);
        log("LocalPeer joined peer group: " + uuid);

        // Add the UUID to the local peer's identity
        PeerIdentityService.Value value = pidService.createTextValue(uuid, "uuid");
        pidService.addValue(value);
        joined = true;
    }

    public void leaveGroup()
        throws IllegalStateException
    {
        if (!joined)
            throw new IllegalStateException("Peer not yet joined the peer group.");
        
        // Leaving resets all state to a fresh identity service, so registered services must be
        // registered again before the next join; only the listener's port is kept. If leave
        // throws, the state is kept and joined stays true.
        try {
            // The uuid and port are read before leaving, so the port can be put back into the
            // rebuilt identity service.
            String uuid = pidService.getValue("uuid").getTextValue();
            String port = pidService.getValue("port").getTextValue();
            RendezvousService.getRendezvousService().leave(uuid);

            joined = false;
            services = null;
            connections = new ServiceConnection[0];
            remotePeers = new RemotePeer[0];

            // Initialize the local peer with PeerIdentity ServiceHandler
            services = new ServiceHandler[1];
            pidService = new PeerIdentityService();
            services[0] = pidService;
            pidService.setPeer(this);
            try {
                String host = InetAddress.getLocalHost().getHostAddress();
                PeerIdentityService.Value value = pidService.createTextValue(host, "host");
                pidService.addValue(value);
            } catch(UnknownHostException e) {
                log("LocalPeer error setting localhost to PeerIdentity: " + e.getMessage());
            }
            pidService.addValue(pidService.createTextValue(port, "port"));

       } catch(PeerException e) {
          log ("Error Leaving: " + e.getMessage());
      }
    }

    public String[] getProfiles() {
        // One profile per service, in array order, so the peer-identity profile comes first.
        String[] serviceProfiles = new String[services.length];
        for (int i = 0; i < services.length; i++)
            serviceProfiles[i] = services[i].getProfile();
        return serviceProfiles;
    }

    public Object getService(String profile) {
        if (profile != null) {
            // Returns the first handler whose profile matches exactly; a null or unknown profile
            // yields null.
            for (int i = 0; i < services.length; i++)
                if (services[i].getProfile().equals(profile))
                    return services[i];
        }
        return null;
    }

    public void registerService(String profile, Class serviceClass)
        throws ClassNotFoundException, IllegalStateException, PeerException
    {
        // The checks run in order, all before any instance is created: joined state, then null
        // arguments, then a duplicate profile.
        if (joined)
            throw new IllegalStateException("Peer already joined the peer group.");
        if (serviceClass == null || profile == null)
            throw new PeerException("Invalid service.");
        for (int i = 0; i < services.length; i++)
            if (profile.equals(services[i].getProfile()))
                throw new IllegalStateException("Profile service already registered: " + profile);

        // The new instance is already bound to this peer, but it is added only if its own
        // getProfile matches the requested profile; otherwise it is discarded and PeerException is
        // thrown.
        ServiceHandler service = loadService(serviceClass);
        if (profile.equals(service.getProfile())) {
            // sharedInstance is this same object, so this locks on the same monitor as
            // addServiceConnection and addRemotePeer.
            synchronized(sharedInstance) {
                services = (ServiceHandler[]) ArrayUtils.add(services, service);
            }
        }
        else
            throw new PeerException("Invalid service for this profile.");
    }

    public ServiceConnection[] getConnections() {
        return connections;
    }

   // From Peer

    public boolean equals(Peer peer) {
        try {
            // Two peers are equal when their identity services report the same uuid text; any
            // Throwable raised while reading either uuid is logged and gives false.
            return getUUID(this).equals(getUUID(peer));
        } catch (Throwable t) {
            log("Error while comparing a peer with LocalPeer.");
            t.printStackTrace();
            return false;
        }
    }

// Package-level methods

    ServiceHandler[] getServices() {
        return services;
    }

    boolean isJoined() {
        return joined;
    }

//Private methods

    private static String getUUID(Peer peer) {
        // Return the UUID of the given peer.
        PeerIdentityService piService = (PeerIdentityService)
           peer.getService("http://nokia.com/beep-profiles/peer-identity");
        return piService.getValue("uuid").getTextValue();
    }

    private ServiceHandler loadService(Class serviceClass)
        throws PeerException
    {
        // Rejects classes that are not ServiceHandlers before anything is loaded.
        if (!(ServiceHandler.class.isAssignableFrom(serviceClass)))
            throw new PeerException("Service must be an instance of ServiceHandler.");

        try {
            // Loads the class by name through LocalPeer's class loader and calls its no-argument
            // constructor, so each service class needs an accessible one.
            ServiceHandler service = (ServiceHandler)
                getClass().getClassLoader().loadClass(serviceClass.getName()).newInstance();
            service.setPeer(this);
            return service;
        } catch(ClassNotFoundException e) {
            throw new PeerException("Service implementation not found.", e);
        } catch(InstantiationException e) {
            throw new PeerException("Service instantiation failed.", e);
        } catch(IllegalAccessException e) {
            throw new PeerException("Service instantiation access denied.", e);
        }
    }

    private void startConnectionListener() {

        // The listener receives the services array as it stands when the listener is first
        // started.
        scListener = new ConnectionListener(services);
        scListener.setConnectionEventListener(
           new ConnectionEventListener() {
       // A failure restarts listening, which publishes a new port identity value.
       public void serviceConnectionFailed(int port, String message) {
          log(message + " port: " + port);
          // Restart listening
          listenForConnections();
       }

       public void serviceConnectionStarted(ServiceConnection conn) {
           addServiceConnection(conn);
       }

       public void remotePeerConnected(RemotePeer remotePeer) {
           addRemotePeer(remotePeer);
       }
        });

        listenForConnections();
    }

    private void listenForConnections() {
        // The port returned by listen is published as the port identity value; joinGroup parses it
        // and leaveGroup carries it over.
        int port = scListener.listen();
        log("LocalPeer listening for connections on port: " + port);
        PeerIdentityService.Value value = pidService.createTextValue(String.valueOf(port), "port");
        pidService.addValue(value);
    }

    private synchronized void addServiceConnection(ServiceConnection conn) {
        connections = (ServiceConnection[]) ArrayUtils.add(connections, conn);
    }

    private synchronized void addRemotePeer(RemotePeer remotePeer) {
        remotePeers = (RemotePeer[]) ArrayUtils.add(remotePeers, remotePeer);
    }

    private static void log(String msg) {
        LogUtil logUtil = LogUtil.getLogUtil();
        logUtil.log(msg);
    }
}
