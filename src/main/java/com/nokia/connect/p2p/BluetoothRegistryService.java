/*
 * Keeps a registry that links Bluetooth MAC addresses to endpoint peers and host-controller peers,
 * and gives one front that works either on a registry held in this process or on a peer that holds
 * it. The public methods call getService. On first use it finds the registry peer through the
 * rendezvous service and builds a LocalRegistryService around a new BluetoothRegistry for a
 * LocalPeer, or a RemoteRegistryService around a RemoteBTRegistryHandler for a RemotePeer; both
 * the peer and the service are then cached. In the local case the state is the addresses array of
 * BTEntity rows, each holding a MAC, a host controller and an endpoint. Rows are changed mostly
 * under the registry's lock, and changes are broadcast through a notifier that is the registry's
 * own message handler. A peer-leave listener unlinks or drops the rows of departed peers and tells
 * the remaining peers which MACs were released.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.bluetooth.BTRegistryHandler;
import com.nokia.connect.p2p.handler.bluetooth.BluetoothRegistryNotifier;
import com.nokia.connect.p2p.handler.bluetooth.BluetoothRegistryProvider;
import com.nokia.connect.p2p.handler.bluetooth.RemoteBTRegistryHandler;
import com.nokia.wtk.util.ArrayUtils;

import java.util.EventListener;

/**
 * Implements ServiceHandler by passing each operation to the RegistryService chosen in getService;
 * the peer and the service are each assigned at most once per instance.
 */
public class BluetoothRegistryService implements ServiceHandler
{
    /**
     * Profile identifier that getProfile reports and that the rendezvous lookups search for to
     * find the peer holding the registry.
     */
    public static final String PROFILE = "http://nokia.com/beep-profiles/bluetooth-registry";
    /**
     * Peer holding the registry; it is set once, either by setPeer or by the first getPeer lookup,
     * after which setPeer throws.
     */
    private Peer peer;

    /**
     * Built lazily by getService from the kind of peer and reused for all later calls.
     */
    private RegistryService service;



    /**
     * A local registry service refuses this with PeerException, so it only succeeds when the
     * registry lives on a remote peer.
     */
    public String registerPeer(String mac) throws PeerException
    {
        log("======================register peer ===========");

        return getService().registerPeer(mac);
    }



    /**
     * Like registerPeer, only the remote registry service carries this out; the result is whatever
     * MAC the remote handler returns.
     */
    public String registerAddress(String mac) throws PeerException
    {
        log("================register address================");

        return getService().registerAddress(mac);
    }



    /**
     * The local service throws PeerException; the remote service wraps any Throwable from its
     * handler into a PeerException.
     */
    public void releaseAddress(String mac) throws PeerException
    {
        getService().releaseAddress(mac);
    }



    /**
     * The local service refuses this call with PeerException, so the array can only come from a
     * remote handler.
     */
    public BluetoothAddress[] getBluetoothAddresses() throws PeerException
    {
        return getService().getBluetoothAddresses();
    }



