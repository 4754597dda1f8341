/*
 * Forwards Bluetooth listener registration from host-side services to a device-side Bluetooth
 * service found through the Java RMI registry. setInstanceID builds the registry name from
 * getBaseName() and the instance ID, or a back-end can be handed to the constructor instead. Host
 * services pass through registerHostService, which keeps only DeviceBluetoothListener instances
 * and hands them to registerBluetoothListener. removeRegisteredHostService applies the same filter
 * for removal. Without a back-end, registration reports NO_BLUETOOTH_SERVICE and removal does
 * nothing.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceBluetoothService;
import com.nokia.wtk.plugin.DeviceBluetoothListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Concrete subclasses provide getBaseName(), the first segment of the RMI name used by
 * setInstanceID.
 */
public abstract class BluetoothService extends Service 
    implements DeviceBluetoothService {
    
    // the actual back-end bluetooth service    
    protected com.nokia.wtk.emulator.DeviceBluetoothService bluetoothService = null;

    /**
     * Stored before the lookup, so it reflects the latest ID whether or not the lookup succeeds.
     */
    private String deviceInstanceID;

    // -------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------    

    public BluetoothService() 
    {
    }

    /**
     * The given service remains the back-end until a later setInstanceID lookup succeeds.
     */
    public BluetoothService( com.nokia.wtk.emulator.DeviceBluetoothService service ) {
	this.bluetoothService = service;
    }

    public void setInstanceID( String deviceInstanceID ) {
	this.deviceInstanceID = deviceInstanceID;
	try {
	    // For port 1099, base name "sim" and ID "3", the name looked up is
	    // "//localhost:1099/sim:3:RMIBluetoothService". Any exception, including a failed cast,
	    // skips the assignment and leaves the previous reference in place.
	    bluetoothService = (com.nokia.wtk.emulator.DeviceBluetoothService)
		Naming.lookup( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" 
			       + getBaseName() + ":" + deviceInstanceID + ":" + 
			       "RMIBluetoothService" );
	} catch ( Exception e ) {
	    error( "Unable to connect to device bluetooth service", e );
	}
    }

    /**
     * A null list registers nothing, and each element goes through the type filter in
     * registerHostService.
     */
    public void setRegisteredHostServices( List services ) {
	if ( services != null ) {
	    for ( Iterator iter = services.iterator(); iter.hasNext();  ) {
		registerHostService( iter.next() );
	    }
	}
    }
    
    public void registerHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceBluetoothListener ) ) {
	    registerBluetoothListener( ( DeviceBluetoothListener )service );
	}
    }

    public void removeRegisteredHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceBluetoothListener ) ) {
	    unregisterBluetoothListener( ( DeviceBluetoothListener )service );
	}
    }
    
    // -------------------------------------------------------------------------
    // bluetoothService implementation
    // -------------------------------------------------------------------------    
    
    protected abstract String getBaseName();

    protected void registerBluetoothListener( DeviceBluetoothListener listener ) {

	if ( bluetoothService != null ) {
	    try {
		bluetoothService.registerBluetoothListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerBluetoothListener()", e );
	    }			    
	} else {
	    // A missing back-end is reported here but not in unregisterBluetoothListener, which simply
	    // returns.
	    error( NO_BLUETOOTH_SERVICE, null );
	}			    	
    }

    protected void unregisterBluetoothListener( DeviceBluetoothListener listener ) {

	if ( bluetoothService != null ) {
	    try {
		bluetoothService.unregisterBluetoothListener( listener );
	    } catch ( RemoteException e ) {
		// Removal failures go to debug() instead of error().
		debug( "Exception during unregisterBluetoothListener()", e );
	    }			    
	}
    }

    protected static final String NO_BLUETOOTH_SERVICE = 
	"No connection to the device bluetooth service";    
}
