package com.nokia.phone.sdk.concept.gateway.mirror;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one mirror response. A response is a status byte (0 ok, 1 error);
 * on error the remote exception's class name and message (UTF, UTF), else
 * the return value (DataInput encoding, arrays as int32 count then elements).
 */
public class MirrorInputStream extends DataInputStream {

	/** Status byte of a normal response. */
	public static final int STATUS_OK = 0;

	/** Status byte of a response carrying an exception. */
	public static final int STATUS_ERROR = 1;

	private MirrorConnection connection;

	private boolean error;

	private String errorClassName;

	private String errorMsg;

	public MirrorInputStream(MirrorConnection connection) {
		// Until the first response arrives, reads hit end of stream at once.
		super(new ByteArrayInputStream(new byte[0]));
		this.connection = connection;
	}

	/** Waits for the next response and reads its status. */
	public void readResponseHeader() throws IOException {
		in = new ByteArrayInputStream(connection.receive());
		// receive() has already read the whole response into memory, so the reads below never
		// touch the socket. Any status other than 1 counts as ok.
		error = readByte() == STATUS_ERROR;
		if (error) {
			errorClassName = readUTF();
			errorMsg = readUTF();
		} else {
			// The previous error is cleared, so the getters describe only this response.
			errorClassName = null;
			errorMsg = null;
		}
	}

	public boolean isError() {
		return error;
	}

	public String getErrorClassName() {
		return errorClassName;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public byte[] readByteArray() throws IOException {
		// The count comes first; a negative count throws NegativeArraySizeException.
		byte[] result = new byte[readInt()];
		readFully(result);
		return result;
	}

	public int[] readIntArray() throws IOException {
		int[] result = new int[readInt()];
		for (int i = 0; i < result.length; i++) {
			result[i] = readInt();
		}
		return result;
	}

	public String[] readStringArray() throws IOException {
		String[] result = new String[readInt()];
		for (int i = 0; i < result.length; i++) {
			result[i] = readUTF();
		}
		return result;
	}
}
