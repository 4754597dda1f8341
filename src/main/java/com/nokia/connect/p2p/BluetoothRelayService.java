/*
 * Sends and receives Bluetooth HCI datagrams across the peer group, using one of three strategies
 * chosen by the peer this service is bound to. The peer is set once through setPeer; if it is
 * absent, getPeer finds it lazily through the rendezvous service as the first peer offering both
 * the registry and relay profiles. getService then builds a RelayService for that peer and caches
 * it. A remote peer gets a proxy that forwards datagrams to it. An ordinary local peer receives
 * through its own handler and sends through a nested service bound to the dispatcher. A local peer
 * holding the registry acts as dispatcher and routes each datagram between endpoints and host
 * controllers by MAC address.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.bluetooth.BTRelayHandler;
import com.nokia.connect.p2p.handler.bluetooth.BluetoothRelayProvider;
import com.nokia.connect.p2p.handler.bluetooth.RemoteBTRelayHandler;

import java.util.EventListener;

public class BluetoothRelayService implements ServiceHandler {
    // Bluetooth relay specific mime content types.
    public static final String HCI_COMMAND     = "application/x-bthci-command";
    public static final String HCI_EVENT       = "application/x-bthci-event";
    public static final String HCI_ACL_DATA    = "application/x-bthci-acldata";
    public static final String HCI_SCO_DATA    = "application/x-bthci-scodata";

    /**
     * Returned by getProfile, and searched for together with the registry profile whenever the
     * dispatcher has to be located.
     */
    public static final String PROFILE = "http://nokia.com/beep-profiles/bluetooth-relay";

    /**
     * Set at most once, either by setPeer or by the lookup in getPeer; once it is non-null,
     * setPeer rejects any further value.
     */
    private Peer peer;
    /**
     * Created on first use by getService and then kept, so the strategy is fixed by the peer's
     * type and profiles at that moment.
     */
    private RelayService service;

    public interface BluetoothRelayEventListener extends EventListener {
        void receivedBluetoothDatagram(String contentType, String from, byte[] data);
    }

    // Public interface
    public void sendBluetoothDatagram(String contentType, String address, byte[] data)
              throws PeerException {
        // Delegates to whichever strategy getService selected: a dispatcher throws
        // UnsupportedOperationException here, and an ordinary local peer forwards through the
        // dispatcher.
        getService().sendBluetoothDatagram(contentType, address, data);
    }

    public void setBluetoothRelayEventListener(BluetoothRelayEventListener listener) {
        // Only PeerException is caught and logged; the remote strategy's
        // UnsupportedOperationException reaches the caller.
        try {
            getService().setBluetoothRelayEventListener(listener);
        } catch (PeerException e) {
            log("Error while setting BluetoothRelayEventListener: " + e.getMessage());
        }
    }

    // From ServiceHandler
    public MessageHandler getMessageHandler() {
        try {
            // Yields null, after logging the cause, when the peer or strategy cannot be resolved.
            return getService().getMessageHandler();
        } catch (PeerException e) {
            log("Error while creating BT relay's message handler: " + e.getMessage());
            return null;
        }
    }

    public String getProfile() {
        return PROFILE;
    }

    public void setPeer(Peer peer) throws IllegalStateException {
        // A second call, or a call after getPeer has already looked a peer up, throws
        // IllegalStateException.
        if (this.peer != null)
            throw new IllegalStateException();
        this.peer = peer;
    }

// Private methods

    private boolean isLocalPeer() throws PeerException {
        return getPeer() instanceof LocalPeer;
    }

    private boolean isRemotePeer() throws PeerException {
        return getPeer() instanceof RemotePeer;
    }

    private boolean isDispatcherPeer() throws PeerException {
        // A dispatcher must be local, so remote peers are rejected before their profiles are read.
        if (!isLocalPeer())
            return false; // Dispatcher is remote peer
        // Check if local peer has a bluetooth registry service handler.
        String[] profiles = getPeer().getProfiles();
        for (int i = 0; i < profiles.length; i++) {
            if ("http://nokia.com/beep-profiles/bluetooth-registry".equals(profiles[i]))
                return true;
        }
        return false;
    }

    private RelayService getService() throws PeerException {
        if (service == null) {
            // The dispatcher test runs first because a dispatcher is also a LocalPeer; testing
            // isLocalPeer first would give it the plain local strategy, and it would never route
            // messages. A peer of neither type leaves service null.
            if (isDispatcherPeer())
                service = new DispatcherRelayService();
            else if (isLocalPeer())
                service = new LocalRelayService();
            else if (isRemotePeer())
                service = new RemoteRelayService((RemotePeer) getPeer());
        }
        return service;
    }

    private Peer getPeer() throws PeerException {
        if (peer == null) {
            // Asks for peers offering both profiles and takes the first match; a null or empty
            // result becomes a PeerException, so the public methods fail or log until such a peer
            // is in the group.
            String[] profiles = { "http://nokia.com/beep-profiles/bluetooth-registry", PROFILE };
            Peer[] peers =
               RendezvousService.getRendezvousService().findPeers(profiles, false);
            if (peers == null || peers.length == 0)
                throw new PeerException(
                   "BluetoothRelayService dispatcher not found in peer group.");
            peer = peers[0];
        }
        return peer;
    }

    private static void log(String msg) {
        LogUtil logUtil = LogUtil.getLogUtil();
        logUtil.log(msg);
    }

