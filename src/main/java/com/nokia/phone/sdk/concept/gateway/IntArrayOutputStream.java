package com.nokia.phone.sdk.concept.gateway;

import java.io.IOException;
import java.io.OutputStream;

// this class is used to wrap an already available int[] target
// instead of creating a new int[] and then wrapping it on a
// ByteArrayOutputStream

public class IntArrayOutputStream extends OutputStream 
{

	/**
	 * Packs every 4 written bytes big-endian into the next int of targetArr, starting at offset.
	 */
	private int[] targetArr;
	private int offset;

	private byte[] buf = new byte[4];
	private int bufOffs;



	public IntArrayOutputStream(int[] targetArr, int offset) 
	{
		this.targetArr = targetArr;
		this.offset = offset;
		bufOffs = 0;
	}

	public void write(int b) throws IOException 
	{
		buf[bufOffs++] = (byte)(b & 0xFF);
		if (bufOffs == 4)
		{
			bufToArr();
		}
	}

	public void flush()
	{
		// Trailing bytes are stored as the high bytes of the current int; they stay buffered so
		// the next written bytes complete the same int.
		if (bufOffs > 0) {
			int res = 0;
			for (int i = 0; i < bufOffs; i++)
				res |= (((int)buf[i]) & 0xFF) << (24 - 8 * i);
			targetArr[offset] = res;
		}
	}

	private void bufToArr()
	{
		int res;
		// Example: bytes 0x01 0x02 0x03 0x04 give 0x01020304.
		res = (((int)buf[0]) & 0xFF) << 24;
		res|= (((int)buf[1]) & 0xFF) << 16;
		res|= (((int)buf[2]) & 0xFF) << 8;
		res|= (((int)buf[3]) & 0xFF) << 0;
		targetArr[offset++] = res;
		bufOffs = 0;
	}

}
