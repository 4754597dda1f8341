package com.nokia.wtk.device;

/**
 * Content a device received or was pushed.
 */
public interface DeviceContentReceived extends java.io.Serializable {
    String getType();
    String getEncoding();
    /**
     * Each entry is a name and value pair, as BrowserResponse and PushData build them.
     */
    String[][] getHeaders();
    byte[] getData();
}
