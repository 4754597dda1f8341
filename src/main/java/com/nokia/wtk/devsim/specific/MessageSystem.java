/*
 * Forwards message listener registration from host-side services to a device-side message system
 * looked up through the Java RMI registry. setInstanceID builds the lookup name from getBaseName()
 * and the instance ID, and a constructor can supply the back-end instead. registerHostService and
 * removeRegisteredHostService keep only DeviceMessageListener instances and pass them to the
 * register and unregister helpers. Without a back-end, registration reports NO_MSG_SYS and removal
 * does nothing.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceMessageSystem;
import com.nokia.wtk.plugin.DeviceMessageListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getBaseName(), which forms the device part of the RMI name.
 */
public abstract class MessageSystem extends Service 
    implements DeviceMessageSystem {
    
    // the actual back-end message system    
    protected com.nokia.wtk.emulator.DeviceMessageSystem messageSystem = null;

    /**
     * Stored before the lookup, so it carries the latest ID even if the lookup fails.
     */
    private String deviceInstanceID;

    // -------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------    

    public MessageSystem() 
    {
    }

    /**
     * The given system is used until a later setInstanceID lookup succeeds and replaces it.
     */
    public MessageSystem( com.nokia.wtk.emulator.DeviceMessageSystem system ) {
	this.messageSystem = system;
    }

    public void setInstanceID( String deviceInstanceID ) {
	this.deviceInstanceID = deviceInstanceID;
	try {
	    // For port 1099, base name "sim" and ID "3", this looks up
	    // "//localhost:1099/sim:3:RMIMessageSystem". Any exception leaves the field at its
	    // previous value.
	    messageSystem = (com.nokia.wtk.emulator.DeviceMessageSystem)
		Naming.lookup( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" 
			       + getBaseName() + ":" + deviceInstanceID + ":" + 
			       "RMIMessageSystem" );
	} catch ( Exception e ) {
	    error( "Unable to connect to device message system", e );
	}
    }

    /**
     * A null list is ignored, and non-listener elements are dropped by registerHostService.
     */
    public void setRegisteredHostServices( List services ) {
	if ( services != null ) {
	    for ( Iterator iter = services.iterator(); iter.hasNext();  ) {
		registerHostService( iter.next() );
	    }
	}
    }
    
    public void registerHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceMessageListener ) ) {
	    registerMessageListener( ( DeviceMessageListener )service );
	}
    }

    public void removeRegisteredHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceMessageListener ) ) {
	    unregisterMessageListener( ( DeviceMessageListener )service );
	}
    }
    
    // -------------------------------------------------------------------------
    // messageSystem implementation
    // -------------------------------------------------------------------------    
    
    protected abstract String getBaseName();

    protected void registerMessageListener( DeviceMessageListener listener ) {

	if ( messageSystem != null ) {
	    try {
		messageSystem.registerMessageListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerMessageListener()", e );
	    }			    
	} else {
	    // Only registration reports a missing back-end; unregisterMessageListener silently returns
	    // in that case.
	    error( NO_MSG_SYS, null );
	}			    	
    }

    protected void unregisterMessageListener( DeviceMessageListener listener ) {

	if ( messageSystem != null ) {
	    try {
		messageSystem.unregisterMessageListener( listener );
	    } catch ( RemoteException e ) {
		// Removal failures go to debug() rather than error().
		debug( "Exception during unregisterMessageListener()", e );
	    }			    
	}
    }

    protected static final String NO_MSG_SYS = "No connection to the device message system";    
}
