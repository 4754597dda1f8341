/*
 * Forwards the emulator's Bluetooth traffic events to DeviceBluetoothListeners over RMI. The
 * constructor builds a name-to-Method table of this class's native methods, which RMIListener
 * reaches through methodForName and invokeMethod. It then registers itself natively so the
 * emulator starts calling bluetoothSent and bluetoothReceived. Each of those calls packs its
 * arguments into a BluetoothDataSend or BluetoothDataReceive and hands it to the shared
 * DeviceBluetoothDistributor. The distributor's listener set is changed only while holding its
 * lock.
 */
package com.nokia.wtk.emulator;

import com.nokia.wtk.data.BluetoothDataReceive;
import com.nokia.wtk.data.BluetoothDataSend;
import com.nokia.wtk.plugin.DeviceBluetoothListener;
import com.nokia.wtk.util.RMIListener;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
* Implements the services of a Bluetooth device for the current
* emulator.  It handles emulator callbacks for listener events.
 */
public class EmulatorBluetoothService extends RMIListener 
    implements DeviceBluetoothService {
    
    /**
     * Holds native methods of this class keyed by name; because only natives are stored, the
     * public one-argument registerBluetoothListener overload never collides with the native
     * no-argument method of the same name.
     */
    private HashMap methodMap = null;
    protected DeviceBluetoothDistributor deviceBluetoothDistributor = null;

    public EmulatorBluetoothService() throws RemoteException {
        super();
        setListener(this);
        deviceBluetoothDistributor = new DeviceBluetoothDistributor();
        Method methods[] = this.getClass().getDeclaredMethods();
        methodMap = new HashMap();
        for ( int i = 0; i < methods.length; i++){
            if (Modifier.isNative(methods[i].getModifiers())){
                methodMap.put( methods[i].getName(), methods[i]);
            }
        }
        // Called last so the distributor and method table already exist when the native side
        // starts delivering callbacks.
        registerBluetoothListener();
    }

    protected Method methodForName(String name){
        return (Method) methodMap.get(name);
    }

    /**
     * Implements interface methods required by RMIListener to
     * invoke methods reflexively
     */
    protected void invokeMethod(Method m, Object target, Object args[]){
        try{
            m.invoke(target, args); 
        } catch (Exception e){
            // Failures of the reflective call, including exceptions thrown inside the native
            // method, are only printed to standard error and never reach the caller.
            System.err.println("Exception in invokeMethod: " + e);
        }
    }

    // Native methods to register/unregister with the java process listener  
    protected native void registerBluetoothListener();
    protected native void unregisterBluetoothListener();
     
    /**
     * Locks on the distributor so adds and removes arriving on different RMI threads do not
     * interleave.
     */
    public void registerBluetoothListener(DeviceBluetoothListener listener)
        throws RemoteException {
        synchronized(deviceBluetoothDistributor) {
            deviceBluetoothDistributor.addListener(listener);
        }
     }

    public void unregisterBluetoothListener(DeviceBluetoothListener listener)
        throws RemoteException {
        synchronized(deviceBluetoothDistributor) {
            deviceBluetoothDistributor.removeListener(listener);
        }
     }
             
    public void bluetoothSent(String serviceName, int serviceId,
                              int dataCode, int status, 
                              byte[] payload) throws RemoteException {
        
        // Wraps the raw fields in one value object before the distributor fans it out to its
        // listeners.
        BluetoothDataSend data = new BluetoothDataSend(serviceName, serviceId,
                                                       dataCode, status, 
                                                       payload);
        if(data != null) {
            deviceBluetoothDistributor.bluetoothSent(data);
        }
    }
    
    public void bluetoothReceived(String serviceName, int serviceId,
                                  int dataCode, int status, 
                                  byte[] payload) throws RemoteException {
        BluetoothDataReceive data = 
            new BluetoothDataReceive(serviceName, serviceId, dataCode, status,
                                     payload);
        if(data != null) {
            deviceBluetoothDistributor.bluetoothReceived(data);
        }
    }
}
