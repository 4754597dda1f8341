package com.nokia.wtk.device;

/**
 * A simulated device: services are reached through getInstanceOf, host services are handed in through setInstanceOf.
 */
public interface Device {
    void openDevice();
    void closeDevice();
    Object getInstanceOf(Class cls);
    /**
     * Returns whether the device took the host service; ExampleHost prints the result.
     */
    boolean setInstanceOf(Class cls, Object o);
}
