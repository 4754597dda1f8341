package com.nokia.phone.ri.global;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class that contains some useful methods.
 */
public final class Utilities
{
    private static final boolean DEBUG = false;

    // prevent creation.
    private Utilities()
    {
    }

    /**
     * Prints out the hexadecimal values in an array.
     *
     * @param i the integer array to be printed out.
     */
    public static void printIntArray(int[] i)
    {
        for (int j=0; j<i.length; j++)
        {
            // Negative ints produce eight hex digits, which are wider than the pad width and are
            // not truncated.
            System.out.print(pad(Integer.toHexString(i[j]), 6) + " ");
        }
        System.out.println();
    }

    /**
     * Returns the character values in hexadecimal for the string. Each value
     * is represented by four hexadecimal digits without separators - i.e.
     * "004100420043" is string "ABC".
     *
     * @param s string to be converted to the hexadecimal format.
     */
    public static String getHexString(String s)
    {
        // Initial capacity is only a sizing hint; each character adds four digits.
        StringBuffer out = new StringBuffer(s.length());
	for (int i=0; i<s.length(); i++)
	{
    	    out.append(pad(Integer.toHexString(s.charAt(i)), 4));
	}
        return out.toString();
    }

    /**
     * Prints out the character values in hexadecimal for the string. Each value
     * is represented by four hexadecimal digits followed by a space - i.e.
     * "0041 0042 0043 " for string "ABC".
     *
     * @param s string to be converted to the hexadecimal format.
     */
    public static void printHexString(String s)
    {
	for (int i=0; i<s.length(); i++)
	{
            System.out.print(pad(Integer.toHexString(s.charAt(i)), 4) + " ");
	}
        System.out.println();
    }

    /**
     * Prints out the vector with longs with heading.
     *
     * @param v vector containing longs to be printed out.
     * @param msg heading to be printed before the vector.
     */
    public static void printLongVector(Vector v, String msg)
    {
        System.out.print(msg + ": ");
        Enumeration e = v.elements();
        while (e.hasMoreElements())
        {
            long h = ((Long)e.nextElement()).longValue();
            // Negative longs print as a minus sign followed by hex digits, and padding puts zeros
            // before the sign.
            System.out.print(pad(Long.toString(h,16),16) + " ");
        }
        System.out.println();
    }

    /**
     * This method adds the necessary amount of "0" in front of the string so
     * that the length is 'length' characters long.
     *
     * @param s string to be prefixed.
     * @param length length the resulting string must be.
     */
    public static String pad(String s, int length)
    {
        StringBuffer sb = new StringBuffer(s);
        // The bound is computed from the original s, not from sb, so exactly length minus
        // s.length() zeros are added; nothing is added when s is already as long or longer.
        for (int i=0; i<length-s.length(); i++)
	{
	    sb.insert(0, "0");
	}
        return sb.toString();
    }

    /**
     * Implements the functionality of the Split in the String class.
     *
     * Split a string into components based on an occurrence of a delimeter.
     * The results are returned in a string array.
     */
    public static String[] split(String s, char c)
    {
        // find number of occurrences of c in the string
        int splits = 1;
        int start  = 0;
        int index;
        while (start < s.length())
        {
            index = s.indexOf(c, start);
            if (index < 0)
            {
                break;
            }
            // Every delimiter found adds one piece; a string without the delimiter, or an empty
            // string, yields one element.
            splits++;
            start = index + 1;
        }

        String[] result = new String[splits];

        // store contents of the the string in the string array
        int j = 0;
        start = 0;
        // Runs once per delimiter plus one, so "a,,b" gives {"a","","b"} and a trailing delimiter
        // gives a final empty string.
        while (j < splits)
        {
            index = s.indexOf(c, start);
            if (index >= 0)
            {
                result[j] = s.substring(start, index);
            }
            else
            {
                result[j] = s.substring(start);
            }
            j++;
            // After the last piece index is -1, so start becomes 0, but the loop ends there
            // because j has reached splits.
            start = index + 1;
        }

        return result;
    }

    /**
     * Checks if the parameter string is to be considered as a valid locale:
     * a two-letter lower case language code, optionally followed by a
     * two-letter upper case country code and further non-empty parts,
     * separated by "-" or "_".
     */
    public static boolean isValidLocale(String locale, boolean lacking)
    {
        // With lacking set, the empty string is accepted; without it, anything shorter than two
        // characters is rejected before splitting.
        if (lacking)
        {
            // empty locale is valid
            if (locale.length() == 0)
            {
                return true;
            }
        }
        else
        {
            if (locale.length() < 2)
            {
                // too short locale identifier.
                return false;
            }
        }

	// split from "_" or "-" to recognize string locales + java locales
        String[] l = split(locale.replace('_', '-'), '-');
        for (int i=0; i<l.length; i++)
        {
            // An empty part means adjacent, leading or trailing separators, as in "en--US" or
            // "en-", and is rejected.
            if (l[i].length() == 0)
            {
                return false;
            }
            if (i == 0 || i == 1)
            {
                if (l[i].length() != 2)
                {
                    // the iso language and country codes are two alphabets.
                    return false;
                }
            }
        }
        // lower case alphabets for the language
        if (!(Character.isLowerCase(l[0].charAt(0)) &&
              Character.isLowerCase(l[0].charAt(1))))
        {
            return false;
        }
        if (l.length > 1)
        {
            // upper case alphabets for the country code
            if (!(Character.isUpperCase(l[1].charAt(0)) &&
                  (Character.isUpperCase(l[1].charAt(1)))))
            {
                return false;
            }
        }
        return true;
    }
}
