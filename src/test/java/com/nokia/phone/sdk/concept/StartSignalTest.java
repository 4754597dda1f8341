/*
 * Checks that a StartSignal built with a count holds waitFor until that many releases. Also checks
 * the parsing the skin and display configuration rely on: TypeConverter turning a comma list into
 * an int array, XMLParser integer attributes, prefixed names, and a document split across two
 * streams.
 */
package com.nokia.phone.sdk.concept;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.util.TypeConverter;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import org.junit.Test;

/**
 * The start latch the device waits on, and the value parsing the skin and
 * display configuration rest on.
 */
public class StartSignalTest {

    @Test(timeout = 10000)
    public void waitForReturnsOnlyAfterAllReleases() throws Exception {
        // Count 2: after one release the waiter must still be blocked at 300 ms; after the second
        // release it must end within 5 s.
        final StartSignal signal = new StartSignal(2);
        Thread waiter = new Thread() {
            public void run() {
                signal.waitFor();
            }
        };
        waiter.start();
        signal.release();
        waiter.join(300);
        assertTrue(waiter.isAlive());
        signal.release();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void areaAndShortIntegerAttributesParse() {
        // Spaces next to the commas are ignored.
        assertArrayEquals(new int[] {1, 2, 30, 40}, (int[]) TypeConverter.convert("1, 2,30,40", int.class));
        XMLElement e = new XMLParser().parseBytes("<p name=\"x\" value=\"7\" big=\"16777215\"/>".getBytes());
        assertEquals(7, e.getIntAttribute("value"));
        // 16777215 lies beyond the 16-bit range and must still come back whole.
        assertEquals(16777215, e.getIntAttribute("big"));
    }

    @Test(timeout = 10000)
    public void namespacePrefixedNamesParse() {
        XMLElement e = new XMLParser().parseBytes("<ns:p xml:lang=\"fi\"/>".getBytes());
        // Prefixes stay part of element and attribute names.
        assertEquals("ns:p", e.getName());
        assertEquals("fi", e.getAttributeValue("xml:lang"));
    }

    @Test(timeout = 10000)
    public void documentParsesToItsEndWhenTheStreamHasNothingAvailableYet() {
        // SequenceInputStream's available() can report 0 at the seam between its two parts, so the
        // parser must keep reading up to the closing tag rather than stop when nothing is
        // available.
        XMLElement a = new XMLParser().parseStream(new SequenceInputStream(
                new ByteArrayInputStream("<a>x".getBytes()), new ByteArrayInputStream("<b/></a>".getBytes())));
        assertEquals("b", a.getChildren()[0].getName());
    }
}
