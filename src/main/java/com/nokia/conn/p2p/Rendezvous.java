/*
 * Keeps two registries, local peers and remote rendezvous nodes, answers lookups across both, and
 * tells registered peers when others join or leave. The constructor reads name, version, host and
 * port from the identity service, writes a fresh UUID back into it, and builds a distributor and a
 * discoverer. The discoverer's parser reads the semicolon-separated announcement that
 * startDistribution sends. When another node is discovered, a session is opened, a join is sent,
 * and that node's client listener feeds its join and leave events into the same notification
 * methods that registerPeer and unregisterPeer use.
 */
package com.nokia.conn.p2p;

import com.nokia.conn.p2p.comm.P2PProfileRegistry;
import com.nokia.conn.p2p.comm.P2PSession;
import com.nokia.conn.p2p.comm.client.RendezvousClient;
import com.nokia.conn.p2p.comm.client.RendezvousClientListener;
import com.nokia.conn.p2p.comm.server.RendezvousNotifier;
import com.nokia.conn.p2p.disc.Discoverer;
import com.nokia.conn.p2p.disc.DiscoveryListener;
import com.nokia.conn.p2p.disc.DiscoveryManager;
import com.nokia.conn.p2p.disc.DiscoveryMessageParser;
import com.nokia.conn.p2p.disc.DistributionManager;
import com.nokia.conn.p2p.disc.Distributor;
import com.nokia.conn.p2p.disc.DistributorPacket;
import com.nokia.conn.p2p.util.Log;
import com.nokia.conn.p2p.util.PeerAddress;
import com.nokia.conn.p2p.util.UUIDUtil;
import com.nokia.wtk.util.ArrayUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;

public class Rendezvous {
    
    /**
     * Profile identifier that a session must list for its peer to count as a rendezvous.
     * isRendezvousPeer compares each session profile against it, and RendezvousApp registers its
     * server under it.
     */
    public static final String URI = "http://nokia.com/beep-profiles/peer-rendezvous";
    
    /**
     * Group endpoint returned by getPeerGroupAddress, used both as the distribution target and as
     * the discovery address.
     */
    public static final String GROUP_ADDRESS    = "228.5.6.11";
    public static final int GROUP_PORT          = 12321;
    
    /**
     * Read once from the identity service in the constructor. Host and port are announced and sent
     * when joining remote nodes, so the port must parse as an int or joinRemoteRendezvous throws.
     */
    private final String RENDEZVOUS_PORT;
    private final String RENDEZVOUS_HOST;
    private final String NAME;
    private final String VERSION;
    /**
     * Fixed announcement fields. With DELIMITER the message is
     * PROFILE_ID;VERSION;UUID;PGID;HOST;PORT;DESCRIPTION; so the UUID is token 2, the host token 4
     * and the port token 5, which are the indexes the parser reads.
     */
    private final String PROFILE_ID             = "peer-rendezvous";
    private final String PGID                   = "";
    private final String DESCRIPTION            = "peer-rendezvous";
    private final String DELIMITER              = ";";
    
    private Distributor dist                    = null;
    private Discoverer disc                     = null;
    private RendezvousNotifier notifier;
    
    /**
     * Both arrays start empty, so loops and lookups never meet a null array before the first
     * registration.
     */
    private Peer[] peers                        = new Peer[0];
    private RendezvousPeer[] rPeers             = new RendezvousPeer[0];
    /**
     * Built lazily by getPeerGroupAddress and reused afterwards.
     */
    private PeerAddress groupAddress;
    private P2PProfileRegistry pRegistry;
    
    /**
     * Shared generator. Each instance draws its own UUID, which is stamped into the identity
     * service, announced, and compared with discovered UUIDs so the node ignores its own
     * announcements.
     */
    private static final UUIDUtil uuidUtil      = new UUIDUtil();
    private final String RENDEZVOUS_UUID        = uuidUtil.generateUUID();
        
