/*
 * Gives host-side code a DeviceFileSystem view of a device-side file system reached over Java RMI.
 * It provides listener registration for DeviceFileListener host services and the root queries
 * getRoots and getJ2MERoot. The fileSystem field is set by the constructor or by setInstanceID,
 * and every forwarding method checks it first. When the field is null, registration and the root
 * queries report NO_FILE_SYSTEM, and the root queries return null. Unregistration does nothing in
 * that case.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceFile;
import com.nokia.wtk.device.DeviceFileSystem;
import com.nokia.wtk.plugin.DeviceFileListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getBaseName(), used as the device part of the RMI lookup name.
 */
public abstract class FileSystem extends Service 
    implements DeviceFileSystem 
{
    // the actual back-end file system    
    protected com.nokia.wtk.emulator.DeviceFileSystem fileSystem = null;

    /**
     * Updated before the lookup, so it reflects the new ID even when the lookup fails.
     */
    private String deviceInstanceID;

    // -------------------------------------------------------------------------
    // constructor
    // -------------------------------------------------------------------------    

    public FileSystem() 
    {
    }

    /**
     * The given back-end is used until a later setInstanceID lookup succeeds.
     */
    public FileSystem( com.nokia.wtk.emulator.DeviceFileSystem system ) {
	this.fileSystem = system;
    }

    public void setInstanceID( String deviceInstanceID ) {
	this.deviceInstanceID = deviceInstanceID;
	try {
	    // For port 1099, base name "sim" and ID "3", this looks up
	    // "//localhost:1099/sim:3:RMIFileSystem". Any exception skips the assignment, leaving the
	    // earlier reference untouched.
	    fileSystem = (com.nokia.wtk.emulator.DeviceFileSystem)
		Naming.lookup( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" 
			       + getBaseName() + ":" + deviceInstanceID + ":" + 
			       "RMIFileSystem" );
	} catch ( Exception e ) {
	    error( "Unable to connect to device file system", e );
	}
    }

    public void setRegisteredHostServices( List services ) {
	if ( services != null ) {
	    // Each element is type-checked in registerHostService; a null list registers nothing.
	    for ( Iterator iter = services.iterator(); iter.hasNext();  ) {
		registerHostService( iter.next() );
	    }
	}
    }
    
    public void registerHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceFileListener ) ) {
	    registerFileListener( ( DeviceFileListener )service );
	}
    }

    public void removeRegisteredHostService( Object service ) {
	if ( ( service != null ) && ( service instanceof DeviceFileListener ) ) {
	    unregisterFileListener( ( DeviceFileListener )service );
	}
    }
    
    // -------------------------------------------------------------------------
    // fileSystem implementation
    // -------------------------------------------------------------------------    
    
    protected abstract String getBaseName();

    protected void registerFileListener( DeviceFileListener listener ) {

	if ( fileSystem != null ) {
	    try {
		fileSystem.registerFileListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerFileListener()", e );
	    }			    
	} else {
	    error( NO_FILE_SYSTEM, null );
	}			    	
    }

    protected void unregisterFileListener( DeviceFileListener listener ) {

	if ( fileSystem != null ) {
	    try {
		fileSystem.unregisterFileListener( listener );
	    } catch ( RemoteException e ) {
		// Removal failures are passed to debug() rather than error(), and a missing back-end is
		// not reported at all.
		debug( "Exception during unregisterFileListener()", e );
	    }			    
	}
    }

    /**
     * Returns the back-end's array, or null when the back-end is missing or the remote call
     * throws. A null result therefore does not tell the caller which of the two happened.
     */
    public DeviceFile[] getRoots() {
	if ( fileSystem != null ) {
	    try {
		return fileSystem.getRoots();
	    } catch ( RemoteException e ) {
		error( "Exception during getRoots", e );
	    }
	} else {
	    error( NO_FILE_SYSTEM, null );
	}

	return null;
    }
    
    /**
     * Follows the same pattern as getRoots: null comes back both for a missing back-end and for a
     * RemoteException.
     */
    public DeviceFile getJ2MERoot() {
	if ( fileSystem != null ) {
	    try {
		return fileSystem.getJ2MERoot();
	    } catch ( RemoteException e ) {
		error( "Exception during getJ2MERoot", e );
	    }
	} else {
	    error( NO_FILE_SYSTEM, null );
	}
	
	return null;
    }

    /**
     * Reported by registration and by both root queries when fileSystem is null.
     */
    protected static final String NO_FILE_SYSTEM = "No connection to the device file system";    
}
