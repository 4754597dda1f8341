package com.nokia.wtk.device;

/**
 * A file or folder in a device file system.
 */
public interface DeviceFile extends java.io.Serializable {
    /**
     * Serializable, so RMI passes files by value rather than as remote references.
     */
    int getID();
    DeviceFile getParent();
    String getName();
    int getType();
    int getLastModifiedTime();
}
