/*
 * Joins the peer group as an MMS endpoint and registers a phone number with the first
 * phone-number-registry/SMS-relay peer it finds. Then, at each key press, it sends fixed MMS send
 * requests or asks to retrieve a message whose location arrived in a notification. The constructor
 * runs two full cycles: join, attach the receive listener, register a number and wait for a key,
 * then leave, register the service again, rejoin and register again. handleMMSReceive decodes
 * incoming datagrams. From a notification it stores the content location and sender in url and
 * fromAdd for sendRetrieveReq; for a retrieved message it logs the parts. ph holds the number from
 * the last registration; it is the sender of retrieve requests and the destination of main's
 * second send.
 */
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.MMSEndpointService;
import com.nokia.connect.p2p.PNRegistryService;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;
import com.nokia.mms.MMContent;
import com.nokia.mms.MMDecoder;
import com.nokia.mms.MMDecoderException;
import com.nokia.mms.MMEncoder;
import com.nokia.mms.MMEncoderException;
import com.nokia.mms.MMMessage;

import java.util.Date;

/**
 * Example of using the MMSEndpointService.
 *
 */
public class MMSEPSample {

  private LocalPeer lPeer = null;
  private RendezvousService rService = null;
  private PNRegistryService dispatcherRegistry = null;
  private MMSEndpointService mmsEP = null;
  private boolean registeredForRelayEvents = false;
  /**
   * One decoder reused for every received PDU; parsePDU resets it before each use.
   */
  private MMDecoder decoder = null;
  private String url = null;
  /**
   * Address that the 0x82 message came from, used as the recipient of the retrieve request.
   */
  private String fromAdd = null;
  /**
   * Phone number returned by the most recent registerPeer call that did not throw.
   */
  private String ph = null;


  public MMSEPSample() {
    decoder = new MMDecoder();
    lPeer = LocalPeer.getLocalPeer();
    rService = RendezvousService.getRendezvousService();
    PeerIdentityService pidService = (PeerIdentityService)
      lPeer.getService("http://nokia.com/beep-profiles/peer-identity");
    pidService.addValue(pidService.createTextValue
      ("MMSEP1", "name"));
    pidService.addValue(pidService.createTextValue
      ("1.0", "version"));
    // Register required services
    try {
      // The getService lookup in initMMSEndpoint casts the service registered here. Either failure
      // ends the process with status 0.
      lPeer.registerService("http://nokia.com/beep-profiles/mms-endpoint",
			    MMSEndpointService.class);
    } catch (ClassNotFoundException cnfe) {
      log("Error registering local services: " +
	cnfe.getMessage());
      System.exit(0);
    } catch (PeerException pe) {
      log("Error registering local services." +
	pe.getMessage());
      System.exit(0);
    }
    try {
      lPeer.joinGroup();
    } catch (PeerException pe) {
      log("Error joining peer group " + pe.getMessage());
      System.exit(0);
    }
    
    log("Peer join successful, " +
      getPeerIdentityValue(lPeer, "uuid"));
    // Called after each join, so the receive listener is attached to the service looked up for
    // that join.
    initMMSEndpoint();

        try {
            PNRegistryService pnrService = new PNRegistryService();

            // Searches only for peers offering both the registry and relay profiles. Finding none
            // is turned into a PeerException, so it is logged like a failed registration.
            Peer [] entries = RendezvousService.getRendezvousService().findPeers(
            new String[] {
                "http://nokia.com/beep-profiles/phone-number-registry",
                "http://nokia.com/beep-profiles/sms-relay"
            }, false);

            if (entries == null || entries.length == 0) {
                // Return here or throw exception
                throw new PeerException
                ("SMSRelayService dispatcher not found in peer group.");
            }
            pnrService.setPeer((RemotePeer) entries[0]);


            // Requests this exact number; ph keeps whatever value the registry returns.
            ph = pnrService.registerPeer("6320000");

            log("PNR registration successful " + ph);
        } catch (PeerException pe) {
            (pe.getCause() != null ? pe.getCause() : pe).printStackTrace();
            log("Error getting PNR: " + pe.getMessage());
        }

        try {
            // Blocks until a byte arrives on standard input, keeping the first registration in
            // place until then. Read errors are ignored.
            System.in.read();
        } catch (Exception e){}

            // Starts the second cycle, which repeats the join and registration with a different
            // request.
            lPeer.leaveGroup();

            try {
            // leaving drops the registered services, so the endpoint registers again
            lPeer.registerService("http://nokia.com/beep-profiles/mms-endpoint",
			    MMSEndpointService.class);
            lPeer.joinGroup();
            } catch (ClassNotFoundException cnfe) {
            log("Error registering local services: " + cnfe.getMessage());
            System.exit(0);
            } catch (PeerException pe) {
            log("Error joining peer group " + pe.getMessage());
            System.exit(0);
            }
            log("Peer join successful, " +
            getPeerIdentityValue(lPeer, "uuid"));
            // The listener is set again on the service looked up after rejoining.
            initMMSEndpoint();
            try {
                PNRegistryService pnrService = new PNRegistryService();

                Peer [] entries = RendezvousService.getRendezvousService().findPeers(
                new String[] {
                    "http://nokia.com/beep-profiles/phone-number-registry",
                    "http://nokia.com/beep-profiles/sms-relay"
                }, false);
                if (entries == null || entries.length == 0) {
                    // Return here or throw exception
                    throw new PeerException
                    ("SMSRelayService dispatcher not found in peer group.");
                }
                pnrService.setPeer((RemotePeer) entries[0]);


                // Same prefix as the first number, but with "?" as the last character. ph is
                // overwritten with whatever the registry grants.
                ph = pnrService.registerPeer("632000?");
                log("PNR registration successful " + ph);

            } catch (PeerException pe) {
                (pe.getCause() != null ? pe.getCause() : pe).printStackTrace();
                log("Error getting PNR: " + pe.getMessage());
            }
            try {
                // A second key press ends the constructor, after which main's prompts begin.
                System.in.read();
            } catch (Exception e){}
    }

