package com.nokia.wtk.device;

/**
 * Values of the device.wapserver.* properties.
 */
public interface DeviceWAPServerConfigProperties {
    /** WSP without WTLS over datagrams. */
    int CT_UNSECURE_CONNECTION_LESS = 0;
}
