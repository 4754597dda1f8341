package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Interface for mirrored Bluetooth accesses.
 */
public interface BTM_AccessBase extends Protection {

	/** boolean true. */
	int BOOL_SUCCESS = 1;
	
	/** boolean false. */
	int BOOL_FAILURE = 0;
	
	/** access denied. */
	int BOOL_DENIED = -1;

	/** 
	 * slot of the Bluetooth event handler
	 */
	int BT_EVENT_HANDLER_SLOT = 7;

	/**
	 * L2CAP server connection accepted
	 */
	int BT_EVENT_ACCEPTED_LCAP = 16;
	
	/**
	 * SPP server connection accepted
	 */
	int BT_EVENT_ACCEPTED_SPP = 17;
		
	/**
	 * L2CAP connection closed
	 */
	int BT_EVENT_CLOSED_LCAP = 18;
	
	/**
	 * SPP connection closed
	 */
	int BT_EVENT_CLOSED_SPP = 19;

	/**
	 * inquiry result
	 */
	int BT_EVENT_INQUIRY_RESULT = 20;
	
	/**
	 * inquiry completed
	 */
	int BT_EVENT_INQUIRY_COMPLETED = 21;
	
	/**
	 * inquiry started
	 */
	int BT_EVENT_INQUIRY_STARTED = 22;
	
	/**
	 * inquiry terminated
	 */
	int BT_EVENT_INQUIRY_TERMINATED = 23;
	

	/**
	 * service search completed
	 */
	int BT_EVENT_SERVICE_SEARCH_COMPLETED = 24;
		
	
	/**
	 * service search results
	 */
	int BT_EVENT_SERVICE_SEARCH_RESULTS = 25;
		
	
}
