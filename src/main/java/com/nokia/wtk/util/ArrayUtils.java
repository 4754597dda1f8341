package com.nokia.wtk.util;

import java.lang.reflect.Array;

/**
 * Grows and shrinks arrays, keeping the array's component type
 * (the element's class where the array is still null).
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /** Returns a copy of <code>array</code> with <code>element</code> appended. */
    public static Object[] add(Object[] array, Object element) {
        // The copy keeps array's component type, so a String[] stays a String[]. With a null
        // array, the element's class is used, so a null array together with a null element throws
        // NullPointerException.
        Object[] result = newArray(array != null ? array.getClass().getComponentType() : element.getClass(),
                length(array) + 1);
        copy(array, result);
        result[result.length - 1] = element;
        return result;
    }

    /** Returns a copy of <code>array</code> with the elements of <code>more</code> appended. */
    public static Object[] add(Object[] array, Object[] more) {
        // A null more returns array itself, not a copy.
        if (more == null) {
            return array;
        }
        // The component type comes from array, or from more when array is null.
        Object[] result = newArray((array != null ? array : more).getClass().getComponentType(),
                length(array) + more.length);
        copy(array, result);
        System.arraycopy(more, 0, result, length(array), more.length);
        return result;
    }

    /** Returns a copy of <code>array</code> without the first element equal to <code>element</code>. */
    public static Object[] remove(Object[] array, Object element) {
        // A null or empty array is returned unchanged.
        for (int i = 0; i < length(array); i++) {
            // Null elements match only null. Only the first equal element is removed.
            if (element == null ? array[i] == null : element.equals(array[i])) {
                Object[] result = newArray(array.getClass().getComponentType(), array.length - 1);
                System.arraycopy(array, 0, result, 0, i);
                System.arraycopy(array, i + 1, result, i, array.length - i - 1);
                return result;
            }
        }
        // With no match, the same array is returned, not a copy.
        return array;
    }

    private static Object[] newArray(Class type, int size) {
        return (Object[]) Array.newInstance(type, size);
    }

    private static void copy(Object[] from, Object[] to) {
        if (from != null) {
            System.arraycopy(from, 0, to, 0, from.length);
        }
    }

    private static int length(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
