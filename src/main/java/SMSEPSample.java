/*
 * Runs a peer that registers an SMS endpoint service, joins the peer group and registers a phone
 * number with a registry peer found through rendezvous. If registration or the join fails, it
 * exits. If the registry step fails, it logs the error and still attaches an endpoint listener,
 * which logs each received datagram byte by byte. main then adds a peer-list listener on the
 * registry. After that it sends two test datagrams, leaves the group and exits, waiting for a key
 * press before each step. pnr is a field because registerPeerListListener reads its peer list
 * after construction.
 */
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.PNRegistryService;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.PeerList;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;
import com.nokia.connect.p2p.SMSEndpointService;

/**
 * Create an SMS EndPoint relay which receives SMS from external domains
 */
public class SMSEPSample {
	
    private LocalPeer lPeer = null;                          // the local peer
    private RendezvousService rService = null;               // the Local peer's Rendezvous service
    /**
     * Created first inside the registry try block, so it is set even when the registry lookup then
     * fails.
     */
    private PNRegistryService pnr = null;    // the service for finding the phone number registry service
    private SMSEndpointService smsEP = null;
    private boolean registeredForRelayEvents = false;        // flag to track if phone's dispatcher was chosen
    

    public SMSEPSample() {
        lPeer = LocalPeer.getLocalPeer();                                           // create the local peer instance
        rService = RendezvousService.getRendezvousService();                        // get the rendezvous service
        
        // add some identity information to our peer's PeerIdentityService
        PeerIdentityService identityService = (PeerIdentityService)lPeer.getService("http://nokia.com/beep-profiles/peer-identity");
        identityService.addValue(identityService.createTextValue("SMSEP1", "name"));
        identityService.addValue(identityService.createTextValue("1.0", "version"));

        try{
        	// register our own endpoint Service
        	lPeer.registerService("http://nokia.com/beep-profiles/sms-endpoint",SMSEndpointService.class);
        }
        catch (ClassNotFoundException e) {
        	log("Error registering local services: " + e.getMessage());
        	// Exits with status 0 even though registration failed.
        	System.exit(0);
		} catch (PeerException e) {
			log("Error registering local services." + e.getMessage());
			System.exit(0);
		}
        
        try {
            lPeer.joinGroup();                       // now, join the group
        } catch (PeerException pe) {
            log("Error joining peer group " + pe.getMessage());
            System.exit(0);
        }
        log("Peer join successful, " + getPeerIdentityValue(lPeer, "uuid"));
        try {
            pnr = new PNRegistryService(); // create the service
            // retrieve the rendezvous service
            RendezvousService rService = RendezvousService.getRendezvousService();
            // find the Phone Number's dispatcher service
            Peer[] peers = rService.findPeers( new String[] {                    
                "http://nokia.com/beep-profiles/phone-number-registry", "http://nokia.com/beep-profiles/sms-relay" }, false                           
            );
            // A null result and an empty result both become a PeerException, caught below so that
            // construction still attaches the listener.
            if(peers == null || peers.length == 0) {
                throw new PeerException("SMSRelayService dispatcher not found in peer group.");
            }
            RemotePeer peer = (RemotePeer)peers[0];
            // Initialize the PN registry with the remote peer
            pnr.setPeer(peer);
            // Registers a fixed number string; the returned string is only logged.
            String relayPhAddress = pnr.registerPeer("16171230001");
            log("PNR registration successful " + relayPhAddress);

        } catch (PeerException e) {
        	(e.getCause() != null ? e.getCause() : e).printStackTrace();
            log("Error getting PNR: " + e.getMessage());
        }
        
        // Looks up the service under the same profile URI given to registerService; the cast
        // expects an SMSEndpointService.
        smsEP = (SMSEndpointService) lPeer.getService("http://nokia.com/beep-profiles/sms-endpoint");
        smsEP.setSMSEventListener(new SMSEndpointService.SMSEventListener() {
        	
            public void receivedSMSDatagram(String fromPhAddress, byte[] bs) {
            	log("Recd SMS from: " + fromPhAddress + " len:" + bs.length);
            	int[] test = { 0x01, 0x00, 0x08, 0x81, 0x26, 0x03, 0x00, 0xf1, 0x00, 0x00,
            			0x24, 0xe8, 0x32, 0x9b, 0xfd, 0x06, 0xdd, 0xdf, 0x72, 0x36,
            			0x19, 0x64, 0x96, 0xbf, 0xdb, 0x20, 0x9b, 0x6c, 0x06, 0x83,
            			0xc1, 0x60, 0x20, 0xfa, 0x1b, 0x64, 0x93, 0xcd, 0x60, 0x30,
            			0x58, 0x2c, 0x04};
            	// Logs each byte as a signed decimal, one line per byte; a zero-length datagram
            	// logs only the header line above.
            	for(int i=0; i<bs.length; i++){
            		log("pdu["+i+"] ="+bs[i]);
            	}
            }
        });
        
        
    }
    
