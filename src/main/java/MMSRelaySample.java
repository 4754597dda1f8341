/*
 * Runs a peer that registers an MMS relay service, joins the peer group and answers MMS PDUs that
 * arrive through that service. The constructor sets identity values, registers the service and
 * joins the group, exiting if either step fails. It then tries to register with a registry peer
 * found through rendezvous, logging any failure and going on. Last, it attaches the listener. Each
 * received datagram is handled on its own thread. A retrieve request whose payload matches
 * messageID gets a retrieve-conf back, a notification gets a retrieve request back, and a send
 * request has its parts logged. main sends one notification after a key press.
 */
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.MMSRelayService;
import com.nokia.connect.p2p.PNRegistryService;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;
import com.nokia.mms.MMContent;
import com.nokia.mms.MMDecoder;
import com.nokia.mms.MMEncoder;
import com.nokia.mms.MMMessage;

import java.util.Date;

/**
 * Create an MMSRelayService which receives PDU sent from local and remote peers.
 */
public class MMSRelaySample {
	
    private LocalPeer lPeer = null;                          // the local peer
    private RendezvousService rService = null;               // the Local peer's Rendezvous service
    private PNRegistryService dispatcherRegistry = null;     // the service for finding the phone number registry service
    private MMSRelayService mmsRelay = null;
    private boolean registeredForRelayEvents = false;        // flag to track if phone's dispatcher was chosen
    
    /**
     * Used as the content location of the notification that is sent out, and as the only
     * retrieve-request payload that gets a retrieve-conf in reply.
     */
    private String messageID = "http://mmsc/ext/1";
    /**
     * Shared by both built messages, so the notification and the retrieve-conf carry the same
     * transaction id.
     */
    private String transID = "1";
    private String relayPhAddress = null;
    
	/**
	 * One encoder and one decoder serve every call, including calls from the per-message threads;
	 * each use resets it first.
	 */
	private MMEncoder encoder = null;
	private MMDecoder decoder = null;

