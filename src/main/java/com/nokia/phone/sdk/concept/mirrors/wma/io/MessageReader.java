package com.nokia.phone.sdk.concept.mirrors.wma.io;

import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Base for readers that queue incoming messages and announce them through the device gateway;
 * subclasses decide where messages come from.
 */
public abstract class MessageReader implements Protection {
	
	public static final int MESSAGE_RECEIVED = 0;
	public static final int WMA_EVENT = 5;

	/**
	 * Constructor
	 */
	public MessageReader() {
	}
	
	public abstract void start();
	
	public abstract void stop();

	/**
	 * Returns the next message if the reader 
	 * contains a message for the given port. If the 
	 * reader contains multiple messages it will return
	 * the first one, which matches the given inbox number.
	 * @param inboxNumber
	 * @return the data from the next message at the specified port  
	 */
	public abstract byte[] getNextMessage(int inboxNumber);

	public abstract void wantsMessageNotify();

	/**
	 * Sends a WMA event through the device gateway.
	 * 
	 * @param eventId
	 *            the kind of event, e.g. MESSAGE_RECEIVED.
	 * @param value
	 *            the event parameter, e.g. the port on which a message has
	 *            been received.
	 */
	public void sendEvent(int eventId, int value) {
		// Every reader event goes out under the WMA event category, with eventId and value passed
		// through unchanged.
		DeviceGateway.getInstance().sendEvent(WMA_EVENT, eventId, value);
	}

}
