/*
 * Routes Bluetooth HCI datagrams and listener registration for one peer through a service chosen
 * lazily by that peer's runtime type. After setPeer stores the peer, the first public call builds
 * a LocalEndpointService for a LocalPeer or a RemoteEndpointService for a RemotePeer, and caches
 * it for all later calls. The local variant keeps a BTEndpointHandler that holds the registered
 * listener, and it sends datagrams through a relay peer found with RendezvousService. The remote
 * variant forwards sends to a RemoteBTEPHandler and refuses listener registration.
 */
package com.nokia.connect.p2p;

import com.nokia.connect.p2p.handler.bluetooth.BTEndpointHandler;
import com.nokia.connect.p2p.handler.bluetooth.RemoteBTEPHandler;

import java.util.EventListener;

/**
 * This class contains service methods of bluetooth Endpoint service.
 */
public class BluetoothEndpointService implements ServiceHandler {

	
    /**
     * Profile.
     */
    public static final String PROFILE = "http://nokia.com/beep-profiles/bluetooth-endpoint";
    /**
     * Profile HCI_COMMAND.
     */
    public static final String HCI_COMMAND = "application/x-bthci-command";
    /**
     * HCI_EVENT.
     */
    public static final String HCI_EVENT = "application/x-bthci-event";
    /**
     * HCI_ACL_DATA.
     */
    public static final String HCI_ACL_DATA = "application/x-bthci-acldata";
    /**
     * HCI_SCO_DATA.
     */
    public static final String HCI_SCO_DATA = "application/x-bthci-scodata";
    
    /**
     * Set once through setPeer; its runtime type decides which service getService builds.
     */
    private Peer peer;
    /**
     * Built on first use and then kept, so the peer kind seen at that moment fixes the behaviour
     * for the life of this object.
     */
    private EndpointService service;

    /**
     * Package private constructor.
     */
    BluetoothEndpointService() {
    }

    
    /**
     * Send a Bluetooth package (HCI command packet or HCI ACL data packet) to host controller.
     *
     * @param contentType the type of packet
     * @param pktData octet array for the HCI packet
     * 
     * @exception PeerException <CODE>PeerException</CODE> is thrown in case some system error occurred.
     */
    public void sendBluetoothDatagram(String source, String contentType, byte[] pktData) throws PeerException {
    	// Delegates to the cached service, so a PeerException from building the remote handler or
    	// from finding the relay reaches the caller.
    	getService().sendBluetoothDatagram(source, contentType, pktData);
    }
    
    
    /**
     * Register BluetoothEndpointEventListener to handle event. 
     *
     * @param service handles BluetoothEndpointEventListener
     * 
     * @exception UnsupportedOperationException if operation is not
     * supported.
     */
    
    public void setBluetoothEndpointEventListener(BluetoothEndpointEventListener service) throws UnsupportedOperationException {
    	// A PeerException while building the service is only logged, so the caller sees a normal
    	// return; the remote variant's UnsupportedOperationException is not caught and still
    	// propagates.
    	try{
    	getService().setBluetoothEndpointEventListener(service);
    	}catch (PeerException e) {
            log("Error while setting BluetoothEndpointEventListener: " + e.getMessage());
        }
    }

    
    public MessageHandler getMessageHandler(){
    	 try {
             return getService().getMessageHandler();
         } catch (PeerException e) {
             log("Error while fetching BTEP's getMessageHandler(): " + e.getMessage());
         }
    	 // Reached only after a PeerException was logged, so callers must handle a null handler.
    	 return null;
    }
    


    /**
     * Listener implementation that processes relevant application events on
     * Bluetooth Endpoint.
     */
    public interface BluetoothEndpointEventListener extends EventListener {

    	public void receivedBluetoothDatagram(String source, String contentType,
                byte[] pktData);
    }



    public String getProfile() {
        return PROFILE;
    }

    public void setPeer(Peer peer) {
        // A second assignment is refused even for the same peer, because a service may already
        // have been built for the first one; passing null leaves the field unset, so a later call
        // still succeeds.
        if (this.peer != null) {
            throw new IllegalStateException();
        }

        this.peer = peer;
    }


