package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DevicePropertyListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DevicePropertyListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DevicePropertyListener implementation asynchronously.
 *
 */
public class DevicePropertyDistributor extends CallbackDistributor
{
    /**
     * The name of the property changed method.
     */
    private static final String PROPERTY_CHANGED = "propertyChanged";
    
    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DevicePropertyDistributor.
     */
    public DevicePropertyDistributor()
    {
        // Only methods declared directly on DevicePropertyListener are mapped.
        Method[] methods = DevicePropertyListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // Keyed by simple name; an overload would replace the earlier entry.
            map.put(methods[count].getName(), methods[count]);
        }
    }
    
    /**
     * A device property has changed.
     *
     * @param property the property name.
     * @param value the property value.
     */
    public void propertyChanged(String property, Serializable value)
    {
        // Both arguments are queued by reference, name first and then value, to match the listener
        // signature.
        addCallback(PROPERTY_CHANGED, new Object[] { property, value });
    }
    
    /**
     * Returns null for an unknown name.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
