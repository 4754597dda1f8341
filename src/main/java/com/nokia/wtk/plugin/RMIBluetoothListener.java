/*
 * Receives Bluetooth send and receive calls over RMI and queues each as a named callback carrying
 * its data object. The constructor reflects over the device-package DeviceBluetoothListener and
 * keys each declared method by name, which methodForName then uses to resolve BLUETOOTH_SENT and
 * BLUETOOTH_RECEIVED. The one-argument constructor runs the no-argument one and then passes the
 * target object to setListener. invokeMethod is overridden with an empty body.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.data.BluetoothDataReceive;
import com.nokia.wtk.data.BluetoothDataSend;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIBluetoothListener extends RMIListener implements DeviceBluetoothListener  {

    /**
     * Both constants must equal method names declared by the device-package
     * DeviceBluetoothListener, or methodForName returns null.
     */
    private static final String BLUETOOTH_SENT = "bluetoothSent";
    private static final String BLUETOOTH_RECEIVED = "bluetoothReceived";
    private HashMap map;

    public RMIBluetoothListener() throws RemoteException {
        super();
        Method[] m = com.nokia.wtk.device.DeviceBluetoothListener.class.getDeclaredMethods();
        map = new HashMap();
        for (int i = 0; i < m.length; i++) {
            map.put(m[i].getName(), m[i]);
        }
    }

    public RMIBluetoothListener(Object listener) throws RemoteException {
        this();
        setListener(listener);
    }

    protected Method methodForName(String name) {
        return (Method)map.get(name);
    }

    protected void invokeMethod(Method m, Object obj, Object[] args) {
        // Direct invocation is disabled
    }

    public void bluetoothSent(BluetoothDataSend data) throws RemoteException {
        addCallback(BLUETOOTH_SENT, new Object[] {data});
    }

    public void bluetoothReceived(BluetoothDataReceive data) throws  RemoteException {
        addCallback(BLUETOOTH_RECEIVED, new Object[] {data});
    }
}
