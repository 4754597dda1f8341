/*
 * Joins the peer group as a Bluetooth endpoint and gets an address from the first registry/relay
 * peer it finds. It then sends a fixed cycle of byte sequences to that address and logs anything
 * it receives. The constructor does all setup in order: identity values, service registration,
 * group join, receive listener, registry lookup and address registration, and last the registry
 * event listener. The registered address is stored in mac, and every call of the no-argument
 * sendBluetoothDatagram sends to it. So that call relies on the constructor having reached a
 * registry. main builds the object and sends five datagrams.
 */
import com.nokia.connect.p2p.BluetoothAddress;
import com.nokia.connect.p2p.BluetoothEndpointService;
import com.nokia.connect.p2p.BluetoothRegistryService;
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.LogUtil;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;

public class BTEPSample {

    private LocalPeer lPeer = null;
    private RendezvousService rService = null;
    private BluetoothRegistryService dispatcherRegistry = null;
    private BluetoothEndpointService btEP = null;
    /**
     * Set only after a registry/relay peer is found, so it stays null if the lookup fails. In that
     * case the registry listener is not attached, and getAddresses ends in its catch.
     */
    private BluetoothRegistryService btr;
    /**
     * Address returned by the registry. It is null until registration succeeds and is then the
     * destination of every cycled send.
     */
    private String mac = null;

    /**
     * Four fixed payloads that sendBluetoothDatagram() sends in turn, passed through unchanged.
     */
    byte[][] startupSequence =
    {{0x05,0x10,0x00,0x00},
    {0x33,0x0C,0x07,0x53,0x01,0x00,0x05,0x00,0x00,0x00},
    {0x31,0x0C,0x01,0x01},
    {0x24,0x0C,0x03,0x04,0x02,0x52}
    };

    /**
     * Index into startupSequence of the next payload to send, kept within 0..3.
     */
    int msgCounter = 0;

