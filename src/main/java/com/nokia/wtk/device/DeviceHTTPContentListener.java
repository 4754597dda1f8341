package com.nokia.wtk.device;

/**
 * Host service told of the content a device requests, receives and gets pushed.
 */
public interface DeviceHTTPContentListener {
    void contentRequested(DeviceContentRequested request);
    /**
     * fromCache marks a cache hit, which BrowserResponse.isCacheHit also records.
     */
    void contentReceived(DeviceContentReceived content, boolean fromCache);
    void contentPushed(DeviceContentReceived content);
}