    /**
    * Leaves the peer group.
    */
    public void unjoin(){
    	// Same call that main makes directly on the lPeer field.
    	lPeer.leaveGroup();
    	
    	
    }
    
    public void registerPeerListListener(){
    	try{
    		// Failure to get the peer list is logged and not rethrown.
    		pnr.getPeerList().addPeerListListener(new PeerList.PeerListListener() {
    			public void peerAdded(Peer peer) {
    				// Each callback reads the peer's phone-number identity value through
    				// getPeerIdentityValue.
    				log("PeerListListener: new phone registered: " + getPeerIdentityValue(peer, "phone-number"));
    			}
    			public void peerRemoved(Peer peer) {
    				log("PeerListListener: phone number released: " + getPeerIdentityValue(peer, "phone-number"));
    			}
    		});
    	}
    	catch(PeerException pe){
    		log("Error registering PeerListListener: " + pe.getMessage()
    				);
    		
    	}
    }
    
    // a logging method (this can be removed from your application)
    static void log(String str) {
        LogUtil.getLogUtil().log(str);
    }
    
    private static String getPeerIdentityValue(Peer peer, String key) {
        PeerIdentityService idService = (PeerIdentityService)peer.getService("http://nokia.com/beep-profiles/peer-identity");
        // The value that getValue returns is used directly.
        String ret = idService.getValue(key).getTextValue();
        return ret;
    }
    
    /**
    * Sends a test SMS PDU to another phone number.
    */
    void sendSMS() {
    	int[] test = { 0x01, 0x00, 0x08, 0x81, 0x26, 0x03, 0x00, 0xf1, 0x00, 0x00,
    			0x24, 0xe8, 0x32, 0x9b, 0xfd, 0x06, 0xdd, 0xdf, 0x72, 0x36,
    			0x19, 0x64, 0x96, 0xbf, 0xdb, 0x20, 0x9b, 0x6c, 0x06, 0x83,
    			0xc1, 0x60, 0x20, 0xfa, 0x1b, 0x64, 0x93, 0xcd, 0x60, 0x30,
    			0x58, 0x2c, 0x04};
    	// Narrows each int to a byte, so values above 0x7f wrap to negative: 0x81 becomes -127.
    	byte[] ba = new byte[test.length];
    	for(int i=0; i<test.length;i++){
    		ba[i] = (byte)test[i];
    	}

        try {
            // Sends with two fixed phone-number strings as addresses; a PeerException is logged
            // and not rethrown.
            smsEP.sendSMSDatagram("16171230001", "16171230002", ba);
        } catch (PeerException e) {
        	log("Error Sending SMS: " + e.getMessage());
        	e.printStackTrace();

        }
  }
  /**
   * Builds the same bytes as sendSMS but sends them with the short address strings "1" and "2".
   */
  void sendToRelay() {
	  int[] test = { 0x01, 0x00, 0x08, 0x81, 0x26, 0x03, 0x00, 0xf1, 0x00, 0x00,
			  0x24, 0xe8, 0x32, 0x9b, 0xfd, 0x06, 0xdd, 0xdf, 0x72, 0x36,
			  0x19, 0x64, 0x96, 0xbf, 0xdb, 0x20, 0x9b, 0x6c, 0x06, 0x83,
			  0xc1, 0x60, 0x20, 0xfa, 0x1b, 0x64, 0x93, 0xcd, 0x60, 0x30,
			  0x58, 0x2c, 0x04};
	  byte[] ba = new byte[test.length];
	  for(int i=0; i<test.length;i++){
		  ba[i] = (byte)test[i];
	  }

	  try {
		  smsEP.sendSMSDatagram("1", "2", ba);
	  } catch (PeerException e) {
		  log("Error Sending SMS: " + e.getMessage());
		  e.printStackTrace();
		  
	  }
	}
   
    /**
    * Steps through the sample, waiting for a key press before each step,
    * and exits after the last one.
    */
    public static void main(String[] args) {
        SMSEPSample app = null;

        // Any Throwable from construction or listener registration is printed, and main goes on to
        // the prompts.
        try{
        app = new SMSEPSample();
        app.registerPeerListListener();
        } catch (Throwable e) {
        	e.printStackTrace();
		} 
        
        log("Send SMS?");
        try {
            // Each read blocks for one byte of input; read exceptions are ignored.
            System.in.read();
        } catch (Exception e) {}
        
        app.sendSMS();
        
        log("Send to relay SMS?");
        try {
            System.in.read();
        } catch (Exception e) {}
        
        app.sendToRelay();
        
        log("Leave");
        try {
            System.in.read();
        } catch (Exception e) {}
        
        app.lPeer.leaveGroup();
        
        log("Exit");
        try {
            System.in.read();
        } catch (Exception e) {}
        
        // Ends the process explicitly after the last prompt.
        System.exit(0);
         
    }
}
