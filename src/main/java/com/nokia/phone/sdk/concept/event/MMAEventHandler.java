/*
 * Delivers media player events to player listeners on a background thread. handleEvent queues each
 * incoming Event under pushLock, and the thread started in the constructor takes them out in
 * arrival order through popEvent. run reads an id, a purpose and a value from each event, and
 * handleEvent0 builds a data object for that purpose and calls every listener registered for the
 * id in PlayerTable. stop clears the running flag and wakes the thread so it exits.
 * releaseResources separately sends a releasePlayers request over a reserved mirror connection.
 */
package com.nokia.phone.sdk.concept.event;

import com.nokia.mmedia.MMAConfigAccess;
import com.nokia.mmedia.PlayerTable;
import com.nokia.mmedia.SimulatorPlayer;
import com.nokia.mmedia.config.SystemPropertiesConfig;
import com.nokia.phone.sdk.concept.MIDPConfigAccess;
import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;

import java.util.Vector;

import javax.microedition.media.PlayerListener;

public class MMAEventHandler implements EventHandler, Runnable {

	private Object pushLock = new Object(); // Object used for wait/notify/syncing the event queue
	private Vector pendingEvents = new Vector(15); // default capacity 15 events

	private Thread mmaThread;
	private boolean running = false;


	public MMAEventHandler()
	{
		// The consumer thread is already running before the configured system properties below are
		// set.
		this.start();
		
		// here we set the system properties that the configuration provides:
		SystemPropertiesConfig[] props = MMAConfigAccess.getCurrentConfig().getPropertiesForSystem();
		for (int i = 0; i < props.length; i++) {
			// Entries whose value is null are skipped rather than set.
			if (props[i].getValue() != null) {
				MIDPConfigAccess.getInstance().setSystemProperty(props[i].getKey(), props[i].getValue());
			}
		}
	}

	public void handleEvent(Event e) {
		synchronized(pushLock) {
			pendingEvents.addElement(e);
			// Wakes the consumer thread if it is blocked in popEvent waiting for an empty queue to
			// fill.
			pushLock.notify();
		}
	}

	/**
	 * The purpose string arrives from the event and is passed to listeners unchanged; only the
	 * data object depends on it. Numeric purposes parse value as a long, so a non-numeric value
	 * throws NumberFormatException and that event is dropped.
	 */
	private void handleEvent0(int id, String purpose, String value)
	{
		PlayerTable playerTable = PlayerTable.getInstance();

		SimulatorPlayer p = playerTable.getPlayer(id);

		PlayerListener[] pl = playerTable.getPlayerListeners(id);
		Object data = null;

		// A purpose not listed here leaves data null, but it is still passed to the listeners.
		if (purpose.equals("started")) {
			purpose = "started";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("stopped")) {
			purpose = "stopped";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("stoppedAtTime")) {
			purpose = "stoppedAtTime";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("endOfMedia")) {
			purpose = "endOfMedia";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("durationUpdated")) {
			purpose = "durationUpdated";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("deviceUnavailable")) {
			purpose = "deviceUnavailable";
			data = value;
		} else if (purpose.equals("deviceAvailable")) {
			purpose = "deviceAvailable";
			data = value;
		} else if (purpose.equals("volumeChanged")) {
			purpose = "volumeChanged";
			// The data here is a control taken from the player, so these purposes need a non-null
			// player for the id; otherwise the RuntimeException is caught in run and the event is
			// dropped.
			data = p.getControl(1);
		} else if (purpose.equals("sizeChanged")) {
			purpose = "sizeChanged";
			data = p.getControl(64);
		} else if (purpose.equals("error")) {
			purpose = "error";
			data = value;
		} else if (purpose.equals("closed")) {
			purpose = "closed";
			data = null;
		} else if (purpose.equals("recordStarted")) {
			purpose = "recordStarted";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("recordStopped")) {
			purpose = "recordStopped";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("recordError")) {
			purpose = "recordError";
			data = value;
		} else if (purpose.equals("bufferingStarted")) {
			purpose = "bufferingStarted";
			data = new Long(Long.parseLong(value));
		} else if (purpose.equals("bufferingStopped")) {
			purpose = "bufferingStopped";
			data = new Long(Long.parseLong(value));
		}

		if (pl != null) {
			for (int i = 0; i < pl.length; i++) {
				// A RuntimeException from one listener is swallowed so the remaining listeners
				// still get the update.
				try {
					pl[i].playerUpdate(p, purpose, data);
				} catch (RuntimeException ex) { }
			}
		}
	}
		
	public synchronized void start() {
		// Calling start twice without stop in between throws instead of starting a second thread.
		if (running) 
		{
			throw new RuntimeException("Attempt to re-start MMA event handler before stopping it first!");
		} else {
			running = true;
			mmaThread = new Thread(this);
			mmaThread.start();
		}
	}

	public synchronized void stop() {
		if (!running)
			return;
			
		// The flag is cleared before the notify so the woken popEvent loop sees it and returns;
		// events still queued are not processed.
		running = false;
		synchronized (pushLock) 
		{
			pushLock.notify();
		}
	}

	// asks the MMAManager mirror to release its players
	public synchronized void releaseResources() 
	{
		MirrorConnection conn = null;
		try
		{
			// the event channel type to be used in case of event genesis
			byte eventChannelConnectionType = 1;
			conn = MEMirrorConnectionPool.getInstance().getConnection(eventChannelConnectionType);
			// The connection is reserved for this request and released in the finally block, even
			// when writing fails.
			conn.reserve();
			conn.getMirrorInput();
			MirrorOutputStream out = conn.getMirrorOutput();
			out.writeRequestHeader("com.nokia.phone.sdk.concept.mirrors.mma.media.MMAManager", "releasePlayers", true);
			out.flush();
		} catch (Exception e) 
		{
			// Checked exceptions are dropped silently; runtime exceptions propagate only after the
			// finally block has released the connection.
			if (e instanceof RuntimeException)
				throw (RuntimeException)e;
		} finally 
		{
			try {
				if (conn != null)
					conn.release();
			} 
			catch (Exception e) { }
		}
	}

	//
	// if some events are queued, return one and remove it from the queue.
	// if queue is empty, wait until there's one.
	// 
	private Event popEvent() {

		Event event = null;

		synchronized (pushLock)
		{
			// The loop re-checks after each wakeup, so it returns only once an event is queued or
			// the handler has been stopped.
			while (pendingEvents.size() == 0 && running) {
				try {
					pushLock.wait();
				} catch (Exception e) { }				
			};

			if (pendingEvents.size() > 0) {
				event = (Event)pendingEvents.elementAt(0);
				pendingEvents.removeElementAt(0);

				// Passes a wakeup on to any other thread waiting on pushLock.
				pushLock.notify();
			}
		}

		return event;

	}

	public void run() {

		while (running)
		{

			Event e = popEvent();

			// After stop, popEvent may return null or a leftover event; breaking here keeps either
			// one from reaching handleEvent0.
			if (!running)
				break;

			try {
				// Each event is read as an int id, then the purpose string, then the value string.
				// A RuntimeException from reading or dispatching drops only that event.
				handleEvent0(e.readInt(), e.readUTF(), e.readUTF());
			} catch (RuntimeException ex) { }
		}
	}

}
