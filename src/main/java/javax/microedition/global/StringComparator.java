package javax.microedition.global;

import com.nokia.phone.ri.global.ComparatorData;
import com.nokia.phone.ri.global.SimpleNormalizer;
import com.nokia.phone.ri.global.Utilities;

import java.util.Vector;

/**
 * Comparison of normalized strings according to the specified locale.
 * The comparison results are returned as integers and indicate the sort
 * order of the strings that were compared. Based on the given locale,
 * you can generate rules for comparing language-specific strings.
 * <p>
 * It is not safe that instances of this class would be shared between threads
 * without external synchronization if there is a risk that
 * <code>compare()</code> and <code>equals()</code> methods will be called
 * simultaneously as it is
 * not guaranteed that such calls will be thread-safe.
 * <p>
 * <h3>Normalization</h3>
 * <p>
 * String normalization is achieved by using Unicode-normalization rules.
 * The implementation performs string normalization as part of the comparison
 * process, because some Java implementations do not readily make
 * Unicode-normalization available. There is no mandatory support for
 * normalization in the Unicode standard, particularly when
 * strings of different Unicode encodings are being compared.
 * <p>
 * <h3>Locales</h3>
 * In order to implement specific collation rules, the
 * <code>StringComparator</code> constructor takes a locale as parameter.
 * <p>
 * The locale determines to which locale the rules will be taken according
 * to the locale's language code. For example, an English locale can specify
 * the language_code, country_code, or variant_code as "en" and a Finnish
 * locale can be "fi". Locale is a combination of
 * <code>language_code[_country_code_[_variant_code]]</code>.
 * <p>
 * <code>String.compareTo()</code> is locale-insensitive. By using this class,
 * the application can avoid having to implement the sorting itself using
 * <code>String.toUpperCase()</code> and <code>String.toLowerCase()</code>.
 * <p>
 * <h3>Terminology:</h3>
 * <pre>
 * code point: A numerical index in the character set. A value
 *             in a coded character set.
 * character:  A member of a set of elements used for the organization,
 *             control, or representation of data. A character is an
 *             atomic unit of text as specified by ISO/IEC 10646.
 * abstract character: A unit of information used for the organization,
 *             control, or representation of textual data.
 * grapheme:   A minimally distinctive unit of writing in the context
 *             of a particular writing system.
 *             For example, "b" and "d" are distinct graphemes in English
 *             writing systems, but the difference between "a" and its
 *             Italic form is not graphemically significant. The choice
 *             of grapheme(s) depends on the theory that is chosen for
 *             analysis of the writing system.
 * glyph:      An abstract form that represents one or more glyph images.
 *             A synonym for abstract glyph. In displaying Unicode
 *             character codes, the graphic indicated by the glyph
 *             is substituted.
 * glyph image: The actual, concrete image of a glyph that appears on
 *             the screen.
 * </pre>
 * <p>
 * The implementation of the <code>compare()</code> method compares two
 * normalized strings situated at last two method call parameters. The process
 * is divided into three levels, that all in turn can produce a result which
 * can be returned immediately if it is different from 0. These three levels,
 * of which implementation can utilize at discretion, are these:
 * <br>
 * Example:
 *      <pre>
 *      oo < ö < Ö    primary level
 *      o = ö = Ö     secondary level
 *      o < O < ö < Ö tertiary level
 *      o < ö, Ö < O  punctuation
 *      o < p = p̄ < Œ    letter forms
 *      </pre>
 * <p>
 * Additionally the tertiary level should match punctuation count
 * and their placing. The forth level could disambiguate those cases
 * where the previous three levels do not. For example,
 * two strings "door-to-door" and "out of the door" would be identical on the
 * punctuated level, but there is a variance when it comes to the forth level.
 * <p>
 * <h3>Not supported</h3>
 * <p>
 * The following features are not supported:<p>
 *
 * <ul>
 * <li>Support for different Unicode-normalization rules.
 * <li>Unicode-style of ignorable characters, for example:
 * <ul>
 * <li>Non-spacing marks [U+0300-U+036F]
 * <li>The Hebrew cantillation marks [U+0591-U+05AF]
 * <li>The Arabic vowel signs [U+064B-U+065E] or diacritics [U+064B-U+0655]
 * <li>The Kashmiri tatwell [U+0640] (a type of elongation mark)
 * <li>The Japanese prolonged sound mark [U+30FC]
 * <li>The Mongolian [U+180B-U+180E] and Devanagari [U+093C-U+094D] marks
 * <li>The zero-width characters [U+200B-U+200F, U+FEFF] and line
 * separator characters [U+2028-U+2029]
 * <li>Combined Unicode characters
 * <li>Support ignoring blanks
 * <li>Locale substitution characters
 * <li>Finish support for the Polish language
 * <li>Word-based and ignored-punctuation based sorting
 * <li>Oracle-style case and accent sorts
 * <li>Support Windows locale symbols
 * <li>Other collations for each language supported
 * </ul>
 */