    /**
     * If the notifier cannot be built it stays null, and notifyPeerJoin and notifyPeerLeave then
     * return at once, so registration still works without any events being sent.
     */
    public Rendezvous(PeerIdentityService pid, P2PProfileRegistry pRegistry) {
        this.pRegistry = pRegistry;
        
        NAME = pid.getValue("name");
        VERSION = pid.getValue("version");
        RENDEZVOUS_PORT = pid.getValue("port");
        RENDEZVOUS_HOST = pid.getValue("host");
        
        // Publishing the UUID lets the identity server, which RendezvousApp backs with this same
        // service, report the id that the announcements carry.
        pid.setValue("uuid", RENDEZVOUS_UUID);
                
        try {
            notifier = new RendezvousNotifier();
        }
        catch (PeerException ex) {
            Log.debug("Rendezvous: Notifier init failed. No events will be notified to group: " + ex.getMessage());
        }
                
        //Instantiate distribution and discovery modules
        dist = DistributionManager.getDistributionManager().createDistributor();
        // The parser turns one announcement into a host/port address and a UUID, which the
        // discoverer reads back through the getters. Its fields are overwritten by each parse, so
        // they hold only the latest message.
        disc = DiscoveryManager.getDiscoveryManager().createDiscoverer(new DiscoveryMessageParser() {
           
            private PeerAddress peerAddress;
            private String uuid;
            
            public void parseDiscoveryMessage(String msg) throws Exception {
                
                int port = -1;
                InetAddress inet = null;
                String host = null;
                String strPort = null;
                // A positive split limit keeps empty fields, so positions stay fixed. Example:
                // "p;1;U;;h;12345;d;" gives uuid "U", host "h" and strPort "12345", and the loop
                // stops at token 5.
                String[] tokens = msg.split(DELIMITER, 7);
                
                for (int i = 0; i < tokens.length; i++) {
                    if (i == 2) {
                        uuid = tokens[i];
                    }
                    else if (i == 4) {
                        host = tokens[i];
                    }
                    else if (i == 5) {
                        strPort = tokens[i];
                        break;
                    }
                }
                
                // With fewer than six tokens strPort stays null, and parseInt(null) also throws
                // NumberFormatException, so such input is reported as an invalid port. By then
                // uuid may already hold the new value while peerAddress keeps the previous one.
                try
                {
                    port = Integer.parseInt(strPort);
                }
                catch (NumberFormatException nfe)
                {
                    throw new Exception("Invalid peer port value.");
                }
                
                // The host is resolved during parsing, so a name lookup can happen here. Lookup
                // failures are rethrown as plain Exceptions for the caller.
                try
                {
                    inet = InetAddress.getByName(host);
                }
                catch (UnknownHostException uhe)
                {
                    throw new Exception("Invalid IP address for the peer host.");
                }
                catch (SecurityException se)
                {
                    throw new Exception("Invalid peer host parsing operation.");
                }
                    
                // Copied into final locals so the anonymous PeerAddress can capture them.
                final InetAddress peerHost = inet;
                final int peerPort = port;
                        
                peerAddress = new PeerAddress(){
                    
                    public InetAddress getPeerHost() {
                        return peerHost;
                    }
                    
                    public int getPeerPort() {
                        return peerPort;
                    }
                };
            }
            
            public PeerAddress getPeerAddress() {
                return peerAddress;
            }
            
            public String getUUID() {
                return uuid;
            }
        });
    }

    /**
     * Sessions offering the rendezvous profile go to rPeers, deduplicated by UUID. Other peers get
     * a UUID if they lack one and are added to peers. Either way the join is then announced. Null
     * input is ignored.
     */
    public void registerPeer(Peer p) 
    {
        
        if(p == null)
            return;
        
        if(isRendezvousPeer(p.getSession()))
        {
            addRendezvousPeer(createRemoteRendezvous(p));
        }
        else
        {
            // A UUID must exist before addPeer, because lookups, unregistering and the
            // self-exclusion in notifications all compare by it.
            if(p.getUUID() == null)
                p.getPIDService().setValue("uuid", uuidUtil.generateUUID());
            
            addPeer(p);    
        }
        
        // A veto reaches this catch only for peers whose host differs from this node's. The peer
        // is then unregistered and told it left, with the veto as the cause.
        try {
            notifyPeerJoin(p);
        }
        catch (PeerVetoException e) {
            Log.debug("Rendezvous: Registered peer join vetoed: " + e.getMessage());
            unregisterPeer(p.getUUID());
            try {
                notifier.notifyPeerLeave(p, p.getUUID(), e);
            }
            catch (Exception ex) {
                Log.debug("Rendezvous: Peer leave notification failed: " + ex.getMessage());
            }
        }
    }
    
