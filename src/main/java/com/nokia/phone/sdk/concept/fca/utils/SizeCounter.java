package com.nokia.phone.sdk.concept.fca.utils;

/**
 * Adds up byte counts while a folder tree is walked.
 */
public class SizeCounter {

	private long bytes;

	/**
	 * Starts from the given count, so a walk can add to an earlier total.
	 */
	public SizeCounter(long bytes) {
		this.bytes = bytes;
	}

	public void add(long more) {
		bytes += more;
	}

	public long getBytes() {
		return bytes;
	}
}
