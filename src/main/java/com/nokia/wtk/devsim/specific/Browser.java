/*
 * Presents a device-side browser, reached over Java RMI, through the DeviceBrowser interface: the
 * navigation calls load, reload, back, forward and stop, and history and content listener
 * registration, are each forwarded to the back-end held in the browser field. Each forwarding
 * method checks that field first. When it is null, navigation and registration report NO_BROWSER,
 * while unregistration does nothing. The field is filled by the constructor or by setInstanceID,
 * which asks the RMI registry for a name built from getBaseName() and the instance ID. Host
 * services are routed by type to either history-listener or content-listener registration.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceBrowser;
import com.nokia.wtk.plugin.DeviceBrowserHistoryListener;
import com.nokia.wtk.plugin.DeviceContentListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply getBaseName(), which forms the device part of the RMI name.
 */
public abstract class Browser extends Service implements DeviceBrowser {
    
    // -------------------------------------------------------------------------
    // constructors
    // -------------------------------------------------------------------------    
    
    public Browser() {
    }

    public Browser( com.nokia.wtk.emulator.DeviceBrowser browser ) {
	// A browser given here is kept until a later successful setInstanceID lookup replaces it.
	this.browser = browser;
    }

    // -------------------------------------------------------------------------
    // DeviceBrowser
    // -------------------------------------------------------------------------    

    public void setInstanceID( String deviceInstanceID ) {
	// Set before the lookup, so the ID is updated even if the lookup then fails.
	this.deviceInstanceID = deviceInstanceID;
	try {
	    // With port 1099, base name "sim" and ID "3", the lookup name is
	    // "//localhost:1099/sim:3:RMIBrowser". A lookup or cast failure skips the assignment, so
	    // any earlier back-end stays in use.
	    browser = ( com.nokia.wtk.emulator.DeviceBrowser )
		Naming.lookup( "//localhost:" + SdkConfig.getRmiRegistryPort() + "/" 
			       + getBaseName() + ":" + deviceInstanceID + ":" + 
			       "RMIBrowser" );
	} catch ( Exception e ) {
	    error( "Unable to connect to device browser", e );
	}
    }

    /**
     * A null list is ignored, and each element is sorted by type in registerHostService.
     */
    public void setRegisteredHostServices( List services ) {
	if ( services != null ) {
	    for ( Iterator iter = services.iterator(); iter.hasNext();  ) {
		registerHostService( iter.next() );
	    }
	}
    }
    
    /**
     * Because of the else-if, an object implementing both DeviceBrowserHistoryListener and
     * DeviceContentListener is registered only as a history listener. Objects of neither type are
     * ignored.
     */
    public void registerHostService( Object service ) {
	if ( service != null ) {
	    if ( service instanceof DeviceBrowserHistoryListener ) {
		registerBrowserHistoryListener( ( DeviceBrowserHistoryListener ) service );
	    } else if ( service instanceof DeviceContentListener ) {
		registerHTTPContentListener( ( DeviceContentListener) service );		
	    }
	}
    }

    /**
     * Checks types in the same order as registerHostService, so an object implementing both
     * listener types is removed from the same list it was added to.
     */
    public void removeRegisteredHostService( Object service ) {
	if ( service != null ) {
	    if ( service instanceof DeviceBrowserHistoryListener ) {
		unregisterBrowserHistoryListener( ( DeviceBrowserHistoryListener ) service );
	    } else if ( service instanceof DeviceContentListener ) {
		unregisterHTTPContentListener( ( DeviceContentListener ) service );
	    }
	}
    }

    // -------------------------------------------------------------------------
    // DeviceBrowser
    // -------------------------------------------------------------------------    

    public void load( String url, boolean autoNavigate ) {
	// url and autoNavigate are passed unchanged, and both appear in the error text when the remote
	// call throws.
	if ( browser != null ) {
	    try {
		browser.load( url, autoNavigate );
	    } catch ( RemoteException e ) {
		error( "Exception during load( " + url + ", " + autoNavigate + " )", e );
	    }
	} else {
	    error( NO_BROWSER, null );
	}
    }

    public void reload() {
	if ( browser != null ) {
	    try {
		browser.reload();
	    } catch ( RemoteException e ) {
		error( "Exception during reload()", e );
	    }
	} else {
	    error( NO_BROWSER, null );
	}
    }

    public void back() {
	if ( browser != null ) {
	    try {
		browser.back();
	    } catch ( RemoteException e ) {
		error( "Exception during back()", e );
	    }
	} else {
	    error( NO_BROWSER, null );
	}
    }

    public void forward() {
	if ( browser != null ) {
	    try {
		browser.forward();
	    } catch ( RemoteException e ) {
		error( "Exception during forward()", e );
	    }
	} else {
	    error( NO_BROWSER, null );
	}
    }

    public void stop() {
	if ( browser != null ) {
	    try {
		// stop() is carried out by the back-end's cancel() method.
		browser.cancel();
	    } catch ( RemoteException e ) {
		error( "Exception during stop()", e );
	    }
	} else {
	    error( NO_BROWSER, null );
	}
    }
    
    // -------------------------------------------------------------------------
    // implementation
    // -------------------------------------------------------------------------    

    protected abstract String getBaseName();

    protected void registerBrowserHistoryListener( DeviceBrowserHistoryListener listener ) {
	if ( browser != null ) {
	    try {
		browser.registerHistoryListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerHistoryListener()", e );
	    }
	} else {	
	    error( NO_BROWSER, null );
	}
    }
    
    protected void unregisterBrowserHistoryListener( DeviceBrowserHistoryListener listener ) {
	if ( browser != null ) {
	    try {
		browser.unregisterHistoryListener( listener );
	    } catch ( RemoteException e ) {
		// Removal failures go to debug(), not error(), and a missing back-end is not reported.
		debug( "Exception during unregisterHistoryListener()", e );
	    }
	}
    }

    protected void registerHTTPContentListener( DeviceContentListener listener ) {
	if ( browser != null ) {
	    try {
		browser.registerContentListener( listener );
	    } catch ( RemoteException e ) {
		error( "Exception during registerContentListener()", e );
	    }
	} else {
	    error( NO_BROWSER, null );
	}
    }
    
    protected void unregisterHTTPContentListener( DeviceContentListener listener ) {
	if ( browser != null ) {
	    try {
		browser.unregisterContentListener( listener );
	    } catch ( RemoteException e ) {
		debug( "Exception during unregisterContentListener()", e );
	    }
	}
    }

    // -------------------------------------------------------------------------
    // ivars
    // -------------------------------------------------------------------------    

    // the actual back-end browser
    protected com.nokia.wtk.emulator.DeviceBrowser browser = null;

    /**
     * Holds the ID last given to setInstanceID.
     */
    protected String deviceInstanceID;

    /**
     * Reported by every navigation and register method when browser is null.
     */
    protected static final String NO_BROWSER = "No connection to the device browser";
}
