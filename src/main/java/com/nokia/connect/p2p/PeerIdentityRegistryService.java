/*
 * Keeps a per-principal registry of reserved identity values shared among the services of a peer
 * group. A service with a LocalPeer parent caches values in a table keyed by principal. When a
 * name is first registered, it pulls the other services' own values, and it pushes each reserve or
 * release to every other discovered service. A RemotePeer parent forwards these calls to its
 * remote handler. The other services are discovered once, then kept current by join and leave
 * events. setPeer must run before use.
 */
package com.nokia.connect.p2p;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PeerIdentityRegistryService implements ServiceHandler {

    /**
     * Built on the first call and then cached. If discovery throws, this returns null and clears
     * the cache, so a later call retries discovery.
     */
    private Vector getSources() {
        // After a successful build, the group listener below is registered only once, because
        // later calls find sources non-null.
        if (sources == null) {
            sources = new Vector();

            RendezvousService rs = RendezvousService.getRendezvousService();
            String[] profiles = {"http://nokia.com/beep-profiles/peer-identity-registry"};
            Peer[] peers = null;
            try {
                peers = rs.findPeers(profiles, true);
            } catch (Exception e) {
                log("no peer identity registry service peers discovered" + e.getMessage());
                e.printStackTrace();
                sources = null;
                return null;
            }
            if (peers != null) {
                for (int i = 0; i < peers.length; ++i) {
                    PeerIdentityRegistryService service = (PeerIdentityRegistryService) peers[i].
                            getService("http://nokia.com/beep-profiles/peer-identity-registry");
                    // This service's own instance is excluded, so fanning out events never loops
                    // back into itself.
                    if (service != null && !service.equals(this)) {
                        sources.add(service);
                    }
                }
            }

            rs.addPeerGroupEventListener(new RendezvousService.PeerGroupEventListener() {
                public void peerJoin(Peer peer) throws PeerError {
                    log("PeerIdentityRegistryService peerJoin");
                    PeerIdentityRegistryService service = (PeerIdentityRegistryService) peer.
                            getService("http://nokia.com/beep-profiles/peer-identity-registry");
                    if (service != null && !service.equals(PeerIdentityRegistryService.this)) {
                        // The contains check stops a service already found at discovery, or one
                        // that rejoins, from being listed twice.
                        if (!getSources().contains(service)) {
                            getSources().add(service);
                        }
                    }
                }

                public void peerLeave(Peer peer) {
                    Enumeration elements = getSources().elements();
                    while (elements.hasMoreElements()) {
                        PeerIdentityRegistryService service = (PeerIdentityRegistryService) elements.nextElement();
                        //@@TODO: do we need to push a local copy of the IdentityValues into the 
                        // local cache in event this source goes down?
                        if (peer.equals(service.getPeer())) {
                            // The leaving service is dropped, and every value it supplied is
                            // purged from each registered name's cache. Each registered name has a
                            // cache vector, because registerIdentityName creates both together.
                            // The loop stops after the first matching source.
                            getSources().remove(service);
                            Enumeration names = getRegisteredNames().elements();
                            while (names.hasMoreElements()) {
                                String name = (String) names.nextElement();
                                Vector values = getCachedIdentityValues(name);
                                Iterator iter = values.iterator();
                                while (iter.hasNext()) {
                                    //@@TODO: Be consistent whether to getPeer vs getSourceAsPeer
                                    if (peer.equals(((IdentityValue) iter.next()).getSourceAsPeer())) {
                                        iter.remove();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            });
        }
        return sources;
    }
    /**
     * A cache of the identities that have been registered/reserved by this peer
     * or any peers connected to the same distributor registry
     */
    private Hashtable identityCache;
    /**
     * a list of all potential sources for peer id info (e.g. a PIR service from
     * every other member in the peer group)
     */
    private Vector sources;
    /**
     * list of identity names that this client has registered, so that we can
     * correctly update these in the cache upon dropped connection to any of the
     * sources
     */
    private Vector registeredNames;
    public static final String PROFILE =
            "http://nokia.com/beep-profiles/peer-identity-registry";
    private MessageHandler messageHandler;
    private Peer peer;

    PeerIdentityRegistryService() {
    }

    private Vector getRegisteredNames() {
        if (registeredNames == null) {
            registeredNames = new Vector();
        }
        return registeredNames;
    }

    private Hashtable getIdentityCache() {
        if (identityCache == null) {
            identityCache = new Hashtable();
        }
        return identityCache;
    }

    private Vector getCachedIdentityValues(String principal) {
        return (Vector) getIdentityCache().get(principal);
    }

    void registerIdentityName(String principal) throws PeerException, PeerError {
        // Null, empty and already registered names are ignored, so a name is pulled from the
        // sources only once.
        if (principal == null || principal.length() <= 0 || getRegisteredNames().contains(principal)) {
            return;
        }
        // add to list of "registered names"
        getRegisteredNames().add(principal);
        //register on all sources 
        Vector cachedRegistrations = new Vector();
        //add each registration to our local registry cache
        getIdentityCache().put(principal, cachedRegistrations);
        // The name and its empty cache vector are recorded before any source is asked. A source
        // that throws therefore leaves the name registered with only the values fetched so far.
        Vector sources = getSources();
        if (sources != null) {
            Enumeration elements = sources.elements();
            while (elements.hasMoreElements()) {
                PeerIdentityRegistryService service = (PeerIdentityRegistryService) elements.nextElement();
                // For a source with a LocalPeer parent, false returns only the values it reserved
                // itself, so each value comes from its owner. With two sources holding one own
                // value each, the cache gets two entries.
                IdentityValue[] values = service.getIdentityValues(principal, false);
                // add each value to the local cache
                for (int i = 0; i < values.length; ++i) {
                    cachedRegistrations.add(values[i]);
                }
            }
        } else {
            log("no available sources for peer identity registry service");
        }
    }

    IdentityValue[] getIdentityValues(String principal, boolean includeAll) throws PeerException, PeerError {
        // The branch is chosen by parent type; with no parent set, IllegalStateException is
        // thrown.
        if (getPeer() instanceof LocalPeer) {
            Vector v = new Vector();
            Vector values = getCachedIdentityValues(principal);
            for (int i = 0; i < values.size(); ++i) {
                IdentityValue value = (IdentityValue) values.get(i);
                // With includeAll false, only values whose source is this service are kept. For
                // example, a cache holding one own value and one from another service returns just
                // the own one.
                if (includeAll ||
                        value.getSource().equals(this)) {
                    v.add(value);
                }
            }
            return (IdentityValue[]) v.toArray(new IdentityValue[v.size()]);
        } else if (getPeer() instanceof RemotePeer) {
            RemotePeerIdentityRegistryHandler handler = (RemotePeerIdentityRegistryHandler) getMessageHandler();
            return handler.getIdentityValues(principal);
        } else {
            throw new IllegalStateException("Peer parent not yet assigned");
        }
    }

    void reserveIdentityValue(String principal, String value) throws PeerException, PeerError {
        // Reserving under an unknown name first registers it, which fills the cache from the
        // sources before the duplicate check.
        if (getRegisteredNames().contains(principal) == false) {
            registerIdentityName(principal);
        }
        //validate against cached copy of registry
        Enumeration e = getCachedIdentityValues(principal).elements();
        // Duplicates are checked against every cached value, whichever service reserved it.
        while (e.hasMoreElements() == true) {
            if (((IdentityValue) e.nextElement()).getValue().equals(value) == true) {
                throw new PeerException("PeerIdentityRegistryService.reserveIdentityValue(): Value \"" + value + "\" is already reserved");
            }
        }
        // Other services are told before the local cache is updated, so if notification throws,
        // the value is not recorded locally.
        fireIdentityValueReserved(principal, value, this);
        getCachedIdentityValues(principal).add(new IdentityValue(value, this));
    }

    void releaseIdentityValue(String principal, String value) throws PeerException {
        // An unregistered name, or a value not in the cache, is a no-op with no event; only the
        // first matching entry is removed and announced.
        if (getRegisteredNames().contains(principal) == false) {
            return;
        }

        Vector v = getCachedIdentityValues(principal);
        Iterator iter = v.iterator();
        while (iter.hasNext()) {
            IdentityValue el = (IdentityValue) iter.next();
            if (el.getValue().equals(value) == true) {
                iter.remove();
                fireIdentityValueReleased(principal, value, this);
                break;
            }
        }
    }

    private void fireIdentityValueReserved(String principal, String value, PeerIdentityRegistryService source) throws PeerException {
        // A local service fans the event out to every known source, and each source runs this
        // method on its own parent's branch. A remote service sends the event through its handler,
        // naming the source by its peer. With no sources, the loop runs over an empty vector.
        if (getPeer() instanceof LocalPeer) {
            //deliver to all peers
            Vector sources = getSources();
            Enumeration e = (sources != null ? sources : new Vector()).elements();
            while (e.hasMoreElements() == true) {
                ((PeerIdentityRegistryService) e.nextElement()).fireIdentityValueReserved(principal, value, source);
            }
        } else if (getPeer() instanceof RemotePeer) {
            RemotePeerIdentityRegistryHandler handler = (RemotePeerIdentityRegistryHandler) getMessageHandler();
            handler.fireIdentityValueReserved(principal, value, source.getPeer());
        } else {
            throw new IllegalStateException("Peer parent not yet assigned");
        }
    }

    private void fireIdentityValueReleased(String principal, String value, PeerIdentityRegistryService source) throws PeerException {
        // Mirrors fireIdentityValueReserved for releases, with the same fan-out and the same
        // exception when no parent is set.
        if (getPeer() instanceof LocalPeer) {
            //deliver to all peers
            Vector sources = getSources();
            Enumeration e = (sources != null ? sources : new Vector()).elements();
            while (e.hasMoreElements() == true) {
                ((PeerIdentityRegistryService) e.nextElement()).fireIdentityValueReleased(principal, value, source);
            }
        } else if (getPeer() instanceof RemotePeer) {
            RemotePeerIdentityRegistryHandler handler = (RemotePeerIdentityRegistryHandler) getMessageHandler();
            handler.fireIdentityValueReleased(principal, value, source.getPeer());
        } else {
            throw new IllegalStateException("Peer parent not yet assigned");
        }
    }

    public MessageHandler getMessageHandler() {
        // Built lazily by parent type. With no parent yet, neither branch runs; after a logged
        // PeerException, null is also returned, so a later call retries.
        if (messageHandler == null) {
            try {
                if (getPeer() instanceof LocalPeer) {
                    messageHandler = new LocalPeerIdentityRegistryHandler(this);
                } else if (getPeer() instanceof RemotePeer) {
                    messageHandler = new RemotePeerIdentityRegistryHandler(this, (RemotePeer) getPeer());
                }
            } catch (PeerException e) {
                log("Error creating message handler for PeerIdentityRegistryService: " + e.getMessage());
            }
        }
        return messageHandler;
    }

    public String getProfile() {
        return PROFILE;
    }

    public void setPeer(Peer peer) throws java.lang.IllegalStateException {
        // The parent can be assigned only once; a second call throws IllegalStateException.
        if (this.peer != null) {
            throw new java.lang.IllegalStateException();
        }
        this.peer = peer;
    }

    /**
     * There is no discovery fallback: until setPeer runs this returns null, which the branching
     * methods treat as no parent.
     */
    private Peer getPeer() {
        return peer;
    }

    private static void log(String msg) {
        LogUtil.getLogUtil().log(msg);
    }

    /**
     * Pairs a reserved value with the service that reserved it. That source decides both the
     * includeAll filter and which entries a leaving peer takes with it.
     */
    static class IdentityValue {

        private String value;
        private PeerIdentityRegistryService source;

        IdentityValue() {
            this(null, null);
        }

        IdentityValue(String value, PeerIdentityRegistryService source) {
            this.value = value;
            this.source = source;
        }

        public String getValue() {
            return value;
        }

        public PeerIdentityRegistryService getSource() {
            return source;
        }

        public Peer getSourceAsPeer() {
            // Returns the reserving service's parent peer, which peerLeave compares with the
            // leaving peer.
            return source.peer;
        }
    }
}
