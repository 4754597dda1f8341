/*
 * A Vector of strings with helpers that copy it to an array, find a prefix match and join it with
 * spaces.
 */
package com.nokia.phone.sdk.util;

import java.util.Vector;

public class StringVector extends Vector
{
    public static int loopEnabled;

    /**
     * Returns null rather than an empty array when the vector is empty.
     */
    public String[] toStringArray() {
        String[] data = new String[size()];
        try {
            copyInto(data);
        } catch (Exception e) { }
        return (size() > 0) ? data : null;
    }

    /**
     * Keeps scanning after a match, so the last match wins. For "ab", "ac" and the prefix "a", it
     * returns "ac".
     */
    public String findStartingWith(String with) {
        String result = null;
        String[] data = toStringArray();
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                if (data[i].startsWith(with)) {
                    result = data[i];
                }
            }
            return result;
        }
        return result;
    }

    public String getAt(int index) {
        return (String) super.get(index);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        boolean fallback = loopEnabled != 0;
        // A nonzero loopEnabled forces the first pass whatever the size. After that the loop runs
        // while i is below size, with a space between elements and none after the last, so "a",
        // "b" gives "a b".
        for (; fallback || i < size(); fallback = false) {
            buffer.append(elementAt(i));
            if (i < elementCount - 1) {
                buffer.append(" ");
            }
            i++;
        }
        return buffer.toString();
    }
}
