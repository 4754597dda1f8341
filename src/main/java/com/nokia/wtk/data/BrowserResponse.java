/*
 * Exposes the diagnostics BrowserResponse in this package, forwarding all nine response fields,
 * including the cache flag and expiry time in milliseconds, to it unchanged.
 */
package com.nokia.wtk.data;

public class BrowserResponse extends com.nokia.wtk.diagnostics.browser.BrowserResponse
{
	public BrowserResponse( String url,
							int status,
							String contentType,
							String contentEncoding,
							String etag,
							String statusText,
							byte[] body,
							boolean fromCache,
							long expiryTimeMillis )
	{
		super(url, status, contentType, contentEncoding, etag, statusText, body, fromCache, expiryTimeMillis);
	}
}
