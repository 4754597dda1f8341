package com.nokia.wtk.device;

/**
 * Host service told of changes to the WML browser context of a device.
 */
public interface DeviceWMLBrowserContextListener {
    void contextVariablesCleared();
    void contextVariableChanged(String name, String newValue);
    /**
     * hasTimer reports whether a timer exists, and value is passed along with it.
     */
    void timerUpdate(boolean hasTimer, int value);
}
