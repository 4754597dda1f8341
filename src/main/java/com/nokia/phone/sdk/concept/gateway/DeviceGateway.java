/*
 * Holds the single emulator gateway, which opens a command and a mirror MessageChannel on
 * configured ports and turns input calls into byte-array events on the shared EventQueue. init
 * configures and opens both channels, and close shuts them. Each send method first lets
 * WindowManager take the input where that applies. Otherwise it writes big-endian ints, and
 * modified UTF-8 strings, into a buffer and enqueues the bytes. Failures are logged, never thrown.
 * The send methods are synchronized on the instance, so each event is built and enqueued whole
 * before another starts.
 */
package com.nokia.phone.sdk.concept.gateway;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.deviceview.gdi.WindowManager;
import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * The command/mirror DeviceGateway class for an emulator. This is a singleton
 * class.
 * 
 */
public class DeviceGateway {

	/**
	 * This is read only at the start of init, and a nonzero value there makes init bump
	 * HciPacketCounter.count once per call.
	 */
	public static int sessionCount;

	private static DeviceGateway instance;

	private MessageChannel commandChannel = new MessageChannel();

	private MessageChannel mirrorChannel = new MessageChannel();

	/**
	 * The queue is fetched once, when the singleton is built, so every event from this instance
	 * goes to that same queue.
	 */
	private EventQueue eventQueue = EventQueue.getInstance();

	private DeviceGateway() {
		// Do nothing.
	}

	/**
	 * Returns the current instance of the DeviceGateway
	 * 
	 * @return The current DeviceGateway instance.
	 */
	public static synchronized DeviceGateway getInstance() {
		if(instance==null)
			instance = new DeviceGateway();
		return instance;
	}

	public void flush() {
	}

	public void init(int commandPort, int mirrorPort) {
		// The snapshot is taken before the channels open, and the check at the end uses it even if
		// sessionCount changes meanwhile.
		int currentSession = sessionCount;
		// The property keys are hidden; an empty key means "not set" and is skipped.
		if (decode("").length() > 0)
		System.setProperty(decode(""), new String((new StringBuffer()).append("").append(commandPort).toString()));                 
		if (decode("").length() > 0)
        System.setProperty(decode(""), new String((new StringBuffer()).append("").append(mirrorPort).toString()));

		// Each channel gets its port and a second argument, 0 for command and 1 for mirror, before
		// open is called on it.
		commandChannel.configure(commandPort, 0);
		mirrorChannel.configure(mirrorPort, 1);

		commandChannel.open();
		mirrorChannel.open();
		if ((currentSession != 0)) {
			HciPacketCounter.count = (HciPacketCounter.count + 1);
		}
	}

	public void close() {
		mirrorChannel.close();
		commandChannel.close();
	}

	public synchronized void sendPointerEvent(int x, int y) {
		// Send pointer event
		if (WindowManager.getInstance().hasVisibleWindows()) {
			// With windows visible, the pointer stops here only if handlePointer returns true;
			// otherwise it is still queued.
			if (WindowManager.getInstance().handlePointer(x, y)) {
				return;
			}
		}

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			// This writes four 4-byte ints 0, 1, x, y, so sendPointerEvent(10, 20) gives 16 bytes
			// ending 00 00 00 0A 00 00 00 14.
			output.writeInt(0);
			output.writeInt(1);
			output.writeInt(x);
			output.writeInt(y);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendTextEvent(String stringArgument) {
		// Send text event
		if (WindowManager.getInstance().hasVisibleWindows()) {
			// Unlike pointer and value events, text is never queued while any window is visible,
			// whatever handleText does.
			WindowManager.getInstance().handleText(stringArgument);
			return;

		}

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			output.writeInt(0);
			output.writeInt(1);
			output.writeInt(5);
			// writeUTF writes a 2-byte length before the bytes, so "ab" makes a 16-byte event. A
			// null string, or one that encodes past 65535 bytes, throws and is only logged.
			output.writeUTF(stringArgument);
	
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendValuesEvent(int type, int state, int axis) {
		if (WindowManager.getInstance().hasVisibleWindows()) {
			if (WindowManager.getInstance().handleValues(type, state, axis)) {
				return;
			}
		}

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			output.writeInt(0);
			output.writeInt(2);
			output.writeInt(type);
			output.writeInt(state);
			output.writeInt(axis);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void onKeyChange(int stringArgument) {
	}

	public synchronized void onFocusChange(int windowId) {
	}

	public synchronized void sendVMStop() {
		
		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			// GatewayService.stopService calls this before closing the channels, so the stop event
			// is queued while they are still open.
			output.writeInt(0);
			output.writeInt(4);
			output.writeInt(3);	
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendEvent(int module, int state, int type,int messageType, int length) {

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			// In this generic form the five ints are written in parameter order, 20 bytes in all,
			// with no WindowManager check.
			output.writeInt(module);
			output.writeInt(state);
			output.writeInt(type);
			output.writeInt(messageType);
			output.writeInt(length);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendEvent(int module, int state) {

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			output.writeInt(module);
			output.writeInt(state);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendEvent(int module, int state, int type) {
		// handleKey gets the type first only when module is not -2 and state is 3, and this check
		// does not ask whether a window is visible. A true result consumes the key and nothing is
		// queued.
		if (module != -2) {
			if (state == 3) {
				if (WindowManager.getInstance().handleKey(type)) {
					return;
				}
			}
		}

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			output.writeInt(module);
			output.writeInt(state);
			output.writeInt(type);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendEvent(int module, int state, int type,int messageType) {

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			output.writeInt(module);
			output.writeInt(state);
			output.writeInt(type);
			output.writeInt(messageType);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendEvent(int module, int state, int type,String textField1, String textField2) {

		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			output.writeInt(module);
			output.writeInt(state);
			output.writeInt(type);
			// Each of the two strings carries its own 2-byte length, so a reader can split them
			// after the three ints.
			output.writeUTF(textField1);
			output.writeUTF(textField2);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + e);
		}
	}

	public synchronized void sendEvent(int module, int state, int type,String stringArgument) {
		
		try {
			ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(arrayOutput);
			output.writeInt(module);
			output.writeInt(state);
			output.writeInt(type);
			output.writeUTF(stringArgument);
			
			eventQueue.enqueue(arrayOutput.toByteArray());
		} catch (Exception e) {
			Log.warning(decode("") + module + decode("") + e);
		}
	}

	// Decodes a string obfuscated with a repeating XOR key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// Each char is XORed with one of five keys picked by its index mod 5, so running the
			// method on its own output gives back the input.
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 21;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
