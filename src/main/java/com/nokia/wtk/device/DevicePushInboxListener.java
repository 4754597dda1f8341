package com.nokia.wtk.device;

/**
 * Host service told of messages added to, removed from or activated in a device push inbox.
 */
public interface DevicePushInboxListener {
    void messageAdded(int index, DeviceContentReceived message);
    /**
     * Events use list positions; messageRemoved covers count messages starting at index.
     */
    void messageRemoved(int index, int count);
    void messageActivated(int index);
}
