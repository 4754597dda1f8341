package com.nokia.wtk.device;

/**
 * A request a device sent for content.
 */
public interface DeviceContentRequested {
    /**
     * BrowserRequest implements this, and its toString gives the method followed by the location.
     */
    String getLocation();
    String getMethod();
    String getType();
    byte[] getData();
}