    /**
     * Removes the local peers whose UUID equals peerId, then sends leave notices. A null id does
     * nothing.
     */
    public void unregisterPeer(String peerId) {
        
        if(peerId == null)
            return;

        for(int i=0; i < peers.length; i++) 
            if(peerId.equals(peers[i].getUUID()))
                removePeer(peers[i]);
        
        notifyPeerLeave(peerId);
    }
    
    /**
     * Starts with the local matches and adds each remote rendezvous's answer to the same query. A
     * remote that fails is logged and skipped, so one unreachable node does not empty the result.
     * Null names give an empty array.
     */
    public Peer[] findGroupPeers(String[] profileNames, boolean matchOR) {
        Peer[] ret = new Peer[0];
        if(profileNames == null)
            return ret;
        
        //Concatenating local and remote peers
        ret = findLocalPeers(profileNames, matchOR);
        
        for(int i = 0 ; i < rPeers.length; i++) {
            try {
                // A new client is built on the stored session for every query.
                ret = (Peer[]) ArrayUtils.add(ret, new RendezvousClient(rPeers[i].getSession()).findPeers(profileNames, matchOR));
            } catch (Exception ex) {
                Log.debug("Rendezvous: find() request to remote Rendezvous failed, " + ex.getMessage() + //
                        " host: ");
            }
        }
        
        return ret;
    }
    
    /**
     * A single name goes through getLocalPeers. With several names, matchOR keeps peers offering
     * any of them; otherwise only peers offering all of them are kept. Example: names {a,b} and a
     * peer offering {a} means OR includes it once, while AND excludes it.
     */
    public Peer[] findLocalPeers(String[] profileNames, boolean matchOR) {
        Peer[] ret =  new Peer[0];
        if(profileNames == null)
            return ret;
        
        if (profileNames.length == 1) {
            ret = getLocalPeers(profileNames[0]);
        }
        else  if (matchOR) {
            // Leaving both inner loops on the first matching name adds each peer at most once.
            for(int i = 0; i < peers.length; i++) {
                for (int j = 0; j < profileNames.length; j++) {
                    boolean found = false ;
                    String[] profs = peers[i].getProfiles();
                    for (int k = 0; k < profs.length; k++) {
                        if(profileNames[j].equals(profs[k])) {
                            found = true ;
                            ret = (Peer[]) ArrayUtils.add(ret, peers[i]) ;
                            break ;
                        }
                    }
                    if(found)
                        break;
                }
            }
        }
        else {
            for(int i=0;i<peers.length;i++)
            {
                // flg starts false, so an empty name list matches no peer. It turns true on a
                // match and is reset at the first missing name, which also ends the check.
                boolean flg = false; 
                for(int j=0;j<profileNames.length;j++)
                {
                    boolean found=false;
                    String[] profs = peers[i].getProfiles();
                    for(int k=0;k<profs.length;k++)
                    {
                        if(profileNames[j].equals(profs[k]))
                        {
                            flg=true;
                            found=true;
                            break;
                        }
                    }
                    if(!found)
                    {
                        flg=false;
                        break;
                    }
                }
                if(flg)
                    ret = (Peer[]) ArrayUtils.add(ret,peers[i]);
            }
        }
        return ret;
    }
    
    /**
     * Looks locally first, then asks each remote rendezvous in order and returns the first
     * non-null answer. Failures are logged and the next node is tried. Null means nobody knew the
     * id.
     */
    public Peer findGroupPeer(String peerId) {
        Peer peer = findLocalPeer(peerId);
        if(peer == null)
            for (int i = 0; i < rPeers.length; i++) {
                try
                {
                    peer = new RendezvousClient(rPeers[i].getSession()).findPeer(peerId);   
                    if(peer != null)
                        return peer;
                }
                catch (Exception ex)
                {
                    Log.debug("Rendezvous: find() request to remote Rendezvous failed, " + ex.getMessage() + //
                            " host: ");         
                }
            }
        
        return peer;
    }
    
    /**
     * Compares each peer's UUID with peerId, so a null peerId matches nothing.
     */
    public Peer findLocalPeer(String peerId) {
        for(int i=0;i<peers.length;i++)
        {
            if(peers[i].getUUID().equals(peerId))
                return peers[i];
        }
        return null;
    }
    
