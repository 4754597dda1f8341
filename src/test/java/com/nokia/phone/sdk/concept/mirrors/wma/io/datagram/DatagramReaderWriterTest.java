package com.nokia.phone.sdk.concept.mirrors.wma.io.datagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** DatagramWriter and DatagramReader against each other on this machine (UDP 12345). */
public class DatagramReaderWriterTest {

    @Test(timeout = 10000)
    public void everyDatagramBecomesOneMessage() throws Exception {
        DatagramReader reader = new DatagramReader();
        reader.start();
        // UDP keeps nothing for a port that is not yet bound, so a datagram sent earlier could be
        // lost.
        Thread.sleep(300); // let the receiver bind its port
        try {
            DatagramWriter writer = new DatagramWriter();
            byte[] sms = "Destination address=+5550000:5000\nUser data=hi\nMore Messages to Send=0\n".getBytes();
            writer.doSend(null, 0, -1, sms);
            writer.doSend(null, 1, -1, sms);
            // one event per record: no length packet before it, and the receiver lives on
            for (int i = 0; i < 2; i++) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(EventQueue.getInstance().take()));
                assertEquals(5, in.readInt());
                assertEquals(0, in.readInt());
                assertTrue(reader.getNextMessage(in.readInt()).length > 0);
            }
            // Port 5000 is the one in the destination address. Both messages were taken above, so
            // it returns an empty array.
            assertEquals(0, reader.getNextMessage(5000).length);
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            reader.stop();
        }
    }
}