public final class StringComparator {

    /** Debugging flag, currently unused */
    private static final boolean DEBUG = false;

    /** Collation data object used with matching locale */
    private static ComparatorData data = null;

    /** Normalizer object used in this comparator */
    private static SimpleNormalizer nmlz = null;

    /** Current locale used in this comparator */
    private String locale;

    /** Current collation level used in this comparator */
    private int level;

    /** Collation level 1, primary level */
    public static final int LEVEL1 = 1;

    /** Collation level 2, secondary level */
    public static final int LEVEL2 = 2;

    /** Collation level 3, tertiary level */
    public static final int LEVEL3 = 3;

    /** Identical level, meaning no ignored code points */
    public static final int IDENTICAL = 15;

    /**
     * Constructs a <code>StringComparator</code> object
     * for the specified locale and collation level.
     * @param locale Locale identifier.
     *               To get the default locale
     *               according to platform settings, pass the string
     *               <code>System.getProperty("microedition.locale")</code>.
     * @param level Collation level,
     *            possible values are LEVEL1 (0x0001),
     *            LEVEL2 (0x0002), and LEVEL3 (0x0003) or
     *            IDENTICAL (0x000f) for identical comparison meaning
     *            no ignored CPs allowed.
     * @exception IllegalArgumentException if the locale string or collation
     *            level is in an invalid format.
     * @exception UnsupportedLocaleException if the locale is not supported.
     */
    public StringComparator(final String locale, final int level) {
        // A null or empty locale is stored as "", so the locale field is never null. getLocale()
        // maps "" back to null.
        if (locale == null) {
            this.locale = "";
        } else if (locale.length() == 0) {
            this.locale = "";
        } else {
            /* don't require base locale */
            if (Utilities.isValidLocale(locale, false) ) {
                // A locale must pass the format check and also appear in getSupportedLocales().
                // That method returns an empty array, so every non-empty, well-formed locale ends
                // in UnsupportedLocaleException.
                if (isLocaleSupported(locale)) {
                    this.locale = locale;
                } else {
                    throw new UnsupportedLocaleException("Locale " + locale
                                                   + " not supported by the"
                                                   + " StringComparator"
                                                   + " implementation");
                }
            } else {
                // A malformed locale fails here, before any support check is made.
                throw new IllegalArgumentException("Invalid locale " + locale);
            }
        }
        /* call this to check the validity of the given level */
        setLevel(level);
        /* Normalizer and collation data are shared by all instances */
        System.out.println("StringComparator initialization starting");
        // The normalizer and collation data are static. The first constructor call creates them,
        // and every later instance, whatever its locale or level, reuses the same objects.
        if (nmlz == null) {
            nmlz = new SimpleNormalizer();
        } else {
            System.out.println("Normalizer already initialized");
        }
        if (data == null) {
            // ComparatorData is built with the normalizer, so the normalizer must exist first;
            // this is why this block follows the one above.
            data = new ComparatorData(nmlz);
        } else {
            System.out.println("Collation data already initialized");
        }
        System.out.println("StringComparator initialization completed");
    }

    /**
     * Constructs a <code>StringComparator</code> object
     * for the default locale and the primary collation level.
     * <p>
     * The current implementation supports a limited
     * set of locales. You can find which locales are supported by the
     * <code>getSupportedLocales()</code> method.
     *   @exception UnsupportedLocaleException if the default locale is not
     *              supported.
     */
    public StringComparator() {
        // If the platform property is absent, the null locale takes the same path as an empty one.
        this(System.getProperty("microedition.locale"), LEVEL1);
    }

    /**
     * Constructs a <code>StringComparator</code> object for the
     * specified locale and the primary collation level.
     * @param locale Locale identifier.
     *               To get the default locale
     *               according to platform settings, pass the string
     *               <code>System.getProperty("microedition.locale")</code>.
     * @exception IllegalArgumentException if the locale string is in an
     *            invalid format.
     * @exception UnsupportedLocaleException if the locale is not supported.
     */
    public StringComparator(final String locale) {
        // Only the level is defaulted here; the locale is checked exactly as in the two-argument
        // constructor.
        this(locale, LEVEL1);
    }

