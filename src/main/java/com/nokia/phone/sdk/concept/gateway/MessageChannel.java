package com.nokia.phone.sdk.concept.gateway;

import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * One channel between the simulator and the device, a TCP server on
 * loopback. Type 0 (command channel): events taken from the EventQueue are
 * sent to the device as [int32 length][bytes]. Type 1 (mirror channel): the
 * device sends requests [int32 length][UTF class][UTF method][boolean oneWay]
 * [arguments]; the named public static method is called by reflection and,
 * unless the request is one-way, answered with [int32 length][byte status]
 * followed by the return value (status 0) or the exception's class name and
 * message (status 1).
 */
public class MessageChannel implements Runnable {

	/** Channel type: events to the device. */
	public static final int COMMAND = 0;

	/** Channel type: mirror calls from the device. */
	public static final int MIRROR = 1;

	private int port;

	private int type;

	private ServerSocket server;

	private Thread acceptThread;

	private Vector sockets = new Vector();

	private volatile boolean open;

	/**
	 * Sets the port and type used by the next open().
	 * 
	 * @param port TCP port on loopback (0: any free port)
	 * @param type COMMAND or MIRROR
	 */
	public void configure(int port, int type) {
		this.port = port;
		this.type = type;
	}

	/** Starts listening; the device may connect from now on. */
	public synchronized void open() {
		if (open) {
			return;
		}
		try {
			server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			// With port 0 the system picks a free port; it is read back so getPort reports the
			// real one.
			port = server.getLocalPort();
			// open must be true before the thread starts, or run() would leave its loop at once.
			open = true;
			acceptThread = new Thread(this, (type == COMMAND ? "command" : "mirror") + " channel " + port);
			// Daemon, so a listening channel doesn't keep the JVM running.
			acceptThread.setDaemon(true);
			acceptThread.start();
		} catch (IOException e) {
			// A failed listen is only logged; open stays false, so a later open() tries again.
			Log.warning("MessageChannel: cannot listen on port " + port + ": " + e);
		}
	}

	/** Stops listening and closes every connection. */
	public synchronized void close() {
		// Clearing open ends the loops; closing the server makes a blocked accept throw, which
		// ends run().
		open = false;
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
		// A snapshot, because worker threads remove their sockets from the vector through
		// closeSocket.
		Object[] all = sockets.toArray();
		for (int i = 0; i < all.length; i++) {
			try {
				((Socket) all[i]).close();
			} catch (IOException e) {
			}
		}
		sockets.removeAllElements();
		if (acceptThread != null) {
			// The command channel serves inside the accept thread, so the interrupt ends a take()
			// blocked there.
			acceptThread.interrupt();
		}
	}

	/** The port listened on (the chosen one when configured with 0). */
	public int getPort() {
		return port;
	}

	/**
	 * Accepts the device's connections. The command channel serves one
	 * connection at a time in this thread; every mirror connection gets a
	 * thread of its own.
	 */
	public void run() {
		// A command connection is served in this loop, so a second device connection waits in the
		// backlog until the first ends.
		while (open) {
			final Socket socket;
			try {
				socket = server.accept();
				// Events go out one at a time; no-delay keeps each from waiting to be batched with
				// the next.
				socket.setTcpNoDelay(true);
				sockets.addElement(socket);
			} catch (IOException e) {
				break;
			}
			if (type == COMMAND) {
				serveCommands(socket);
			} else {
				Thread worker = new Thread(new Runnable() {
					public void run() {
						serveMirror(socket);
					}
				}, "mirror connection");
				worker.setDaemon(true);
				worker.start();
			}
		}
	}

