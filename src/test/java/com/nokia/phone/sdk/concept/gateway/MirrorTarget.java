/*
 * Static methods the device side calls by name, with checkable results: mixed argument types,
 * array and null returns, a thrown exception, and a store-then-read pair.
 */
package com.nokia.phone.sdk.concept.gateway;

/** Mirror methods the gateway tests call by name from the device side. */
public class MirrorTarget {

	/**
	 * Volatile so that a value stored by remember on one thread is seen by recall on another.
	 */
	static volatile String lastOneWay;

	public static String describe(int i, short s, boolean b, long l, char c, String str, byte[] bytes, short[] shorts,
			int[] ints, char[] chars, String[] strings, long[] longs) {
		// The bytes array must not be empty, and the shorts, ints, strings and longs arrays must
		// be long enough for the indexes read, or an index exception is thrown.
		return i + "|" + s + "|" + b + "|" + l + "|" + c + "|" + str + "|" + bytes.length + ":" + bytes[bytes.length - 1]
				+ "|" + shorts[1] + "|" + ints[2] + "|" + new String(chars) + "|" + strings[1] + "|" + longs[0];
	}

	public static int[] ints(int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++) {
			r[i] = i * 10;
		}
		return r;
	}

	public static String[] strings() {
		return new String[] {"a", "\u00e9t\u00e9"};
	}

	public static byte[] bytes() {
		return new byte[] {1, -2, 3};
	}

	public static long twice(long l) {
		return 2 * l;
	}

	public static boolean not(boolean b) {
		return !b;
	}

	public static String nothing() {
		return null;
	}

	public static void fail(String message) {
		throw new IllegalStateException(message);
	}

	public static void remember(String s) {
		lastOneWay = s;
	}

	public static String recall() {
		return lastOneWay;
	}
}
