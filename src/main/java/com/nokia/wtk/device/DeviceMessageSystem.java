package com.nokia.wtk.device;

/**
 * Device service: reports the messages of a device to a DeviceMessageListener.
 */
public interface DeviceMessageSystem {
}
