/*
 * The outgoing counterpart of the receive wrapper: shared message fields pass to BluetoothData,
 * and only the destination address is stored here.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceBluetoothSend;

public class BluetoothDataSend extends BluetoothData implements DeviceBluetoothSend
{
	private String toAddress;

	public BluetoothDataSend(String toAddress, int connectionID, int attributes, int messageID, byte[] data)
	{
		super(connectionID, attributes, messageID, data);
		this.toAddress = toAddress;
	}

	public String getToAddress()
	{
		return toAddress;
	}
}
