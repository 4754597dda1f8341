package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceListener implementation asynchronously.
 *
 */
public class DeviceDistributor extends CallbackDistributor
{
    /**
     * The name of the device state changed method.
     */
    private static final String DEVICE_STATE_CHANGED = "deviceStateChanged";
    
    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DeviceDistributor.
     */
    public DeviceDistributor()
    {
        // Only methods declared directly on DeviceListener are available for lookup.
        Method[] methods = DeviceListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            map.put(methods[count].getName(), methods[count]);
        }
    }
    
    /**
     * The state of the device has changed.
     *
     * @param state the new device state.
     *
     * @see com.nokia.wtk.emulator.Device#STATE_INITIALIZED
     * @see com.nokia.wtk.emulator.Device#STATE_UNINITIALIZED
     * @see com.nokia.wtk.emulator.Device#STATE_POWER_ON
     * @see com.nokia.wtk.emulator.Device#STATE_POWER_OFF     
     */
    public void deviceStateChanged(int state)
    {
        // The int is boxed because reflective argument arrays hold objects; the listener receives
        // it unboxed.
        addCallback(DEVICE_STATE_CHANGED, new Object[] { new Integer(state) });
    }
    
    /**
     * Returns null for any name not declared on DeviceListener.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
