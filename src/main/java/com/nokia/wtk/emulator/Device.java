package com.nokia.wtk.emulator;

import com.nokia.wtk.plugin.DeviceListener;
import com.nokia.wtk.plugin.DeviceLogListener;
import com.nokia.wtk.plugin.DevicePropertyListener;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Device plugin API.
 *
 */
public interface Device extends Remote
{
    /**
     * RMI Naming name for the Device plugin interface.
     */
    String RMI_DEVICE = "RMIDevice";
    
    /**
     * State indicating that the device is not initialized.
     */
    int STATE_UNINITIALIZED = 0;
    
    /**
     * State indicating that the device is initialized.
     */
    int STATE_INITIALIZED = 1;
    
    /**
     * State indicating that the device is power on.
     */
    int STATE_POWER_ON = 2;
    
    /**
     * State indicating that the device is power off.
     */
    int STATE_POWER_OFF = 3;
    
    /**
     * Registers the specified DeviceListener with the plugin.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerDeviceListener(DeviceListener listener)
        throws RemoteException;
    
    /**
     * Unregisters the specified DeviceListener with the plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void unregisterDeviceListener(DeviceListener listener)
        throws RemoteException;    
    
    /**
     * Registers a DeviceLogListener. This listener will be called back
     * when device specific messages are generated.  These are typically
     * associated with exceptions or console output.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void registerDeviceLogListener(DeviceLogListener listener)
        throws RemoteException;
    
    /**
     * Unregisters a DeviceLogListener. This listener will be called back
     * when device specific messages are generated.  These are typically
     * associated with exceptions or console output.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */ 
    void unregisterDeviceLogListener(DeviceLogListener listener)
        throws RemoteException;
    
    /**
     * Initialize the device.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void initialize() throws RemoteException;
    
    /**
     * Power on the device.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void powerOn() throws RemoteException;
    
    /**
     * Shutdown the device.  All threads operating in the context will
     * also be terminated.
     *
     * @exception RemoteException if an error occurs with RMI.
     *
     * @see #shutdown(boolean)
     */
    void shutdown() throws RemoteException;
    
    /**
     * Shutdown the device.  All threads operating in the context will
     * also be terminated optionally forcing data to also disappear.
     *
     * @param destroy destroy all files associated with the implementation.
     *
     * @exception RemoteException if an error occurs with RMI.
     *
     * @see #shutdown()
     */
    void shutdown(boolean destroy) throws RemoteException;
    
    /**
     * Query for the plugin state.
     *
     * @return the state.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    int getDeviceState() throws RemoteException;
    
    /**
     * Shows the device settings UI. This method will only be called while
     * the device is powered on.
     *
     * @exception RemoteException if an error occurs with RMI.
     */    
    void showSettings() throws RemoteException;
    
    /**
     * Registers a DevicePropertyListener with the plugin.  This
     * listener will be called when a device property changes.
     *
     * @param listener the listener to register.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void registerDevicePropertyListener(DevicePropertyListener listener)
        throws RemoteException;
    
    /**
     * Unregisters a DevicePropertyListener with the plugin.
     *
     * @param listener the listener to unregister.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void unregisterDevicePropertyListener(DevicePropertyListener listener)
        throws RemoteException;

    /**
     * Set a device specific property with the specified value.
     *
     * @param property the property name.
     * @param value the property value.
     *
     * @exception RemoteException if an error occurs with RMI.
     */
    void setProperty(String property, Serializable value)
        throws RemoteException;
}
