/*
 * Passes URL, method, content type and body straight to the diagnostics BrowserRequest.
 */
package com.nokia.wtk.data;

public class BrowserRequest extends com.nokia.wtk.diagnostics.browser.BrowserRequest
{
	public BrowserRequest(String url, String method, String contentType, byte[] data)
	{
		super(url, method, contentType, data);
	}
}
