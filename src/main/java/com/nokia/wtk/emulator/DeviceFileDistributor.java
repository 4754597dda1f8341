package com.nokia.wtk.emulator;

import com.nokia.wtk.device.DeviceFile;
import com.nokia.wtk.plugin.DeviceFileListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceFileListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceFileListener implementation asynchronously.
 *
 */
public class DeviceFileDistributor extends CallbackDistributor
{
    /**
     * The name of the file added method.
     */
    private static final String FILE_ADDED = "fileAdded";
    
    /**
     * The name of the file deleted method.
     */
    private static final String FILE_DELETED = "fileDeleted";
    
    /**
     * The name of the file updated method.
     */
    private static final String FILE_UPDATED = "fileUpdated";
    
    /**
     * The method map.
     */
    private HashMap map;
    
    /**
     * Create a new DeviceFileDistributor.
     */
    public DeviceFileDistributor()
    {
        // Only methods declared directly on DeviceFileListener become lookup entries.
        Method[] methods =
            DeviceFileListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // Keyed by simple name, so overloaded listener methods would collapse to a single
            // entry.
            map.put(methods[count].getName(), methods[count]);
        }
    }

    /**
     * A file has been added.
     *
     * @param file the added file.
     */
    public void fileAdded(DeviceFile file)
    {
        // The same DeviceFile reference is queued; nothing here copies it before delivery.
        addCallback(FILE_ADDED, new Object[] { file });
    }
    
    /**
     * A file has been deleted.
     *
     * @param file the deleted file.
     */
    public void fileDeleted(DeviceFile file)
    {
        addCallback(FILE_DELETED, new Object[] { file });
    }
    
    /**
     * A file has been updated.
     *
     * @param file the updated file.
     */
    public void fileUpdated(DeviceFile file)
    {
        addCallback(FILE_UPDATED, new Object[] { file });
    }
    
    /**
     * Returns null when the name is not declared on DeviceFileListener.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
