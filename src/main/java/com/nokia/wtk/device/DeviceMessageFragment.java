package com.nokia.wtk.device;

/**
 * One fragment of a device message.
 */
public interface DeviceMessageFragment extends java.io.Serializable {
    String getSourceAddress();
    String getDestinationAddress();
    /**
     * Gives the position of this fragment within a message of getMessageLength.
     */
    int getIndexInMessage();
    int getMessageLength();
    byte[] getData();
}
