package com.nokia.wtk.device;

/**
 * Host service told of the messages, and their fragments, a device sends and receives.
 */
public interface DeviceMessageListener {
    /**
     * Fragments and whole messages are reported by separate calls, in each direction.
     */
    void fragmentSent(DeviceMessageFragment fragment);
    void fragmentReceived(DeviceMessageFragment fragment);
    void messageSent(DeviceMessage message);
    void messageReceived(DeviceMessage message);
}
