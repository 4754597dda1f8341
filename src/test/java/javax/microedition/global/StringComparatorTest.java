/*
 * cmp compares two strings with a null-locale comparator at the given level and reduces the result
 * to -1, 0 or 1 with Integer.signum, so the asserts check only direction. The tests go from the
 * primary level up to identical, then check normalization, contractions, unmapped characters and
 * argument checks.
 */
package javax.microedition.global;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringComparatorTest {
    private static int cmp(int level, String a, String b) {
        return Integer.signum(new StringComparator(null, level).compare(a, b));
    }

    @Test(timeout = 30000)
    public void primaryLevelIgnoresAccentsAndCase() {
        // The empty locale is accepted here, and equals treats the two strings as equal at this
        // level.
        StringComparator c = new StringComparator("", StringComparator.LEVEL1);
        assertTrue(c.equals("resume", "R\u00e9sum\u00e9"));
        assertEquals(-1, cmp(StringComparator.LEVEL1, "ab", "b"));
        // Case is ignored, so z after a decides, although Z comes before a in code units.
        assertEquals(1, cmp(StringComparator.LEVEL1, "Zebra", "apple"));
        // a shorter string sorts before a longer one it is a prefix of
        assertEquals(-1, cmp(StringComparator.LEVEL1, "a", "ab"));
    }

    @Test(timeout = 30000)
    public void secondaryLevelSeesAccentsNotCase() {
        // At this level the unaccented form sorts before the accented one, and case is still
        // ignored.
        assertEquals(-1, cmp(StringComparator.LEVEL2, "cote", "c\u00f4te"));
        assertEquals(0, cmp(StringComparator.LEVEL2, "cote", "COTE"));
    }

    @Test(timeout = 30000)
    public void tertiaryLevelSeesCase() {
        // Lowercase sorts before uppercase.
        assertEquals(-1, cmp(StringComparator.LEVEL3, "e", "E"));
        // the accent (level 2) decides before the case (level 3)
        assertEquals(1, cmp(StringComparator.LEVEL3, "\u00e9", "E"));
    }

    @Test(timeout = 30000)
    public void identicalLevelComparesNormalizedCodeUnits() {
        // Code units decide: e is 0x65 and E is 0x45, so e sorts after E.
        assertEquals(1, cmp(StringComparator.IDENTICAL, "e", "E"));
        // Precomposed é and e followed by a combining acute normalize to the same sequence.
        assertEquals(0, cmp(StringComparator.IDENTICAL, "\u00e9", "e\u0301"));
        assertEquals(-1, cmp(StringComparator.IDENTICAL, "ab", "abc"));
    }

    @Test(timeout = 30000)
    public void canonicallyEquivalentStringsAreEqual() {
        // the marks come in either order; normalization puts them in canonical order
        assertEquals(0, cmp(StringComparator.LEVEL3, "a\u0323\u0301", "a\u0301\u0323"));
    }

    @Test(timeout = 30000)
    public void contractionTakesLongestMatch() {
        // "L" followed by the middle dot is one collation element whose primary is that of "L"
        assertEquals(0, cmp(StringComparator.LEVEL1, "L\u00b7", "L"));
        // The contraction differs from L only below the primary level, so LEVEL2 sorts it after L.
        assertEquals(1, cmp(StringComparator.LEVEL2, "L\u00b7", "L"));
    }

    @Test(timeout = 30000)
    public void unmappedCharacterSortsAfterMappedOnes() {
        assertEquals(1, cmp(StringComparator.LEVEL1, "\u4e00", "z"));
        // Here two unmapped characters are ordered too, 4E00 before 4E01.
        assertEquals(-1, cmp(StringComparator.LEVEL1, "\u4e00", "\u4e01"));
    }

    @Test(timeout = 30000)
    public void badArgumentsAreRejected() {
        try {
            new StringComparator(null, 4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // fi is well formed but unsupported; f is malformed and gets IllegalArgumentException
            // instead.
            new StringComparator("fi");
            fail();
        } catch (UnsupportedLocaleException expected) {
        }
        try {
            new StringComparator("f");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A null string is rejected with NullPointerException.
            new StringComparator().compare(null, "a");
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
