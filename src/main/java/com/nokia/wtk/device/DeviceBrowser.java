package com.nokia.wtk.device;

/**
 * Device service: the browser of a device.
 */
public interface DeviceBrowser {
    /**
     * ExampleHost passes false for autoNavigate and then waits for historyPushed.
     */
    void load(String url, boolean autoNavigate);
    void reload();
    void back();
    void forward();
    void stop();
}
