/*
 * Checks how Log writes byte arrays as hex and that a removed listener hears nothing more. A
 * listener collects each line while registered; a short array prints in full, a longer one is cut
 * at LogLevel.MAX_HEX_LEN bytes and marked with "...", and a line logged after removal still
 * reaches the back buffer.
 */
package com.nokia.example.nfc.app.util;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class LogTest {

    @Test
    public void bytesAreLoggedAsHexUpToTheCap() {
        final Vector lines = new Vector();
        LogListener listener = new LogListener() {
            public void lineAdded(String line) {
                lines.addElement(line);
            }
        };
        Log.addListener(listener);
        try {
            Log.log("short", new byte[] {0x01, (byte) 0xAB});
            byte[] data = new byte[LogLevel.MAX_HEX_LEN + 1];
            // Marks the last byte kept and the first byte dropped, so the tail check shows exactly
            // where the cut falls.
            data[LogLevel.MAX_HEX_LEN - 1] = (byte) 0xFF;
            data[LogLevel.MAX_HEX_LEN] = 0x7F;
            Log.log("long", data);
        } finally {
            // Removed in finally so a failing call cannot leave the listener on the static Log for
            // other tests.
            Log.removeListener(listener);
        }
        Log.log("after removal");

        assertEquals(2, lines.size());
        assertEquals("short (2 bytes): 01AB", lines.elementAt(0));
        String longLine = (String) lines.elementAt(1);
        assertEquals("long (" + (LogLevel.MAX_HEX_LEN + 1) + " bytes): ", longLine.substring(0, longLine.indexOf(": ") + 2));
        // The line ends in FF from the last kept byte plus "..."; the 7F beyond the cap never
        // appears.
        assertEquals("FF...", longLine.substring(longLine.length() - 5));
        // Length is the prefix, two hex digits per kept byte and three dots; a cap of N gives 2N
        // digits whatever the array's real size.
        assertEquals(longLine.indexOf(": ") + 2 + LogLevel.MAX_HEX_LEN * 2 + 3, longLine.length());
        assertEquals("after removal", Log.getBackBuffer().tail(1)[0]);
    }
}
