/*
 * Wraps a received Bluetooth message: the connection ID, attributes, message ID and payload go to
 * BluetoothData, and only the sender's address is kept here.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceBluetoothReceive;

public class BluetoothDataReceive extends BluetoothData implements DeviceBluetoothReceive
{
	private String fromAddress;

	public BluetoothDataReceive(String fromAddress, int connectionID, int attributes, int messageID, byte[] data)
	{
		super(connectionID, attributes, messageID, data);
		this.fromAddress = fromAddress;
	}

	public String getFromAddress()
	{
		return fromAddress;
	}

}
