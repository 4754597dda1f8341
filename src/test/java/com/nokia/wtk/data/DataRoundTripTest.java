/*
 * Checks that device data classes survive Java serialization. roundTrip serializes an object into
 * a MarshalledObject, and get() deserializes a new copy. Each test compares that copy with the
 * original: fragment order, header lists and ids, and large byte arrays.
 */
package com.nokia.wtk.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.wtk.device.DeviceMessageFragment;

import java.rmi.MarshalledObject;

import org.junit.Test;

public class DataRoundTripTest {

    /**
     * The MarshalledObject constructor serializes at once, so get() returns a copy built only from
     * the serialized form.
     */
    private static Object roundTrip(Object o) throws Exception {
        return new MarshalledObject(o).get();
    }

    /** A two-fragment message arrives whole, its fragments in message order whatever the add order. */
    @Test
    public void messageKeepsItsFragmentsInOrder() throws Exception {
        SMSMessage m = new SMSMessage();
        // Fragment 2 of 2 is added before fragment 1, so data {1} at index 0 shows that fragments
        // are ordered by number, not by add order.
        m.addFragment(new SMSMessageFragment("2011", "2013", 2, 2, new byte[] {2}));
        m.addFragment(new SMSMessageFragment("2011", "2013", 1, 2, new byte[] {1}));
        DeviceMessageFragment[] f = ((SMSMessage)roundTrip(m)).getFragments();
        assertEquals(2, f.length);
        assertArrayEquals(new byte[] {1}, f[0].getData());
        assertArrayEquals(new byte[] {2}, f[1].getData());
    }

    /** Responses carry only their set headers and keep the transaction id; pushes keep sender and application. */
    @Test
    public void browserDataKeepsHeadersAndIds() throws Exception {
        BrowserResponse r = new BrowserResponse("http://localhost/a", 200, "text/vnd.wap.wml", null, "e1",
                "OK", new byte[] {7}, true, 0L);
        // The id is set after construction, so the copy shows whether that later state is written
        // too.
        r.setTransactionId(Long.valueOf(423));
        BrowserResponse back = (BrowserResponse)roundTrip(r);
        assertEquals(423, back.getTransactionId());
        assertTrue(back.isCacheHit());
        // The null constructor argument adds no header, which leaves two, the second named ETag.
        assertEquals(2, back.getHeaders().length);
        assertEquals("ETag", back.getHeaders()[1][0]);

        PushData p = (PushData)roundTrip(new PushData("text/plain", null, "2011", "x-wap-application:wml.ua", new byte[0]));
        assertEquals("2011", p.getHeaders()[0][1]);
        assertEquals("x-wap-application:wml.ua", p.getHeaders()[1][1]);
        PushData copy = new PushData(p);
        assertEquals(2, copy.getHeaders().length);
    }

    /** Certificates write their byte arrays in chunks and read them back whole. */
    @Test
    public void certificateBytesSurvive() throws Exception {
        byte[] data = new byte[1200];
        for (int i = 0; i < data.length; i++) {
            // Each byte is (byte)i, for example index 300 holds 44, so the contents are compared
            // and not just the length.
            data[i] = (byte)i;
        }
        WIMCertificate c = (WIMCertificate)roundTrip(new WIMCertificate("ca", 1, new byte[] {1, 2}, new byte[0], 3, data));
        assertEquals("ca", c.getLabel());
        assertArrayEquals(data, c.getData());
        assertArrayEquals(new byte[] {1, 2}, c.getKeyHash());
    }
}
