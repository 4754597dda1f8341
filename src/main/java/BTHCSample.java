/*
 * Acts as a test Bluetooth host controller in the peer group. It registers host-controller and
 * relay services, reserves addresses locally and with a registry peer, and answers each datagram
 * relayed to one of its addresses with the next reply from a fixed table. The inner
 * TestBluetoothHostController keeps the reserved addresses in a Vector and is handed to the
 * host-controller service. macCounters is shared by the relay listener and releaseAddress and
 * records, for each address, how far its reply sequence has got. The constructor wires everything
 * up before joining the group, then registers five reserved addresses with the first
 * registry/relay peer found; main only constructs the object.
 */
import com.nokia.connect.p2p.BluetoothHostController;
import com.nokia.connect.p2p.BluetoothHostControllerService;
import com.nokia.connect.p2p.BluetoothRegistryService;
import com.nokia.connect.p2p.BluetoothRelayService;
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityRegistryService;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTHCSample
{

   private LocalPeer lPeer = null;
   private RendezvousService rService = null;
   /**
    * Host controller handed to the host-controller service. The constructor also uses it directly
    * to reserve the addresses it registers.
    */
   private TestBluetoothHostController mbhc = null;
   /**
    * Reply index for the datagram being handled. Each callback loads it from macCounters, and it
    * is reset to 0 for an address with no entry.
    */
   private int btMsgCount = 0;
    /**
     * Maps an address string to the Integer index of the next reply to send to it. An address with
     * no entry starts at index 0.
     */
    private Hashtable macCounters;

   public static final String MAC_ADDRESS = "mac-address";


   public BTHCSample() {
      mbhc = new TestBluetoothHostController();
      macCounters = new Hashtable();

      lPeer = LocalPeer.getLocalPeer();
      log( "Get Rendezvous service" );
      rService = RendezvousService.getRendezvousService();

      log( "Get Peer Identity Service" );
      PeerIdentityService pidService = (PeerIdentityService)
          lPeer.getService("http://nokia.com/beep-profiles/peer-identity");
      pidService.addValue(
          pidService.createTextValue("BTHC",
          "name"));
      pidService.addValue(
          pidService.createTextValue("1.0",
          "version"));

      log( "Register services" );
      try {

         // The getService casts below depend on both registrations. Any failure ends the process
         // with status 0.
         lPeer.registerService(
             "http://nokia.com/beep-profiles/bluetooth-hc",
             BluetoothHostControllerService.class);
         lPeer.registerService(
             "http://nokia.com/beep-profiles/bluetooth-relay",
             BluetoothRelayService.class);

      } catch (Exception e) {
         log("Error registering services " + e.getMessage());
         e.printStackTrace();
         System.exit(0);
      }

      BluetoothHostControllerService bhcService = (BluetoothHostControllerService)lPeer.getService(
         "http://nokia.com/beep-profiles/bluetooth-hc");
         // Declared final because the anonymous listener below sends its replies through it.
         final BluetoothRelayService relayService = (BluetoothRelayService)lPeer.getService(
         "http://nokia.com/beep-profiles/bluetooth-relay") ;
      bhcService.setBluetoothHostController(mbhc);
      relayService.setBluetoothRelayEventListener(
      new BluetoothRelayService.BluetoothRelayEventListener()
      {

         public void receivedBluetoothDatagram( String contentType,
                                                String mac, byte[] pdu )
         {

             String macCopy = mac;

             BTHCSample.this.btMsgCount = 0;

             // Continue the per-address reply sequence where it left off
             if (macCounters.containsKey(mac)) {
                 // The entry is removed as it is read and put back with the next index only while
                 // a reply step remains. An address that has finished the table therefore drops
                 // out of the map and starts over.
                 synchronized (this) {
                     Integer count = (Integer) macCounters.remove(mac);

                     BTHCSample.this.btMsgCount = count.intValue();
                 }
             }

            log("Recd BT type:" + contentType +
            " mac:" + mac +
            " len:" + pdu.length + " The actual PDU is:");

            for (int i = 0;i < pdu.length;i++) {
               LogUtil.getLogUtil().log(Integer.toHexString(
                                            pdu[i] & 0xFF) + " ");
            }


               // Nine reply payloads indexed by btMsgCount, sent exactly as they stand.
               byte[][] byte_arrays = {
                       {0x0e,0x0b,0x04,0x05,0x10,0x00,(byte) 0xe4, (byte)0xfd,(byte)0xf5,0x64,0x00,0x64,0x00},
                   {0x0e,0x04,0x04,0x33,0x0c,0x00},
                   {0x0e,0x04,0x04,0x31,0x0c,0x00},
                   {0x0e,0x04,0x04,0x24,0x0c,0x00},
                   {0x0e,0x04,0x04,0x13,0x0c,0x00},


                      {0x0e,0x04,0x04,0x3a,0x0c,0x00},

                      {0x0e,0x04,0x04,0x1a,0x0c,0x00},

                   {0x0e,0x04,0x04,0x13,0x0c,0x00},



                   {0x0e,0x04,0x04,0x13,0x0c,0x00},



               };

             try {
                 // Indexes 0 to 8 are answered except 7, which sends nothing but still advances
                 // the counter. For one address, messages 1 to 9 use indexes 0 to 8, and the
                 // eighth sends nothing. The tenth reads 9, sends nothing and stores nothing, so
                 // the eleventh starts again at 0.
                 if (btMsgCount < 9 && btMsgCount != 7)
                     relayService.sendBluetoothDatagram( "application/x-bthci-event", macCopy,
                       byte_arrays[btMsgCount] );

                 if (btMsgCount < 9)
                     synchronized (this) {
                         macCounters.put(macCopy, new Integer(btMsgCount + 1));
                     }


            } catch (Exception pe) {
               log("Error processing messages " + pe.getMessage());
                pe.printStackTrace();
            }

         }
      }
      );
      try {
         lPeer.joinGroup();
      } catch (PeerException pe) {
         log("Error joining peer group " + pe.getMessage());
         System.exit(0);
      }

      log("Peer join successful, " +
      getPeerIdentityValue(lPeer, "uuid"));


      // Created before the lookup and given a peer only once one has been found.
      BluetoothRegistryService dispatcherRegistry = new BluetoothRegistryService();

      try {
         log( "Get Registry Service" );
         Peer[] entries = RendezvousService.getRendezvousService().findPeers(
         new String[] {
         "http://nokia.com/beep-profiles/bluetooth-registry",
         "http://nokia.com/beep-profiles/bluetooth-relay"
         }, false);
         if (entries == null || entries.length == 0) {
            // Return here or throw exception
            throw new PeerException(
                "BluetoothRelayService dispatcher not found in peer group.");
         }

         // Only the first matching peer serves as the registry.
         dispatcherRegistry.setPeer((RemotePeer) entries[0]);

            log( "Reserve Mac addresses with the registry service" );
            String mac = null;

            // Each pass reserves a new address locally and registers it with the registry. A "?"
            // request fails validation and so always gets a random address. mac keeps only the
            // last registry result, which is the one logged.
            for (int i = 0; i < 5; i++) {
                mac = dispatcherRegistry.registerPeer(mbhc.reserveAddress("?"));
            }

            log( "Peer registration successful " + mac );
      } catch (PeerException pe) {
         (pe.getCause() != null ? pe.getCause() : pe).printStackTrace();
         log("Error getting PNR: " + pe.getMessage());
      } catch ( Exception e ) {
          e.printStackTrace();
      }

      log( "BTHC Service Constructed ++++++++++++++++++++++++++++++++++++++++++" );
   }

   public static void log(String s) {
      // Adds a fixed tag to the front of every line before passing it to the shared LogUtil.
      LogUtil.getLogUtil().log("BT HC TEST IMPLEMENTATION:"+s);

   }



   public static void main(String[] args) {
      // All setup happens in the constructor; after it returns, the listeners registered there
      // handle traffic.
      new BTHCSample();
      log("Test host controller started......");
   }

   class TestBluetoothHostController implements
           BluetoothHostController
           {
      /**
       * Every address handed out by reserveAddress, in reservation order, guarded by this
       * controller's lock.
       */
      Vector macAddressVector = null;

      public TestBluetoothHostController()
      {
          macAddressVector = new Vector();
      }

      public void setPeerIdentityRegistryService( PeerIdentityRegistryService pirs )
      {
      }
      // Reserves the given MAC address, or a random one when the given
      // address is not valid, and returns the reserved address.
      public String reserveAddress(String macAddress) throws PeerException
      {
         BTHCSample.log( "BluetoothHostController::reserveAddress"+macAddress);
          String mac = macAddress;

          // An invalid or "?" request is replaced by a random address. A valid one is kept as
          // given, even if it is already in the vector.
          if (!validateMacAddress(mac)) {
              log( "Found problem with mac address " + macAddress );
              mac = randomMac();
          }
          log( "reserveIdentityValue=================" + mac );

          try {
             synchronized (this) {
                 macAddressVector.add(mac);
             }

          } catch (Exception pe) {
              // If adding fails, one more attempt is made with a new random address; if that also
              // fails, null is returned.
              try {
                  mac = randomMac();

                  synchronized (this) {
                      macAddressVector.add(mac);
                  }
          } catch (Exception pe1) {
              mac = null;

          }
      }

      log( "return address...." + mac );
      return mac;

      }


      /**
       * Draws a value other than exactly 0.0 or 1.0, scales it to an integer from 0 to 999999 and
       * writes its decimal digits twice. For example, 0.123456789 gives 123456 and the string
       * 123456123456. A value below 0.1 gives fewer digits: 0.05 gives 50000 and 5000050000.
       */
      String randomMac() {
          Double d = new Double(Math.random());
          while (d.doubleValue() == 1.0 || d.doubleValue() == 0.0) {
              d = new Double(Math.random());
          }

          d = new Double(Math.floor(d.doubleValue()*1000000));
          Integer i = new Integer(d.intValue());
          return i.toString()+i.toString();

      }

   public void releaseAddress(String macAddress) throws PeerException
      {
         BTHCSample.log("BluetoothHostController::releaseAddress"+macAddress);
          // Releasing discards the reply progress of that address, so its next datagram starts
          // again at index 0.
          macCounters.remove(macAddress);
      }

   public String[] getMACAddresses()
      {
         BTHCSample.log("BluetoothHostController::getMACAddresses");
          String []   macAddresses = null;
          // Copied under the same lock that reserveAddress adds under. An empty vector gives an
          // empty array, not null.
          synchronized (this) {
          macAddresses = new String[macAddressVector.size()];
          for (int i=0;i<macAddressVector.size();i++)
          {
              macAddresses[i]=(String)macAddressVector.elementAt(i);
          }
          }


         return macAddresses;
      }


      boolean validateMacAddress( String MAC )
      {
         boolean mac = false;
         String MACADDRCHECK = "([\\?])";
         Matcher m = null;

         if ( MAC == null ) {
            log( "Mac address is null" );
            return false;
         }

         if ( MAC.length() == 0 ) {
            log( "Mac address length of zero" );
            return false;
         }


         // Matches exactly twelve characters, each a digit, a lowercase a to f, or a comma. For
         // example, 00a0c914c829 passes, while uppercase hex, colon-separated forms and "?" fail.
         Pattern p = Pattern.compile("([0-9,a-f]){12}");


         Pattern matcher = Pattern.compile(MACADDRCHECK);
         Matcher m1 = matcher.matcher(MAC);

         m = p.matcher(MAC);

         if (m.matches()) {
            if (m1.matches()) {
               log("Regular expressions not fully supported by this implementation");
            } else mac = true;
         }

         return mac;
      }
   }


   private static String getPeerIdentityValue
   (Peer peer, String attribute)
   {
      // Also switches logging on, as a side effect of every call.
      LogUtil.getLogUtil().enable( true );
      PeerIdentityService pis = (PeerIdentityService)
      peer.getService("http://nokia.com/beep-profiles/peer-identity");
      return pis.getValue(attribute).getTextValue();
   }


}