  /**
   * Takes the MMS endpoint service of the joined peer and hands what it receives to
   * handleMMSReceive.
   */
  private void initMMSEndpoint() {
    mmsEP = (MMSEndpointService)
      lPeer.getService("http://nokia.com/beep-profiles/mms-endpoint");
    mmsEP.setMMSEventListener(new MMSEndpointService.MMSEventListener() {
      public void receivedMMSDatagram(String contentType, String from, byte[] data) {
        handleMMSReceive(contentType, from, data);
      }
    });
  }

  static void log(String s) {
    LogUtil.getLogUtil().log(s);
  }

  private static String getPeerIdentityValue
    (Peer peer, String attribute)
  {
    PeerIdentityService pis = (PeerIdentityService)
      peer.getService("http://nokia.com/beep-profiles/peer-identity");
    return pis.getValue(attribute).getTextValue();
  }

  /**
   * Creates and Sends an MMS message to the recipient.
   */
  void sendMMS(String to) {
    // The body is the fixed encoded request from getNCFSendReq and only the recipient varies. The
    // sender number passed here is fixed rather than ph.
    try {
      byte[] msg = getNCFSendReq();

      mmsEP.sendMMSDatagram("application/x-mms-send.req",
	new String[]{to}, "+16171230001", msg);
    } catch (PeerException pe) {
      log("Error Sending MMS: " + pe.getMessage());
      pe.printStackTrace();
    }
  }

 /**
  * Converts a fixed table of values 0..255 into bytes. The cast keeps the low eight bits, so 140
  * becomes the byte -116 and goes out as 0x8C.
  */
 private byte [] getNCFSendReq() {
    int [] int_array = {
           140,128,152,50,51,51,57,54,54,52,55,57,50,0,141,144,137,10,128,53,53,53,49,50,51,53,52,0
            ,151,43,49,54,49,55,49,50,51,48,48,48,49,0,134,129,144,129,138,128,136,5,129,3,1,81,128,
            143,128,132,163,1,34,5,11,131,133,97,116,116,49,46,116,120,116,0,67,111,110,116,101,
            110,116,45,73,100,0,34,60,105,100,45,49,48,48,48,62,0,72,101,108,108,111
    };

    byte b[] = new byte[int_array.length];

     for(int i=0; i<int_array.length; i++) {
            b[i]=(byte)int_array[i];

     }

      return b;
  }

  /**
   * Builds an encoded send request from header fields with fixed values and a single text/plain
   * part. The part holds the bytes of msgToSend in the platform default charset, and an encoding
   * failure ends the process.
   */
  private byte[] buildSendReq(String msgToSend) {
    MMMessage message = new MMMessage();
    MMContent content1 = null;

    byte version1 = (byte) 0x90;
    byte messageType1 = (byte) 0x80;
    String transactionId1 = "000001";

    String from1 = "+16171230001/TYPE=PLMN";

    String to1 = "+16171230002/TYPE=PLMN";

    String subject1 = "Hello guys !";

    String contentType1 = "text/plain";

    String content1Id1 = "messageHello";

    String content1Type1 = "text/plain";

    message.setVersion(version1);
    message.setMessageType(messageType1);
    message.setTransactionId(transactionId1);
    // The date, taken from the current time, is the only header that changes between calls.
    message.setDate( new Date( System.currentTimeMillis() ) );
    message.setFrom(from1);
    message.addToAddress(to1);
    message.setSubject(subject1);
    message.setMessageClass((byte) 0x80);
    message.setPriority((byte) 0x82);
    message.setContentType(contentType1);

    // Create and initialize the first content for the message
    content1 = new MMContent();
    byte[] contentBytes1Temp = msgToSend.getBytes();
    content1.setContent(contentBytes1Temp, 0, contentBytes1Temp.length);
    content1.setContentId(content1Id1);
    content1.setType(content1Type1);
    message.addContent(content1);

    MMEncoder encoder = new MMEncoder();
    encoder.setMessage(message);
    try {
      encoder.encodeMessage();
    } catch (MMEncoderException exception) {
      LogUtil.getLogUtil().log("An error occurred encoding the " +
                          "Multimedia Message");
      exception.printStackTrace();
      System.exit(0);
    }
    // Returns the encoded bytes the encoder holds after encodeMessage.
    return encoder.getMessage();
  }

