package com.nokia.wtk.device;

/**
 * Host service that takes the debug, warning, error and console messages of a device.
 */
public interface DeviceMessageHandler {
    /**
     * Callers can test this before building debug text for the handler.
     */
    boolean isDebugEnabled();
    void debug(String message, Throwable details);
    void warning(String message, Throwable details);
    void error(String message, Throwable details);
    void console(String message, Throwable details);
}
