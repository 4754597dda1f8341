package com.nokia.wtk.emulator;

import com.nokia.wtk.data.MemoryData;
import com.nokia.wtk.plugin.DeviceJ2MEListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceJ2MEListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceJ2MEListener implementation asynchronously.
 *
 */
public class DeviceJ2MEDistributor extends CallbackDistributor
{
    /**
     * The name of the KVM memory changed method.
     */
    private static final String KVM_MEMORY_CHANGED = "KVMMemoryChanged";
    
    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DeviceJ2MEDistributor.
     */
    public DeviceJ2MEDistributor()
    {
        // Only methods declared directly on DeviceJ2MEListener are mapped.
        Method[] methods =
            DeviceJ2MEListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // Entries are keyed by simple name, so the constant "KVMMemoryChanged" must match its
            // case exactly.
            map.put(methods[count].getName(), methods[count]);
        }
    }

    /**
     * The KVM memory usage has changed.
     *
     * @param memoryData the memory data.
     */
    public void KVMMemoryChanged(MemoryData memoryData)
    {
        // The callback is queued and runs later, not during this call.
        addCallback(KVM_MEMORY_CHANGED, new Object[] { memoryData });
    }
    
    
    /**
     * Method look up.
     */
    protected Method methodForName(String name)
    {
        // Returns null for an unknown name.
        return (Method)map.get(name);
    }
}
