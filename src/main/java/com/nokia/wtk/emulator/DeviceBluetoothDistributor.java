package com.nokia.wtk.emulator;

import com.nokia.wtk.data.BluetoothDataReceive;
import com.nokia.wtk.data.BluetoothDataSend;
import com.nokia.wtk.plugin.DeviceBluetoothListener;
import com.nokia.wtk.util.CallbackDistributor;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * RMI callback distributor used with a DeviceBluetoothListener
 * implementation.  Methods on this class are called directly by the
 * application implementing a listener and calls are delivered to the
 * DeviceBluetoothListener implementation asynchronously.
 *
 */
public class DeviceBluetoothDistributor extends CallbackDistributor
{
    /**
     * The name of the Bluetooth sent method.
     */
    private static final String BLUETOOTH_SENT = "bluetoothSent";
    /**
     * The name of the Bluetooth received method; it must match the listener method name exactly.
     */
    private static final String BLUETOOTH_RECEIVED = "bluetoothReceived";
    
    /**
     * The method map.
     */
    private HashMap map;
    
    
    /**
     * Create a new DeviceBluetoothDistributor.
     */
    public DeviceBluetoothDistributor()
    {
        // Only methods declared directly on DeviceBluetoothListener are mapped, not inherited
        // ones.
        Method[] methods =
            DeviceBluetoothListener.class.getDeclaredMethods();
        
        // Save the listener delegate methods for later use.
        map = new HashMap();
        
        for (int count = 0; count < methods.length; count++)
        {
            // A later method with the same name replaces an earlier one, so overloads cannot be
            // told apart.
            map.put(methods[count].getName(), methods[count]);
        }
    }

    /**
     * Sends a Bluetooth message.
     *
     * @param send Bluetooth data.
     */
    public void bluetoothSent(BluetoothDataSend send)
    {
        // The callback is queued rather than called here, so the listener runs later and not on
        // this thread.
        addCallback(BLUETOOTH_SENT, new Object[] { send });
    }
    
    /**
     * Receives a Bluetooth message.
     *
     * @param receive Bluetooth data.
     */
    public void bluetoothReceived(BluetoothDataReceive receive)
    {
        addCallback(BLUETOOTH_RECEIVED, new Object[] { receive });
    }

    /**
     * Method look up.
     */
    protected Method methodForName(String name)
    {
        return (Method)map.get(name);
    }
}
