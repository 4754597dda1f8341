package com.nokia.wtk.device;

/**
 * Device service: the file system of a device.
 */
public interface DeviceFileSystem {
    /**
     * Returns an array because a file system can have several roots.
     */
    DeviceFile[] getRoots();
    DeviceFile getJ2MERoot();
}
