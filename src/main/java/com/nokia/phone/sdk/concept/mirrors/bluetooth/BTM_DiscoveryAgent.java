/*
 * Static bridge between mirrored Bluetooth discovery calls and the host controller and SDP stack.
 * It starts and cancels delayed inquiries, lists known devices and runs service searches on worker
 * threads, which are kept by transaction ID in a shared Hashtable. It can also fetch record
 * attributes or a service URL synchronously. Events go out as byte arrays on the EventQueue, each
 * beginning with the handler slot, an event tag and the transaction ID, written big-endian by
 * DataOutputStream.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.BluetoothEventDispatcher;
import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.DataElementImpl;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.ServiceRecordImpl;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPClientConnection;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HCI2JSRConverter;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HostController;
import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class BTM_DiscoveryAgent implements BTM_AccessBase  {
		/*
		 * attribute IDs that are always requested
		 */
		public static final int[] DEFAULT_ATTRS = {0,1,2,3,4};
		/**
		 * Status values carried in search-completed events.
		 */
		public static final int STATUS_SERVICE_SEARCH_COMPLETED = 1;
		public static final int STATUS_SERVICE_SEARCH_TERMINATED = 2;
		public static final int STATUS_SERVICE_SEARCH_ERROR = 3;
		public static final int STATUS_SERVICE_SEARCH_NO_RECORDS = 4;
		public static final int STATUS_SERVICE_SEARCH_DEVICE_NOT_REACHABLE = 6;
		
		/**
		 * Options for retrieveDevices: RETR_PREKNOWN yields an empty array, and any other value
		 * lists the known hosts.
		 */
		public static final int RETR_CACHED   = 0;
	
	  public static final int RETR_PREKNOWN = 1;

		public static final int INQUIRY_TIME = 0x7;
        
		/**
		 * Maps Integer transaction IDs to their running workers; every access locks the table
		 * itself.
		 */
		private static Hashtable hs_SearchStransactions = new Hashtable(10);
        
		private static void registerTransaction(BTM_DiscoveryAgent$SearchServices_Worker w, int transactionID) {
		  synchronized(hs_SearchStransactions) {
		  	hs_SearchStransactions.put(new Integer(transactionID), w);
		  }
		}
		
		static void unregisterTransaction(int transactionID) {
		  synchronized(hs_SearchStransactions) {
		  	hs_SearchStransactions.remove(new Integer(transactionID));
		  }
		}
		
		private static BTM_DiscoveryAgent$SearchServices_Worker getWorkerForTransaction(int transactionID) {
		  synchronized(hs_SearchStransactions) {
		  	return (BTM_DiscoveryAgent$SearchServices_Worker)hs_SearchStransactions.get(new Integer(transactionID));
		  }
		}
	  
	  /**
	   * Returns a 4-byte count followed by pairs of attribute ID and data element; if the
	   * connection fails, no result comes back or anything throws, it returns four zero bytes,
	   * which reads as count 0.
	   */
	  public static byte[] populateRecords(String deviceAdress, int transactionID, int[] attrIDs) {
	   // DATA STRUCTURE:
	    //    int number of attributes
	    //    for each attribute
	    //    	int attribute id
	    //    	data element
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream os = new DataOutputStream(baos);
			try {
				int cnt = 0;
				// Placeholder for the count, which is overwritten at the front of the array once
				// the pairs have been counted.
				os.writeInt(0);
				SDPClientConnection conn = connect(deviceAdress);
				if(conn == null) 
					return new byte[4];
				DataElement result = conn.fetchRecordAttributes(transactionID, attrIDs);
				disconnect(conn);
				if(result == null) 
					return new byte[4];
				Enumeration	elms = result.getSequenceValue();
				// The returned sequence alternates attribute ID and value, so each pass takes two
				// elements; for example [1, v1, 4, v4] writes two pairs and a count of 2.
				while(elms.hasMoreElements()) {
					DataElement elm1 = (DataElement) elms.nextElement();
					DataElement elm2 = (DataElement) elms.nextElement();
					DataElementImpl de2 = HCI2JSRConverter.convert(elm2);
				  os.writeInt(elm1.getIntValue().intValue());
				 	de2.write(os);
					cnt++;
				}
				byte[] bb = baos.toByteArray();
				// Writes the count big-endian over the placeholder; a count of 3 becomes 00 00 00
				// 03.
				bb[0] = (byte)((cnt >>> 24) & 0xFF);
				bb[1] = (byte)((cnt >>> 16) & 0xFF);
				bb[2] = (byte)((cnt >>>  8) & 0xFF);
				bb[3] = (byte)((cnt >>>  0) & 0xFF);
				return bb;
			}
			catch(Exception e) {
				e.printStackTrace();
				return new byte[4];
			}
	  }

	  /**
	   * Runs an inquiry, waits until it stops or 25 polls of 200 ms pass (at most about 5
	   * seconds), then asks each known host in turn for records with the UUID. It returns the
	   * first record's service URL, or "" when no host has one.
	   */
	  public static String selectService(final String uuid, final int transactionID, final boolean secure) throws Exception{	  	
	  		String res = "";
		  	HostController hcontr = HostController.getInstance();
		  	// The dispatcher held before the inquiry is set back in the finally block, whatever
		  	// the outcome.
		  	BluetoothEventDispatcher disp = HostController.getInstance().getBlueToothEventDispatcher();
		  	try {
		  		hcontr.startInquiry(0x9e8b33, 0x7, 0);		  			  	
			 		// wait at most 25 * 200 ms for the inquiry to finish
			 		for(int i=0; isInquiryRunning() && i < 25;i++) {			 			
			 			try {
			 				Thread.sleep(200);
			 			}
			 			catch(Exception e) {}
			 		}
			 		HCIHostInfo[] inf = hcontr.getNetworkDB().getKnownHostsArray();			
			 		for(int h=0;h<inf.length;h++) {
			 			ServiceRecord[] recs = null;
			 			SDPClientConnection con = null;
			 			// Failures for one host are swallowed so the loop goes on to the next
			 			// host.
			 			try {
			 				con = connect(inf[h].getBD_ADDRAsString());
							recs = con.searchRecords(new UUID[]{ new UUID(uuid)},formAttrIDArray(formAttrIDArray(new int[0])));
			 			}
			 			catch(Exception e) {
			 			}
							try {
								disconnect(con);
							}	catch(Exception e) {}	
									 			
			 			if(recs != null) {
			 				if(recs.length > 0) {
			 					res = recs[0].getServiceURL();
			 					break;
			 				}
			 			}
			 		}
		  		}
		  		catch(Throwable t) {
		  		}
		  		finally {
		  			hcontr.setBluetoothEventDispatcher(disp);
		  		}
		  		return res;
	  }
	  
		/**
		 * The worker is registered before its thread starts, so cancelServiceSearch can find it as
		 * soon as this returns.
		 */
		public static void startServiceSearch(int transid, String deviceAddress, String[] uuid_strings, int[] attrIDs) {
			  BTM_DiscoveryAgent$SearchServices_Worker ss = new BTM_DiscoveryAgent$SearchServices_Worker(deviceAddress,uuid_strings,attrIDs,transid);
			  registerTransaction(ss,transid);
			  new Thread(ss).start();
		}
		
		/**
		 * Returns false when no worker is registered, for example once the worker has finished and
		 * unregistered itself.
		 */
		public static boolean cancelServiceSearch(int transactionID) {
			// marks the worker as cancelled; the worker itself
			// disconnects and dispatches the termination
			Integer tkey = new Integer(transactionID);
	
			BTM_DiscoveryAgent$SearchServices_Worker w = getWorkerForTransaction(transactionID);
			if(w == null) return false;
			w.cancel();
			// The entry is removed here at once; the worker's later unregister of the same ID
			// finds nothing to remove, which Hashtable treats as a no-op.
			unregisterTransaction(transactionID);
			return true;
		}
		
		/**
		 * Reads addresses from the controller's network database; any exception gives an empty
		 * array.
		 */
		public static String[] retrieveDevices(int option) {
			try {
				if(option == RETR_PREKNOWN) return new String[0];
				String[] result = null;
				HCIHostInfo[] inf = HostController.getInstance().getNetworkDB().getKnownHostsArray();
				result = new String[inf.length];
				for(int i=0;i<inf.length;i++) {
					result[i] = inf[i].getBD_ADDRAsString();
				}
				return result;
			}
			catch(Exception e) {
				e.printStackTrace();
				return new String[0];
			}
		}
		
		private static BTM_DiscoveryAgent$PendingInquiry pendingInquiry;
			
			/**
			 * Cancels a previous pending inquiry that has not yet passed its cancel check, so a
			 * quick second call leaves only the newest delayed start.
			 */
			public static void startInquiry(int inquiryCode) {
				if(pendingInquiry != null) {
					pendingInquiry.cancel();
					pendingInquiry = null;
				}
				pendingInquiry = new BTM_DiscoveryAgent$PendingInquiry(inquiryCode);
				new Thread(pendingInquiry).start();
			}
			
			/**
			 * Stops both a delayed start that has not been issued yet and any inquiry already
			 * running in the controller.
			 */
			public static void cancelInquiry() {
				if(pendingInquiry != null) {
					pendingInquiry.cancel();
					pendingInquiry = null;
				}
				HostController.getInstance().cancelInquiry();
			}
			
			public static boolean isInquiryRunning() {
				return HostController.getInstance().isInquiryRunning();
			}	  
			
		  /**
		   * Converts the text address to BD_ADDR bytes and opens an SDP connection through the
		   * registry; callers treat null as a failed connection.
		   */
		  static SDPClientConnection connect(String deviceAddress) {
		  	byte[] ba = HCIHostInfo.String2BD_ADDR(deviceAddress);
		 		return SDPRegistry.getInstance().openConnection(ba);
		  }
			
		  /**
		   * close is skipped when the state is 5 or 6, but the channel is unregistered from the
		   * L2CAP registry in every case.
		   */
		  static void disconnect(SDPClientConnection conn) {
			  int s = conn.getState();
			  if(s != 6 &&
			  		s != 5) {
			  	conn.close();
			  }
			  L2CAPRegistry.getInstance().unregisterConnection(conn.getChannelIdentifier());
		   }
		  
		  /**
		   * Builds the union of DEFAULT_ATTRS and the given IDs with duplicates dropped; for
		   * example [3, 9] gives six IDs, 0 to 4 plus 9. The order follows the Hashtable's key
		   * enumeration, not the input order.
		   */
		  static int[] formAttrIDArray(int[] attrIDs) {
				Hashtable h = new Hashtable(10);
				for(int i=0; i < DEFAULT_ATTRS.length;i++) {
					Integer j = new Integer(DEFAULT_ATTRS[i]);
					h.put(j, j);
				}
				for(int i=0; i < attrIDs.length;i++) {
					Integer U = new Integer(attrIDs[i]);
					boolean b = h.containsKey(U);
					if(!b) {
						h.put(U,U);
					}
				}
				int[] intArray = new int[h.size()];
				Enumeration en = h.keys();
				for(int i=0;i < intArray.length;intArray[i++] = ((Integer)en.nextElement()).intValue());
				return intArray;	
			}

		  /**
		   * The event is 16 bytes: slot 7, tag 24, transaction ID and status, each a 4-byte int.
		   */
		  static void dispatch_ServiceSearchCompleted(int transactionID, int status) {
			    int type = BT_EVENT_HANDLER_SLOT;
			    int tag = BT_EVENT_SERVICE_SEARCH_COMPLETED;

			    ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream os = new DataOutputStream(baos);
				try {
                   os.writeInt(type);
				   os.writeInt(tag);
				   os.writeInt(transactionID);
				   os.writeInt(status);
				   byte[] bb = baos.toByteArray();
				   EventQueue.getInstance().enqueue(bb);
				}
				catch(Exception e) {
					HCILog.warning("Exception during sending "+"Service-Search-Completed"+" event");
				}
		  }
		  
		  /**
		   * Each record gets the host address before it is serialized. The byte lengths are summed
		   * first so the header (slot, tag 25, transaction ID, record count, total length) can
		   * come before the record bytes, which follow back to back.
		   */
		  static void dispatch_ServiceDiscovered(String deviceAddr, int transactionID, ServiceRecord[] recs) {
			  ServiceRecordImpl[] recs1 = new ServiceRecordImpl[recs.length];
			  byte[][] recsBytes = new byte[recs1.length][];
			  int totalLength = 0;
			  for(int i=0;i<recs1.length;i++) {
			  	recs1[i] = HCI2JSRConverter.convert(recs[i]);
			  	recs1[i].setHostAddress(deviceAddr);
			  	recsBytes[i] = recs1[i].toByteArray();
			  	totalLength += recsBytes[i].length;
			  }
			  ByteArrayOutputStream baos = new ByteArrayOutputStream();
			  DataOutputStream os = new DataOutputStream(baos);
			  try {
			  	os.writeInt(BT_EVENT_HANDLER_SLOT);
			  	os.writeInt(BT_EVENT_SERVICE_SEARCH_RESULTS);
			  	os.writeInt(transactionID);
			  	os.writeInt(recs1.length);
			  	os.writeInt(totalLength);
			  	for(int i=0;i<recs1.length;i++) {
			  		os.write(recsBytes[i]);
			  	}
			  	byte[] bb = baos.toByteArray();
				EventQueue.getInstance().enqueue(bb);
			  }
			  catch(Exception e) {
				HCILog.warning("Exception during sending "+"Service-Discovered"+" event");
			  }
		  }
}
