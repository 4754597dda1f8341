package com.nokia.wtk.devsim.plugin;

import com.nokia.wtk.device.DeviceMessageHandler;
import com.nokia.wtk.emulator.EmptyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/** This class is responsible for loading, finding, monitoring device services
 * and registering host services with device services that use them
 *
 * Device services are loaded via the resources jarfile. Device services
 * that implement the DeviceService interface are given the message handler,
 * the instance ID and the host services they support. Host services may be
 * wrapped by a HostServiceSupport device service before they are registered.
 */
public class DeviceServices
{

    private DeviceMessageHandler messageHandler   = null;
    /**
     * deviceServices and hostServices hold flat pairs [Class, instance, Class, instance, ...].
     * Every loop steps by 2 and every add or remove must keep the pairing. Both stay null until
     * the first add.
     */
    private Vector               deviceServices;
    private Vector               hostServices;
    private DevicePlugin         plugin;


    // Constructor

    /** Constructor. */
    public DeviceServices( DevicePlugin plugin )
    {
        this.plugin = plugin;
    }

    /**
     * Returns the first cached service whose registered class is key or a subtype of it. Otherwise
     * it tries to create one from the resource configuration, using key.getName() as the
     * configuration key. Returns null if neither works.
     */
    public Object getDeviceService( Class key )
    {
        debug( "getDeviceService: " + key.getName(), null );
        Object service = null;

        if( deviceServices != null )
        {
            Class clazz;
            // Matching uses isAssignableFrom, so asking for an interface can return a service
            // registered under an implementing class.
            for( int i=0; i < deviceServices.size(); i+=2 )
            {
                clazz = (Class) deviceServices.get(i);
                if( key.isAssignableFrom( clazz ) )
                {
                    service = deviceServices.get( i + 1 );
                    break;
                }
            }
        }
        debug( "getDeviceService instance is: " + service, null );

        if( service == null )
        {
            // check to see if one exists in the resources configuration
            DeviceResources jam = getDeviceResources();
            Class clazz = jam.getClassResource( key.getName() );

            if( clazz != null )
            {
                try
                {
                    // look in the resources jarfile for configured Class for
                    // this service.
                    service = clazz.newInstance();
                }
                catch( Exception e )
                {
                    error( "getDeviceService Exception", e );
                }
            }
            if( service != null )
            {
                debug( "addDeviceService: " + key.getName()
                        + " " + service, null );
                // Setup order: message handler, then instance ID, then the host services the
                // service lists as supported. Host services registered later arrive only through
                // setHostService.
                if( service instanceof DeviceService )
                {
                    ((DeviceService)service).setMessageHandler(
                            (DeviceMessageHandler) getHostService( DeviceMessageHandler.class ) );

                    debug( "Set message handler, now setting instance ID", null );

                    ((DeviceService)service).setInstanceID(
                        ((DeviceProcess) getDevice().getDeviceProcess()).getInstanceID() );


                    debug( "setting registered host services", null );
                    List hs = findSupportedHostServices(
                            ((DeviceService)service).getSupportedHostServices() );
                    ((DeviceService)service).setRegisteredHostServices( hs );
                    debug("done setting registered host services", null );

                }
                // Only successful creations are cached; a failed lookup is retried on every call.
                addDeviceService( key, service );
            }

        }
        return service;
    }


    /**
     * Returns null when nothing matches.
     */
    public Object getHostService( Class key )
    {
        Object object  = null;
        Class  clazz;

        if( hostServices != null )
        {
            for( int i=0; i < hostServices.size(); i+=2 )
            {
                clazz = (Class) hostServices.get(i);
                if( key.isAssignableFrom( clazz ) )
                    return hostServices.get( i + 1 );
            }
        }
        return object;
    }


    /**
     * object must be an instance of key. A supported service is stored wrapped, never as given.
     * Passing null removes the service registered for key and returns false.
     */
    public boolean setHostService( Class key, Object object )
    {
        debug( "setHostService: " + key.getName(), null );

        boolean valid = false;

        if( object != null && key.isAssignableFrom( object.getClass() ) )
        {
            // Returns false, and stores nothing, when the service is unsupported.
            if( valid = isHostServiceSupported( key ) )
            {
                debug( "setHostService trying to wrap instance: " + key + " " + object, null );
                // wrap the host service for this device, allowing customized host services
                object = wrapHostService( key, object );
                debug( "setHostService got wrapped instance: " + object, null );

                if( getHostService( key ) != null)
                {
                    //replace the hsp
                    Class clazz;
                    for( int i = 0; i < hostServices.size(); i+=2 )
                    {
                         clazz = (Class) hostServices.get(i);
                        if( key.isAssignableFrom( clazz ) )
                        {
                            // The slot's class is overwritten with key, so a service first found
                            // under a subtype is now registered under key.
                            hostServices.set(i, key );
                            Object old = hostServices.set(i+1, object );
                            notifyDeviceServicesOfHostServiceRemoval( key, old );
                            break;
                        }
                    }
                }
                else
                {
                    // otherwise add it as a new clazz.
                    debug( "addHostService: " + key.getName() + " " + object.getClass().getName(), null );
                    addHostService( key, object );
                }
                notifyDeviceServicesOfHostServiceRegistration( key, object );

            }
        }
        else
        {
            if( object == null )
            {
                debug( "removeHostService: " + key.getName(), null );
                // this is a request to remove the service.
                removeHostService( key );
            }
        }

        debug( "setHostService returning: " + valid, null );

        return valid;
    }


