package com.nokia.wtk.emulator;

import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceGUIListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceGUIListener implementation asynchronously.
 *
 */
public class DeviceGUIDistributor extends CallbackDistributor
{
    /**
     * The name of the LCD initialized method.
     */
    private static final String LCD_INITIALIZED = "lcdInitialized";
    
    /**
     * The name of the LCD method.
     */
    private static final String LCD_CHANGED = "lcdChanged";
    
    /**
     * The name of the backlight method.
     */
    private static final String BACKLIGHT_CHANGED = "backLightChanged";
    
    /**
     * The name of the vibration method.
     */
    private static final String VIBRATION_CHANGED = "vibrationChanged";

    /**
     * The name of the show debug views method.
     */
    private static final String SHOW_DEBUG_VIEWS = "showDebugViews";

    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DeviceGUIDistributor.
     */
    public DeviceGUIDistributor()
    {
        // DeviceGUIListener is not a Remote interface, but the same lookup by declared method name
        // applies.
        Method[] methods = DeviceGUIListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // A name occurring twice keeps whichever method reflection returned last.
            map.put(methods[count].getName(), methods[count]);
        }
    }

    /**
     * Calls <CODE>lcdInitialized</CODE> method of all registered
     * listeners.
     *
     * @param width the width of the LCD.
     * @param height the height of the LCD.
     */
    public void lcdInitialized(int width, int height)
    {
        // Both sizes are boxed in the order of the listener signature, width first and then
        // height.
        addCallback(LCD_INITIALIZED,
                new Object[] { new Integer(width), new Integer(height) });
    }

    /**
     * Calls <CODE>lcdChanged</CODE> method of all registered listeners.
     *
     * @param screenID the screen identifier.
     * @param mask the screen pixel value.
     */
    public void lcdChanged(int screenID, byte[] mask)
    {
        // The mask array is queued by reference, so changes the caller makes before delivery are
        // also seen by the listener.
        addCallback(LCD_CHANGED,
                new Object[] { new Integer(screenID), mask });
    }
    
    /**
     * Calls <CODE>backLightChanged</CODE> method of all registered
     * listeners.
     *
     * @param level the level.
     */
    public void backLightChanged(float level)
    {
        // BACKLIGHT_CHANGED uses the mixed-case name "backLightChanged", which must match the
        // listener method exactly.
        addCallback(BACKLIGHT_CHANGED, new Object[] { new Float(level) });
    }
    
    /**
     * Calls <CODE>vibrationChanged</CODE> method of all registered
     * listeners.
     *
     * @param isOn true if the vibration is on false otherwise.
     */
    public void vibrationChanged(boolean isOn)
    {
        addCallback(VIBRATION_CHANGED, new Object[] { new Boolean(isOn) });
    }
    
    /**
     * Calls <CODE>showDebugViews</CODE> method of all registered
     * listeners.
     *
     * @param showDebug flag specifying whether debug views should be shown.
     */
    public void showDebugViews(boolean showDebug)
    {
        addCallback(SHOW_DEBUG_VIEWS, new Object[] { new Boolean(showDebug) });
    }
    
    /**
     * Returns null for any name not declared on DeviceGUIListener.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
