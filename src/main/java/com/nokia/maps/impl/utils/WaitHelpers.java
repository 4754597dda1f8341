package com.nokia.maps.impl.utils;

/**
 * Wait helpers that swallow InterruptedException and report it through the
 * return value instead.
 *
 */
public final class WaitHelpers {

	/**
	 * Wait indefinitely
	 *
	 * @param waitObject
	 *            the object to wait on
	 * @return true if interrupted
	 */
	public static boolean wait(Object waitObject) {
		boolean interrupted = false;
		try {
			// The monitor is taken here, so callers need not hold it. Nested locking of the same
			// object is allowed and is released during the wait.
			synchronized (waitObject) {
				waitObject.wait();
			}
		} catch (InterruptedException ie) {
			interrupted = true;
		}
		return interrupted;
	}

	/**
	 *
	 * Wait on a locker for a period of time specified in milliseconds
	 *
	 * @param waitObject
	 *            the object to wait on
	 * @param ms
	 *            the number of millisecons to wait
	 * @return true if interrupted
	 */
	public static boolean wait(Object waitObject, long ms) {
		boolean interrupted = false;
		try {
			synchronized (waitObject) {
				// A ms value of 0 waits without limit, as Object.wait does.
				waitObject.wait(ms);
			}
		} catch (InterruptedException ie) {
			interrupted = true;
		}
		return interrupted;
	}
}