    /**
     * Start the peer distribution i.e. peer discoverability
     */
    void startDistribution() 
    {
        // The distributor reads the message, TTL, frequency and destination from this packet, and
        // getMessage rebuilds the text from the identity fields on every call.
        dist.startDistribution(new DistributorPacket() {
            
            public String getMessage() {
                
                // The field order must stay in step with the parser's token indexes: UUID at 2,
                // host at 4, port at 5.
                String DTO = PROFILE_ID + DELIMITER;
                
                DTO += VERSION          + DELIMITER + 
                RENDEZVOUS_UUID         + DELIMITER + 
                PGID                    + DELIMITER + 
                RENDEZVOUS_HOST         + DELIMITER + 
                RENDEZVOUS_PORT         + DELIMITER + 
                DESCRIPTION             + DELIMITER;
                
                return DTO;
            }
                        
            public int getTTL() {
                return 16;
            }
                        
            public int getFrequency() {
                return 10;
            }
                
            public PeerAddress getPeerAddress() {
                return getPeerGroupAddress();
            }
        });
    }
    
    /**
     * Start discovering other rendezvous peers in the group
     */
    void startDiscovery() 
    {
        // Every discovery report is routed to rendezvousDiscovered, which drops this node's own
        // UUID.
        disc.addDiscoveryListener(new DiscoveryListener() {
            public void discoveredPeer(PeerAddress peerAddr, String uuid) {
                rendezvousDiscovered(peerAddr, uuid);
            }
        });
        
        disc.startPeerDiscovery(getPeerGroupAddress());   
    }

    /**
     * Writers are synchronized and replace the array reference, while the readers in this class
     * iterate without taking the lock.
     */
    private synchronized void addPeer(Peer p) {
        peers = (Peer[]) ArrayUtils.add(peers, p);
    }
    
    private synchronized void removePeer(Peer p) {
        peers = (Peer[]) ArrayUtils.remove(peers, p);
    }
    
    /**
     * Ignores its own announcement, opens a session to the announced address, and sends a join
     * carrying this node's UUID, host and port. It then installs a listener so that joins and
     * leaves reported by that node reach local peers. Any failure is logged.
     */
    private void rendezvousDiscovered(PeerAddress peerAddr, String uuid) {
        
        if(RENDEZVOUS_UUID.equals(uuid)) //is local rendezvous itself
            return ;
        
        RendezvousPeer rp = createRemoteRendezvous(peerAddr, uuid);
        
        if(rp == null)
            return;
        
        try { 
            joinRemoteRendezvous(rp);
            
            // The listener is attached only after the join succeeds. A veto thrown by
            // notifyPeerJoin propagates back through peerJoin to the client.
            rp.getClient().setRendezvousClientListener(new RendezvousClientListener(){
            
                public void peerJoin(Peer peer) throws PeerVetoException {
                    notifyPeerJoin(peer);
                }
                
                public void peerLeave(String uuid) {
                    notifyPeerLeave(uuid);
                }
            });
        }
        catch (Exception ex) {
            Log.debug("Rendezvous: Error <join>ing remote rendezvous, host: " + 
                    rp.getPIDService().getValue("host"));
        }
    }
    
    /**
     * A non-integer configured port throws NumberFormatException here, and rendezvousDiscovered
     * catches it.
     */
    private void joinRemoteRendezvous(RendezvousPeer rp) throws Exception {
        rp.getClient().joinPeer(RENDEZVOUS_UUID, RENDEZVOUS_HOST, Integer.parseInt(RENDEZVOUS_PORT));
    }
    
    /**
     * Ignores null (a failed createRemoteRendezvous) and UUIDs already present, so registering the
     * same node twice keeps one entry. The duplicate check and the add happen under one lock.
     */
    private void addRendezvousPeer(RendezvousPeer rp) {
        if(rp == null)
            return;
        
        boolean found = false;
        String uuid = rp.getUUID();
        synchronized (this) {
            for (int i = 0; i < rPeers.length; i++) {
                if(uuid.equals(rPeers[i].getUUID())) {
                    found = true;
                    break;
                }
            }
            
            if(!found) {
                synchronized (this) {
                    rPeers = (RendezvousPeer[]) ArrayUtils.add(rPeers, rp);
                }
            }
        }
    }
    
