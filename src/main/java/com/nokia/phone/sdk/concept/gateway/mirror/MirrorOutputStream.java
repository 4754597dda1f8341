package com.nokia.phone.sdk.concept.gateway.mirror;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds one mirror request in memory and sends it on flush. A request is
 * the target header [UTF class][UTF method][boolean oneWay] followed by the
 * arguments in declaration order (DataOutput encoding, arrays as int32 count
 * then elements). A one-way request gets no response.
 */
public class MirrorOutputStream extends DataOutputStream {

	private MirrorConnection connection;

	public MirrorOutputStream(MirrorConnection connection) {
		// 256 bytes is only the starting size; the buffer grows as needed.
		super(new ByteArrayOutputStream(256));
		this.connection = connection;
	}

	/**
	 * Encodes a request target, to be written with writeRequestHeader(byte[]).
	 * 
	 * @param className mirror class on the simulator
	 * @param methodName public static method of that class
	 * @param oneWay true if the caller reads no response
	 * @return the header bytes
	 */
	public static byte[] mirrorTargetToBytes(String className, String methodName, boolean oneWay) {
		// writeUTF writes a 2-byte length followed by the bytes. For class "A", method "b" and a
		// one-way flag, the header is 3 + 3 + 1 = 7 bytes.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(className);
			out.writeUTF(methodName);
			out.writeBoolean(oneWay);
		} catch (IOException e) {
			// writing to memory
		}
		return bytes.toByteArray();
	}

	/** Starts a new request. */
	public void writeRequestHeader(String className, String methodName, boolean oneWay) throws IOException {
		writeRequestHeader(mirrorTargetToBytes(className, methodName, oneWay));
	}

	/** Starts a new request with a header made by mirrorTargetToBytes. */
	public void writeRequestHeader(byte[] header) throws IOException {
		((ByteArrayOutputStream) out).reset();
		// Anything written since the last flush is discarded, and size() counts only this request.
		written = 0;
		write(header);
	}

	public void writeByteArray(byte[] data) throws IOException {
		writeInt(data.length);
		write(data);
	}

	public void writeLongArray(long[] data) throws IOException {
		writeInt(data.length);
		for (int i = 0; i < data.length; i++) {
			writeLong(data[i]);
		}
	}

	/** Sends the request built so far and starts an empty one. */
	public void flush() throws IOException {
		// This overrides DataOutputStream.flush, so each flush sends exactly one framed request.
		// With nothing written since the last flush, it sends a request of length 0.
		ByteArrayOutputStream buffer = (ByteArrayOutputStream) out;
		byte[] request = buffer.toByteArray();
		// The buffer is emptied before sending, so a failed send does not carry the request into
		// the next one.
		buffer.reset();
		written = 0;
		connection.send(request);
	}
}
