/*
 * Checks SMSFile's line parsing: a key ends at its first equals sign, a line without one makes no
 * property, an empty value stays empty, and the two-argument getProperty returns its default for a
 * missing key.
 */
package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SMSFileTest {

    @Test
    public void splitsAtTheFirstEqualsSignAndKeepsSpacesInKeys() throws Exception {
        SMSFile file = new SMSFile();
        file.load(new ByteArrayInputStream(
                "Destination address=+358:5000\nUser data=a=b c\nno separator here\nPriority=\n".getBytes()));
        assertEquals("+358:5000", file.getProperty("Destination address"));
        assertEquals("a=b c", file.getProperty("User data"));
        assertEquals("", file.getProperty("Priority"));
        assertNull(file.getProperty("no separator here"));
        assertEquals("x", file.getProperty("Tariff class", "x"));
    }
}
