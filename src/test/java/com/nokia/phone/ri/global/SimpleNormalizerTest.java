/*
 * Exercises canonical decomposition in SimpleNormalizer: recursive splitting of precomposed
 * characters, reordering of combining marks by class, and algorithmic Hangul decomposition. It
 * also checks that compatibility mappings stay untouched, and it tests the hex parser and the
 * table printer.
 */
package com.nokia.phone.ri.global;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class SimpleNormalizerTest {
    private static SimpleNormalizer sn;

    @BeforeClass
    public static void load() {
        // One normalizer is built once and shared by every test, so its tables load a single time.
        sn = new SimpleNormalizer();
    }

    @Test(timeout = 30000)
    public void mainPrintsCombiningClassesFromTables() {
        // main prints to System.out, so its output is captured in a buffer, and the original
        // stream is restored in finally even if main throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            SimpleNormalizer.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        // Each expected line pairs a code point in hex with the combining class the implementation
        // looked up for it.
        assertTrue(out, out.contains("31b my impl cc = 216"));
        assertTrue(out, out.contains("5b6 my impl cc = 16"));
        assertTrue(out, out.contains("362 my impl cc = 233"));
    }

    @Test(timeout = 30000)
    public void decomposesRecursivelyAndReordersMarks() {
        assertEquals("e\u0301", sn.normalize("\u00e9"));
        // U+1E69 -> U+1E63 U+0307 -> s U+0323 U+0307
        assertEquals("s\u0323\u0307", sn.normalize("\u1e69"));
        // class 220 (U+0323) goes before class 230 (U+0301)
        assertEquals("a\u0323\u0301", sn.normalize("a\u0301\u0323"));
        assertEquals("", sn.normalize(""));
    }

    @Test(timeout = 30000)
    public void compatibilityMappingsAreLeftAlone() {
        // U+FB01 and U+00BD have only compatibility decompositions, which canonical normalization
        // must leave as they are.
        assertEquals("\ufb01", sn.normalize("\ufb01"));
        assertEquals("\u00bd", sn.normalize("\u00bd"));
    }

    @Test(timeout = 30000)
    public void hangulSyllablesDecomposeAlgorithmically() {
        // Under the Unicode Hangul algorithm, U+AC00 is syllable index 0 and has no trailing
        // consonant. U+AC01 is index 1, whose trailing part is 0x11A7 + 1 = U+11A8.
        assertEquals("\u1100\u1161", sn.normalize("\uac00"));
        assertEquals("\u1100\u1161\u11a8", sn.normalize("\uac01"));
    }

    @Test
    public void fromHexSkipsTags() {
        // The tag in angle brackets is skipped, and hex digits are read in either case, as "030A"
        // shows.
        assertEquals("\u0020\u0308", SimpleNormalizer.fromHex("<compat> 0020 0308"));
        assertEquals("\u0041\u030a", SimpleNormalizer.fromHex("0041 030A"));
    }
}
