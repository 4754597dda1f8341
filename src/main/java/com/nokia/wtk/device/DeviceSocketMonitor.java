package com.nokia.wtk.device;

/**
 * Device service: reports the sockets of a device to a DeviceSocketListener.
 */
public interface DeviceSocketMonitor {
}
