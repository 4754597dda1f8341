/*
 * Runs one service search on its own thread and reports the outcome through BTM_DiscoveryAgent's
 * dispatch methods. It opens an SDP connection with up to three tries, 500 ms apart, searches for
 * records that match the UUIDs and attribute IDs, then disconnects. Each return path sends one
 * search-completed event with a status and unregisters the transaction. cancel only sets a flag,
 * which run checks between steps.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPClientConnection;

class BTM_DiscoveryAgent$SearchServices_Worker implements Runnable  {
		
		private boolean cancelled;
		private String deviceAddress;
		private String[] uuids;
		private int[] attrids;
		private int trnsID;
		
		BTM_DiscoveryAgent$SearchServices_Worker(String deviceAddress,String[] uuids, int[] attrids,int trnsID) {
			 this.deviceAddress = deviceAddress;
			 this.uuids = uuids;
			 this.attrids = attrids;
			 this.trnsID = trnsID;
			 cancelled = false;
		}
		
		public synchronized void cancel() {
			cancelled = true;
		}
		
		public synchronized boolean isCancelled() {
			return cancelled;
		}
		
		/**
		 * If the UUID constructor rejects a string, its slot is left null instead of aborting the
		 * search.
		 */
		private UUID[] Str2UUID(String[] str) {
		 	UUID[] uuids = new UUID[str.length];
		 	for(int u=0;u<uuids.length;u++)
		 		try {
		 			uuids[u] = new UUID(str[u]);
		 		}
		 		catch(Exception e) { }
		 	
		 	return uuids;
		}
		
		public void run() {
     	SDPClientConnection con = null;
    	// A null connection while not cancelled sleeps and retries; a null connection after cancel
    	// reports terminated at once.
    	for(int r=0;r<3;r++) {
     		con = BTM_DiscoveryAgent.connect(deviceAddress);
     		if(con != null ) break;
     		else if(!isCancelled()) {
     				try {
     				Thread.currentThread().sleep(500);
     				}
     				catch(Exception e) {
     				}
     			}
     		else {
     				if(con != null) BTM_DiscoveryAgent.disconnect(con);
     				BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID, BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_TERMINATED);
     				BTM_DiscoveryAgent.unregisterTransaction(trnsID);
     				return;
     			}
     	}
     	// All three tries failed, so the device counts as unreachable.
     	if(con == null) {	
     		BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID, BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_DEVICE_NOT_REACHABLE);
     		BTM_DiscoveryAgent.unregisterTransaction(trnsID);
     		return;
     	}
     	if(isCancelled()) {
     		// cancelled after the SDP connection was made
				BTM_DiscoveryAgent.disconnect(con);
				BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID,BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_TERMINATED);
				BTM_DiscoveryAgent.unregisterTransaction(trnsID);
				return;
			}
     	ServiceRecord[] recs1;
     	try {
     		// The requested attribute IDs are merged with DEFAULT_ATTRS before the search.
     		recs1 = con.searchRecords(Str2UUID(uuids),BTM_DiscoveryAgent.formAttrIDArray(attrids));
     	}
     	catch(Exception e) {
     		BTM_DiscoveryAgent.disconnect(con);
     		BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID, BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_ERROR);
     		BTM_DiscoveryAgent.unregisterTransaction(trnsID);
     		return;
     	}
     	// The connection is closed before any results are sent, so cancel is checked again
     	// afterwards.
     	BTM_DiscoveryAgent.disconnect(con);
     	if(isCancelled()) {
				BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID,BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_TERMINATED);
				BTM_DiscoveryAgent.unregisterTransaction(trnsID);
				return;
			}
			if(recs1.length == 0) {
				BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID, BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_NO_RECORDS);
				BTM_DiscoveryAgent.unregisterTransaction(trnsID);
				return;
			}
			// Records are sent before the completed event. A cancel arriving after this point
			// still yields a terminated status, even though the records were delivered.
			BTM_DiscoveryAgent.dispatch_ServiceDiscovered(deviceAddress, trnsID, recs1);
			BTM_DiscoveryAgent.unregisterTransaction(trnsID);
			if(isCancelled()) {
				BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID,BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_TERMINATED);
			}
			else
				BTM_DiscoveryAgent.dispatch_ServiceSearchCompleted(trnsID,BTM_DiscoveryAgent.STATUS_SERVICE_SEARCH_COMPLETED);
		}
	}