    // LOCALLY USED METHODS

    /** Accessor */
    private DevicePlugin getDevice()
    {
        return plugin;
    }

    /** Accessor */
    private DeviceResources getDeviceResources()
    {
        return ( DeviceResources ) getDevice().getDeviceResources();
    }

    private void addDeviceService( Class key, Object service )
    {
        if( deviceServices == null) deviceServices = new Vector();
        deviceServices.add( key );
        deviceServices.add( service );
    }


    private void removeDeviceService( Class key )
    {
        if( deviceServices != null)
        {
            Class clazz;

            for( int i=0; i < deviceServices.size(); i+=2 )
            {
                clazz = (Class) deviceServices.get(i);

                if( key.isAssignableFrom( clazz ) )
                {
                    // The object at i+1 is removed before the class at i, so index i still points
                    // at the class when it is removed.
                    deviceServices.remove( i+1 ); //obj
                    deviceServices.remove( i );   //clazz
                    break;
                }
            }
        }
    }

    /**
     * Returns null when services is null; classes with no registered host service are skipped.
     */
    private List findSupportedHostServices( List services )
    {
        List registeredHostServices = null;

        if( services != null )
        {
            registeredHostServices = new ArrayList();
            Class clazz;
            for( Iterator it = services.iterator(); it.hasNext(); )
            {
                clazz = (Class) it.next();
                // gets the registered host service for this clazz.
                Object hsp = getHostService( clazz );

                if( hsp != null )
                {
                    registeredHostServices.add( hsp );
                }
            }
        }

        return registeredHostServices;

    }


    /** If a device requires secured and/or customized host services,
     *  the host service should be wrapped here.
     *  @param hostServiceClass class of the host service being requested
     *  @param delegateServiceObject host service to be used, if exists.
     */
    private Object wrapHostService( Class hostServiceClass,
                                    Object delegateServiceObject )
    {
        Object wrappedObject = null;

        // True when key is DeviceMessageHandler or one of its supertypes. Such keys always get the
        // proxy, and no HostServiceSupport is consulted.
        if( hostServiceClass.isAssignableFrom( DeviceMessageHandler.class ) )
        {
            wrappedObject = new ProxyDeviceMessageHandler(
                    (DeviceMessageHandler) delegateServiceObject );
        }
        else
        {
            // Reached only after isHostServiceSupported returned true, which needs a
            // HostServiceSupport device service, so this lookup is not null.
            HostServiceSupport hostServiceSupport = (HostServiceSupport) getDeviceService(
                    HostServiceSupport.class );

            wrappedObject = hostServiceSupport.wrapHostService( hostServiceClass,
                    delegateServiceObject );
        }

        return wrappedObject;
    }


     /** If a device requires secured and/or customized host services,
      *  and has registered a HostService Support service,
      *  then it should be checked to ensure the service is supported.
      *  @param hostServiceClass class of the host service being requested
      */
    private boolean isHostServiceSupported( Class hostServiceClass )
    {
        boolean isHostServiceSupported = false;

        // Message handlers are always supported, so one can be registered before any device
        // service exists.
        if( hostServiceClass.isAssignableFrom( DeviceMessageHandler.class ) )
        {
            isHostServiceSupported = true;
        }
        else
        {
            Object o = getDeviceService( HostServiceSupport.class );
            HostServiceSupport hsp = null;
            if( o instanceof HostServiceSupport )
            {
                hsp = (HostServiceSupport) o;
            }
            if( hsp != null )
            {
                isHostServiceSupported = hsp.isHostServiceSupported(  hostServiceClass );
            }
        }



        return isHostServiceSupported;
    }


    private void addHostService( Class key, Object object )
    {
        if( hostServices == null) hostServices = new Vector();
        hostServices.add( key );
        hostServices.add( object );
    }


    private void removeHostService( Class key )
    {
        if( hostServices != null && key != null)
        {
            Class clazz;
            for( int i=0; i < hostServices.size(); i+=2 )
            {
                clazz = ( Class ) hostServices.get( i );

                if( key.isAssignableFrom( clazz ) )
                {
                    // Same removal order as in removeDeviceService, keeping the index valid.
                    Object obj = hostServices.remove(i+1);
                    hostServices.remove(i);

                    notifyDeviceServicesOfHostServiceRemoval( key, obj );

                    break;
                }
            }
        }
    }