    /**
     * Tells every other local peer that p joined. If p's host equals this node's host, it also
     * tells the remote rendezvous and then p itself. The first veto ends the current round. For a
     * local peer, a veto removes it, broadcasts its leave and tells it why; for any other peer,
     * the veto is thrown to the caller. Other errors are only logged.
     */
    private void notifyPeerJoin(Peer p) throws PeerVetoException {
        if(notifier == null)
            return;
        
        PeerVetoException veto = null;
        boolean isLocalPeer = isLocalPeer(p);
        
        for (int i = 0; i < peers.length; i++) { // local peer notification
            if(p.getUUID().equals(peers[i].getUUID())) //excluding notifying self
                continue;
            
            try {
                notifier.notifyPeerJoin(peers[i], p);
            }
            catch (PeerVetoException ex) {
                Log.debug("Rendezvous: Peer join vetoed: " + ex.getMessage());
                veto = ex;
                break;
            }
            catch (Exception e) {
                Log.debug("Rendezvous: Peer join notification failed: " + e.getMessage());
            }
        }
        
        // The remote round runs only when no local peer vetoed.
        if(veto == null)
        if(isLocalPeer) { //notify join for group clients
            for (int i = 0; i < rPeers.length; i++) {
                if(p.getUUID().equals(rPeers[i].getUUID())) //excluding notifying self
                    continue;
            
                try {
                    notifier.notifyPeerJoin(rPeers[i], p);
                } 
                catch (PeerVetoException ex) {
                    Log.debug("Rendezvous: Peer join vetoed: " + ex.getMessage());
                    veto = ex;
                    break;
                }
                catch (Exception e) {
                    Log.debug("Rendezvous: Peer join notification failed: " + e.getMessage());
                }
            }
        }
        
        if(veto == null)
        {
            // A veto from the peer's own notification is only logged and does not undo the join.
            if(isLocalPeer)
            // Notify peer selfjoin API.
            try {
                notifier.notifyPeerJoin(p, p);  // self notification
            } 
            catch (PeerVetoException ex) {
                Log.debug("Rendezvous: Peer join self vetoed: " + ex.getMessage());
            }
            catch (Exception e) {
                Log.debug("Rendezvous: Peer join notification failed: " + e.getMessage());
            }
        }
        else
        {
            // Remove the joined peer.
            if(isLocalPeer)
            {
                // The peer is removed before the broadcast, so it is not among the recipients. It
                // receives its own leave notice, carrying the veto, just below.
                removePeer(p);  
                notifyPeerLeave(p.getUUID());
                
                try {
                    notifier.notifyPeerLeave(p, p.getUUID(), veto);
                }
                catch (Exception e ) {
                    Log.debug("Rendezvous: Peer leave notification failed: " + e.getMessage());
                }
            }
            else
                throw veto;
        }
    }
    
    /**
     * Tells each local peer, then tells each remote rendezvous as well if peerID is still a
     * registered local peer. Errors are logged per recipient, so the rest are still told.
     */
    private void notifyPeerLeave(String peerID) 
    {
        if(notifier == null)
            return;
        
        for (int i = 0; i < peers.length; i++) 
        {   
            try {
                notifier.notifyPeerLeave(peers[i], peerID, null);
            }
            catch (Exception ex ) {
                Log.debug("Rendezvous: Peer leave notification failed: " + ex.getMessage());
            }
        }
        
        if(isLocalPeer(peerID)) {
            
            for (int i = 0; i < rPeers.length; i++) 
            {
                try {
                    notifier.notifyPeerLeave(rPeers[i], peerID, null);
                }
                catch (Exception ex ) {
                    Log.debug("Rendezvous: Peer leave remote notification failed: " + ex.getMessage());
                }
            }
        } 
    }   @SuppressWarnings("unused")
    
    private void removeRendezvous(Peer p) {
        
    }

    /**
     * A peer counts as local when its announced host string equals this node's host exactly, so a
     * null host is never local.
     */
    private boolean isLocalPeer(Peer p)
    {
        String host = p.getPIDService().getValue("host");
        if(RENDEZVOUS_HOST.equals(host))
            return true;
        
        return false;
    }
            