    public BTEPSample(String macAddress) {
        lPeer = LocalPeer.getLocalPeer();
        rService = RendezvousService.getRendezvousService();
        PeerIdentityService pidService = (PeerIdentityService)
        lPeer.getService("http://nokia.com/beep-profiles/peer-identity");
        pidService.addValue(pidService.createTextValue("BTEP1", "name"));
        pidService.addValue(pidService.createTextValue("1.0", "version"));
        // Register required services
        try {
            // Registered before joining, because the getService call below casts the service
            // registered here. Either exception ends the process with status 0.
            lPeer.registerService("http://nokia.com/beep-profiles/bluetooth-endpoint",
                    BluetoothEndpointService.class);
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

        btEP = (BluetoothEndpointService)
        lPeer.getService("http://nokia.com/beep-profiles/bluetooth-endpoint");
        // Add the event listener for received messages
        btEP.setBluetoothEndpointEventListener(
        new BluetoothEndpointService.BluetoothEndpointEventListener() {
            public void receivedBluetoothDatagram(
                    String contentType, String mac, byte[] pdu) {
                BTEPSample.log("Recd BT type:" + contentType +
                        " mac:" + mac +
                        " len:" + pdu.length + " The actual PDU is:");

                for (int i=0;i<pdu.length;i++)
                {
                    // Masking with 0xFF turns the signed byte into 0..255, so a byte of -28 is
                    // logged as e4 rather than as a negative number.
                    LogUtil.getLogUtil().log( Integer.toHexString(pdu[i] & 0xFF) + " ");
                }
            }
        }
        );

        try {
            Peer[] entries = RendezvousService.getRendezvousService()
            .findPeers(
            new String[] {"http://nokia.com/beep-profiles/bluetooth-registry",
            "http://nokia.com/beep-profiles/bluetooth-relay"}, false);
            // A missing registry peer becomes a PeerException before btr is assigned. It therefore
            // takes the same catch path as a failed registry call, and btr stays null.
            if (entries == null || entries.length == 0) {
                // Return here or throw exception
                throw new PeerException
                ("BluetoothRelayService dispatcher not found in peer group.");
            }
            btr = new BluetoothRegistryService();
            // Only the first matching peer is used as the registry.
            RemotePeer rp = (RemotePeer) entries[0];
            btr.setPeer(rp);
            BTEPSample.log( "BTRegistry is: " + btr );
            String requestedMac = "?";

            BTEPSample.log( "Mac Address in is " + requestedMac );

            // Asks for any address with "?". If registerPeer returns null, registerAddress is
            // tried with the same request, and mac keeps whatever that second call returns, null
            // included.
            mac = btr.registerPeer(requestedMac);
            BTEPSample.log( "MAC received :" + mac );
            if (mac == null) {
                mac = btr.registerAddress("?");
                BTEPSample.log( "MAC received :" + mac );
            }
        } catch (PeerException pe) {
            (pe.getCause() != null ? pe.getCause() : pe).printStackTrace();
            BTEPSample.log( "Error getting BluetoothRegistry: " +
                    pe.getMessage());
        }

        // Attached only when the registry object was created after finding a peer. All three
        // callbacks only log.
        if (btr != null) btr.setBluetoothRegistryEventListener(new BluetoothRegistryService.BluetoothRegistryEventListener() {


            public void addressReserved ( String address ) {
                BTEPSample.log( "Event: addressReserved: " + address );
            }

            public void addressReleased ( String address ) {
                BTEPSample.log( "Event: addressReleased: " + address );
            }

            public void addressStateChanged ( BluetoothAddress address ) {

                BTEPSample.log( "Event: addressStateChanged MAC: "  + address.getMACAddress() );
                // Looks up the uuid identity value of the host controller peer that now holds the
                // address.
                BTEPSample.log( "HC: " + getPeerIdentityValue( address.getHostController() , "uuid" ) ) ;
                BTEPSample.log( "EP: " + address.getEndpoint() );
            }
        });
    }

    /*
    Sends one bluetooth datagram through the endpoint service; failures
    are only logged.
     */
    public void sendBluetoothDatagram(String type,
            String mac,
            byte[] pdu) {
        // Exceptions from the endpoint service are logged and printed, not passed on to the
        // caller.
        try {
            btEP.sendBluetoothDatagram(type, mac, pdu);
        }
        catch ( Exception e ) {
            log( e.getMessage() );
            e.printStackTrace();
        }
    }

    // Sends the next entry of startupSequence, wrapping around after the last one.
    public void sendBluetoothDatagram() {
        log( "sendBluetoothDatagram <===" );
        sendBluetoothDatagram(
                "application/x-bthci-scodata",
                mac,
                startupSequence[msgCounter]);
        // Wraps after the last of the four entries: five calls from main use entries 0, 1, 2, 3
        // and then 0 again.
        if ( msgCounter < 3 ) msgCounter++;
        else msgCounter = 0;

    }

    public void getAddresses () {
        try {
            BluetoothAddress[] btas =  btr.getBluetoothAddresses();
            // Only the number of addresses is logged. A null btr ends in the catch as a
            // NullPointerException.
            log( "bta count = " + btas.length );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public void leaveGroup() {
        lPeer.leaveGroup();
    }

    static void log(String s) {
        LogUtil.getLogUtil().log(s);
    }

    /**
     * Reads one text attribute, such as uuid, from the peer-identity service of the given peer,
     * local or remote.
     */
    private static String getPeerIdentityValue
            (Peer peer, String attribute) {
        PeerIdentityService pis = (PeerIdentityService)
        peer.getService("http://nokia.com/beep-profiles/peer-identity");
        return pis.getValue(attribute).getTextValue();
    }

    public static void main(String[] args) {
        LogUtil.getLogUtil().enable(true);
        BTEPSample btep;
        // The argument only decides what is passed to the constructor; the address the sends
        // actually use comes from the registry.
        if (args.length <1  ) {
            btep = new BTEPSample(null);
        }
        else {
            btep = new BTEPSample(args[0]);
        }

        log("Send to mac=" + btep.mac);
        for (int i=0;i<5;i++)
        {
         btep.sendBluetoothDatagram();
        }
    }





}
