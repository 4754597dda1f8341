/*
 * Looks up a remote device socket monitor in the local RMI registry under a name built from the
 * subclass's base name and the instance ID. Host services that are DeviceSocketListener objects
 * are then registered on it or removed from it; any other type is ignored. Registering while no
 * monitor is present reports NO_SOCKET_MONITOR. Unregistering in that state is silent, and a
 * remote failure while unregistering is reported only at debug level.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceSocketMonitor;
import com.nokia.wtk.plugin.DeviceSocketListener;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

public abstract class SocketMonitor extends Service implements DeviceSocketMonitor {
    private static final String LOCALHOST = "localhost";
    protected static final String NO_SOCKET_MONITOR = "No connection to the device socket monitor";

    /**
     * RMI reference to the emulator-side monitor; null until setInstanceID succeeds or the second
     * constructor supplies one.
     */
    protected com.nokia.wtk.emulator.DeviceSocketMonitor socketMonitor = null;

    private String deviceInstanceID;



    /** Creates a new instance of SocketMonitor */
    public SocketMonitor() {
    }

    /**
     * Lets a monitor be supplied directly, so the registry lookup in setInstanceID is not needed.
     */
    public SocketMonitor( com.nokia.wtk.emulator.DeviceSocketMonitor socketMonitor ) {
        this.socketMonitor = socketMonitor;
    }

    /**
     * Looks up the device socket monitor in the local RMI registry.
     *
     * @param deviceInstanceID
     */
    public void setInstanceID( String deviceInstanceID ) {
        this.deviceInstanceID = deviceInstanceID;

        try {
            // The name has the form "//localhost:<port>/<base>:<id>:RMISocketMonitor". Any
            // exception is reported and leaves socketMonitor unchanged.
            socketMonitor = (com.nokia.wtk.emulator.DeviceSocketMonitor) Naming.lookup( "//" + LOCALHOST + ":" + SdkConfig.getRmiRegistryPort()
                + "/" + getBaseName() + ":" + deviceInstanceID + ":" + "RMISocketMonitor" );
        } catch( Exception e ) {
            error( "Unable to connect to device socket monitor", e );
        }
    }

    /**
     * A null list is ignored; each element goes through registerHostService, which skips null
     * elements and non-listener objects.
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
            if( hostService instanceof DeviceSocketListener ) {
                // Only DeviceSocketListener objects reach the remote monitor; every other host
                // service passes through with no effect.
                registerSocketListener( (DeviceSocketListener) hostService );
            }
        }
    }

    public void removeRegisteredHostService( Object hostService ) {
        if( hostService != null ) {
            if( hostService instanceof DeviceSocketListener ) {
                unregisterSocketListener( (DeviceSocketListener) hostService );
            }
        }
    }

    /**
     * Override this method to supply the base name used to look up the device socket monitor.
     */
    protected abstract String getBaseName();

    protected void registerSocketListener( DeviceSocketListener socketListener ) {
        if( socketMonitor != null ) {
            try {
                socketMonitor.registerSocketListener( socketListener );
            } catch( RemoteException e ) {
                error( "Exception during registerSocketListener()", e );
            }
        } else {
            // Reported as an error, unlike unregisterSocketListener, which does nothing when no
            // monitor exists.
            error( NO_SOCKET_MONITOR, null );
        }
    }

    protected void unregisterSocketListener( DeviceSocketListener socketListener ) {
        if( socketMonitor != null ) {
            try {
                socketMonitor.unregisterSocketListener( socketListener );
            } catch( RemoteException e ) {
                // Remote failures here are logged only at debug level.
                debug( "Exception during unregisterSocketListener()", e );
            }
        }
    }
}
