package com.nokia.phone.sdk.concept.mirrors.wma.io;

import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Base for writers that take formatted message data; start and stop bracket the writer's lifetime.
 */
public abstract class MessageWriter implements Protection {

	/**
	 * Constructor
	 */
	public MessageWriter() {
	}
	
	public abstract void start();
	
	public abstract void stop();

	/**
	 * Writes the given message data.
	 * @param message
	 */
	public abstract void writeMessage(byte[] message);

}