    /**
     * Checks membership by UUID against the local registry, unlike the host-based overload above.
     */
    private boolean isLocalPeer(String peerId)
    {
        for(int i=0;i<peers.length;i++)
        {
            if (peers[i].getUUID().equals(peerId))
                return true;
        }
        return false;
    }
    
    /**
     * Returns a set of local peers that supports the given profileName
     * 
     * @param profileName
     * @returns Peer[]
     */
    private Peer[] getLocalPeers(String profileName) {
        Peer[] ret = new Peer[0];
        for(int i=0;i<peers.length;i++)
        {
            String[] profs = peers[i].getProfiles();
            for(int j=0;j<profs.length;j++)
            {
                if(profileName.equals(profs[j]))
                {
                    ret = (Peer[]) ArrayUtils.add(ret,peers[i]);
                    // The break stops a peer from being added twice when it lists the same profile
                    // more than once.
                    break;
                }
            }
        }
        return ret;
    }
        
    /**
     * The address object is built once, but the group host is resolved on every getPeerHost call,
     * which returns null after printing the error if resolution fails.
     */
    private PeerAddress getPeerGroupAddress() 
    {
        if(groupAddress == null)
        {
            groupAddress = new PeerAddress(){
                public InetAddress getPeerHost() {
                    InetAddress groupAddr = null;
                    try {
                        groupAddr = InetAddress.getByName(GROUP_ADDRESS);
                    }
                    catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    return groupAddr;
                }
                
                public int getPeerPort() {
                    return GROUP_PORT;
                }
            };
        }
        return groupAddress;
    }
    
    /**
     * True as soon as any profile reported by the session equals URI. Each profile is cast to
     * String.
     */
    private static boolean isRendezvousPeer(P2PSession session)
    {
        for(Iterator profiles = session.getProfiles(); profiles.hasNext(); )
            if(URI.equals((String) profiles.next()))
                return true;

        return false;
    }
        
    /**
     * Returns null for this node's own UUID, for a session without the rendezvous profile, or when
     * the session cannot be opened, and callers treat null as "skip". Otherwise it builds a new
     * identity holding the remote host, port and UUID.
     */
    private RendezvousPeer createRemoteRendezvous(PeerAddress peerAddr, String remoteUUID) {
    
        P2PSession session = null;
        PeerIdentityService pid = null;
        RendezvousPeer rp = null;
        
        String peerHost = peerAddr.getPeerHost().getHostAddress();
        
        if(RENDEZVOUS_UUID.equals(remoteUUID)) //is local rendezvous itself
            return rp;
        
        int peerPort = peerAddr.getPeerPort();
        
        try {
            session = new SessionInitiator(peerHost, peerPort, pRegistry).initiate();
            if(isRendezvousPeer(session))
            {
                pid = new PeerIdentityService();
                pid.setValue("host", peerHost);
                pid.setValue("port", String.valueOf(peerPort));
                pid.setValue("uuid", remoteUUID);
                
                rp = new RendezvousPeer(pid, session);
            }
            else
                Log.debug("Rendezvous: Discovered peer does not support rendezvous profile, host:" + peerHost);
        }
        catch (Exception e) {
            Log.debug("Rendezvous: Failed to open session with discovered peer, host: " + peerHost + " Message: " + e.getMessage()); 
        }
        
        return rp;            
    }
    
    /**
     * Reuses the registered peer's identity and session. If building the rendezvous client fails,
     * it logs and returns null, which addRendezvousPeer ignores.
     */
    private RendezvousPeer createRemoteRendezvous(Peer p) {
        RendezvousPeer rp = null ;
        try {
            rp = new RendezvousPeer(p.getPIDService(), p.getSession()); 
        }
        catch (Exception e ) {
            Log.debug("Rendezvous: Failed to open session with registered peer, host: " + //
                    p.getPIDService().getValue("host") + " ,Message: " + e.getMessage());
        }
        
        return rp;
    }
    
    /**
     * A peer that also owns a rendezvous client on its session, used to join that node and to
     * receive its join and leave events.
     */
    private static class RendezvousPeer extends Peer {
        private RendezvousClient rClient;
        
        RendezvousPeer(PeerIdentityService pid, P2PSession session) throws Exception {
            super(pid, session);
            rClient = new RendezvousClient(session);
        }
        
        public RendezvousClient getClient() {
            return rClient;
        }
    }
}