// Definition of implementations per Peer state

    private interface RelayService {
        void sendBluetoothDatagram(String contentType, String address, byte[] data)
              throws PeerException;
        MessageHandler getMessageHandler();
        void setBluetoothRelayEventListener(BluetoothRelayEventListener listener);
    }

    /**
     * RelayService that forwards Bluetooth messages to a remote peer.
     *
     */
    static private class RemoteRelayService implements RelayService {
        /**
         * Built in the constructor, so a failure to set up the remote handler surfaces the first
         * time getService runs, as a PeerException converted from PeerError.
         */
        private RemoteBTRelayHandler messageHandler;

        RemoteRelayService(RemotePeer peer) throws PeerException {
            try {
                messageHandler = new RemoteBTRelayHandler(peer);
            } catch (PeerError err) {
                throw new PeerException(err.getMessage());
            }
        }

        // From RelayService
        public void sendBluetoothDatagram(String contentType, String address, byte[] data)
                     throws PeerException {
            messageHandler.sendBluetoothDatagram(contentType, address, data);
        }

        public MessageHandler getMessageHandler() {
            return messageHandler;
        }

        public void setBluetoothRelayEventListener(BluetoothRelayEventListener listener) {
            // A remote relay delivers nothing to a local listener, so registering one is refused
            // outright.
            throw new UnsupportedOperationException(
               "No notifications expected from remote bluetooth relay!");
        }
    }

    /**
     * RelayService for a local peer; outgoing messages go through the dispatcher.
     *
     */
    static private class LocalRelayService implements RelayService, BluetoothRelayProvider {
        private BluetoothRelayService dispatcherRelay;
        /**
         * Created with this service as its BluetoothRelayProvider, so datagrams arriving through
         * it reach receivedBluetoothDatagram below; DispatcherRelayService inherits the same
         * handler.
         */
        protected BTRelayHandler messageHandler = new BTRelayHandler(this);
        /**
         * Null until set; incoming datagrams are dropped while it is null.
         */
        protected BluetoothRelayEventListener eventListener;

        LocalRelayService() throws PeerException {
        }

        // From RelayService
        public void sendBluetoothDatagram(String contentType, String address, byte[] data)
              throws PeerException {
            // Outgoing datagrams go to the dispatcher peer rather than straight to their target,
            // and the dispatcher routes them from there.
            getDispatcherRelay().sendBluetoothDatagram(contentType, address, data);
        }

        public MessageHandler getMessageHandler() {
            return messageHandler;
        }

        public void setBluetoothRelayEventListener(BluetoothRelayEventListener listener) {
            this.eventListener = listener;
        }

        // From BluetoothRelayProvider

        public void receivedBluetoothDatagram(String contentType, String address,
              byte[] data, RemotePeer sender) {
            // The sender peer is not passed on; the listener sees only the content type, address
            // and data.
            if (eventListener != null)
                eventListener.receivedBluetoothDatagram(contentType, address, data);
        }

        // Private methods

        private synchronized BluetoothRelayService getDispatcherRelay()
              throws PeerException {
            // Synchronized so that concurrent first senders share one lookup and one nested
            // service. The first match is cast to RemotePeer and bound to a new
            // BluetoothRelayService, whose getService then picks the remote strategy.
            if (dispatcherRelay == null) {
                /*
                 * Lookup service provider (the proxy between the external network to the Peer
                 * Group to which the Endpoint belongs).
                 */

                String[] profiles = { "http://nokia.com/beep-profiles/bluetooth-registry", PROFILE };
                Peer[] peers =
                   RendezvousService.getRendezvousService().findPeers(profiles, false);
                if (peers == null || peers.length == 0)
                    throw new PeerException(
                       "BluetoothRelayService dispatcher not found in peer group.");
                RemotePeer peer = (RemotePeer) peers[0];

                // Create proxy to forward Bluetooth datagrams to the RelayService's BTRelayProvider
                dispatcherRelay = new BluetoothRelayService();
                dispatcherRelay.setPeer(peer);
            }
            return this.dispatcherRelay;
        }
    }

    /**
     * RelayService that routes messages between Endpoints and Host Controllers,
     * choosing the target by its macaddress.
     *
     */
    static private class DispatcherRelayService extends LocalRelayService {
        private BluetoothRelayProvider dispatcherRelay;

        DispatcherRelayService() throws PeerException {
        }

        // From RelayService
        public void sendBluetoothDatagram(String contentType, String macAddress,
              byte[] data) throws PeerException {
            // Inherits the local receive path but is meant only to route, so direct sends are
            // rejected.
            throw new UnsupportedOperationException(
               "Dispatcher not expected to send bluetooth messages to itself!");
        }

        // From BluetoothRelayProvider

        public void receivedBluetoothDatagram(String contentType, String macAddress,
                                              byte[] data, RemotePeer sender) {

            /*
             * Determine to whom to send this bluetooth message, Host Controller or Endpoint.
             */
            if (isEndpoint(sender)) {
                // The endpoint test comes first, so a sender offering both the endpoint and host
                // controller profiles is treated as an endpoint, and its datagram goes to the host
                // controller the registry holds for macAddress.
                RemotePeer hc = getHostController(macAddress);
                if (hc == null) {
                    log("Bluetooth message ignored," + "no Host Controller for macAddress: " +
                        macAddress);
                    return;
                }

                // Use this bluetooth relay service's message handler as a
                // BluetoothRelayProvider
                BluetoothRelayService service = new BluetoothRelayService();
                // A fresh service per datagram, bound to a RemotePeer, selects the remote
                // strategy, so getMessageHandler returns a RemoteBTRelayHandler and the cast below
                // holds.
                service.setPeer(hc);
                RemoteBTRelayHandler relay =
                    (RemoteBTRelayHandler) service.getMessageHandler();
                relay.setMessageHandler(messageHandler);
                try {
                    // A failure is logged and the datagram is dropped, so one unreachable host
                    // controller raises no error back into the message handler.
                    service.sendBluetoothDatagram(contentType, macAddress, data);
                } catch (PeerException e) {
                    log("Error dispatching message to Host Controller, mac: " + macAddress);
                }
            } else if (isHostController(sender)) {
                // The reverse direction: a datagram from a host controller goes to the endpoint
                // registered for the same macAddress, through a new BluetoothEndpointService bound
                // to that endpoint.
                RemotePeer ep = getEndpoint(macAddress);
                if (ep == null) {
                    log("Bluetooth message ignored," + "no Endpoint for macAddress: " +
                        macAddress);
                    return;
                }
                BluetoothEndpointService service = new BluetoothEndpointService();
                service.setPeer(ep);
                try {
                    service.sendBluetoothDatagram(contentType, macAddress, data);
                } catch (PeerException e) {
                    log("Error dispatching message to Endpoint, mac: " + macAddress);
                }
            } else
                log("Bluetooth message ignored," +
                    " sender is not an Endpoint OR Host Controller.");
        }

        // Private methods

        private RemotePeer getHostController(String macAddress) {
            return getRegistry().getHostController(macAddress);
        }

        private RemotePeer getEndpoint(String macAddress) {
            return getRegistry().getEndpoint(macAddress);
        }

        private BluetoothRegistryService getRegistry() {
            // Reads the registry from the LocalPeer singleton, which is the peer isDispatcherPeer
            // found offering the registry profile; LocalPeer.getService returns null for any
            // profile the peer does not hold.
            LocalPeer local = LocalPeer.getLocalPeer();
            return (BluetoothRegistryService)
                   local.getService("http://nokia.com/beep-profiles/bluetooth-registry");
        }

        /**
         * A null sender is neither an endpoint nor a host controller, so receivedBluetoothDatagram
         * falls through to its final log.
         */
        private static boolean isEndpoint(RemotePeer peer) {
            if (peer == null)
                return false;
            String[] profiles = peer.getProfiles();
            for (int i = 0; i < profiles.length; i++)
                if ("http://nokia.com/beep-profiles/bluetooth-endpoint".equals(profiles[i]))
                    return true;
            return false;
        }

        private static boolean isHostController(RemotePeer peer) {
            if (peer == null)
                return false;
            String[] profiles = peer.getProfiles();
            for (int i = 0; i < profiles.length; i++)
                if ("http://nokia.com/beep-profiles/bluetooth-hc".equals(profiles[i]))
                    return true;
            return false;
        }
    }
}
