package com.nokia.wtk.device;

/**
 * Host service told of files added to, deleted from or updated in a device file system.
 */
public interface DeviceFileSystemListener {
    /**
     * Each call carries the DeviceFile concerned rather than a path.
     */
    void fileAdded(DeviceFile file);
    void fileDeleted(DeviceFile file);
    void fileUpdated(DeviceFile file);
}
