/*
 * Reports the utilities as available; the method returns true on every call.
 */
package com.nokia.phone.sdk.concept;

public class SimulatorUtilitiesAccessory {
	public static boolean isUtilitiesAvailable() {
		return true;
	}
}
