/*
 * Talks to both kinds of channel from the device side. A mirror channel on a system-chosen port
 * receives encoded calls to MirrorTarget and writes back results or errors. The tests check every
 * argument and return type, error reporting, one-way calls, and that the stream stays in step. The
 * last test opens a command channel and reads the ints that the DeviceGateway singleton writes for
 * an event and for a VM stop.
 */
package com.nokia.phone.sdk.concept.gateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;

import java.io.DataInputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The mirror channel and the command channel, spoken to by the device-side client. */
public class MessageChannelTest {

	/**
	 * Every call in these tests goes to this class, addressed by its name.
	 */
	private static final String TARGET = MirrorTarget.class.getName();

	private MessageChannel mirror = new MessageChannel();
	private MirrorConnection connection;

	@Before
	public void open() {
		// Port 0 lets the system choose a port, which getPort then reports. The second argument is
		// 1 for this mirror channel and 0 for the command channel used below.
		mirror.configure(0, 1);
		mirror.open();
		connection = new MirrorConnection(String.valueOf(mirror.getPort()));
	}

	@After
	public void close() {
		connection.close();
		mirror.close();
	}

	/**
	 * Writes a request to TARGET with Integer, String, Long and Boolean arguments in order; any
	 * other argument type is skipped. Only two-way calls get a response, so the header is read
	 * only for those.
	 */
	private MirrorInputStream call(String method, boolean oneWay, Object[] args) throws Exception {
		MirrorOutputStream out = connection.getMirrorOutput();
		out.writeRequestHeader(MirrorOutputStream.mirrorTargetToBytes(TARGET, method, oneWay));
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof Integer) {
				out.writeInt(((Integer) args[i]).intValue());
			} else if (args[i] instanceof String) {
				out.writeUTF((String) args[i]);
			} else if (args[i] instanceof Long) {
				out.writeLong(((Long) args[i]).longValue());
			} else if (args[i] instanceof Boolean) {
				out.writeBoolean(((Boolean) args[i]).booleanValue());
			}
		}
		out.flush();
		MirrorInputStream in = connection.getMirrorInput();
		if (!oneWay) {
			in.readResponseHeader();
		}
		return in;
	}

	@Test(timeout = 10000)
	public void everyArgumentTypeReachesTheMirror() throws Exception {
		MirrorOutputStream out = connection.getMirrorOutput();
		out.writeRequestHeader(TARGET, "describe", false);
		out.writeInt(-7);
		out.writeShort(300);
		out.writeBoolean(true);
		out.writeLong(1L << 40);
		out.writeChar('Z');
		out.writeUTF("h\u00e4llo");
		out.writeByteArray(new byte[] {5, 6, -1});
		// Arrays are sent as an int count followed by their elements: two shorts, three ints, two
		// chars and two strings follow.
		out.writeInt(2);
		out.writeShort(1);
		out.writeShort(-2);
		out.writeInt(3);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(99);
		out.writeInt(2);
		out.writeChar('o');
		out.writeChar('k');
		out.writeInt(2);
		out.writeUTF("x");
		out.writeUTF("y");
		out.writeLongArray(new long[] {-3L});
		out.flush();
		MirrorInputStream in = connection.getMirrorInput();
		in.readResponseHeader();
		assertFalse(in.isError());
		// The mirror reports each scalar, then the last element of each array. The byte array
		// shows as its length 3 and last byte -1, and 1L << 40 prints as 1099511627776.
		assertEquals("-7|300|true|1099511627776|Z|h\u00e4llo|3:-1|-2|99|ok|y|-3", in.readUTF());
	}

	@Test(timeout = 10000)
	public void everyReturnTypeReachesTheDevice() throws Exception {
		// ints(3) answers 0, 10, 20. Of the calls below, twice(-5) gives -10, not(false) gives
		// true, and nothing gives the empty string.
		assertArrayEquals(new int[] {0, 10, 20}, call("ints", false, new Object[] {new Integer(3)}).readIntArray());
		assertArrayEquals(new String[] {"a", "\u00e9t\u00e9"}, call("strings", false, new Object[0]).readStringArray());
		assertArrayEquals(new byte[] {1, -2, 3}, call("bytes", false, new Object[0]).readByteArray());
		assertEquals(-10L, call("twice", false, new Object[] {new Long(-5)}).readLong());
		assertTrue(call("not", false, new Object[] {Boolean.FALSE}).readBoolean());
		assertEquals("", call("nothing", false, new Object[0]).readUTF());
	}

	@Test(timeout = 10000)
	public void remoteExceptionComesBackAsError() throws Exception {
		// The mirror's exception comes back as its class name and message instead of a result.
		MirrorInputStream in = call("fail", false, new Object[] {"no display"});
		assertTrue(in.isError());
		assertEquals("java.lang.IllegalStateException", in.getErrorClassName());
		assertEquals("no display", in.getErrorMsg());
		in = call("noSuchMethod", false, new Object[0]);
		assertTrue(in.isError());
		assertEquals("java.lang.NoSuchMethodException", in.getErrorClassName());
		// the connection stays in step after errors
		assertEquals(20L, call("twice", false, new Object[] {new Long(10)}).readLong());
	}

	@Test(timeout = 10000)
	public void oneWayCallGetsNoResponse() throws Exception {
		call("remember", true, new Object[] {"first"});
		// The error this one-way call raises is not reported.
		call("fail", true, new Object[] {"ignored"});
		// the next response read belongs to the next two-way call
		MirrorInputStream in = call("recall", false, new Object[0]);
		assertFalse(in.isError());
		// The value stored by the one-way remember call is what recall returns.
		assertEquals("first", in.readUTF());
	}

	@Test(timeout = 10000)
	public void commandChannelSendsQueuedEventsInOrder() throws Exception {
		MessageChannel commands = new MessageChannel();
		// A second channel, configured as a command channel on a system-chosen port; the gateway
		// singleton's sends are expected on the socket connected to it.
		commands.configure(0, 0);
		commands.open();
		Socket device = new Socket("localhost", commands.getPort());
		try {
			DeviceGateway.getInstance().sendEvent(-1, 0xFFFFFFFE);
			DeviceGateway.getInstance().sendVMStop();
			DataInputStream in = new DataInputStream(device.getInputStream());
			// Each frame starts with an int equal to the byte length of the ints after it: 8 for
			// the event's two ints, and 12 for the VM stop's three.
			assertEquals(8, in.readInt());
			assertEquals(-1, in.readInt());
			assertEquals(0xFFFFFFFE, in.readInt());
			assertEquals(12, in.readInt());
			assertEquals(0, in.readInt());
			assertEquals(4, in.readInt());
			assertEquals(3, in.readInt());
		} finally {
			device.close();
			commands.close();
		}
	}
}