    private EndpointService getService() throws PeerException {
        // If the peer is unset or of neither kind, service stays null and construction is tried
        // again on the next call.
        if (service == null) {
            if (isLocalPeer()) {
                service = new LocalEndpointService();
            } else if (isRemotePeer()) {
                // The cast holds because isRemotePeer has just checked the type.
                service = new RemoteEndpointService((RemotePeer) peer);
            }
        }

        return service;
    }

    private boolean isLocalPeer() {
        return peer instanceof LocalPeer;
    }

    private boolean isRemotePeer() {
        return peer instanceof RemotePeer;
    }

    private static void log(String line) {
        LogUtil.getLogUtil().log(line);
    }


    private interface EndpointService {
    	
    	public void setBluetoothEndpointEventListener(
                BluetoothEndpointEventListener listener)
                throws UnsupportedOperationException;
        
    	public void sendBluetoothDatagram(String destination, String contentType,
                byte[] pktData) throws PeerException;


        MessageHandler getMessageHandler();
    }




    private static class LocalEndpointService implements EndpointService {
     
    	/**
    	 * Relay service, looked up on the first send and reused for every later one.
    	 */
    	private BluetoothRelayService dispatcherRelay;
        /**
         * Created together with this service, so a listener can be registered before any relay has
         * been looked up.
         */
        private BTEndpointHandler messageHandler;

        LocalEndpointService() {
            messageHandler = new BTEndpointHandler();
        }

       
        public void sendBluetoothDatagram(String token, String contentType, byte[] bytes) throws PeerException {
        	getDispatcherRelay().sendBluetoothDatagram(token, contentType, bytes);
        }

        public MessageHandler getMessageHandler() {
            return messageHandler;
        }

        public void setBluetoothEndpointEventListener(BluetoothEndpointEventListener listener)
        		throws UnsupportedOperationException {
        	messageHandler.setBluetoothEndpointEventListener(listener);
        }
        
        /**
         * Synchronized so that concurrent first sends do a single lookup and assign the relay only
         * once.
         */
        private synchronized BluetoothRelayService getDispatcherRelay() throws PeerException {
        	if (dispatcherRelay == null) {
        		// Asks for peers that offer both the registry profile and the relay profile, with
        		// the boolean flag passed as false.
        		Peer [] peers = RendezvousService.getRendezvousService().findPeers(new String [] { "http://nokia.com/beep-profiles/bluetooth-registry", "http://nokia.com/beep-profiles/bluetooth-relay" }, false);
        		if (peers == null ||
        				peers.length == 0) {
        			throw new PeerException("BluetoothRelayService dispatcher not found in peer group.");
        		}
        		// Only the first match is used; the relay is bound to it once and that choice is
        		// never revisited.
        		RemotePeer peer = (RemotePeer)(peers[0]);
        		dispatcherRelay = new BluetoothRelayService();
        		dispatcherRelay.setPeer(peer);
        	}
        	return dispatcherRelay;
        }
    }


    private static class RemoteEndpointService implements EndpointService {
        private RemoteBTEPHandler messageHandler;
        
        /**
         * A PeerError from the handler is rethrown as a checked PeerException carrying only its
         * message, so callers of getService deal with a single exception type.
         */
        RemoteEndpointService(RemotePeer peer) throws PeerException {
            try {
            	messageHandler = new RemoteBTEPHandler(peer);
            } catch (PeerError e) {
                throw new PeerException(e.getMessage());
            }
        }

        

        public void sendBluetoothDatagram(String token, String commandType, byte[] command) throws PeerException {
            messageHandler.sendBluetoothDatagram(token, commandType, command);
        }

        public void setBluetoothEndpointEventListener(BluetoothEndpointEventListener listener)
        throws UnsupportedOperationException {
        	// Listener registration always fails for a remote peer, and the outer method passes
        	// this exception on because it catches only PeerException.
        	throw new UnsupportedOperationException("Not supported, remotely!");
    }

        
        public MessageHandler getMessageHandler() {
            return messageHandler;
        }
    }



}
