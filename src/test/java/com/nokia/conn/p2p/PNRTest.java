/*
 * Each test builds a fresh PNR and registers Peers whose identity service carries a uuid and,
 * optionally, a phone pattern; `registerPeer` returns the number assigned, and `getAddresses` and
 * `getSMSRelays` show what the registry holds.
 */
package com.nokia.conn.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Number assignment of the phone-number registry: '?' digits are filled in, taken numbers
 * are skipped, a fixed number moves to its new owner, and exhaustion is reported.
 */
public class PNRTest {

    private static Peer peer(String uuid, String phone) {
        // Built without a backing session, only as a holder for the values set below.
        PeerIdentityService pid = new PIDServiceUtil(null, false);
        pid.setValue("uuid", uuid);
        pid.setValue("phone", phone);
        return new Peer(pid, new String[0]);
    }

    @Test
    public void questionMarksAreFilledWithFreeDigits() {
        PNR pnr = new PNR();
        // The first free fill of "??" is 00 and the next is 01. "1617123000?" can only vary its
        // last digit, and with 0 and 1 taken it gets 2.
        assertEquals("16171230000", pnr.registerPeer(peer("a", "161712300??")));
        assertEquals("16171230001", pnr.registerPeer(peer("b", "161712300??")));
        assertEquals("16171230002", pnr.registerPeer(peer("c", "1617123000?")));
        assertEquals(3, pnr.getAddresses().length);
    }

    @Test
    public void fixedNumberMovesToTheNewPeer() {
        PNR pnr = new PNR();
        pnr.registerPeer(peer("old", "16171230001"));
        // Registering a taken fixed number returns that same number, and the directory then holds
        // only the new owner.
        assertEquals("16171230001", pnr.registerPeer(peer("new", "16171230001")));
        Peer[] dir = pnr.getAddresses();
        assertEquals(1, dir.length);
        assertEquals("new", dir[0].getUUID());
    }

    @Test
    public void relayWithoutNumberIsDroppedWhenItLeaves() {
        PNR pnr = new PNR();
        PeerIdentityService pid = new PIDServiceUtil(null, false);
        pid.setValue("uuid", "relay");
        // A peer without a phone value but with the SMS relay profile is still listed as a relay.
        pnr.registerPeer(new Peer(pid, new String[] {SMSRelay.URI}));
        assertEquals(1, pnr.getSMSRelays().length);
        pnr.handlePeerLeave("relay");
        assertEquals(0, pnr.getSMSRelays().length);
    }

    @Test
    public void exhaustedPatternIsRefused() {
        PNR pnr = new PNR();
        // "5?" has ten possible numbers, 50 to 59, so all ten registrations succeed.
        for (int i = 0; i < 10; i++) {
            pnr.registerPeer(peer("p" + i, "5?"));
        }
        try {
            // Any RuntimeException counts as the refusal.
            pnr.registerPeer(peer("p10", "5?"));
            fail("eleventh number for one '?' digit");
        } catch (RuntimeException expected) {
        }
    }
}
