/*
 * Collects written bytes in a fixed array and passes them to the target stream when the array
 * fills or on flush. Write errors are ignored, and the buffered bytes are discarded.
 */
package com.nokia.phone.sdk.concept.gateway;

import java.io.IOException;
import java.io.OutputStream;

public class BufferedOutputStream extends OutputStream 
{


	private byte[] buf;
	private int pos;

	private OutputStream target;

	public BufferedOutputStream(OutputStream target, int bufSize) 
	{
		super();
		this.buf = new byte[bufSize];
		this.target = target;
	}

	public void write(int b) throws IOException 
	{
		buf[pos++] = (byte)(b & 0xFF);
		if (pos >= buf.length)
		{
			flush();
		}
	}

	public void flush()
	{
		try 
		{
			target.write(buf, 0, pos);
		} catch (Exception e) { }
		pos = 0;
	}

}
