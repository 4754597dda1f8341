package com.nokia.wtk.emulator;

/**
 * A DeviceGUIListener is a callback interface for device GUI related events.
 */
public interface DeviceGUIListener
{
    /**
     * Indicates LCD screen has been initialized.
     *
     * @param width the width of the screen.
     * @param height the height of the screen.
     */
    void lcdInitialized(int width, int height);
    
    /**
     * A callback method that is called by the plugin when inforamtion
     * about the LCD iss available.
     *
     * @param screenID the screen identifier.
     * @param mask the screen mask.
     */
    void lcdChanged(int screenID, byte[] mask);

    /**
     * A callback method that is called by the plugin when the backlight
     * level has changed.
     *
     * @param level the new back light level between 0-100.
     */
    void backLightChanged(float level);
    
    /**
     * A callback method that called by the plugin when the vibration
     * state has changed.
     *
     * @param isOn if true the vibration is on false otherwise.
     */
    void vibrationChanged(boolean isOn);
    
    /**
     * A callback method that called by the plugin when the debug views shold
     * is shown. It the debug views should show all notifications are sent. 
     * Otherwise only critcal execetions are sent.
     *
     * @param showDebugViews the showDebugViews state.
     */
    void showDebugViews(boolean showDebugViews);
}
