/*
 * Holds a peer message as a byte array plus a table of string headers. One constructor reads an
 * incoming BEEP stream into a read-only message. The other creates an empty, writeable message for
 * outgoing requests and replies. The setters throw UnsupportedOperationException on a read-only
 * message, and array-valued headers are stored as one joined string.
 */
package com.nokia.connect.p2p.protocol.beep;

import com.nokia.connect.p2p.Message;
import com.nokia.connect.p2p.PeerException;
import com.nokia.wtk.util.IOUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.beepcore.beep.core.BEEPException;
import org.beepcore.beep.core.InputDataStreamAdapter;

class BeepMessage implements Message {
	/**
	 * False for messages read from a stream; only the no-argument constructor sets it true.
	 */
	private boolean writeable = false;
	
	protected byte data[];

	protected Hashtable headers;

	public BeepMessage(InputDataStreamAdapter idsa) throws PeerException {
		// Reads until the end of the message, waiting for frames that have not yet arrived.
		try {
			data = IOUtils.readStream(idsa);
		} catch (Exception e) {
			throw new PeerException("Error reading reply.", e);
		}
		
		headers = new Hashtable();
		try {
			Enumeration names = idsa.getHeaderNames();
			String header;
			while(names.hasMoreElements()) {
				header = (String) names.nextElement();
				headers.put(header, idsa.getHeaderValue(header));
			}
		} catch(BEEPException e) {
			throw new PeerException("Error reading reply headers.", e);
		}
	}

	protected BeepMessage() {
		writeable = true;
		headers = new Hashtable();
	}

	public String[] getHeaderNames() {
		// The order of the names follows the Hashtable and is not defined.
		String[] hnames = new String[headers.size()];
		Enumeration e = headers.keys();
		int i = 0;
		while(e.hasMoreElements()) {
			hnames[i++] = (String) e.nextElement();
		}
		return hnames;
	}

	public String getHeader(String hname) {
		return (String) headers.get(hname);
	}

	/**
	 * A missing header gives an empty array. The separator goes to String.split, so it is read as
	 * a regular expression and trailing empty pieces are dropped; for example, "a,b,c" with the
	 * default gives {"a","b","c"}.
	 */
	public String[] getHeaderAsArray(String hname, String separator) {
		String hvalue = getHeader(hname);
		if (hvalue == null) {
			return new String[0];
		}
		
		if (separator == null) {
			separator = ",";
		}

		return hvalue.split(separator);
	}

	public void setHeader(String hname, String value)
			throws UnsupportedOperationException {
		
		if (!writeable) {
			throw new UnsupportedOperationException("Read only.");
		}
		
		if (hname == null) {
			return;
		}

		// Hashtable refuses null values, so a null value removes the header instead of storing it.
		if (value == null) {
			headers.remove(hname);
		} else {
			headers.put(hname, value);
		}
	}

	public void setHeaderAsArray(String hname, String[] hvalue, String separator)
			throws UnsupportedOperationException {
		
		if (!writeable) {
			throw new UnsupportedOperationException("Read only.");
		}
		
		if (hname == null) {
			return;
		}

		// A null or empty array removes the header rather than storing an empty string.
		if (hvalue == null || hvalue.length == 0) {
			headers.remove(hname);
			return;
		}

		StringBuffer strval = new StringBuffer();
		if (separator == null) {
			separator = ",";
		}
		
		// create long string
		for (int i =0; i<hvalue.length; i++) {
			strval.append(hvalue[i]);
			if (i != (hvalue.length-1) ) {
				strval.append(separator);
			}
		}
		
		headers.put(hname, strval.toString());
	}

	/**
	 * Null for a new writeable message until setData is called.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) throws UnsupportedOperationException{
		if (!writeable) {
			throw new UnsupportedOperationException("Read only.");
		}
		this.data = data;
	}
}
