package com.nokia.wtk.device;

/**
 * Host service told of the memory use of the Java VM of a device.
 */
public interface DeviceJ2MEListener {
    /**
     * Each change delivers a whole DeviceMemory, with used, free and total together.
     */
    void KVMMemoryChanged(DeviceMemory memory);
}
