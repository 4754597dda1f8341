package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceLogListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceLogListener  implementation.
 * Methods on this class are called directly by the application implementing
 * a listener and calls are delivered to the DeviceLogListener
 * implementation asynchronously.
 *
 */
public class DeviceLogDistributor extends CallbackDistributor
{
    /**
     * The name of the device error method.
     */
    private static final String DEVICE_ERROR = "deviceError";
    
    /**
     * The name of the device warning method.
     */
    private static final String DEVICE_WARNING = "deviceWarning";
    
    /**
     * The name of the device debug method.
     */
    private static final String DEVICE_DEBUG = "deviceDebug";

    /**
     * The name of the device console method.
     */
    private static final String DEVICE_CONSOLE = "deviceConsole";

    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DeviceLogDistributor.
     */
    public DeviceLogDistributor()
    {
        // Only methods declared directly on DeviceLogListener are mapped.
        Method[] methods = DeviceLogListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // Keyed by simple name; overloads would overwrite one another.
            map.put(methods[count].getName(), methods[count]);
        }
    }
    
    /**
     * Calls <CODE>deviceError</CODE> method of all registered listeners.
     *
     * @param message the error message.
     * @param t the associated exception.
     */
    public void deviceError(String message, Throwable t)
    {
        // The message and throwable are passed in this order to match the listener signature;
        // either one may be null and is passed as is.
        addCallback(DEVICE_ERROR, new Object[] { message, t });
    }
    
    /**
     * Calls <CODE>deviceWarning</CODE> method of all registered listeners.
     *
     * @param message the warning message.
     * @param t the associated exception.
     */
    public void deviceWarning(String message, Throwable t)
    {
        // Same argument order as deviceError: message first, then throwable.
        addCallback(DEVICE_WARNING, new Object[] { message, t });
    }
    
    /**
     * Calls <CODE>deviceDebug</CODE> method of all registered listeners.
     *
     * @param message the debug message.
     * @param t the associated exception.
     */
    public void deviceDebug(String message, Throwable t)
    {
        // Same argument order as deviceError: message first, then throwable.
        addCallback(DEVICE_DEBUG, new Object[] { message, t });
    }
    
    /**
     * Calls <CODE>deviceConsole</CODE> method of all registered listeners.
     *
     * @param message the console message.
     * @param t the associated exception.
     */
    public void deviceConsole(String message, Throwable t)
    {
        // Console output uses the same two-argument form as the other log levels.
        addCallback(DEVICE_CONSOLE, new Object[] { message, t });
    }
    
    /**
     * Returns null for a name not declared on DeviceLogListener.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
