package com.nokia.wtk.data;

import java.io.Serializable;

/**
 * The fields Bluetooth data shares in both directions: the connection, its attributes, the
 * message id and the bytes.
 */
public class BluetoothData implements Serializable
{
	private int connectionID;
	private int attributes;
	private int messageID;
	private byte[] data;

	public BluetoothData(int connectionID, int attributes, int messageID, byte[] data)
	{
		this.connectionID = connectionID;
		this.attributes = attributes;
		this.messageID = messageID;
		// The array is kept by reference, not copied. getData returns that same array.
		this.data = data;
	}

	public int getConnectionID()
	{
		return connectionID;
	}

	public int getAttributes()
	{
		return attributes;
	}

	public int getMessageID()
	{
		return messageID;
	}

	public byte[] getData()
	{
		return data;
	}
}
