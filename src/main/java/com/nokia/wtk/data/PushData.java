/*
 * Maps each of four constructor shapes onto the diagnostics PushData constructor of the same
 * shape; the DeviceContentReceived form reads type, encoding, headers and data from that object
 * and so uses the headers form.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceContentReceived;

public class PushData extends com.nokia.wtk.diagnostics.browser.PushData
{
	public PushData(String type, String encoding, String from, String appId, byte[] pushData)
	{
		super(type, encoding, from, appId, pushData);
	}

	public PushData(String type, String encoding, String appId, byte[] pushData)
	{
		super(type, encoding, appId, pushData);
	}

	public PushData(String type, String encoding, String[][] headers, byte[] pushData)
	{
		super(type, encoding, headers, pushData);
	}

	public PushData(DeviceContentReceived dcr)
	{
		super(dcr.getType(), dcr.getEncoding(), dcr.getHeaders(), dcr.getData());
	}
}
