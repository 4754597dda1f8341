/*
 * Forwards APDU listener registration from host-side services to a device-side APDU monitor
 * reached over Java RMI. The back-end reference comes either from the constructor or from
 * setInstanceID, and while it is null the register path only reports an error and the unregister
 * path does nothing. setRegisteredHostServices and registerHostService narrow arbitrary objects
 * down to DeviceAPDUListener instances before passing them to registerAPDUListener.
 * removeRegisteredHostService mirrors that filter and passes matches to unregisterAPDUListener.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceAPDUMonitor;
import com.nokia.wtk.plugin.DeviceAPDUListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getBaseName(), which becomes the device part of the RMI name looked up in
 * setInstanceID.
 */
public abstract class APDUMonitor extends Service 
    implements DeviceAPDUMonitor 
{
    // the actual back-end APDU monitor    
    protected com.nokia.wtk.emulator.DeviceAPDUMonitor APDUMonitor = null;

    /**
     * Assigned before the lookup runs, so it holds the new ID even when the lookup fails.
     */
    private String deviceInstanceID;

    // -------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------    

    public APDUMonitor() 
    {
    }

    /**
     * A monitor passed here stays in use until a later setInstanceID lookup succeeds and replaces
     * it.
     */
    public APDUMonitor( com.nokia.wtk.emulator.DeviceAPDUMonitor monitor ) {
	this.APDUMonitor = monitor;
    }

    public void setInstanceID( String deviceInstanceID ) {
	this.deviceInstanceID = deviceInstanceID;
	try {
	    // With registry port 1099, base name "sim" and ID "3", the lookup name is
	    // "//localhost:1099/sim:3:RMIAPDUMonitor". A failed lookup or a failed cast lands in the
	    // catch before the assignment, so the field keeps its previous value.
	    APDUMonitor = (com.nokia.wtk.emulator.DeviceAPDUMonitor)
		Naming.lookup( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" 
			       + getBaseName() + ":" + deviceInstanceID + ":" + 
			       "RMIAPDUMonitor" );
	} catch ( Exception e ) {
	    error( "Unable to connect to device APDU monitor", e );
	}
    }

    /**
     * A null list is ignored, and elements that are not DeviceAPDUListener instances are skipped
     * one by one inside registerHostService.
     */
    public void setRegisteredHostServices( List services ) {
	if ( services != null ) {
	    for ( Iterator iter = services.iterator(); iter.hasNext();  ) {
		registerHostService( iter.next() );
	    }
	}
    }
    
    public void registerHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceAPDUListener ) ) {
	    registerAPDUListener( ( DeviceAPDUListener )service );
	}
    }

    public void removeRegisteredHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceAPDUListener ) ) {
	    unregisterAPDUListener( ( DeviceAPDUListener )service );
	}
    }
    
    // -------------------------------------------------------------------------
    // APDUMonitor implementation
    // -------------------------------------------------------------------------    
    
    protected abstract String getBaseName();

    protected void registerAPDUListener( DeviceAPDUListener listener ) {

	if ( APDUMonitor != null ) {
	    try {
		APDUMonitor.registerListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerAPDUListener()", e );
	    }			    
	} else {
	    // Only registration reports a missing back-end; unregisterAPDUListener returns quietly in
	    // that case.
	    error( NO_APDU_MONITOR, null );
	}			    	
    }

    protected void unregisterAPDUListener( DeviceAPDUListener listener ) {

	if ( APDUMonitor != null ) {
	    try {
		APDUMonitor.unregisterListener( listener );
	    } catch ( RemoteException e ) {
		// Removal failures are passed to debug() rather than error(), unlike registration
		// failures.
		debug( "Exception during unregisterAPDUListener()", e );
	    }			    
	}
    }

    protected static final String NO_APDU_MONITOR = 
	"No connection to the device APDU monitor";    
}
