package com.nokia.wtk.device;

/**
 * Device service: a browser with a WML context.
 */
public interface DeviceWMLBrowser extends DeviceBrowser {
    /**
     * Extends DeviceBrowser, so load, back and stop remain available.
     */
    void refresh();
    void newContext();
    void setContextVar(String name, String value);
}
