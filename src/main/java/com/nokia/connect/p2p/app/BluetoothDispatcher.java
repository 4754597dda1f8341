package com.nokia.connect.p2p.app;

import com.nokia.connect.p2p.BluetoothRegistryService;
import com.nokia.connect.p2p.BluetoothRelayService;
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RendezvousService;

/*
 * BluetoothDispatcher - this class runs as a stand alone
 */
public class BluetoothDispatcher {

	private static String BT_DISPATCHER_NAME = "Sample Bluetooth Dispatcher";
	private static String BT_DISPATCHER_VERSION = "1.0";
	
	
    /**
     * Publishes the identity values, registers both services, exits if another peer already offers
     * the registry, then joins the group; each failure ends the process from inside the
     * constructor.
     */
    public BluetoothDispatcher() throws PeerException {

        // Update local peer's name in the peer service.
        LocalPeer localPeer = LocalPeer.getLocalPeer();
                
        PeerIdentityService peerID = (PeerIdentityService)
        localPeer.getService("http://nokia.com/beep-profiles/peer-identity");
        // The name and version go into the identity service before registration, so they are in
        // place before the group join announces this peer.
        peerID.addValue(peerID.createTextValue(BT_DISPATCHER_NAME, "name"));
        peerID.addValue(peerID.createTextValue(BT_DISPATCHER_VERSION, "version"));
        
        try {
            // Register required services.
        	localPeer.registerService("http://nokia.com/beep-profiles/bluetooth-registry",
                                      BluetoothRegistryService.class);
            
        	// Registration runs before the findPeers search, so a failure here exits before any
        	// remote lookup is made.
        	localPeer.registerService("http://nokia.com/beep-profiles/bluetooth-relay",
        			                  BluetoothRelayService.class);
        	
        } catch (ClassNotFoundException ce) {
            log("Error registering local service: " + ce.getMessage());
            // Exits with status 0 even though registration failed, so the exit code does not tell
            // this failure apart from a normal end.
            System.exit(0); // End application.
        } catch (PeerException pe) {
            log("Error registering local service: " + pe.getMessage());
            System.exit(0); // End application.
        }
        
        // Find the BT dispatcher, there can be only one
        RendezvousService rService = RendezvousService.getRendezvousService();

        String[] findService = { "http://nokia.com/beep-profiles/bluetooth-registry" };
        // Passing false to findPeers is kept as written; any peer found that offers the registry
        // profile counts as an already running dispatcher.
        Peer[] remotePeers = rService.findPeers(findService, false);
        if (null != remotePeers && remotePeers.length != 0) {
            log("Blue tooth dispatcher is already running.");
            // Status 1 is used only for the duplicate-dispatcher case, unlike the other exits in
            // this constructor.
            System.exit(1); // End application.
        }
        
        // Join the rendezvous peer group.
        try {
            localPeer.joinGroup();
        } catch (PeerException pe) {
            log("Error joining rendezvous peer group: " + pe.getMessage());
            System.exit(0); // End application.
        }

        log("Peer join successful, UUID: " + getPeerIdentityValue(localPeer, "uuid"));
    }
    
    /*
     * getPeerIdentityValue private class method supports getting the 
     * specified value from a peer's identity information.
     */
    
    private static String getPeerIdentityValue(Peer peer, String name) {
        PeerIdentityService peerInfo = (PeerIdentityService) 
            peer.getService("http://nokia.com/beep-profiles/peer-identity");
        // getValue and getTextValue are called on a value that might not exist, so a missing name
        // fails here rather than returning null.
        return peerInfo.getValue(name).getTextValue();
    }
    
    
    /**
     * Log class method for specific use with the BluetoothDispatcher
     * application.
     * 
     * @param message Message to log.
     */
    public static void log(String message) {
        LogUtil.getLogUtil().log("BluetoothDispatcher: " + message);
    }
    
    // Bluetooth Dispatcher process entry point.
    public static void main(String[] args) {
        // Disable logging output.
        LogUtil.getLogUtil().enable(false);

        // Create the Bluetooth dispatcher instance.
        try {
            new BluetoothDispatcher();
        }
        catch (Exception e) {
            // Logging is switched off at the start of main, so this message may never appear.
            LogUtil.getLogUtil().log(e.getMessage());
        }
    }

    
}
