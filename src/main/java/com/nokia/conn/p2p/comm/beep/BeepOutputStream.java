package com.nokia.conn.p2p.comm.beep;

import com.nokia.conn.p2p.comm.P2PHeaders;
import com.nokia.conn.p2p.comm.P2POutputStream;

import org.beepcore.beep.core.ByteOutputDataStream;
import org.beepcore.beep.core.StringOutputDataStream;

/**
 * Implementation of the P2POutputStream - creates Beep OutputStream
 * instances (OutputDataStream).
 * 
 * Default Beep content type is "application/beep+xml"
 * 
 */
public class BeepOutputStream implements P2POutputStream {
	
	/** Default content type for Beep packets */
	public static final String DEFAULT_CONTENT_TYPE = "application/beep+xml";
	
	/**
	 * Creates a new BeepOutputStream instance 
	 */
	public BeepOutputStream() {
	}
	
	/**
	 * Creates a new Beep StringOutputStream.
	 * The data is in memory as a string.
	 * 
	 * @param contentType MIME type of the content data
	 * @param header descriptive header information.
	 * @param content content data (XML)
	 * @return Beep string output stream.
	 */
	public Object createStringStream(String contentType, P2PHeaders header, String content) {
		// A null content type falls back to DEFAULT_CONTENT_TYPE; an empty string is passed
		// through unchanged.
		if (contentType == null) {
			contentType = DEFAULT_CONTENT_TYPE;
		}
		StringOutputDataStream os = new StringOutputDataStream(contentType, content);
		// Headers are optional; with null headers the stream carries only the content type. Every
		// name from getHeaderNames is copied, so a name with a null value is still set.
		if (header != null) {
			String[] names = header.getHeaderNames();
			for (int i = 0; i < names.length; i++) {
				os.setHeaderValue(names[i], header.getHeaderValue(names[i]));
			}
		}
		return os;
	}

	/**
	 * Creates a new Beep ByteOutputStream.
	 * The data is in memory as an array of bytes.
	 * 
	 * @param contentType MIME type of the content data
	 * @param header descriptive header information.
	 * @param content binary content data
	 * @return Beep byte output stream.
	 */
	public Object createByteStream(String contentType, P2PHeaders header, byte[] content) {
		// Same null fallback as createStringStream, so binary payloads without a type are labelled
		// as XML.
		if (contentType == null) {
			contentType = DEFAULT_CONTENT_TYPE;
		}
		ByteOutputDataStream os = new ByteOutputDataStream(contentType, content);
		// Header copying mirrors createStringStream; keep both loops in step if the header rules
		// change.
		if (header != null) {
			String[] names = header.getHeaderNames();
			for (int i = 0; i < names.length; i++) {
				os.setHeaderValue(names[i], header.getHeaderValue(names[i]));
			}
		}
		return os;
	}
}