    /**
     * Compares two given strings at the collation level of this comparator.
     * For doing this the following steps are taken:
     * <ol>
     * <li>method checks for if either of the string values is null;
     * if so, a NullPointerException is thrown.
     * <li>if the <code>IDENTICAL</code> level is used, the normalized
     * strings are compared code unit by code unit.
     * <li>if some level besides <code>IDENTICAL</code> is used,
     * then method maps code points (CPs) in both strings to collation
     * elements (CEs) using the
     * ComparatorData object. The primary CE difference is returned based
     * on <code>higher - lower</code> subtraction.
     * <li>if the primary CE difference is 0 (equality), then it is repeated for
     * at the secondary collation level.
     * <li> the same is repeated for tertiary when the difference is 0 at
     * secondary level.
     * </ol>
     *
     * @param string1 First string to be included in comparison.
     * @param string2 Second string to be included in comparison.
     * @return If the strings differ at some level of comparison,
     *         an integer less than 0 if string1 should come first,
     *         an integer greater than 0 if string2 should come first.
     *         If the strings are identical to each other,
     *         returns 0.
     * @exception java.lang.NullPointerException if either string is null.
     */
    public int compare(final String string1, final String string2) {
        // Null is rejected before normalization, so the normalizer never sees a null string.
        if ((string1 == null) || (string2 == null)) {
            throw new NullPointerException("Null string");
        }
        // Normalizing first means canonically equivalent inputs give the same code units on the
        // IDENTICAL path.
        String s1 = nmlz.normalize(string1);
        String s2 = nmlz.normalize(string2);
        int value = 0;
        // At IDENTICAL, no collation data is consulted. The normalized UTF-16 code units are
        // compared directly.
        if (IDENTICAL == getLevel()) {
            char[] c1 = s1.toCharArray();
            char[] c2 = s2.toCharArray();
            for (int i = 0; (i < c1.length) && (i < c2.length); i++) {
                // Subtracting two chars gives a value between -65535 and 65535, so it cannot
                // overflow. Its sign gives the order.
                value = c1[i] - c2[i];
                if (value != 0) {
                    return value;
                }
            }
            /* a shorter string sorts before a longer one it is a prefix of */
            value = c1.length - c2.length;
        } else {
            // Collation elements are looked up from the normalized strings, so canonically
            // equivalent inputs get the same weights.
            long[] collationElements1 = data.getCollationElementsFor(s1);
            long[] collationElements2 = data.getCollationElementsFor(s2);
            int[] sortKey1 = makeSortKey(collationElements1);
            int[] sortKey2 = makeSortKey(collationElements2);
            value = 0;
            // Keys are compared entry by entry, and the first difference decides. Because a
            // separator (0) sorts below any real weight, a string whose weights at a level are a
            // prefix of the other's sorts first. If one key ends before any difference appears,
            // value stays 0.
            for (int i = 0; (i < sortKey1.length) && (i < sortKey2.length); i++) {
                value = sortKey1[i] - sortKey2[i];
                if (value != 0) {
                    break;
                }
            }
        }
        return value;
    }

