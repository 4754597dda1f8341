/*
 * Drives conversion between supplementary code points and UTF-16 surrogate pairs through main,
 * which prints lowercase hex. It also checks that both constructors reject values outside their
 * ranges.
 */
package com.nokia.phone.ri.global;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SurrogatePairTest {
    /**
     * Swaps System.out for a buffer around main and returns the trimmed text; the stream is
     * restored even if main throws.
     */
    private static String runMain(String[] args) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            SurrogatePair.main(args);
        } finally {
            System.setOut(old);
        }
        return buf.toString().trim();
    }

    @Test
    public void mainConvertsBothWays() {
        // The worked numbers: 0x1F600 - 0x10000 = 0xF600. The high surrogate is 0xD800 + (0xF600
        // >> 10) = 0xD83D, and the low one is 0xDC00 + (0xF600 & 0x3FF) = 0xDE00.
        assertEquals("d83d de00", runMain(new String[] {"1F600"}));
        assertEquals("1f600", runMain(new String[] {"d83d", "de00"}));
        assertEquals("dbff dfff", runMain(new String[] {"10FFFF"}));
    }

    @Test
    public void rejectsValuesOutsideTheirRanges() {
        try {
            // 0x110000 is one past the highest code point, 0x10FFFF.
            new SurrogatePair(0x110000);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The first char must be a high surrogate, but 0xDC00 is a low one.
            new SurrogatePair('\udc00', '\udc00');
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
