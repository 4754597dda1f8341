package com.nokia.wtk.device;

/**
 * Device service: reports the smart card traffic of a device to a DeviceAPDUListener.
 */
public interface DeviceAPDUMonitor {
}