    public MMSRelaySample() {
    	
    	encoder = new MMEncoder();
    	decoder = new MMDecoder();
    	
    	
        lPeer = LocalPeer.getLocalPeer();                                           // create the local peer instance
        rService = RendezvousService.getRendezvousService();                        // get the rendezvous service
        
        // add some identity information to our peer's PeerIdentityService
        PeerIdentityService identityService = (PeerIdentityService)lPeer.getService("http://nokia.com/beep-profiles/peer-identity");
        identityService.addValue(identityService.createTextValue("MMSRelay1", "name"));
        identityService.addValue(identityService.createTextValue("1.0", "version"));
        
        try{
        	// register our own dispatcher Service
        	lPeer.registerService("http://nokia.com/beep-profiles/mms-relay",MMSRelayService.class);
        }catch (ClassNotFoundException e) {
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
        // The uuid value is read from the local peer's identity service after the join.
        log("Peer join successful, " + getPeerIdentityValue(lPeer, "uuid"));
        
        try {
            PNRegistryService registry = new PNRegistryService();                   // create the service
            
            // retrieve the rendezvous service
            RendezvousService rService = RendezvousService.getRendezvousService();

            // find the Phone Number's dispatcher service
            Peer[] peers = rService.findPeers( new String[] {                    
                "http://nokia.com/beep-profiles/phone-number-registry", "http://nokia.com/beep-profiles/sms-relay" }, false                           
            );
            // A null result and an empty result both become a PeerException, which the catch below
            // logs, so construction goes on to attach the listener.
            if(peers == null || peers.length == 0) {
                throw new PeerException("SMSRelayService dispatcher not found in peer group.");
            }
            // Initialize the PN registry with the remote peer
            registry.setPeer((RemotePeer)peers[0]);
            
            // Registers with a null argument; the returned string is only logged and is held in a
            // local variable.
            String relayPhAddress = registry.registerPeer(null);
            log("PNR registration successful " + relayPhAddress);
            

        } catch (PeerException e) {
        	// getCause may be null here, such as for the exception thrown when no dispatcher is
        	// found, so it is printed only when present.
        	if (e.getCause() != null) e.getCause().printStackTrace();
            log("Error getting PNR: " + e.getMessage());
        }
        
        // Looks up the service under the same profile URI given to registerService; the cast
        // expects an MMSRelayService.
        mmsRelay = (MMSRelayService) lPeer.getService("http://nokia.com/beep-profiles/mms-relay");
        mmsRelay.setMMSRelayEventListener(new MMSRelayService.MMSRelayEventListener() {
        	
            // Reads recipients[0] while logging, so an empty recipients array throws here before
            // any thread is started.
            public void receivedMMSDatagram(String type, String[] recipients, String fromPhAddress, byte[] pdu) {
            	log("MMSRelaySample: Recd MMS to: " + recipients[0] + 
            			"Recd MMS from: " + fromPhAddress + " len:" + pdu.length + " type: "+type);
            	handleMessageThread(type, recipients, fromPhAddress, pdu);
            }
        });
    }
    
	/**
	 * Starts a new thread for each datagram so the listener callback returns at once. A type that
	 * matches none of the three branches is ignored.
	 */
	private void handleMessageThread(final String type, final String[] recipients, final String fromPhAddress, final byte[] pdu) {
		new Thread(new Runnable(){
			public void run() {
		      	if(type.equals("application/x-mms-retrieve.req")) {
		      		// Turns the payload bytes back into a string with the platform charset, the
		      		// same charset used by getBytes in the notification branch.
		      		String SPSmsgId = new String(pdu);
		      		log("Received retrieve-req URL: " + SPSmsgId);
		      		if(messageID.equals(SPSmsgId)){
		      			sendRetrieveConf();
		      		}else {
			      		log("Unknown messageID : " + SPSmsgId);		      			
		      		}
		      	}
		      	
		      	else if(type.equals("application/x-mms-notification.ind")) {
		      		log("Received notif-ind from: " + fromPhAddress);
		      		
		      		MMMessage msg = decode(pdu);
		      		String contentID = msg.getContentLocation();
		      		log("The notif-ind contentID: " + contentID);
		      		
		      		// Replies to the sender, with recipients[0] as the from address and the
		      		// content location as the payload. A notification built by
		      		// buildNotificationInd has messageID as its location, so the retrieve request
		      		// it draws matches the check in the retrieve branch.
		      		sendPDU("application/x-mms-retrieve.req", new String[]{fromPhAddress}, recipients[0], contentID.getBytes());
		      	}
		      	
		      	else if(type.equals("application/x-mms-send.req")) {
		      		log("Received send-req from: " + fromPhAddress);
		      		MMMessage msg = decode(pdu);
		      		printMessage(msg);
		      	} 
			}
		}).start();
	}
	
	/**
	 * Logs the parts in index order from 0 to getNumContents() - 1; a message with no parts logs
	 * nothing.
	 */
	private void printMessage(MMMessage msg){
		for(int i=0; i < msg.getNumContents(); i++){
			MMContent content = msg.getContent(i);
			log("Message Part: " + content.getContentAsString());
		}
	}
	
    // a logging method (this can be removed from your application)
    static void log(String str) {
        LogUtil.getLogUtil().log(str);
    }
    
    private static String getPeerIdentityValue(Peer peer, String key) {
    	// Turns on logging as a side effect of each lookup.
    	LogUtil.getLogUtil().enable(true);
        PeerIdentityService idService = (PeerIdentityService)peer.getService("http://nokia.com/beep-profiles/peer-identity");
        String ret = idService.getValue(key).getTextValue();
        return ret;
    }
    
    void sendNotifInd(){
    	MMMessage mmsMessage = null;
    	mmsMessage = buildNotificationInd();
    	send("application/x-mms-notification.ind", mmsMessage);
    }
    
    void sendRetrieveConf(){
    	MMMessage mmsMessage = null;
    	mmsMessage = buildRetrieveConf();
    	send("application/x-mms-retrieve.conf", mmsMessage);
    }
    
    /**
     * The encoder steps run in this order: reset, set the message, encode, then read the bytes.
     * Any exception is logged and nothing is sent. Recipient and sender are fixed strings,
     * whatever the message.
     */
    void send(final String type, final MMMessage msg) {
        try {
        	encoder.reset();
        	encoder.setMessage(msg);
			encoder.encodeMessage();
			final byte[] pdu = encoder.getMessage();
	        sendPDU(type, new String[]{"16171230001"}, "17811230001", pdu);

		} catch (Exception e) {
			log("Error encoding MMS type: " + type + " message:" + e.getMessage());
			e.printStackTrace();
		}
    }

    /**
     * Returns null if decoding fails, after logging the error.
     */
    MMMessage decode(final byte[] pdu){
    	try {
    		decoder.reset();
    		decoder.setMessage(pdu);
    		decoder.decodeMessage();

			final MMMessage msg = decoder.getMessage();
			return msg;

		} catch (Exception e) {
			log("Error decoding MMS messsage:" + e.getMessage());
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Exceptions from the relay service are logged and not rethrown, so callers never see a send
     * failure.
     */
    void sendPDU(final String type, final String[] to, String from, final byte[] pdu) {
  
        try {
			mmsRelay.sendMMSDatagram(type, to, from, pdu);

		} catch (Exception e) {
			log("Error Sending MMS PDU type: " + type + " message:" + e.getMessage());
			e.printStackTrace();
		}

    }
  
    private MMMessage buildRetrieveConf(){
    	MMMessage msg = new MMMessage();

    	msg.setMessageType((byte) -124);         // m-retrieve-conf (0x84)
		msg.setTransactionId(transID);
		msg.setVersion((byte) -112);             // MMS version 1.0 (0x90)
		msg.setMessageId(messageID);
        // Stamps the message with the current time.
        msg.setDate(new java.util.Date(System.currentTimeMillis()));
        msg.setFrom("+17811230001/TYPE=PLMN");
        msg.addToAddress("+16171230001/TYPE=PLMN");
		msg.setSubject("Hello P2P lib Endpoints!");
		msg.setMessageClass((byte) -128);        // personal (0x80)
		msg.setContentType("text/plain");
		
		MMContent body = new MMContent();
		// Encoded with the platform default charset and stored as a single text/plain part.
		final byte mesg[] = "Hi P2P lib Endpoint, I live @ external relay domain!".getBytes();
		body.setContent(mesg, 0, mesg.length);
		body.setContentId("hi");
		body.setType("text/plain");
		msg.addContent(body);
		
		return msg;
    }
    
    private MMMessage buildNotificationInd(){
    	MMMessage msg = new MMMessage();
    	
    	msg.setMessageType((byte) -126);         // m-notification-ind (0x82)
    	msg.setTransactionId(transID);
        msg.setVersion((byte) -112);             // MMS version 1.0 (0x90)
        msg.setFrom("+17811230001/TYPE=PLMN");

        msg.setSubject("Hello P2P lib Endpoints!");
        msg.setMessageClass((byte) -128);        // personal (0x80)
        msg.setMessageSize(500);
        // Expiry is Long.MAX_VALUE milliseconds after the epoch.
        msg.setExpiry(new java.util.Date(Long.MAX_VALUE));
        // This ties the notification to the retrieve branch of handleMessageThread, which compares
        // the returned location with messageID.
        msg.setContentLocation(messageID);
    	
    	return msg;
    }
   
    /**
     * Waits for a key press, then sends a notification indication.
     */
    public static void main(String[] args) {
        MMSRelaySample app = new MMSRelaySample();
        
        log("Send sendNotifInd?");
        try {
            // Blocks until one byte of input arrives; any read exception is ignored and the
            // notification is sent anyway.
            System.in.read();
        } catch (Exception e) {}
        
        app.sendNotifInd();
        
         
    }
}
