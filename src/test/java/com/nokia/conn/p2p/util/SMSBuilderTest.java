/*
 * Checks that a hand-built SMS-SUBMIT is parsed and turned into a DELIVER from a given originator,
 * that a non-SUBMIT PDU parses to null, and that both PortUtil classes draw ports between 49200
 * and 65535.
 */
package com.nokia.conn.p2p.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * SMS-SUBMIT parsing and the SUBMIT to DELIVER conversion (what the SMSParser and SMSBuilder
 * mains compute), and the port range of both PortUtil mains.
 */
public class SMSBuilderTest {

    /**
     * Values above 127 wrap to signed bytes; `getSMSSubmit` returns null when the PDU is not a
     * submit, as the second test expects.
     */
    private static SMSSubmit parse(int[] pdu) throws Exception {
        byte[] b = new byte[pdu.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) pdu[i];
        }
        SMSParser p = new SMSParser();
        p.parse(new ByteArrayInputStream(b));
        return p.getSMSSubmit();
    }

    @Test
    public void submitBecomesDeliverFromOriginator() throws Exception {
        // 7-bit text: UDL counts 36 septets carried in 32 octets.
        int[] pdu = new int[11 + 32];
        int[] head = {0x21, 0x00, 0x05, 0x81, 0x21, 0x43, 0xf5, 0x00, 0x00, 0x24};
        System.arraycopy(head, 0, pdu, 0, head.length);
        // Each data byte holds its own index. The loop fills indexes 10 to 42, and the copy below
        // keeps 0 to 41, so the 32 data bytes run from 10 to 41.
        for (int i = 10; i < pdu.length; i++) {
            pdu[i] = i;
        }
        pdu = Arrays.copyOf(pdu, 10 + 32);
        SMSSubmit submit = parse(pdu);
        assertEquals("12345", submit.getDestinationAddress());
        assertTrue(submit.isStatusReportRequested());

        byte[] d = SMSBuilder.toDeliver(submit, "+123");
        // Expected size 47 = 13 + 2 + 32; the 32 data octets are carried over unchanged.
        assertEquals(13 + 2 + 32, d.length);
        assertEquals(0x20, d[0] & 0xff);
        // The bytes the test expects for the originator "+123".
        assertArrayEquals(new byte[] {3, (byte) 0x81, 0x21, (byte) 0xf3}, Arrays.copyOfRange(d, 1, 5));
        // The length byte 0x24 (36) is copied from the submit, and the first data octet, 10,
        // follows it.
        assertEquals(0x24, d[14]);
        assertEquals(10, d[15]);
        // The last data byte, 41, shows that the whole user data arrived intact.
        assertEquals(41, d[d.length - 1]);
    }

    @Test
    public void deliverIsNotASubmit() throws Exception {
        // A four-byte PDU that is not a submit gives null rather than an exception.
        assertNull(parse(new int[] {0x00, 0x01, 0x81, 0xf2}));
    }

    @Test
    public void portsStayInDynamicRange() {
        // 200 draws from each PortUtil class, each checked against the range 49200 to 65535.
        for (int i = 0; i < 200; i++) {
            int p = PortUtil.getPortUtil().generatePortNumber();
            int q = com.nokia.connect.p2p.util.PortUtil.getPortUtil().generatePortNumber();
            assertTrue(p + "", p >= 49200 && p <= 65535);
            assertTrue(q + "", q >= 49200 && q <= 65535);
        }
    }
}
