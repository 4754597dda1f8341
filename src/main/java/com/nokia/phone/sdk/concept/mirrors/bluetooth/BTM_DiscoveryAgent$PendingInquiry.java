/*
 * Runs on its own thread to start an inquiry 1.5 seconds after it is created, using the stored
 * access code, unless cancel was called first. The cancelled flag is set and read under the
 * object's lock so the check sees a cancel made on another thread.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPConnection;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HostController;

/**
	 * a short lasting handler taking care of the delayed inquiry
	 */
	class BTM_DiscoveryAgent$PendingInquiry implements Runnable {
		
		private boolean cancelled;
		
		private int accessCode;
		
		BTM_DiscoveryAgent$PendingInquiry(int accessCode) {
			this.accessCode = accessCode;
		}
		
		public synchronized void cancel() {
			cancelled = true;
		}
		
		public void run() {
			final boolean traceEnabled = L2CAPConnection.traceEnabled;
			try {
				Thread.sleep(1500);
			}
			catch(Exception e) {
			}
			// A cancel that lands after this check no longer stops the inquiry.
			synchronized(this) {
				if(cancelled) return;
			}
			HostController hcontr = HostController.getInstance();
			hcontr.startInquiry(accessCode, 0x7, 0);
			if(traceEnabled) {
				HciPacketCounter.counter++;
			}
		}
	}
