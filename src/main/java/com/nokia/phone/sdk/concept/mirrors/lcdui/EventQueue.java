package com.nokia.phone.sdk.concept.mirrors.lcdui;

import java.util.Vector;

/**
 * The queue of events for the device. Simulator parts enqueue encoded events
 * (each begins with the int32 slot: 0 UI, 1 sound, 5 messaging, 6 media,
 * 7 Bluetooth, 8 file connection, 9 location, -1 exit); the command channel
 * takes them in order and sends them to the device.
 */
public class EventQueue {

	private static EventQueue instance;

	private Vector events = new Vector();

	private EventQueue() {
	}

	public static synchronized EventQueue getInstance() {
		if (instance == null) {
			instance = new EventQueue();
		}
		return instance;
	}

	/** Adds an event at the end of the queue. */
	public synchronized void enqueue(byte[] event) {
		events.addElement(event);
		// Every waiting taker wakes up, but each rechecks the queue, so one event goes to one
		// taker.
		notifyAll();
	}

	/**
	 * Removes and returns the oldest event, waiting for one.
	 * 
	 * @throws InterruptedException if the waiting thread is interrupted
	 */
	public synchronized byte[] take() throws InterruptedException {
		// The loop rechecks after waking, because another taker may have emptied the queue first.
		while (events.isEmpty()) {
			wait();
		}
		// The oldest event is at index 0, and removing it shifts the rest, which keeps the order
		// first in, first out.
		byte[] event = (byte[]) events.elementAt(0);
		events.removeElementAt(0);
		return event;
	}
}
