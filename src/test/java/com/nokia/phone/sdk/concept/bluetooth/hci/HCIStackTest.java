/*
 * Exercises HCIDriver and DefaultBluetoothHost against a ControllerStandIn that serves on a daemon
 * thread, on a port it picks itself, reached through H4SocketGateway on 127.0.0.1. open connects
 * with init, links driver and gateway both ways, and calls start last. The tests cover an ACL
 * packet's round trip through H4 framing, command answers, the timeout and refused-connect paths,
 * and host database rules that need no connection. They also cover inquiry results and two hosts
 * on one controller exchanging ACL data.
 */
package com.nokia.phone.sdk.concept.bluetooth.hci;

import static org.junit.Assert.*;

import btcontroller.ControllerStandIn;
import com.nokia.phone.sdk.concept.bluetooth.DefaultBluetoothHost;
import com.nokia.phone.sdk.concept.bluetooth.H4SocketGateway;
import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.ACLPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIPacket;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HCIUARTPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HCIStackTest {

    private ControllerStandIn controller;

    @Before
    public void startController() throws Exception {
        // Port 0 lets the controller take a free port, which open reads back with getPort. The
        // daemon thread cannot keep the JVM alive, and close is called after each test.
        controller = new ControllerStandIn(0);
        Thread t = new Thread(new Runnable() {
            public void run() {
                controller.serve();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopController() {
        controller.close();
    }

    /**
     * init throws IllegalStateException when the connect is refused, so nothing after it runs. The
     * listener is set before start.
     */
    private HCIGateway open(HCIDriver driver) {
        HCIGateway gw = new H4SocketGateway("127.0.0.1:" + controller.getPort());
        gw.init();
        driver.setGateway(gw);
        gw.setListener(driver);
        gw.start();
        return gw;
    }

    @Test(timeout = 10000)
    public void aclPacketSurvivesH4Framing() throws Exception {
        ACLPacket p = new ACLPacket();
        // Handle 0x123, boundary flag 2 and a three-byte payload are written in H4 framing and
        // read back. The contained packet must again be an ACLPacket with all three values intact.
        p.setConnectionHandle(0x123);
        p.setPacketBoundaryFlag(2);
        p.setPayload(new byte[] { 9, 8, 7 }, 0, 3);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        new HCIUARTPacket(p).write(bs);
        HCIUARTPacket u = new HCIUARTPacket();
        u.read(new ByteArrayInputStream(bs.toByteArray()));
        HCIPacket back = u.getContainedHCIPacket();
        assertTrue(back instanceof ACLPacket);
        assertEquals(0x123, ((ACLPacket) back).getHandle());
        assertEquals(2, ((ACLPacket) back).getPacketBoundaryFlag());
        assertArrayEquals(new byte[] { 9, 8, 7 }, ((ACLPacket) back).getPayload());
    }

    @Test(timeout = 10000)
    public void commandsGetTheirAnswers() {
        HCIDriver driver = new HCIDriver();
        open(driver);
        driver.readBD_ADDR();
        driver.readLocalName();
        String addr = HCIHostInfo.toHexString(driver.getBD_ADDR());
        // The controller gives out addresses starting with 0002C7 and names each device "Device "
        // followed by its hex address.
        assertTrue(addr, addr.startsWith("0002C7"));
        assertEquals("Device " + addr, driver.getLocalName());
        // writeScanEnable returns status 0, and the value reads back as 3.
        assertEquals(0, driver.writeScanEnable(3));
        assertEquals(3, driver.readScanEnable());
        assertEquals(339 + 4, driver.getMaxAclPacketSize());
    }

    @Test(timeout = 10000)
    public void commandWithoutAnswerTimesOut() throws Exception {
        // A listener that accepts but never answers. A backlog of 1 is enough for the single
        // connect.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        long saved = HCIGateway.RESPONSE_TIMEOUT;
        // RESPONSE_TIMEOUT is static and shared across tests, so it is cut to 300 ms here and
        // restored in finally.
        HCIGateway.RESPONSE_TIMEOUT = 300;
        try {
            HCIDriver driver = new HCIDriver();
            HCIGateway gw = new H4SocketGateway("127.0.0.1:" + silent.getLocalPort());
            gw.init();
            // accept follows init, which has already connected. The accepted socket stays open
            // until the command has timed out.
            Socket s = silent.accept();
            driver.setGateway(gw);
            gw.setListener(driver);
            gw.start();
            // With no answer within 300 ms, the command returns -1.
            assertEquals(-1, driver.writeScanEnable(3));
            s.close();
        } finally {
            HCIGateway.RESPONSE_TIMEOUT = saved;
            silent.close();
        }
    }

    @Test(timeout = 10000)
    public void failedConnectIsReported() throws Exception {
        // Binding and then closing leaves a port nothing listens on, so the connect in init is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        try {
            new H4SocketGateway("127.0.0.1:" + port).init();
            fail("connect to a closed port must fail");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void nameRequestForANamedHostEnds() {
        DefaultBluetoothHost host = new DefaultBluetoothHost();
        HCIHostInfo named = new HCIHostInfo();
        named.setBD_ADDR(HCIHostInfo.String2BD_ADDR("0002C7ABCDEF"));
        named.setName("Told");
        host.getNetworkDB().addHost(named);
        // The host is already in the network database with a name, and no driver is opened, so the
        // request must not stay running.
        host.startRemoteNameRequest(named.getBD_ADDR());
        assertFalse(host.isRemoteNameRequestRunning());
    }

    @Test
    public void hostFirstSeenInAModeChangeIsKept() {
        DefaultBluetoothHost host = new DefaultBluetoothHost();
        byte[] addr = HCIHostInfo.String2BD_ADDR("0002C7ABCDEF");
        // setLinkMode on an address not yet known adds the host and keeps 2 as its page scan
        // repetition mode.
        host.setLinkMode(addr, 2);
        assertEquals(2, host.getNetworkDB().findHostInfo(addr).getPageScanRepetitionMode());
        // the local host has no address until the controller is read, and it still prints
        assertNotNull(host.getLocalHostInfo().toString());
    }

    @Test
    public void addressWithANonHexPairIsRefused() {
        try {
            HCIHostInfo.String2BD_ADDR("0002C7ZZCDEF");
            fail("non-hex address");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(timeout = 10000)
    public void inquiryEventsReachTheHost() throws Exception {
        // The controller is given one device with this address, class of device and name. The
        // handler copies the first address and class from the inquiry result and counts down the
        // latch on completion.
        controller.addDevice(0x0002C7ABCDEFL, 0x5A020C, "Told");
        final CountDownLatch done = new CountDownLatch(1);
        final String[] found = new String[1];
        final int[] cod = new int[1];
        HCIDriver driver = new HCIDriver();
        driver.setEventHandler(new HCIEventAdapter() {
            public void addHostInfos(int peers, byte[][] a, int[] r, int[] p, int[] m, int[] c, int[] o) {
                found[0] = HCIHostInfo.toHexString(a[0]);
                cod[0] = c[0];
            }

            public void onInquiryComplete(int status) {
                done.countDown();
            }
        });
        open(driver);
        // startInquiry returns status 0. The results then arrive as events, so the test waits up
        // to 5 s on the latch.
        assertEquals(0, driver.startInquiry(0x9E8B33, 1, 0));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("0002C7ABCDEF", found[0]);
        assertEquals(0x5A020C, cod[0]);
    }

    @Test(timeout = 15000)
    public void twoHostsConnectAndPassAclData() throws Exception {
        final CountDownLatch got = new CountDownLatch(1);
        final byte[][] received = new byte[1][];
        DefaultBluetoothHost a = new DefaultBluetoothHost();
        // b overrides onAclPacket to capture the payload and release the latch.
        DefaultBluetoothHost b = new DefaultBluetoothHost() {
            public void onAclPacket(ACLPacket packet) {
                received[0] = packet.getPayload();
                got.countDown();
            }
        };
        open(a.getDriver());
        open(b.getDriver());
        // b reads its own address and enables scans (3) before a connects to it.
        b.getDriver().readBD_ADDR();
        assertEquals(0, b.getDriver().writeScanEnable(3));
        // a learns of b only through this HCIHostInfo in its network database. connectByAddress
        // must return true, and the connection then appears on target, which is polled up to 100 ×
        // 50 ms = 5 s.
        HCIHostInfo target = new HCIHostInfo(a.getDriver());
        target.setBD_ADDR(b.getDriver().getBD_ADDR());
        a.getNetworkDB().addHost(target);
        assertTrue(a.connectByAddress(b.getDriver().getBD_ADDR()));
        for (int i = 0; i < 100 && target.getConnection() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(target.getConnection());
        // The four bytes sent over the connection must reach b's onAclPacket as the same payload.
        target.getConnection().sendData(new byte[] { 1, 2, 3, 4 }, 0, 4);
        assertTrue(got.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, received[0]);
    }
}
