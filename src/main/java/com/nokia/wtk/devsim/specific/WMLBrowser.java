/*
 * Adds WML-specific operations to Browser. setInstanceID looks up a remote object named
 * "...:RMIWMLBrowser" and stores it in the inherited browser field. Each operation casts browser
 * to emulator.DeviceWMLBrowser and catches only RemoteException. Host services that are
 * DeviceWMLBrowserContextListener objects are handled here, and any other service is passed to
 * Browser's handling. Every operation reports "No connection to the device browser" when browser
 * is null, except unregisterWMLBrowserContextListener, which then does nothing.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceWMLBrowser;
import com.nokia.wtk.emulator.DeviceBrowser;
import com.nokia.wtk.plugin.DeviceWMLBrowserContextListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public abstract class WMLBrowser extends Browser implements DeviceWMLBrowser {

    /** Creates a new instance of WMLBrowser */
    public WMLBrowser() {
    }

    /**
     * Hands the given WML browser to the Browser constructor, so no registry lookup is needed.
     */
    public WMLBrowser( com.nokia.wtk.emulator.DeviceWMLBrowser browser ) {
        super( browser );
    }

    /**
     * Looks up the device WML browser in the local RMI registry.
     *
     * @param deviceInstanceID
     */
    public void setInstanceID( String deviceInstanceID ) {
        // Writes the deviceInstanceID field inherited from Browser, and does so before the lookup,
        // so the ID is kept even when the lookup fails.
        this.deviceInstanceID = deviceInstanceID;

        try {
            // The base name comes from the subclass, and the name ends in ":RMIWMLBrowser". A
            // failed lookup leaves browser unchanged.
            browser = (DeviceBrowser) Naming.lookup( "//" + "localhost" + ":" + SdkConfig.getRmiRegistryPort()
                + "/" + getBaseName() + ":" + deviceInstanceID + ":" + "RMIWMLBrowser" );
        } catch( Exception e ) {
            // Catches any exception, so a bound object that is not a DeviceBrowser is reported
            // here like a missing name.
            error( "Unable to connect to device browser", e );
        }
    }

    /**
     * Each element goes through this class's registerHostService, so one list can hold both
     * context listeners and services meant for Browser; a null list is ignored.
     */
    public void setRegisteredHostServices( List hostServices ) {
        if( hostServices != null ) {
            // Add to list
            Iterator i = hostServices.iterator();
            while( i.hasNext() ) {
                registerHostService( i.next() );
            }
        }
    }

    public void registerHostService( Object hostService ) {
        if( hostService != null ) {
            // Checked first, so an object that is a context listener is registered only as one and
            // is never passed to Browser's registerHostService.
            if( hostService instanceof DeviceWMLBrowserContextListener ) {
                registerWMLBrowserContextListener( (DeviceWMLBrowserContextListener) hostService );
            } else {
                super.registerHostService( hostService );
            }
        }
    }

    public void removeRegisteredHostService( Object hostService ) {
        if( hostService != null ) {
            // Same precedence as registration, so a context listener is removed only from the WML
            // context listeners.
            if( hostService instanceof DeviceWMLBrowserContextListener ) {
                unregisterWMLBrowserContextListener( (DeviceWMLBrowserContextListener) hostService );
            } else {
                super.removeRegisteredHostService( hostService );
            }
        }
    }

    /**
     * Delegates to the remote WML browser; a remote failure is reported, not thrown.
     */
    public void refresh() {
        if( browser != null ) {
            try {
                ( (com.nokia.wtk.emulator.DeviceWMLBrowser) browser ).refresh();
            } catch( RemoteException e ) {
                error( "Exception during refresh()", e );
            }
        } else {
            error( "No connection to the device browser", null );
        }
    }

    /**
     * Same pattern as refresh: a missing browser or a RemoteException is reported through error.
     */
    public void newContext() {
        if( browser != null ) {
            try {
                ( (com.nokia.wtk.emulator.DeviceWMLBrowser) browser ).newContext();
            } catch( RemoteException e ) {
                error( "Exception during newContext()", e );
            }
        } else {
            error( "No connection to the device browser", null );
        }
    }

    public void setContextVar( String varName, String varValue ) {
        if( browser != null ) {
            try {
                ( (com.nokia.wtk.emulator.DeviceWMLBrowser) browser ).setContextVar( varName, varValue );
            } catch( RemoteException e ) {
                // The message includes both arguments; setContextVar("x", "1") reports "Exception
                // during setContextVar( x, 1)".
                error( "Exception during setContextVar( " + varName + ", " + varValue + ")", e );
            }
        } else {
            error( "No connection to the device browser", null );
        }
    }

    /**
     * Unlike the unregister method, this reports an error when no browser is connected.
     */
    protected void registerWMLBrowserContextListener( DeviceWMLBrowserContextListener contextListener ) {
        if( browser != null ) {
            try {
                ( (com.nokia.wtk.emulator.DeviceWMLBrowser) browser ).registerWMLContextListener( contextListener );
            } catch( RemoteException e ) {
                error( "Exception during registerWMLContextListener()", e );
            }
        } else {
            error( "No connection to the device browser", null );
        }
    }

    protected void unregisterWMLBrowserContextListener( DeviceWMLBrowserContextListener contextListener ) {
        if( browser != null ) {
            try {
                ( (com.nokia.wtk.emulator.DeviceWMLBrowser) browser ).unregisterWMLContextListener( contextListener );
            } catch( RemoteException e ) {
                // Remote failures during removal are logged only at debug level.
                debug( "Exception during unregisterWMLContextListener()", e );
            }
        }
    }
}
