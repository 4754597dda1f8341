/*
 * Each test starts a fresh XRpcServer that serves the protocol test.echo and connects one client
 * to it. The tests check that typed values cross the wire intact, that faults come back as
 * IOException without ending the connection, and that a second client is served while a first call
 * blocks. The two latches link the block method, which runs on a server thread, with the test
 * thread. tearDown opens release before stopping, so no call stays blocked.
 */
package com.nokia.xml.rpc;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XRpcTest {

    private XRpcServer server;
    private XRpcClient client;
    /**
     * JUnit creates a new instance for each test, so each test gets fresh latches counting from
     * one.
     */
    private final CountDownLatch entered = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    /** test.echo: echo returns its first argument; block waits until released. */
    private final XRpcProtocol echo = new XRpcProtocol() {
        public String getName() { return "test.echo"; }
        // Unknown names yield null, and the client then sees an IOException that mentions Unknown
        // method.
        public XRpcMethod getMethod(String name) {
            if ("echo".equals(name)) {
                return new XRpcMethod() {
                    public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                        if (args.length != 1)
                            throw new XRpcFormatException("test.echo.echo: Bad Argument");
                        return args[0];
                    }
                };
            }
            if ("block".equals(name)) {
                return new XRpcMethod() {
                    public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                        entered.countDown();
                        // The await result is ignored: after 10 s the method returns "released"
                        // even if it was never released.
                        release.await(10, TimeUnit.SECONDS);
                        return new XRpcString("released");
                    }
                };
            }
            return null;
        }
    };

    @Before
    public void setUp() throws IOException {
        server = new XRpcServer();
        server.addProtocol(echo);
        // Before start the server reports a negative port, so connect has to come after start.
        assertTrue(server.getServerPort() < 0);
        server.start();
        client = XRpcClient.connect(server.getServerPort());
    }

    @After
    public void tearDown() {
        release.countDown();
        // The client is null when connect in setUp failed.
        if (client != null)
            client.close();
        server.stop();
    }

    @Test(timeout = 10000)
    public void valuesKeepTypeNameAndContentOverTheWire() throws IOException {
        XRpcDataStruct s = new XRpcDataStruct("t.Info");
        // Angle brackets, an ampersand, quotes and CR LF check that the encoding keeps text exact.
        s.addStringField("a <b> & \"c\"\r\n", "text");
        s.addIntField(-42, "n");
        XRpcDataArray arr = new XRpcDataArray();
        arr.addElement(new XRpcString("x"));
        arr.addElement(new XRpcNull());
        s.addField(arr, "list");

        XRpcDataElement r = client.invokeAndWait("test.echo", "echo", new XRpcDataElement[] { s });
        assertTrue(r instanceof XRpcDataStruct);
        XRpcDataStruct back = (XRpcDataStruct) r;
        assertEquals("t.Info", back.getTypeName());
        assertEquals("a <b> & \"c\"\r\n", back.getStringField("text"));
        assertEquals(-42, back.getIntField("n"));
        XRpcDataArray list = (XRpcDataArray) back.getField("list");
        assertEquals(2, list.size());
        assertEquals("x", ((XRpcString) list.elementAt(0)).getString());
        assertTrue(list.elementAt(1) instanceof XRpcNull);
    }

    @Test(timeout = 10000)
    public void faultsReachTheCallerAsIOException() throws IOException {
        try {
            // Echo with zero arguments throws XRpcFormatException, and its message reaches the
            // caller inside the IOException.
            client.invokeAndWait("test.echo", "echo", new XRpcDataElement[0]);
            fail("bad argument");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Bad Argument") >= 0);
        }
        try {
            client.invokeAndWait("test.echo", "nosuch", new XRpcDataElement[0]);
            fail("unknown method");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Unknown method") >= 0);
        }
        try {
            client.invokeAndWait("no.protocol", "echo", new XRpcDataElement[0]);
            fail("unknown protocol");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("Unknown protocol") >= 0);
        }
        // the connection still serves after faults
        assertEquals(Integer.valueOf(5), ((XRpcInt) client.invokeAndWait("test.echo", "echo",
                new XRpcDataElement[] { new XRpcInt(5) })).getNumber());
    }

    @Test(timeout = 10000)
    public void clientsAreServedConcurrentlyAndStopEndsTheServer() throws Exception {
        // A one-slot array carries either the value or the IOException out of the anonymous
        // thread.
        final Object[] result = new Object[1];
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = client.invokeAndWait("test.echo", "block", new XRpcDataElement[0]);
                } catch (IOException e) {
                    result[0] = e;
                }
            }
        });
        t.start();
        // Once entered opens, the first connection has a call outstanding; if connections were
        // served one at a time, the second call would hang until the test timeout.
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        XRpcClient second = XRpcClient.connect(server.getServerPort());
        try {
            assertEquals("y", second.invokeAndWait("test.echo", "echo",
                    new XRpcDataElement[] { new XRpcString("y") }).toString());
        } finally {
            second.close();
        }
        release.countDown();
        t.join(5000);
        // A null or IOException result fails here, including when the thread has not ended within
        // 5 s.
        assertEquals("released", result[0].toString());

        server.stop();
        // After stop the port is negative again, and the old client's next call has to fail.
        assertTrue(server.getServerPort() < 0);
        try {
            client.invokeAndWait("test.echo", "echo", new XRpcDataElement[] { new XRpcString("z") });
            fail("server stopped");
        } catch (IOException expected) {
        }
    }
}
