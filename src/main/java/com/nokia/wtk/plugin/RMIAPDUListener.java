/*
 * Receives APDU and ATR calls over RMI and queues each one as a named callback with its arguments
 * in order. The constructor maps methods by name from the device-package DeviceAPDUListener, not
 * from the plugin interface it implements, and methodForName resolves callback names against that
 * map. The one-argument constructor builds the map first and then hands the target to setListener.
 * invokeMethod is overridden with an empty body.
 */
package com.nokia.wtk.plugin;

import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.HashMap;

public class RMIAPDUListener extends RMIListener implements DeviceAPDUListener {

    private HashMap map;

    public RMIAPDUListener() throws RemoteException {
        super();
        Method[] m = com.nokia.wtk.device.DeviceAPDUListener.class.getDeclaredMethods();
        map = new HashMap();
        for (int i = 0; i < m.length; i++) {
            map.put(m[i].getName(), m[i]);
        }
    }

    public RMIAPDUListener(Object listener) throws RemoteException {
        this();
        setListener(listener);
    }

    protected Method methodForName(String name) {
        return (Method)map.get(name);
    }

    public void APDU(String deviceName, String apduFormat,
                     byte[] commandAPDU, byte[] responseAPDU) throws RemoteException {
        // Names must match a method of the device-package interface for methodForName to resolve
        // them; the byte arrays are passed as given.
        addCallback("APDU", new Object[] {deviceName, apduFormat, commandAPDU,
               responseAPDU});
    }

    public void ATR(String deviceName, String atrID,
                    String atrDescription) throws RemoteException {
        addCallback("ATR", new Object[] {deviceName, atrID, atrDescription});
    }

    protected void invokeMethod(Method m, Object obj, Object[] args) {
        // Direct invocation is disabled
    }
}
