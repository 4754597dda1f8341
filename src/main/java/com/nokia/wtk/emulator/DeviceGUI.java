package com.nokia.wtk.emulator;

/**
 * DeviceGUI interface to the device GUI.
 *
 */
public interface DeviceGUI
{    
    /**
     * Registers a device GUI listener that is notified when
     * events occur on the device GUI.
     *
     * @param listener the defined listener 
     */    
    void registerDeviceGUIListener(DeviceGUIListener listener);
    
    
    /**
     * Unregisters a device GUI listener.
     *
     * @param listener the defined listener 
     */    
    void unregisterDeviceGUIListener(DeviceGUIListener listener);
    
    
    /**
     * Sets the state of a key.
     *
     * @param keycode the keycode
     * @param onOff the key state (true = pressed, false = released)
     */    
    void setKeyState(int keycode, boolean onOff);
}
