/*
 * Exposes a device-side HTTP loader, reached over Java RMI, through DeviceHTTPLoader. It covers
 * pushing content, reading and clearing the cache and cookies, and registering cache and cookie
 * listeners. Each method forwards to the loader field after a null check and reports NO_LOADER
 * when the back-end is missing, except the unregister methods, which then do nothing. Methods that
 * return a value give null when the back-end is missing or a RemoteException occurs. setInstanceID
 * fills loader from the RMI registry using getBaseName() and the instance ID, and the constructor
 * can supply it directly instead.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.data.PushData;
import com.nokia.wtk.device.DeviceContentReceived;
import com.nokia.wtk.device.DeviceHTTPLoader;
import com.nokia.wtk.plugin.DeviceHTTPCacheListener;
import com.nokia.wtk.plugin.DeviceHTTPCookiesListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getBaseName(), the device part of the RMI name.
 */
public abstract class HTTPLoader extends Service 
    implements DeviceHTTPLoader {
    
    // -------------------------------------------------------------------------
    // constructors
    // -------------------------------------------------------------------------    
    
    public HTTPLoader() {
    }

    public HTTPLoader( com.nokia.wtk.emulator.DeviceHTTPLoader loader ) {
	// This loader stays the back-end until a later setInstanceID lookup succeeds.
	this.loader = loader;
    }

    // -------------------------------------------------------------------------
    // DeviceHTTPLoader
    // -------------------------------------------------------------------------    

    public void setInstanceID( String deviceInstanceID ) {
	// Assigned before the lookup, so the stored ID changes even when the lookup fails.
	this.deviceInstanceID = deviceInstanceID;
	try {
	    // With port 1099, base name "sim" and ID "3", the lookup name is
	    // "//localhost:1099/sim:3:RMIHTTPLoader". A lookup or cast failure skips the assignment
	    // and keeps the previous loader.
	    loader = ( com.nokia.wtk.emulator.DeviceHTTPLoader )
		Naming.lookup( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" 
			       + getBaseName() + ":" + deviceInstanceID + ":" + 
			       "RMIHTTPLoader" );
	} catch ( Exception e ) {
	    error( "Unable to connect to device HTTP loader", e );
	}
    }

    /**
     * A null list is ignored, and each element is routed by type in registerHostService.
     */
    public void setRegisteredHostServices( List services ) {
	if ( services != null ) {
	    for ( Iterator iter = services.iterator(); iter.hasNext();  ) {
		registerHostService( iter.next() );
	    }
	}
    }
    
    /**
     * Cache is checked before cookies, so an object implementing both DeviceHTTPCacheListener and
     * DeviceHTTPCookiesListener is registered only as a cache listener. Other objects are ignored.
     */
    public void registerHostService( Object service ) {
	if ( service != null ) {
	    if ( service instanceof DeviceHTTPCacheListener ) {
		registerHTTPCacheListener( ( DeviceHTTPCacheListener ) service );
	    } else if ( service instanceof DeviceHTTPCookiesListener ) {
		registerHTTPCookiesListener( ( DeviceHTTPCookiesListener) service );		
	    }
	}
    }

    /**
     * Uses the same type order as registerHostService, so a dual-type object is removed from the
     * cache listeners, where it was added.
     */
    public void removeRegisteredHostService( Object service ) {
	if ( service != null ) {
	    if ( service instanceof DeviceHTTPCacheListener ) {
		unregisterHTTPCacheListener( ( DeviceHTTPCacheListener ) service );
	    } else if ( service instanceof DeviceHTTPCookiesListener ) {
		unregisterHTTPCookiesListener( ( DeviceHTTPCookiesListener ) service );
	    }
	}
    }

    // -------------------------------------------------------------------------
    // DeviceHTTPLoader
    // -------------------------------------------------------------------------    

    public void pushContent( DeviceContentReceived received ) {
	if ( loader != null ) {
	    try {
		// The received content is wrapped in a new PushData before the remote call, so the
		// back-end receives a PushData rather than the caller's DeviceContentReceived object.
		loader.pushContent( new PushData( received ) );
	    } catch ( RemoteException e ) {
		error( "Exception during pushContent( " + received + " )", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}
    }

    public Iterator getCacheURLs() {
	if ( loader != null ) {
	    try {
		// The back-end's result is turned into an Iterator here. When the loader is missing or the
		// call throws, callers get null rather than an empty iterator.
		return loader.getCacheURLs().iterator(); 
	    } catch ( RemoteException e ) {
		error( "Exception during getCacheURLs()", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}

	return null;
    }

    public DeviceContentReceived getCachedContent( String url ) {
	if ( loader != null ) {
	    try {
		// url is passed unchanged and is included in the error text if the remote call throws.
		return loader.getCachedContent( url );
	    } catch ( RemoteException e ) {
		error( "Exception during getCachedContent( " + url + " )", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}
	
	return null;
    }

    public void clearCache() {
	if ( loader != null ) {
	    try {
		loader.clearCache();
	    } catch ( RemoteException e ) {
		error( "Exception during clearCache()", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}
    }   

    public Iterator getCookies() {
	if ( loader != null ) {
	    try {
		// Cookies come back the same way as cache URLs: an iterator over the back-end result, or
		// null on a missing loader or a RemoteException.
		return loader.getCookies().iterator();
	    } catch ( RemoteException e ) {
		error( "Exception during getCookies()", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}

	return null;
    }
    
    public void clearCookies() {
	if ( loader != null ) {
	    try {
		loader.clearCookies();
	    } catch ( RemoteException e ) {
		error( "Exception during clearCookies()", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}
    }

    // -------------------------------------------------------------------------
    // implementation
    // -------------------------------------------------------------------------    

    protected abstract String getBaseName();

    protected void registerHTTPCacheListener( DeviceHTTPCacheListener listener ) {
	if ( loader != null ) {
	    try {
		loader.registerHTTPCacheListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerHTTPCacheListener()", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}
    }
    
    protected void unregisterHTTPCacheListener( DeviceHTTPCacheListener listener ) {
	if ( loader != null ) {
	    try {
		loader.unregisterHTTPCacheListener( listener );
	    } catch ( RemoteException e ) {
		// Removal failures go to debug(), not error().
		debug( "Exception during unregisterHTTPCacheListener()", e );
	    }
	}
    }

    protected void registerHTTPCookiesListener( DeviceHTTPCookiesListener listener ) {
	if ( loader != null ) {
	    try {
		loader.registerHTTPCookiesListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerHTTPCookiesListener()", e );
	    }
	} else {
	    error( NO_LOADER, null );
	}
    }
    
    protected void unregisterHTTPCookiesListener( DeviceHTTPCookiesListener listener ) {
	if ( loader != null ) {
	    try {
		loader.unregisterHTTPCookiesListener( listener );
	    } catch ( RemoteException e ) {
		// As with the cache listener, a failed removal is passed only to debug().
		debug( "Exception during unregisterHTTPCookiesListener()", e );
	    }
	}
    }

    // -------------------------------------------------------------------------
    // ivars
    // -------------------------------------------------------------------------    

    private static final String LOCALHOST = "localhost";

    // the actual back-end loader
    protected com.nokia.wtk.emulator.DeviceHTTPLoader loader = null;

    private String deviceInstanceID;    

    /**
     * Reported by every method except the unregister ones when loader is null.
     */
    protected static final String NO_LOADER = "No connection to the device HTTP Loader";
}
