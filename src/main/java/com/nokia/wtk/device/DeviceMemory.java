package com.nokia.wtk.device;

/**
 * The memory use of the Java VM of a device.
 */
public interface DeviceMemory extends java.io.Serializable {
    /**
     * Serializable, so RMI passes these figures by value rather than as a remote object.
     */
    int getUsed();
    int getFree();
    int getTotal();
}
