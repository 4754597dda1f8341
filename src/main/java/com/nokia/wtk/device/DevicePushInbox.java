package com.nokia.wtk.device;

/**
 * Device service: the push inbox of a device.
 */
public interface DevicePushInbox {
    int[] getMessageIDs();
    /**
     * Takes an id from getMessageIDs, not a position in the list.
     */
    DeviceContentReceived getMessage(int messageID);
    void clearMessages();
}