   /**
    * Sends a fixed sixteen-byte payload with no content type, recipients or sender. A
    * PeerException ends the process.
    */
   void sendToRelay() {
   int [] int_array = {
           1,0,8,129,51,0,0,81,0,0,5,200,50,155,253,6
           };

    byte b[] = new byte[int_array.length];

     for(int i=0; i<int_array.length; i++) {
            b[i]=(byte)int_array[i];

     }

     try {
      mmsEP.sendMMSDatagram(null,
	null, null,b);
    } catch (PeerException pe) {
      log("Error Sending MMS: " + pe.getMessage());
      pe.printStackTrace();
      System.exit(0);
    }
    
   }
  /**
   * Decode errors are only logged, and whatever message the decoder holds is still returned.
   */
  private MMMessage parsePDU(byte[] pdu) {
    decoder.reset();
    decoder.setMessage(pdu);
    try {
      decoder.decodeMessage();
    } catch (MMDecoderException e) {
      log("Error decoding MMS message: " + e.getMessage());
    }
    return decoder.getMessage();
  }

  private void handleMMSReceive(String contentType, String mac, byte [] pdu) {
    // The type is logged as unsigned hex: (byte)0x84 is -124 in Java, and masking with 0xFF gives
    // 132, which is logged as 84.
    MMMessage message = parsePDU(pdu);
    log("Received MMS Spec MessageType:" +
        Integer.toHexString(message.getMessageType() & 0xFF));
    // Any type other than the two cases below is only logged.
    switch(message.getMessageType()) {
      case (byte) 0x82: // message carrying a content location to retrieve
	url = message.getContentLocation();
	log("URL to retrieve: " + url);
	// The sender of the 0x82 message becomes the recipient of a later retrieve request.
	fromAdd = mac;
	break;
      case (byte) 0x84: // retrieved message
	printMessage(message);
	break;
    }
  }

  private void printMessage(MMMessage message) {
    // Logs each content part as a string, in the order the parts appear in the message.
    for (int i=0;i<message.getNumContents();i++) {
      log("Message Part: " + message.getContent(i).getContentAsString());
    }
  }

  /**
   * url and fromAdd are set only by a received 0x82 message. Without one, nothing is sent.
   */
  private void sendRetrieveReq() {
    if (url == null) {
      log("No content location received yet, nothing to retrieve.");
      return;
    }
    try {
       // The body is the location string itself, sent back to the address it came from, with ph as
       // the sender.
       mmsEP.sendMMSDatagram("application/x-mms-retrieve.req",
	new String[]{fromAdd}, ph, url.getBytes());
    } catch (PeerException pe) {
      log("Error Sending MMS retrieve req: " + pe.getMessage());
      pe.printStackTrace();
    }
  }

  public static void main(String[] args) {
      LogUtil.getLogUtil().enable( true );
      // The constructor blocks on two key presses before it returns.
      MMSEPSample mms = new MMSEPSample();

      // With no arguments, main sends to an unregistered number, then to its own number, then
      // retrieves. With any argument it only retrieves, which needs a notification to have arrived
      // already.
      if (args.length == 0) {
      log("Send MMS to external relay?");
      try{
         System.in.read();
      } catch (Exception e) {}

      
         // an unregistered number: the relay hands the message to the external relays
         mms.sendMMS("+123");
      }

      

      if (args.length == 0) {
      log("Send MMS?");
      try{
         System.in.read();
      } catch (Exception e) {}
      // to this endpoint's own number: the relay keeps the message and sends a notification
      // whose content location the retrieve below asks for
      mms.sendMMS(mms.ph);



      log("Retrieve MMS?");
      try{
         System.in.read();
      } catch (Exception e) {}

      // Relies on the notification from the previous send having been handled by the time of this
      // key press.
      mms.sendRetrieveReq();
    } else {
      log("Retrieve MMS?");
      try{
         System.in.read();
      } catch (Exception e) {}

      mms.sendRetrieveReq();

    }
    // Leaves the group once all the prompts are done.
    mms.lPeer.leaveGroup();
  }

}
