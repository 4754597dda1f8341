import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.PNRegistryService;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;
import com.nokia.connect.p2p.SMSRelayService;

/**
 * Create an SMSRelayService which receives SMS from local and remote peers.
 */
public class SMSRelaySample {
	
    private LocalPeer lPeer = null;                          // the local peer
    private RendezvousService rService = null;               // the Local peer's Rendezvous service
    private PNRegistryService dispatcherRegistry = null;    // the service for finding the phone number registry service
    private SMSRelayService smsRelay = null;
    private boolean registeredForRelayEvents = false;        // flag to track if phone's dispatcher was chosen
    

   public SMSRelaySample() {
        lPeer = LocalPeer.getLocalPeer();                                           // create the local peer instance
        rService = RendezvousService.getRendezvousService();                        // get the rendezvous service
        
        // add some identity information to our peer's PeerIdentityService
        PeerIdentityService identityService = (PeerIdentityService)lPeer.getService("http://nokia.com/beep-profiles/peer-identity");
        identityService.addValue(identityService.createTextValue("SMSRelay1", "name"));
        identityService.addValue(identityService.createTextValue("1.0", "version"));
        
        try{
        	// register our own dispatcher Service
        	lPeer.registerService("http://nokia.com/beep-profiles/sms-relay",SMSRelayService.class);
        }catch (ClassNotFoundException e) {
        	log("Error registering local services: " + e.getMessage());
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
            PNRegistryService registry = new PNRegistryService();                   // create the service
            
            // retrieve the rendezvous service
            RendezvousService rService = RendezvousService.getRendezvousService();
            // find the Phone Number's dispatcher service
            Peer[] peers = rService.findPeers( new String[] {                    
                "http://nokia.com/beep-profiles/phone-number-registry", "http://nokia.com/beep-profiles/sms-relay" }, false                           
            );
            if(peers == null || peers.length == 0) {
                throw new PeerException("SMSRelayService dispatcher not found in peer group.");
            }
            // Initialize the PN registry with the remote peer
            registry.setPeer((RemotePeer)peers[0]);
            
            // A null number appears to let the registry assign this relay's address; the value is
            // only logged, and this local shadows the field.
            String relayPhAddress = registry.registerPeer(null);
            log("PNR registration successful " + relayPhAddress);

        } catch (PeerException e) {
        	(e.getCause() != null ? e.getCause() : e).printStackTrace();
            log("Error getting PNR: " + e.getMessage());
        }
        
        smsRelay = (SMSRelayService) lPeer.getService("http://nokia.com/beep-profiles/sms-relay");
        smsRelay.setSMSRelayEventListener(new SMSRelayService.SMSRelayEventListener() {
        	
            // Only logs the delivery; incoming SMS are not forwarded or stored.
            public void receivedSMSDatagram(String to, String fromPhAddress, byte[] bs) {
            	log("Recd SMS to: " + to + "Recd SMS from: " + fromPhAddress + " len:" + bs.length);

            }
        });
        
        
    }
	
    // a logging method (this can be removed from your application)
    static void log(String str) {
        LogUtil.getLogUtil().log(str);
    }
    
    private static String getPeerIdentityValue(Peer peer, String key) {
        PeerIdentityService idService = (PeerIdentityService)peer.getService("http://nokia.com/beep-profiles/peer-identity");
        String ret = idService.getValue(key).getTextValue();
        return ret;
    }
    
   
    /**
     * Starts the SMS relay sample.
     */
    public static void main(String[] args) {
        // Returns right after setup; the process stays up only as long as threads started by the
        // peer library keep it alive.
        new SMSRelaySample();
    }
}
