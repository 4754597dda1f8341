package com.nokia.wtk.devsim.plugin;

import com.nokia.wtk.device.DeviceMessageHandler;
import com.nokia.wtk.device.DeviceProperty;
import com.nokia.wtk.device.DeviceWAPServerConfigProperties;

import java.awt.Point;
import java.io.Serializable;

/** This class is responsible for storing device properties
 *  and loading the configured device resources.
 *
 */
public class DeviceConfiguration implements PropertyListener
{
    // String constants used for properties
    private static final String RESOURCE_PROPERTY = "device.resources";

    private DeviceMessageHandler      messageHandler   = null;
    private DevicePlugin              plugin;
    private DeviceProperty.Set        properties;

    public DeviceConfiguration( Object device )
    {
        // If device is not a DevicePlugin, plugin stays null and every later call through
        // getDevice() throws NullPointerException.
        if( device instanceof DevicePlugin )
                plugin = ((DevicePlugin) device);
    }


    // Observer methods

    public void propertyChanged( String key, Serializable value )
    {
        // Ignores the change beyond logging it; nothing is stored or reloaded.
        debug( "DeviceConfiguration.propertyChanged( "
                        + key + ", " + value + " )",
                        null );
    }

    // Access to properties

    private DevicePlugin getDevice() { return plugin; }

    private DeviceResources getDeviceResources()
    { return (DeviceResources) getDevice().getDeviceResources(); }

    DeviceProperty.Set getProperties() { return properties; }

    /**
     * props must not be null. The resource jarfile is loaded before the defaults below are added,
     * so a resource configuration reading these properties sees only what the caller supplied.
     */
    public void setProperties( DeviceProperty.Set props )
    {
        properties = props;
        debug( "properties: " + properties, null );

        // If a resource jarfile was specified, load that.

        DeviceProperty prop = properties.getProperty( RESOURCE_PROPERTY );
        if( prop != null )
        {
            debug( "Calling getDeviceResources "
                    + "and loadResourceConfiguration", null );
            // The value must be a String of the form "jarfile|entry"; DeviceResources reads it
            // back through getProperties(), so properties must already be assigned here.
            getDeviceResources()
                    .loadResourceConfiguration( (String) prop.getValue() );
        }

        // add these in, in case they are not defined
        DeviceProperty.Set propertySet = properties;
        propertySet.addProperty( "device.window.location", Point.class, null, new Point(0, 0), false );
        propertySet.addProperty( "device.window.visible", Boolean.class, null, Boolean.FALSE, false );

        // add this in so that it is known to be a known property by the devsim architecture.
        propertySet.addProperty( "device.window.title", String.class, null, null, true );
        // add this in so that it is known to be a known property by the devsim architecture.
        propertySet.addProperty( "device.window.phonenumber", String.class, null, null, false);
        // add this in so that it is known to be a known property by the devsim architecture.
        propertySet.addProperty( "device.wapserver.address", String.class, null, "127.0.0.1", true );
        // add this in so that it is known to be a known property by the devsim architecture.

        propertySet.addProperty( "device.wapserver.connection-type", Integer.class, null, DeviceWAPServerConfigProperties.CT_UNSECURE_CONNECTION_LESS, true );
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


    private DeviceMessageHandler getMessageHandler()
    {
        // Cached after the first non-null lookup. While no handler is registered, each call
        // repeats the lookup and the debug, warning and error helpers do nothing.
        if( messageHandler == null )
        {
            messageHandler = (DeviceMessageHandler)
                    ((DeviceServices) getDevice().getDeviceServices() )
                            .getHostService(DeviceMessageHandler.class);
        }
        return messageHandler;
    }

}