    /**
     * Only PeerException is caught and logged here; the UnsupportedOperationException thrown by
     * the local service is unchecked and reaches the caller.
     */
    public void setBluetoothRegistryEventListener(BluetoothRegistryEventListener listener)
    {
        try
        {
            getService().setBluetoothRegistryEventListener(listener);
        }
        catch(PeerException e)
        {
            log("Error while setting BluetoothRegistryEventListener: " + e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * Static and synchronized on the class. Returns true only when the rendezvous service finds at
     * least one peer offering PROFILE; any exception during the lookup counts as not ready.
     */
    public static synchronized boolean isBluetoothDipatcherReady()
    {
        boolean ready = false;

        try
        {
            Peer[] registries = RendezvousService.getRendezvousService()
                    .findPeers(new String[] { BluetoothRegistryService.PROFILE }, true);

            if(registries != null && registries.length != 0)
                ready = true;
        }
        catch(Exception e)
        {}

        return ready;
    }



    /**
     * Returns the local BTRegistryHandler or the RemoteBTRegistryHandler, or null after logging
     * when no registry peer can be found.
     */
    public MessageHandler getMessageHandler()
    {
        try
        {
            return getService().getMessageHandler();
        }
        catch(PeerException e)
        {
            log("Error while fetching BT's getMessageHandler(): " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }



    public String getProfile()
    {
        return PROFILE;
    }



    /**
     * May succeed once with a non-null peer; a second call, or a call after getPeer has cached a
     * found peer, throws IllegalStateException. Passing null leaves the field unset, so a later
     * call is still allowed.
     */
    public void setPeer(Peer peer) throws IllegalStateException
    {
        if(this.peer != null)
            throw new IllegalStateException();

        this.peer = peer;
    }



    /**
     * Reads the in-process registry. With a remote service getBluetoothRegistry returns null and
     * this method yields null, as it does for an unknown MAC.
     */
    RemotePeer getEndpoint(String mac)
    {
        try
        {
            return getService().getBluetoothRegistry().getEndpoint(mac);
        }
        catch(Exception e)
        {
            log("Error retreving endpoint for MAC: " + mac + " message:" + e.getMessage());
            e.printStackTrace();

            return null;
        }
    }



    /**
     * Same lookup as getEndpoint, but returns the host controller of the first row whose MAC
     * matches, ignoring case.
     */
    RemotePeer getHostController(String mac)
    {
        try
        {
            return getService().getBluetoothRegistry().getHostController(mac);
        }
        catch(Exception e)
        {
            log("Error retreving endpoint for MAC: " + mac + " message:" + e.getMessage());
            e.printStackTrace();

            return null;
        }
    }



    /**
     * When no peer is set, finds the first peer offering PROFILE and caches it; later calls return
     * the cached peer without a new lookup.
     */
    Peer getPeer() throws PeerException
    {
        if(peer == null)
        {
            Peer[] registries = RendezvousService.getRendezvousService()
                    .findPeers(new String[] { BluetoothRegistryService.PROFILE }, true);

            // With no registry peer in the group, every caller of getService gets this
            // PeerException.
            if(registries == null || registries.length == 0)
                throw new PeerException("BluetoothRegistryService not found in peer group.");

            peer = registries[0];
        }

        return peer;
    }



    private boolean isLocalPeer() throws PeerException
    {
        return getPeer() instanceof LocalPeer;
    }



    private boolean isRemotePeer() throws PeerException
    {
        return getPeer() instanceof RemotePeer;
    }



    /**
     * Creates the service on first use: a LocalPeer gives a LocalRegistryService with a new
     * BluetoothRegistry, and a RemotePeer gives a RemoteRegistryService bound to that peer. Both
     * type tests call getPeer, which performs the lookup only the first time.
     */
    private RegistryService getService() throws PeerException
    {
        if(service == null)
        {
            if(isLocalPeer())
            {
                log("LOCAL REGISTRY SERVICE");

                service = new LocalRegistryService();
            }
            else if(isRemotePeer())
            {
                log("REMOTE REGISTRY SERVICE");

                service = new RemoteRegistryService((RemotePeer) getPeer());
            }
        }

        return service;
    }



    /**
     * Logs without a prefix; BluetoothRegistry declares its own log, which shadows this one inside
     * the nested class.
     */
    private static void log(String msg)
    {
        LogUtil.getLogUtil().log(msg);
    }



    /**
     * Table of BTEntity rows held where the local service runs. Registering and releasing change
     * rows, and most changes are announced to the peers named in the rows through the notifier.
     * Additions, removals and links lock the instance, while lookups and notifications read the
     * addresses field without the lock.
     */
    static class BluetoothRegistry implements BluetoothRegistryProvider
    {
        /**
         * Rows of the registry. It starts empty and is replaced by the array ArrayUtils returns on
         * each add or remove; link and release change rows in place.
         */
        private BluetoothAddress[] addresses = null;
        /**
         * Receives the reserve, release and state-change messages; while it is null, every notify
         * method only logs and returns.
         */
        private BluetoothRegistryNotifier notifier = null;

        private static long macSeed = 17592186044416L;

        /**
         * Private, so only code in this file creates a registry. It subscribes to peer-leave
         * events so the rows of departed peers get cleaned up; joins are ignored because peers
         * enter the table only by registering.
         */
        private BluetoothRegistry()
        {
            addresses = new BluetoothAddress[0];

            RendezvousService.getRendezvousService().addPeerGroupEventListener(
                new RendezvousService.PeerGroupEventListener() {
                    public void peerJoin(Peer peer) throws PeerError
                    {}

                    public void peerLeave(Peer peer)
                    {
                        // A null peer in the event is ignored.
                        if(peer != null)
                        {
                            log("Peer Left");
                            handlePeerLeaveNotif(peer);
                        }
                    }
                });
        }



        public void setBluetoothRegistryNotifier(BluetoothRegistryNotifier notifier)
        {
            this.notifier = notifier;
        }



        /**
         * Entry point for a peer announcing itself; the peer's profiles choose the endpoint or
         * host-controller path, endpoint first. Returns the linked MAC, an empty string for a host
         * controller that gave no MAC, or null when nothing was linked or registered.
         */
        public String registerPeer(String mac, RemotePeer peer) throws PeerException
        {
            String MAC = null;
            log("++++++++++++register peer++++++++++++++++++++++++");
            dumpAddresses();

            if(isBluetoothEndpoint(peer))
            {
                try
                {
                    // With a valid MAC, the row carrying that MAC must exist and have no endpoint;
                    // otherwise the first row with a MAC and no endpoint is taken.
                    BluetoothAddress bt = linkEndpoint(mac, peer);
                    MAC = bt.getMACAddress();
                    // Every endpoint and host controller in the table, including the new endpoint,
                    // is sent the changed row.
                    notifyAddressStateChanged(bt);
                }
                catch(AddressAlreadyOccoupiedException e)
                {
                    log("AddressAlreadyOccoupied: " + mac);
                }
                catch(AddressNotFoundException e)
                {
                    log("AddressNotFound to link endpoint");
                }
                catch(FreeAddressNotFoundException e)
                {
                    log("FreeAddressNotFound to link endpoint");
                }
                catch(Exception e)
                {
                    log("Unexpected exception!!!!!");
                    e.printStackTrace();
                }

                // Linking failed, so a host controller is asked to reserve the requested MAC. The
                // endpoint also gets its own row without a MAC so it counts as registered for
                // registerAddress; addEndpoint adds no second row if the peer already has one.
                if(MAC == null)
                {
                    requestNextBluetoothAddress(mac);
                    addEndpoint(peer);
                    log("No MAC address to link EP peer");
                }
            }
            else if(isBluetoothHostController(peer))
            {
                // An empty MAC is treated as no MAC, which still registers the host controller.
                if(mac.equalsIgnoreCase("")) mac = null;
                
                // A non-empty MAC in an invalid format skips registration entirely, and the method
                // returns null.
                if(isValidMACFormat(mac) || mac == null)
                {
                    // Each call adds a row, so a host controller that registers twice gets two
                    // rows.
                    addHostController(peer, mac);
                    MAC = mac;

                    // Only a real MAC is announced. Without one the result is an empty string
                    // rather than null, which sets it apart from the rejected case.
                    if(MAC != null)
                        notifyAddressReserved(MAC);
                    else
                        MAC = "";
                }
            }
            else
                throw new PeerException("Peer should be either an endpoint or host controller.");

            return MAC;
        }



        /**
         * For an already registered endpoint, links it to the given MAC address (or to any free
         * address when the MAC is not valid) and asks a host controller for another address when
         * linking fails. For an already registered host controller, links the given MAC address
         * unless it is registered already.
         */
        public String registerAddress(String mac, RemotePeer peer) throws PeerException
        {
            String MAC = null;
            BluetoothAddress bt = null;
            log("++++++++++++++++register address++++++++++++++++++");
            dumpAddresses();

            if(isBluetoothEndpoint(peer))
            {
                // An endpoint must already have a row from registerPeer, either a linked row or an
                // endpoint-only row.
                if(!isRegisteredEP(peer))
                    throw new PeerException("Peer not yet registered.");

                try
                {
                    bt = linkEndpoint(mac, peer);
                    MAC = bt.getMACAddress();
                    notifyAddressStateChanged(bt);
                }
                catch(AddressAlreadyOccoupiedException e)
                {
                    log("AddressAlreadyOccoupied: " + mac);
                }
                catch(AddressNotFoundException e)
                {
                    log("AddressNotFound to link endpoint");
                }
                catch(FreeAddressNotFoundException e)
                {
                    log("FreeAddressNotFound to link endpoint");
                }
                catch(Exception e)
                {
                    log("Unexpected exception!!!!!");
                    e.printStackTrace();
                }

                // Unlike registerPeer, no endpoint-only row is added because the peer already has
                // one; the host controller is asked for the address and null is returned.
                if(bt == null)
                {
                    log("No MAC address to link EP peer");
                    requestNextBluetoothAddress(mac);
                    MAC = null;
                }
            }
            else if(isBluetoothHostController(peer))
            {
                // A host controller must already own at least one row.
                if(!isRegisteredHC(peer))
                    throw new PeerException("Peer not yet registered.");

                // A row carrying this MAC blocks the request, whichever peer owns that row.
                if(isRegisteredMAC(mac))
                    throw new PeerException("MAC address already registered: " + mac);

                // Fills a MAC-less row of this controller or adds a new row. An invalid MAC is
                // only logged there, and MAC stays null, so nothing is announced.
                linkHostController(mac, peer);
                if(isValidMACFormat(mac)) MAC = mac;

                if(MAC != null)
                    notifyAddressReserved(mac);
            }
            else
                throw new PeerException("Peer should be either an endpoint or host controller.");

            return MAC;
        }



        /**
         * For an endpoint, unlinks the endpoint from the address. For a host controller, unlinks
         * the endpoint and clears the MAC address of the entry.
         */
        public void releaseAddress(String mac, RemotePeer peer) throws PeerException
        {
            log("++++++++releaseAddress+++++++++ =" + mac);
            dumpAddresses();

            // Checked first so that a null MAC never reaches the comparisons below.
            if(!isValidMACFormat(mac))
                throw new PeerException("Invalid MAC address: " + mac);

            // Only rows whose MAC matches are examined. A matching row the peer does not own is
            // passed over and the search goes on, ending in the exception below when no row fits.
            for(int i = 0; i < addresses.length; i++)
            {
                if(mac.equalsIgnoreCase(addresses[i].getMACAddress()))
                {
                    // An endpoint gives up the row, but the row and its MAC stay with the host
                    // controller, free for another endpoint.
                    if(peer.equals(addresses[i].getEndpoint()))
                    {
                        synchronized(this)
                        {
                            ((BTEntity)addresses[i]).setEndpoint(null);
                        }
                        return;
                    }
                    else if(peer.equals(addresses[i].getHostController()))
                    {
                        synchronized(this)
                        {
                            ((BTEntity)addresses[i]).setEndpoint(null);
                            ((BTEntity)addresses[i]).setMACAddress(null);
                        }
                        return;
                    }
                }
            }

            throw new PeerException("MAC address not found to release: " + mac);
        }


        /**
         * Returns the addresses field as it stands, without making a copy here.
         */
        public final BluetoothAddress[] getBluetoothAddresses() throws PeerException
        {
            return addresses;
        }


        /**
         * Linear search for the first row whose MAC matches, ignoring case; rows without a MAC
         * never match because equalsIgnoreCase returns false for a null argument. A null or
         * unknown MAC gives null.
         */
        public RemotePeer getEndpoint(String mac)
        {
            if(mac == null) return null;

            for(int i = 0; i < addresses.length; i++)
            {
                if(mac.equalsIgnoreCase(addresses[i].getMACAddress())) return (RemotePeer)addresses[i].getEndpoint();
            }

            return null;
        }



        /**
         * Mirror of getEndpoint that returns the host controller of the matched row instead.
         */
        public RemotePeer getHostController(String mac)
        {
            if(mac == null) return null;

            for(int i = 0; i < addresses.length; i++)
            {
                if(mac.equalsIgnoreCase(addresses[i].getMACAddress())) return (RemotePeer)addresses[i].getHostController();
            }

            return null;
        }



        /**
         * Broadcasts the reserved MAC to the endpoint and host controller of every row, the
         * reserving controller included; a peer that appears in several rows is told once per row.
         * Each send has its own catch, so a failing peer does not stop the rest.
         */
        private void notifyAddressReserved(String mac)
        {
            if(notifier == null)
            {
                log("Notifier not set to notify-address-reserved.");
                return;
            }

            dumpAddresses();

            for(int i = 0; i < addresses.length; i++)
            {
                Peer peer = addresses[i].getEndpoint();

                if(peer != null)
                {
                    try
                    {
                        log("notifyAddressReserved ep=" + peer + " mac=" + mac);
                        notifier.notifyAddressReserved((RemotePeer)peer, mac);
                    }
                    catch(Throwable e)
                    {
                        log("Error notify-address-reserved : " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                peer = addresses[i].getHostController();

                if(peer != null)
                {
                    try
                    {
                        log("notifyAddressReserved hc=" + peer + " mac=" + mac);
                        notifier.notifyAddressReserved((RemotePeer)peer, mac);
                    }
                    catch(Throwable e)
                    {
                        log("Error notify-address-reserved : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }



        /**
         * Broadcasts a released MAC to the peers of the rows, one message per peer per row, with
         * each send guarded on its own.
         */
        private void notifyAddressReleased(String mac)
        {
            if(notifier == null)
            {
                log("Notifier not set to notify-address-released.");
                return;
            }
            
            // Peers linked to the released MAC itself are skipped
            for(int i = 0; i < addresses.length; i++)
            {
                Peer peer = addresses[i].getEndpoint();

                if(peer != null && ! mac.equalsIgnoreCase(addresses[i].getMACAddress()))
                {
                    try
                    {
                        notifier.notifyAddressReleased((RemotePeer)peer, mac);
                    }
                    catch(Throwable e)
                    {
                        log("Error notify-address-released : " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                peer = addresses[i].getHostController();

                if(peer != null && ! mac.equalsIgnoreCase(addresses[i].getMACAddress()))
                {
                    try
                    {
                        notifier.notifyAddressReleased((RemotePeer)peer, mac);
                    }
                    catch(Throwable e)
                    {
                        log("Error notify-address-released : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }



        /**
         * Sends the registry's own row object to every endpoint and host controller listed,
         * including the endpoint just linked to it.
         */
        private void notifyAddressStateChanged(BluetoothAddress bt)
        {
            if(notifier == null)
            {
                log("Notifier not set to notify-address-state-changed.");
                return;
            }

            for(int i = 0; i < addresses.length; i++)
            {
                Peer peer = addresses[i].getEndpoint();

                if(peer != null)
                {
                    try
                    {
                        notifier.notifyAddressStateChanged((RemotePeer)peer, bt);
                    }
                    catch(Throwable e)
                    {
                        log("Error notify-address-state-changed : " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                peer = addresses[i].getHostController();

                if(peer != null)
                {
                    try
                    {
                        notifier.notifyAddressStateChanged((RemotePeer)peer, bt);
                    }
                    catch(Throwable e)
                    {
                        log("Error notify-address-state-changed : " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }



        /**
         * Synchronized so that two endpoints cannot claim the same row at once; the failures are
         * unchecked exceptions that the callers catch by type. Example: with rows (MAC set, no
         * endpoint) and (no MAC, endpoint E), an invalid MAC links the first row, while a valid
         * MAC that no row carries throws AddressNotFoundException.
         */
        private synchronized BluetoothAddress linkEndpoint(String mac, RemotePeer peer)
                throws AddressNotFoundException, FreeAddressNotFoundException
        {
            if(isValidMACFormat(mac))
            {
                for(int i = 0; i < addresses.length; i++)
                {
                    if(mac.equalsIgnoreCase(addresses[i].getMACAddress()))
                    {
                        // A row that already has an endpoint is refused, even when that endpoint
                        // is this same peer.
                        if(addresses[i].getEndpoint() != null) throw new AddressAlreadyOccoupiedException();

                        ((BTEntity)addresses[i]).setEndpoint(peer);
                        return addresses[i];
                    }
                }

                throw new AddressNotFoundException();
            }
            else
            {
                // No usable MAC given: take the first free address that has a MAC
                for(int i = 0; i < addresses.length; i++)
                {
                    // Endpoint-only rows have no MAC, so they are never handed out here.
                    if(addresses[i].getEndpoint() == null && addresses[i].getMACAddress() != null)
                    {
                        ((BTEntity)addresses[i]).setEndpoint(peer);
                        return addresses[i];
                    }
                }

                throw new FreeAddressNotFoundException();
            }
        }



        /**
         * Gives a valid MAC to the first row of this controller that lacks one, or else appends a
         * new row; the controller is matched by reference.
         */
        private synchronized void linkHostController(String mac, RemotePeer peer)
        {
            log("linkHostController=========================================");
            dumpAddresses();

            if(isValidMACFormat(mac))
            {
                for(int i = 0; i < addresses.length; i++)
                {
                    // Reuse an entry of this host controller that has no MAC yet
                    if(addresses[i].getHostController() == peer && addresses[i].getMACAddress() == null)
                    {
                        ((BTEntity)addresses[i]).setMACAddress(mac);
                        return;
                    }
                }

                addHostController(peer, mac);
            }
            else
            {
                log("Host controller is registering invalid MAC address " + mac);
            }

            dumpAddresses();
        }



        /**
         * True when a row carries the given valid MAC and has an endpoint linked; an invalid MAC
         * never counts as occupied.
         */
        private boolean checkIfAddressOccupied(String mac, RemotePeer peer)
        {
            if(isValidMACFormat(mac))
            {
                for(int i = 0; i < addresses.length; i++)
                {
                    if(mac.equalsIgnoreCase(addresses[i].getMACAddress()) && addresses[i].getEndpoint() != null)
                    {
                        return true;
                    }
                }
            }

            return false;
        }



        /**
         * Adds an endpoint-only row unless the peer is already the endpoint of some row, linked or
         * not.
         */
        private synchronized void addEndpoint(RemotePeer peer)
        {
            for(int i = 0; i < addresses.length; i++)
                if(peer.equals(addresses[i].getEndpoint())) return;

            addBluetoothAddress(new BTEntity(peer));
        }



        /**
         * There is no duplicate check: a host controller may own any number of rows, and address
         * may be null.
         */
        private synchronized void addHostController(RemotePeer peer, String address)
        {
            addBluetoothAddress(new BTEntity(address, peer));
        }



        /**
         * Null rows are ignored; otherwise the field is replaced, under the registry lock, with
         * the array ArrayUtils.add returns.
         */
        private synchronized void addBluetoothAddress(BluetoothAddress address)
        {
            if(address != null)
            {
                addresses = (BluetoothAddress[])ArrayUtils.add(addresses, address);
            }
        }



        private synchronized void removeUnlinkedEP(Peer peer)
        {
            for(int i = 0; i < addresses.length; i++)
            {
                if(peer.equals(addresses[i].getEndpoint()) && addresses[i].getHostController() == null)
                {
                    addresses = (BluetoothAddress[])ArrayUtils.remove(addresses, peer);
                }
            }
        }



        /**
         * Cleans up after a departed peer. A peer that is the endpoint of any row takes only the
         * endpoint path, even if it also owns rows as a host controller.
         */
        private void handlePeerLeaveNotif(Peer peer)
        {
            if(isRegisteredEP(peer))
            {
                // An endpoint without host controller is dropped; otherwise its address is
                // released through the linked host controller and the endpoint is unlinked.
                for(int i = 0; i < addresses.length; i++)
                {
                    if(peer.equals(addresses[i].getEndpoint()))
                    {
                        if(addresses[i].getHostController() == null)
                        {
                            // This locks the registry, as the additions do, so the removal and an
                            // addition cannot overwrite each other; the index steps back so the
                            // loop goes on over the shrunk array.
                            synchronized(this)
                            {
                                addresses = (BluetoothAddress[])ArrayUtils.remove(addresses, addresses[i]);

                                i--;
                            }
                        }
                        else
                        {
                            try
                            {
                                // The row's host controller is asked to release the MAC; a failure
                                // there is printed, and the endpoint is unlinked all the same.
                                BluetoothHostControllerService btHostControllerService = new BluetoothHostControllerService();
                                btHostControllerService.setPeer(addresses[i].getHostController());
                                btHostControllerService.releaseAddress(addresses[i].getMACAddress());
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            ((BTEntity)addresses[i]).setEndpoint(null);
                        }
                    }
                }
            }
            else if(isRegisteredHC(peer))
            {
                // Rows to delete are gathered first and removed after the loop, so the scan's
                // indices stay valid.
                BluetoothAddress[] destroyedAddresses = new BluetoothAddress[0];

                for(int i = 0; i < addresses.length; i++)
                {
                    if(peer.equals(addresses[i].getHostController()))
                    {
                        // A row with no endpoint goes away with its controller, and its MAC, if it
                        // has one, is announced as released.
                        if(addresses[i].getEndpoint() == null)
                        {
                            destroyedAddresses = (BluetoothAddress[])ArrayUtils.add(destroyedAddresses,
                                                                                    addresses[i]);
                            if(addresses[i].getMACAddress() != null) notifyAddressReleased(addresses[i].getMACAddress());
                        }
                        else
                        {
                            // A row with a linked endpoint survives as an endpoint-only row, the
                            // same shape addEndpoint creates, so the endpoint stays registered.
                            String mac = addresses[i].getMACAddress();
                            ((BTEntity)addresses[i]).setHostController(null);
                            ((BTEntity)addresses[i]).setMACAddress(null);
                            // The MAC was cleared before this call, so this row no longer matches
                            // the released MAC and its endpoint is among the peers notified. In
                            // the branch above, the row still carries the MAC and is skipped.
                            if(mac != null) notifyAddressReleased(mac);
                        }
                    }
                }

                synchronized(this)
                {
                    for(int i = 0; i < destroyedAddresses.length; i++)
                        addresses = (BluetoothAddress[])ArrayUtils.remove(addresses, destroyedAddresses[i]);
                }
            }
        }



        /**
         * Logs each row's endpoint, host controller and MAC; most callers run it before a change
         * to record the prior state.
         */
        private void dumpAddresses()
        {
            log("++++++++ Dump Addresses ++++++++");

            for(int i = 0; i < addresses.length; i++)
            {
                log(" ep = " + addresses[i].getEndpoint() + " hc = " + addresses[i].getHostController()
                        + " mac = " + addresses[i].getMACAddress());
            }
        }



        /**
         * Asks host controllers, in row order, to reserve the MAC and stops after the first that
         * does not throw; a PeerException moves on to the next row that has a controller. If no
         * row has a host controller, nothing is requested and nothing is reported.
         */
        private void requestNextBluetoothAddress(String mac)
        {
            for(int i = 0; i < addresses.length; i++)
            {
                try
                {
                    Peer peer = addresses[i].getHostController();

                    if(peer != null)
                    {
                        BluetoothHostControllerService btHostControllerService = new BluetoothHostControllerService();

                        btHostControllerService.setPeer(peer);
                        btHostControllerService.reserveAddress(mac);
                        return;
                    }
                }
                catch(PeerException e)
                {
                    log("Error reserving address,with host controller: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }



        /**
         * True when any row names the peer as its endpoint, compared with equals.
         */
        private boolean isRegisteredEP(Peer registriedPeer)
        {
            for(int i = 0; i < addresses.length; i++)
                if(registriedPeer.equals(addresses[i].getEndpoint())) return true;

            return false;
        }



        private boolean isRegisteredHC(Peer registriedPeer)
        {
            for(int i = 0; i < addresses.length; i++)
                if(registriedPeer.equals(addresses[i].getHostController())) return true;

            return false;
        }



        /**
         * Case-insensitive MAC search over all rows, used to refuse a duplicate registration by a
         * host controller.
         */
        private boolean isRegisteredMAC(String mac)
        {
            for(int i = 0; i < addresses.length; i++)
                if(mac.equalsIgnoreCase(addresses[i].getMACAddress())) return true;

            return false;
        }



        /**
         * Prefixes messages so that registry logs stand apart from those of the outer class.
         */
        private static void log(String msg)
        {
            LogUtil.getLogUtil().log("BluetoothRegistry: " + msg);
        }



        /**
         * Accepts exactly 12 characters that Long.parseLong reads in base 16. Twelve hex digits
         * need 48 bits, at most 281474976710655, well inside a long. Null and other lengths are
         * rejected without parsing.
         */
        private static boolean isValidMACFormat(String mac)
        {
            boolean isValdid = false;

            if(mac != null && mac.length() == 12)
            {
                try
                {
                    @SuppressWarnings("unused")
                    long value = Long.parseLong(mac, 16);

                    isValdid = true;
                }
                catch(NumberFormatException e)
                {
                    isValdid = false;
                }
            }

            return isValdid;
        }



        /**
         * A peer counts as an endpoint when its profile list holds the endpoint profile
         * identifier; a null peer is neither kind.
         */
        private static boolean isBluetoothEndpoint(RemotePeer peer)
        {
            if(peer == null) return false;

            String[] profiles = peer.getProfiles();

            for(int i = 0; i < profiles.length; i++)
            {
                if("http://nokia.com/beep-profiles/bluetooth-endpoint".equals(profiles[i])) return true;
            }

            return false;
        }



        /**
         * Same test against the host-controller profile identifier. registerPeer and
         * registerAddress try the endpoint test first, so a peer with both profiles is handled as
         * an endpoint.
         */
        private static boolean isBluetoothHostController(RemotePeer peer)
        {
            if(peer == null) return false;

            String[] profiles = peer.getProfiles();

            for(int i = 0; i < profiles.length; i++)
            {
                if("http://nokia.com/beep-profiles/bluetooth-hc".equals(profiles[i])) return true;
            }

            return false;
        }

        
        /**
         * Unchecked failures from linkEndpoint, which callers catch by type to log them before the
         * general Exception handler.
         */
        private static class AddressAlreadyOccoupiedException extends RuntimeException {}
        private static class FreeAddressNotFoundException extends RuntimeException {}
        private static class AddressNotFoundException extends RuntimeException {}
        
        /**
         * One registry row: a MAC, the host controller that offered it and the endpoint linked to
         * it, any of which may be null.
         */
        private static class BTEntity implements BluetoothAddress
        {
            private String mac;
            private RemotePeer hc, ep;

            /**
             * Row offered by a host controller; mac is null when the controller registered without
             * one.
             */
            BTEntity(String mac, RemotePeer hc)
            {
                this.mac = mac;
                this.hc = hc;
            }



            /**
             * Endpoint-only row with neither MAC nor host controller, used for endpoints not yet
             * linked.
             */
            BTEntity(RemotePeer ep)
            {
                this.ep = ep;
            }



            public String getMACAddress()
            {
                return mac;
            }



            public Peer getHostController()
            {
                return hc;
            }



            public Peer getEndpoint()
            {
                return ep;
            }



            public void setMACAddress(String address)
            {
                mac = address;
            }



            public void setHostController(RemotePeer hostController)
            {
                hc = hostController;
            }



            public void setEndpoint(RemotePeer endpoint)
            {
                ep = endpoint;
            }
        }
    }

    /**
     * Common interface of the two ways of reaching the registry; only the local implementation
     * returns a BluetoothRegistry from getBluetoothRegistry.
     */
    private interface RegistryService
    {
        String registerPeer(String mac) throws PeerException;


        String registerAddress(String mac) throws PeerException;


        void releaseAddress(String mac) throws PeerException;


        BluetoothAddress[] getBluetoothAddresses() throws PeerException;


        MessageHandler getMessageHandler();


        void setBluetoothRegistryEventListener(BluetoothRegistryEventListener listener);


        BluetoothRegistry getBluetoothRegistry();
    }



    /**
     * Used when the registry peer is this process; it owns the BluetoothRegistry and the handler
     * that serves requests for it. The calls that would register, release or query on the caller's
     * behalf are refused.
     */
    private static class LocalRegistryService implements RegistryService
    {
        private BTRegistryHandler messageHandler;
        private BluetoothRegistry registry;

        /**
         * The handler is built on the registry and then set as its notifier, so the registry's
         * broadcasts go out through the same handler; the registry has to exist first for the
         * handler to wrap it.
         */
        LocalRegistryService() throws PeerException
        {
            registry = new BluetoothRegistry();

            messageHandler = new BTRegistryHandler(registry);
            registry.setBluetoothRegistryNotifier(messageHandler);
        }



        public String registerPeer(String mac) throws PeerException
        {
            throw new PeerException("Not supported locally!");
        }



        public String registerAddress(String mac) throws PeerException
        {
            throw new PeerException("Not supported locally!");
        }



        public void releaseAddress(String mac) throws PeerException
        {
            throw new PeerException("Not supported locally!");
        }



        public BluetoothAddress[] getBluetoothAddresses() throws PeerException
        {
            throw new PeerException("Not supported locally!");
        }



        public MessageHandler getMessageHandler()
        {
            return messageHandler;
        }



        /**
         * This throws an unchecked exception, unlike the other refused calls, so the outer
         * method's PeerException catch does not stop it.
         */
        public void setBluetoothRegistryEventListener(BluetoothRegistryEventListener listener)
        {
            throw new UnsupportedOperationException("Not supported locally!");
        }



        @Override
        public BluetoothRegistry getBluetoothRegistry()
        {
            return registry;
        }
    }



    /**
     * Used when the registry peer is remote; every call goes through a RemoteBTRegistryHandler for
     * that peer, and most failures come back as PeerException carrying the original message.
     */
    private static class RemoteRegistryService implements RegistryService
    {
        private RemoteBTRegistryHandler messageHandler;

        /**
         * A PeerError from building the handler becomes a checked PeerException, which propagates
         * out of getService to the public methods.
         */
        RemoteRegistryService(RemotePeer remotePeer) throws PeerException
        {
            try
            {
                messageHandler = new RemoteBTRegistryHandler(remotePeer);
            }
            catch(PeerError e)
            {
                throw new PeerException(e.getMessage());
            }
        }



        /**
         * Catches Throwable, so even errors from the handler turn into a PeerException that keeps
         * only the message.
         */
        public String registerPeer(String mac) throws PeerException
        {
            String result = null;

            try
            {
                log("Remote registry service register peer");
                result = messageHandler.registerPeer(mac);
            }
            catch(Throwable e)
            {
                throw new PeerException(e.getMessage());
            }

            return result;
        }



        public String registerAddress(String mac) throws PeerException
        {
            String result = null;

            try
            {
                log("Remote registry service register address");
                result = messageHandler.registerAddress(mac);
            }
            catch(Throwable e)
            {
                throw new PeerException(e.getMessage());
            }

            return result;
        }



        public void releaseAddress(String mac) throws PeerException
        {
            try
            {
                messageHandler.releaseAddress(mac);
            }
            catch(Throwable e)
            {
                throw new PeerException(e.getMessage());
            }
        }



        /**
         * Only PeerError is converted here; other unchecked failures pass through unchanged.
         */
        public BluetoothAddress[] getBluetoothAddresses() throws PeerException
        {
            try
            {
                return messageHandler.getBluetoothAddresses();
            }
            catch(PeerError e)
            {
                throw new PeerException(e.getMessage());
            }
        }



        public MessageHandler getMessageHandler()
        {
            return messageHandler;
        }



        /**
         * Passed straight to the remote handler, with no exception handling of its own.
         */
        public void setBluetoothRegistryEventListener(BluetoothRegistryEventListener listener)
        {
            messageHandler.setBluetoothRegistryEventListener(listener);
        }



        /**
         * This side holds no in-process registry, so the outer getEndpoint and getHostController
         * return null.
         */
        public BluetoothRegistry getBluetoothRegistry()
        {
            return null;
        }
    }

    /**
     * Callback for registry events; the outer class passes it on to the service, and only the
     * remote service accepts it.
     */
    public interface BluetoothRegistryEventListener extends EventListener
    {
        /**
         * Called when a MAC address has been reserved.
         * 
         * @param mac the reserved MAC address.
         */
        public void addressReserved(String mac);

        /**
         * Called when a MAC address has been released.
         * 
         * @param mac the released MAC address.
         */
        public void addressReleased(String mac);

        /**
         * Called when the state of a Bluetooth address has changed.
         * 
         * @param bd_addr the changed BluetoothAddress.
         */
        public void addressStateChanged(BluetoothAddress bd_addr);
    }
}
