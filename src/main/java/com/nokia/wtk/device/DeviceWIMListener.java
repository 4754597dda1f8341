package com.nokia.wtk.device;

/**
 * Host service told of wireless identity module events and status messages.
 */
public interface DeviceWIMListener {
    /**
     * Events and status messages arrive as numeric codes; only a status message has text.
     */
    void wimEvent(int eventType, int count, int code);
    void statusMessage(int messageCode, String message);
}
