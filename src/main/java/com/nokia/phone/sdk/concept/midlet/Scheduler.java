package com.nokia.phone.sdk.concept.midlet;

/**
 * Device-side scheduler of the running MIDlet suite. It holds the suite
 * whose permissions the device-side APIs check.
 */
public class Scheduler {

	private static Scheduler scheduler;

	private MIDletSuite suite = new MIDletSuite();

	private Scheduler() {
	}

	/**
	 * The method is synchronized so that concurrent first calls create a single Scheduler, and
	 * every caller gets the same suite.
	 */
	public static synchronized Scheduler getScheduler() {
		if (scheduler == null) {
			scheduler = new Scheduler();
		}
		return scheduler;
	}

	/** The suite of the running MIDlets. */
	public MIDletSuite getMIDletSuite() {
		return suite;
	}
}
