package com.sun.kvem.midp.io.j2se.wma.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** WMAClient negotiating with the (stand-in) WMA server it launches on this machine. */
public class WMAClientTest {

    @Test(timeout = 20000)
    public void clientsGetTheirOwnNumbersAndSeeEachOther() throws Exception {
        WMAClient a = new WMAClient("5551111", WMAClient.SEND_AND_RECEIVE);
        WMAClient b = new WMAClient("+5551111", WMAClient.SEND_AND_RECEIVE);
        try {
            a.connect();
            b.connect();
            assertEquals("+5551111", a.getPhoneNumber());
            // the number is taken: the server hands out another one
            assertFalse("+5551111".equals(b.getPhoneNumber()));
            assertTrue(b.getClientTrafficPort() > 0);
            // each connection's requests are served in order, so a's own port is registered
            // before its answer and b's before b's
            assertTrue(Arrays.asList(a.getKnownReceivers()).contains("+5551111"));
            List known = Arrays.asList(b.getKnownReceivers());
            assertTrue(known.contains("+5551111"));
            assertTrue(known.contains(b.getPhoneNumber()));
        } finally {
            a.unregisterFromServer();
            b.unregisterFromServer();
        }
    }

    @Test(timeout = 20000)
    public void receiverWaitingWhenTheClientUnregistersIsReleased() throws Exception {
        final WMAClient c = new WMAClient("5552222", WMAClient.SEND_AND_RECEIVE);
        c.connect();
        final IOException[] failure = new IOException[1];
        Thread receiver = new Thread() {
            public void run() {
                try {
                    c.receive();
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        };
        receiver.start();
        while (receiver.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        c.unregisterFromServer();
        receiver.join();
        assertTrue(failure[0] instanceof InterruptedIOException);
    }
}