	private void serveCommands(Socket socket) {
		EventQueue queue = EventQueue.getInstance();
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (open) {
				// take blocks until an event is queued; an event whose write then fails is not put
				// back.
				byte[] event = queue.take();
				// A 9-byte event goes out as 13 bytes: the 4-byte big-endian length, then the
				// event.
				out.writeInt(event.length);
				out.write(event);
				out.flush();
			}
		} catch (InterruptedException e) {
			// closed
		} catch (IOException e) {
			// device went away; wait for the next connection
		}
		closeSocket(socket);
	}

	private void serveMirror(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (open) {
				// readFully waits for the whole request; end of stream throws EOFException and
				// ends the loop.
				byte[] request = new byte[in.readInt()];
				in.readFully(request);
				byte[] response = dispatch(request);
				// One-way requests get no answer at all, not even on failure.
				if (response != null) {
					out.writeInt(response.length);
					out.write(response);
					out.flush();
				}
			}
		} catch (IOException e) {
			// device closed the connection
		}
		closeSocket(socket);
	}

	private void closeSocket(Socket socket) {
		sockets.removeElement(socket);
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Calls the mirror method a request names.
	 * 
	 * @param request the request bytes after the length
	 * @return the response bytes, or null for a one-way request
	 */
	static byte[] dispatch(byte[] request) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		// The header is read outside the try, so a malformed header throws to the caller instead
		// of producing a status-1 answer.
		String className = in.readUTF();
		String methodName = in.readUTF();
		boolean oneWay = in.readBoolean();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			Method method = findMethod(className, methodName);
			Class[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			// Arguments are read in parameter order, with the same encoding as return values.
			for (int i = 0; i < types.length; i++) {
				args[i] = readValue(in, types[i]);
			}
			// A null target works because findMethod returns only static methods.
			Object result = method.invoke(null, args);
			out.writeByte(0);
			writeValue(out, method.getReturnType(), result);
		} catch (Throwable t) {
			// The mirror method's own exception is reported, not the reflection wrapper.
			if (t instanceof InvocationTargetException) {
				t = ((InvocationTargetException) t).getTargetException();
			}
			// One-way callers never see the failure, so it is logged here.
			if (oneWay) {
				Log.warning("MessageChannel: " + className + "." + methodName + ": " + t);
			}
			// reset drops a partly written success answer (status 0 and part of the value) before
			// the error goes in.
			bytes.reset();
			out.writeByte(1);
			out.writeUTF(t.getClass().getName());
			// writeUTF does not accept null, so a missing message is sent as an empty string.
			out.writeUTF(t.getMessage() == null ? "" : t.getMessage());
		}
		return oneWay ? null : bytes.toByteArray();
	}

	private static Method findMethod(String className, String methodName) throws ClassNotFoundException,
			NoSuchMethodException {
		// only the simulator's own classes (the mirrors and the PIM mirrors) may be called
		if (!className.startsWith("com.nokia.phone.sdk.concept.")) {
			throw new ClassNotFoundException(className);
		}
		Method[] methods = Class.forName(className).getMethods();
		for (int i = 0; i < methods.length; i++) {
			// The first public static method with the name is taken, whatever its parameters;
			// which of several overloads comes first is not fixed.
			if (methods[i].getName().equals(methodName) && Modifier.isStatic(methods[i].getModifiers())) {
				return methods[i];
			}
		}
		throw new NoSuchMethodException(className + "." + methodName);
	}

	private static Object readValue(DataInputStream in, Class type) throws IOException {
		if (type == int.class) {
			return new Integer(in.readInt());
		} else if (type == boolean.class) {
			return Boolean.valueOf(in.readBoolean());
		} else if (type == long.class) {
			return new Long(in.readLong());
		} else if (type == short.class) {
			return new Short(in.readShort());
		} else if (type == byte.class) {
			return new Byte(in.readByte());
		} else if (type == char.class) {
			return new Character(in.readChar());
		} else if (type == String.class) {
			return in.readUTF();
		} else if (type.isArray()) {
			// int32 length, then the elements: byte arrays as raw bytes, others element by
			// element, so an int[] of 3 takes 16 bytes and nested arrays work.
			int length = in.readInt();
			Class element = type.getComponentType();
			Object array = java.lang.reflect.Array.newInstance(element, length);
			if (element == byte.class) {
				in.readFully((byte[]) array);
			} else {
				for (int i = 0; i < length; i++) {
					java.lang.reflect.Array.set(array, i, readValue(in, element));
				}
			}
			return array;
		}
		// Any other parameter type ends the call with a status-1 answer.
		throw new IOException("unsupported argument type " + type.getName());
	}

	private static void writeValue(DataOutputStream out, Class type, Object value) throws IOException {
		// A void method's answer is the status byte alone.
		if (type == void.class) {
			return;
		} else if (type == int.class) {
			out.writeInt(((Integer) value).intValue());
		} else if (type == boolean.class) {
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (type == long.class) {
			out.writeLong(((Long) value).longValue());
		} else if (type == short.class) {
			out.writeShort(((Short) value).shortValue());
		} else if (type == byte.class) {
			out.writeByte(((Byte) value).byteValue());
		} else if (type == char.class) {
			out.writeChar(((Character) value).charValue());
		} else if (type == String.class) {
			// A null string comes back as empty; the device cannot tell the two apart.
			out.writeUTF(value == null ? "" : (String) value);
		} else if (type.isArray()) {
			// A null array comes back as length 0.
			int length = value == null ? 0 : java.lang.reflect.Array.getLength(value);
			out.writeInt(length);
			Class element = type.getComponentType();
			if (element == byte.class && value != null) {
				out.write((byte[]) value);
			} else {
				for (int i = 0; i < length; i++) {
					writeValue(out, element, java.lang.reflect.Array.get(value, i));
				}
			}
		} else {
			throw new IOException("unsupported return type " + type.getName());
		}
	}
}
