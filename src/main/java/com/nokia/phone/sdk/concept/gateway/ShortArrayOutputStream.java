package com.nokia.phone.sdk.concept.gateway;

import java.io.IOException;
import java.io.OutputStream;

// this class is used to wrap an already available short[] target
// instead of creating a new short[] and then wrapping it on a
// ByteArrayOutputStream

public class ShortArrayOutputStream extends OutputStream 
{

	/**
	 * Packs every 2 written bytes big-endian into the next short of targetArr, starting at offset.
	 */
	private short[] targetArr;
	private int offset;

	private byte[] buf = new byte[2];
	private int bufOffs;



	public ShortArrayOutputStream(short[] targetArr, int offset) 
	{
		this.targetArr = targetArr;
		this.offset = offset;
		bufOffs = 0;
	}

	public void write(int b) throws IOException 
	{
		buf[bufOffs++] = (byte)(b);
		if (bufOffs == 2)
		{
			bufToArr();
		}
	}

	public void flush()
	{
		// A single leftover byte is stored as the high byte of the current short; it stays
		// buffered so the next written byte completes the same short.
		if (bufOffs > 0)
			targetArr[offset] = (short)((buf[0] & 0xFF) << 8);
	}

	private void bufToArr()
	{
		short res;
		// Example: bytes 0x12 0x34 give 0x1234. Masking with 0xFF stops sign extension from
		// corrupting the high byte.
		res = (short)((buf[0] & 0xFF) << 8);
		res|= (short)((buf[1] & 0xFF) << 0);
		targetArr[offset++] = res;
		bufOffs = 0;
	}

}
