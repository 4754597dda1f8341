/*
 * Runs the Bluetooth chain end to end: RendezvousApp in this JVM, then BluetoothDispatcher and
 * BTHCSample as child JVMs on this JVM's class path. Each step waits on a static readiness flag
 * before the next one starts. The test then joins the group as a bluetooth-endpoint peer, finds
 * the registry among peers offering the registry and relay profiles, obtains a MAC, and sends one
 * datagram, expecting an event back on its listener. It finishes by leaving and rejoining to check
 * that the peer-identity port stays the same, and destroys whichever child processes were started.
 */
package com.nokia.connect.p2p.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.nokia.conn.p2p.RendezvousApp;
import com.nokia.connect.p2p.BluetoothEndpointService;
import com.nokia.connect.p2p.BluetoothHostControllerService;
import com.nokia.connect.p2p.BluetoothRegistryService;
import com.nokia.connect.p2p.LocalPeer;
import com.nokia.connect.p2p.Peer;
import com.nokia.connect.p2p.PeerException;
import com.nokia.connect.p2p.PeerIdentityService;
import com.nokia.connect.p2p.RemotePeer;
import com.nokia.connect.p2p.RendezvousService;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

/**
 * The Bluetooth job as a user starts it, on the rendezvous port the code names (12345):
 * RendezvousApp, then BluetoothDispatcher and BTHCSample as their own processes; this test is
 * the endpoint (as BTEPSample): it gets a MAC and its HCI command is answered with an HCI event.
 */
public class BluetoothDispatcherTest {

    /**
     * Launches a child JVM from this JVM's own java binary and class path. stdout and stderr are
     * merged and discarded, so there is no pipe for the child to fill and stall on.
     */
    private static Process start(String main) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), main);
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        return pb.start();
    }

    /**
     * Reads the "port" value the peer-identity service publishes. Comparing it across a leave and
     * a rejoin shows whether the connection listener was kept.
     */
    private static String portOf(LocalPeer peer) {
        return ((PeerIdentityService) peer.getService("http://nokia.com/beep-profiles/peer-identity"))
                .getValue("port").getTextValue();
    }

    @Test(timeout = 60000)
    public void hciCommandIsAnsweredThroughDispatcher() throws Exception {
        // Probes 12345 by binding and closing it. If the port is taken, Assume skips the test
        // rather than failing it.
        try {
            new ServerSocket(12345).close();
        } catch (IOException busy) {
            Assume.assumeTrue("rendezvous port 12345 in use", false);
        }
        // Removes any port override set earlier in this JVM, since only 12345 was probed.
        System.clearProperty("nokia.P2P.rendezvous.port");
        new RendezvousApp();
        // The services go into every greeting of this peer, so they are registered first.
        LocalPeer lPeer = LocalPeer.getLocalPeer();
        lPeer.registerService("http://nokia.com/beep-profiles/bluetooth-endpoint",
                BluetoothEndpointService.class);
        Process dispatcher = null;
        Process hc = null;
        try {
            // These waits poll static flags and have no limit of their own; only the 60 s test
            // timeout bounds them.
            while (!RendezvousService.getRendezvousService().isRendezvousReady()) {
                Thread.sleep(100);
            }
            dispatcher = start("com.nokia.connect.p2p.app.BluetoothDispatcher");
            while (!BluetoothRegistryService.isBluetoothDipatcherReady()) {
                Thread.sleep(200);
            }
            hc = start("BTHCSample");
            while (!BluetoothHostControllerService.isBluetoothHostControllerReady()) {
                Thread.sleep(200);
            }
            // Joins only once both child processes report ready.
            lPeer.joinGroup();
            // Holds up to 10 PDUs; the listener adds each one it receives, and the test polls for
            // the first.
            final BlockingQueue events = new ArrayBlockingQueue(10);
            BluetoothEndpointService ep = (BluetoothEndpointService)
                    lPeer.getService("http://nokia.com/beep-profiles/bluetooth-endpoint");
            ep.setBluetoothEndpointEventListener(new BluetoothEndpointService.BluetoothEndpointEventListener() {
                public void receivedBluetoothDatagram(String type, String mac, byte[] pdu) {
                    events.add(pdu);
                }
            });
            // Asks the rendezvous for peers offering the registry and relay profiles. The first
            // match is taken as the registry and wrapped in a BluetoothRegistryService client.
            Peer[] entries = RendezvousService.getRendezvousService().findPeers(new String[] {
                "http://nokia.com/beep-profiles/bluetooth-registry",
                "http://nokia.com/beep-profiles/bluetooth-relay"}, false);
            BluetoothRegistryService btr = new BluetoothRegistryService();
            btr.setPeer((RemotePeer) entries[0]);
            String mac = null;
            // Retries every 200 ms. Attempts i = 0 to 50 sleep after failing and attempt 51
            // rethrows, so there are about 52 tries over roughly 10 s before the PeerException
            // ends the test.
            for (int i = 0; mac == null; i++) {
                try {
                    mac = btr.registerPeer("?");
                } catch (PeerException notYet) {
                    // the controller reserves its MACs with the registry after joining
                    if (i > 50) {
                        throw notYet;
                    }
                    Thread.sleep(200);
                }
            }
            assertNotNull(mac);

            ep.sendBluetoothDatagram("application/x-bthci-scodata", mac, new byte[] {0x05, 0x10, 0x00, 0x00});

            // A null result after 10 s fails at assertNotNull. Byte 0 must be 0x0e, and byte 3
            // must repeat the command's first byte, 0x05.
            byte[] event = (byte[]) events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event);
            assertEquals(0x0e, event[0]);
            assertEquals(0x05, event[3]);
            // leaving and joining again keeps the one connection listener and its port
            String port = portOf(lPeer);
            lPeer.leaveGroup();
            // The endpoint service is registered again before the second join, as it was before
            // the first.
            lPeer.registerService("http://nokia.com/beep-profiles/bluetooth-endpoint",
                    BluetoothEndpointService.class);
            lPeer.joinGroup();
            assertEquals(port, portOf(lPeer));
            lPeer.leaveGroup();
        } finally {
            // The children are destroyed in reverse start order, and only if they were started,
            // since a failed wait can leave either one null.
            if (hc != null) {
                hc.destroy();
            }
            if (dispatcher != null) {
                dispatcher.destroy();
            }
        }
    }
}
