package com.nokia.phone.sdk.concept.gateway.mirror;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * One device-side connection to the simulator's mirror server. The socket
 * to localhost:port is opened on the first request and opened again after a
 * failure. Use is exclusive: reserve before writing the request, release
 * after reading the response.
 */
public class MirrorConnection {

	private String port;

	private Socket socket;

	private DataOutputStream socketOut;

	private DataInputStream socketIn;

	private boolean reserved;

	private MirrorOutputStream mirrorOutput = new MirrorOutputStream(this);

	private MirrorInputStream mirrorInput = new MirrorInputStream(this);

	public MirrorConnection(String port) {
		this.port = port;
	}

	/**
	 * Waits until no other thread holds the connection and takes it. Not
	 * reentrant.
	 */
	public synchronized void reserve() {
		// The while, not an if, rechecks the flag after each wakeup, because another thread may
		// have taken the connection first.
		while (reserved) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		reserved = true;
	}

	public synchronized void release() {
		reserved = false;
		// One waiter is enough to wake: only one thread can hold the connection, and release is
		// called once per reserve.
		notify();
	}

	public MirrorInputStream getMirrorInput() {
		return mirrorInput;
	}

	public MirrorOutputStream getMirrorOutput() {
		return mirrorOutput;
	}

	/** Sends one request: [int32 length][request bytes]. */
	void send(byte[] request) throws IOException {
		try {
			// The socket opens here lazily; after a failure close() has cleared it, so this
			// reconnects.
			open();
			socketOut.writeInt(request.length);
			socketOut.write(request);
			socketOut.flush();
		} catch (IOException e) {
			// Closing on any failure keeps a half-written frame off the socket; the next request
			// starts on a new one.
			close();
			throw e;
		}
	}

	/** Reads one response: [int32 length][response bytes]. */
	byte[] receive() throws IOException {
		try {
			open();
			byte[] response = new byte[socketIn.readInt()];
			socketIn.readFully(response);
			return response;
		} catch (IOException e) {
			// A partly read response would leave the stream out of step with the framing, so the
			// socket is dropped.
			close();
			throw e;
		}
	}

	private void open() throws IOException {
		if (socket == null) {
			if (port == null) {
				throw new IOException("mirrorPort not set");
			}
			// A port that is not a number throws NumberFormatException here, not IOException.
			socket = new Socket("localhost", Integer.parseInt(port));
			// Requests are small frames, so they go out at once instead of being held back by
			// Nagle's algorithm.
			socket.setTcpNoDelay(true);
			socketOut = new DataOutputStream(new java.io.BufferedOutputStream(socket.getOutputStream()));
			socketIn = new DataInputStream(new java.io.BufferedInputStream(socket.getInputStream()));
		}
	}

	/** Closes the socket; the next request opens a new one. */
	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		// These fields are cleared even when close() throws, so open() always creates a fresh
		// socket.
		socket = null;
		socketOut = null;
		socketIn = null;
	}
}
