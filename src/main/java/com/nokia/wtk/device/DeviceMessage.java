package com.nokia.wtk.device;

/**
 * A message of a device, made of fragments.
 */
public interface DeviceMessage extends java.io.Serializable {
    /**
     * A message is nothing more than its fragments; each fragment carries its own index.
     */
    DeviceMessageFragment[] getFragments();
}
