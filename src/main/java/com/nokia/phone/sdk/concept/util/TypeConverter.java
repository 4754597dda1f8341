package com.nokia.phone.sdk.concept.util;

import java.util.StringTokenizer;

/**
 * Converts configuration text into typed values.
 */
public class TypeConverter {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TypeConverter() {
    }

    /**
     * Converts <code>value</code> to the given type. For <code>int.class</code>
     * the value is a comma separated list such as "x,y,w,h" and an
     * <code>int[]</code> is returned; <code>boolean.class</code> gives a Boolean,
     * <code>String.class</code> the text itself.
     */
    public static Object convert(String value, Class type) {
        if (value == null) {
            return null;
        }
        // Integer types come back as an int[], never an Integer. For example "0,0,176,208" gives
        // four ints, and "" gives an empty array.
        if (type == int.class || type == Integer.class) {
            // StringTokenizer skips empty fields, so "1,,2" gives {1, 2}. A field that is not a
            // number throws NumberFormatException.
            StringTokenizer st = new StringTokenizer(value, ",");
            int[] result = new int[st.countTokens()];
            for (int i = 0; i < result.length; i++) {
                result[i] = Integer.parseInt(st.nextToken().trim());
            }
            return result;
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any text other than "true", in any case, gives false.
            return Boolean.valueOf(value.trim());
        }
        return value;
    }
}