    /**
     * A private helper method that constructs
     * a vector containing collation level weights.
     * Each level is separated by a zero weight.
     * <ol>
     * <li> The collation elements are given as long values
     * holding the level weights in 16bit parts.
     * LSB 16bits represent the tertiary weight (masked by 0xffff).
     * The secondary level bits are masked with 0x00000000ffff0000.
     * The primary level is masked as 0x0000ffff00000000.
     * <li> These collation levels that are chosen to iclude
     * are shifted so that they have values at the lowest 16 bits.
     * <li>Then nonzero weights are added to the resulting vector
     * <li>Finally, a zero is added after the weights of each level.
     * </ol>
     * @param collationElements are 64bit long valued array as given from
     * ComparatorData.
     * @return sortKey array of int values.
     */
    private int [] makeSortKey(final long[] collationElements) {
        Vector sortKey = new Vector();
        final int level = getLevel();
        // One pass is made per level, from primary up to the current level, so a LEVEL2 key holds
        // all primary weights before any secondary weight. For the single element above, LEVEL2
        // gives the key {0x12, 0, 0x34, 0}.
        for (int i = 1; i <= level; i++) {
            for (int j = 0; j < collationElements.length; j++) {
                final long graph = collationElements[j];
                int weight = 0;
                switch (i) {
                case 1: /* primary */
                    // The primary weight sits in bits 32 to 47. For an element
                    // 0x0000001200340005L, this yields 0x12, the secondary yields 0x34 and the
                    // tertiary yields 0x05.
                    weight = (int) ((graph & 0x0000ffff00000000L) >> 32);
                    break;
                case 2: /* secondary */
                    weight = (int) ((graph & 0x00000000ffff0000L) >> 16);
                    break;
                case 3: /* tertiary */
                    weight = (int) (graph & 0x000000000000ffffL);
                    break;
                // Level values outside 1 to 3 leave the weight at 0, so such a pass adds only the
                // separator.
                default:
                }
                // Zero weights are left out, so an element that is ignorable at a level adds
                // nothing there. The only zeros in the key are the level separators.
                if (weight != 0) {
                    sortKey.addElement(new Integer(weight));
                }
            }
            /* level change is symbolized with a zero value */
            sortKey.addElement(new Integer(0));
        }
        // The key is copied into an int array so that compare() can walk it by index. Each weight
        // is at most 0xffff, so any difference between two entries fits in an int.
        int [] result = new int[sortKey.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) sortKey.elementAt(i)).intValue();
        }
        return result;
    }

    /**
     * Determines whether the two given strings are identical to each other.
     * @param string1 First string to be included in equality comparison.
     * @param string2 Second string to be included in equality comparison.
     * @return <code>true</code> if the strings are identical as defined by
     * <CODE>compare()</CODE> behavior.
     */
    public boolean equals(final String string1, final String string2) {
        // Equality is defined entirely by compare(), so it follows the current level. Strings that
        // differ only above that level are equal, and null arguments throw NullPointerException.
        return (compare(string1, string2) == 0);
    }

    /**
     * Set's the collation level or resolution used when comparing strings.
     * The levels are:
     * <ul>
     * <li>LEVEL1 (0x0001) - Primary collation level, also known as
     * base or major level
     * <li>LEVEL2 (0x0002) - Secondary collation level, also known as accent level
     * <li>LEVEL3 (0x0003) - Tertiary collation level, also known as case level
     * <li>IDENTICAL (0x000f) - Identical unicode codepoint level
     * </ul>
     * @param level Value LEVEL1 to LEVEL3 or IDENTICAL depending
     *              on the level of resolution under comparison.
     * @exception IllegalArgumentException if level is in other than of values
     * specified above.
     */
    private void setLevel(final int level) {
        // Only 1, 2, 3 and 15 are accepted. Any other value throws, so level always holds one of
        // these four values after construction.
        switch (level) {
        case LEVEL1:
        case LEVEL2:
        case LEVEL3:
        case IDENTICAL:
            // Because the values 1 to 3 equal their level numbers, makeSortKey() can use the level
            // directly as its loop bound.
            this.level = level;
            break;
        default:
            throw new IllegalArgumentException("Bad collation level: " + level);
        }
    }

    /**
     * Gets the current collation level.
     * @return The integer value for the collation level.
     * @see javax.microedition.global.StringComparator#setLevel
     */
    public int getLevel() {
        return level;
    }

    /**
     * Returns an array of strings indicating the locales supported and
     * available for the current implementation at a time.
     * @return String array of supported locales.
     *        Here are some examples of valid locale value settings:
     *        <ul>
     *        <li>en</li>
     *        <li>en_US</li>
     *        <li>fi</li>
     *        <li>fi_FI</li>
     *        </ul>
     *        <p>
     *        If no locales are supported, this method returns an
     *        empty string array (not <tt>null</tt>).
     */
    public static String[] getSupportedLocales() {
        /* Currently there is no support for additional locales */
        return new String[0];
    }

    /**
     * Returns this StringComparator's locale string.
     * This is useful mainly in these cases:
     * <ol>
     * <li>You cannot know whether the locale you specified
     * at creation time is the same as the default locale from
     * <code>System.getProperty("microedition.locale")</code>;
     * <li>You need to know the locale matching to make sure that the
     * comparator is properly initialized;
     * <li>You have more than one StringComparator instance
     * (to configure different sorting behaviors)
     * and you must know each instance's locale setting.
     * </ol>
     * @return null if no locale was given, otherwise the locale.
     */
    public String getLocale() {
        // An empty stored locale means none was given, so null is returned instead of "".
        if (this.locale.length() == 0) {
            return null;
        } else {
            return this.locale;
        }
    }

    /**
     * A private method for checking if the locale we know is supported.
     * @param locale_ Locale string as a Java String with arbitrary length.
     * @return true if locale is supported, otherwise false.
     */
    private boolean isLocaleSupported(final String locale_) {
        // Matching is exact and case-sensitive string equality, so "en_US" does not match "en".
        final String[] supported = getSupportedLocales();
        boolean isOkay = false;
        for (int i = 0; i < supported.length; i++) {
            if (locale_.equals(supported[i])) {
                isOkay = true;
                break;
            }
        }
        // If the supported list is empty, the loop never runs and the result is false.
        return isOkay;
    }
}