    private void notifyDeviceServicesOfHostServiceRegistration( Class key, Object hostService )
    {
        if( deviceServices == null )
        {
            return;
        }

        for( int i = 0; i < deviceServices.size(); i+=2 )
        {
            Object deviceService = deviceServices.get( i + 1 );
            if( deviceService instanceof DeviceService )
            {
                List l = ((DeviceService)deviceService).getSupportedHostServices();
                if( l != null && l.contains( key ) )
                {
                    ((DeviceService)deviceService).registerHostService( hostService );
                }
            }
        }
    }

    private void notifyDeviceServicesOfHostServiceRemoval( Class key, Object hostService )
    {
        if( deviceServices == null )
        {
            return;
        }

        for( int i = 0; i < deviceServices.size(); i+=2 )
        {
            Object deviceService = deviceServices.get( i + 1 );
            if( deviceService != null )
            {
                if( deviceService instanceof DeviceService )
                {

                    List l = ((DeviceService)deviceService).getSupportedHostServices();
                    if( l != null )
                    {
                        // Uses the supported list's contains, so the Class must be the very key
                        // being removed; a service listing only a supertype is not notified.
                        if( l.contains( key ) )
                        {
                            ((DeviceService)deviceService).removeRegisteredHostService( hostService );
                        }
                    }
                }
            }
        }
    }



    // Debugging methods

    private void debug( String s, Throwable t )
    {
        DeviceMessageHandler handler = getMessageHandler();
        if( handler != null )
        {
            handler.debug( s, t );
        }
    }


    private void warning( String s, Throwable t )
    {
        DeviceMessageHandler handler = getMessageHandler();
        if( handler != null )
        {
            handler.warning( s, t );
        }
    }


    private void error( String s, Throwable t )
    {
        DeviceMessageHandler handler = getMessageHandler();
        if( handler != null )
        {
            handler.error( s, t );
        }
    }

    private void console( String s, Throwable t )
    {
        DeviceMessageHandler handler = getMessageHandler();
        if( handler != null )
        {
            handler.console( s, t );
        }
    }


    private DeviceMessageHandler getMessageHandler()
    {
        if( messageHandler == null )
        {
            // The cached handler is the proxy created by wrapHostService. It is not refreshed if
            // setHostService later replaces or removes the handler.
            messageHandler = (DeviceMessageHandler)
                getHostService( DeviceMessageHandler.class );
        }
        return messageHandler;
    }


    /** Message handler proxy that drops EmptyException details. */
    class ProxyDeviceMessageHandler implements DeviceMessageHandler
    {

        private DeviceMessageHandler original;

        public ProxyDeviceMessageHandler( DeviceMessageHandler original )
        {
            this.original = original;
        }

        public boolean isDebugEnabled()
        {
            return original.isDebugEnabled();
        }

        public void debug( String message, Throwable details )
        {
            // EmptyException details are replaced by null; the message itself is always forwarded.
            if( details instanceof EmptyException == true )
            {
                original.debug( message, (Throwable) null );
            }
            else
            {
                original.debug( message, details );
            }
        }

        public void warning( String message, Throwable details )
        {
            if( details instanceof EmptyException == true )
            {
                original.warning( message, (Throwable) null );
            }
            else
            {
                original.warning( message, details );
            }
        }

        public void error( String message, Throwable details )
        {
            if( details instanceof EmptyException == true )
            {
                original.error( message, (Throwable) null );
            }
            else
            {
                original.error( message, details );
            }
        }

        public void console( String message, Throwable details )
        {
            if( details instanceof EmptyException == true )
            {
                original.console( message, (Throwable) null );
            }
            else
            {
                original.console( message, details );
            }
        }
    }


    /**
     *  Interface to be implemented by device service classes to support
     *  device-specific host services.
     */
    public interface DeviceService
    {
        /**
         *  Set the instance id so that it can be used to identfy the connection, if appropriate.
         */
        void setInstanceID(String instanceID);

        /**
         *  Set the message handler used for writing device-specific debug,
         * warning and error messages to the console.
         *  Implementation should respect isDebugEnabled() flag.
         */
        void setMessageHandler( DeviceMessageHandler messageHandler);

        /** return the list of known, truly supported host services, as Class types */
        List getSupportedHostServices();

        /** all host services that are supported should be set here*/
        void setRegisteredHostServices( List hostServices );

        /** used to add host service after initial call to setRegisteredHostServices(..) */
        void registerHostService( Object hostService );

        /** used to remove host service after initial call to setRegisteredHostServices(..)  */
        void removeRegisteredHostService( Object hostService );

    }



    /** Interface to allow custom filtering of host services for device services.
     *
     */
    public interface HostServiceSupport
    {
        /** return true if the host service should be supported, so that it may be registered to the DeviceService.
         */
        boolean isHostServiceSupported( Class hostServicePackageClass );

        /** returns the host service to register in place of the supplied delegate */
        Object wrapHostService( Class hostServicePackageClass, Object hostServiceDelegate );

    }
}
