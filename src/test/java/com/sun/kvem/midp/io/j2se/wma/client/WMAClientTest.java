package com.sun.kvem.midp.io.j2se.wma.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** WMAClient negotiating with the (stand-in) WMA server it launches on this machine. */
public class WMAClientTest {

    @Test(timeout = 20000)
    public void clientsGetTheirOwnNumbersAndSeeEachOther() throws Exception {
        WMAClient a = new WMAClient("5551111", WMAClient.SEND_AND_RECEIVE);
        // The same number, with a plus sign. The server counts it as taken, so b must be given
        // another number.
        WMAClient b = new WMAClient("+5551111", WMAClient.SEND_AND_RECEIVE);
        try {
            a.connect();
            b.connect();
            // The number given without a plus comes back with a leading "+".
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
            // Both clients unregister even when an assert failed, so neither stays registered with
            // the server.
            a.unregisterFromServer();
            b.unregisterFromServer();
        }
    }
}
