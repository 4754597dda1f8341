/*
 * Loads a resources jar for the device and answers lookups against the property set read from it.
 * loadResourceConfiguration takes a "jarfile|entry" string, resolves the jar against the plugin's
 * device directory, builds a class loader over it through setJarfile, and reads the entry as a
 * property set into the configuration field. getConfigurationValue, getBooleanConfigurationValue
 * and getClassResource then read that set, so before a successful load they give null, false and
 * null. Log output goes through a message handler fetched lazily from the plugin's DeviceServices.
 */
package com.nokia.wtk.devsim.plugin;

import com.nokia.wtk.device.DeviceMessageHandler;
import com.nokia.wtk.device.DeviceProperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

/** Supports loading and accessing values from a resources jarfile.
 *
 */
public class DeviceResources
{
    /**
     * Opened over the resources jar by setJarfile and replaced on each successful call.
     */
    private JarFile       jarfile;

    /**
     * Null until setJarfile succeeds; findResource and getClassResource return null while it is
     * null. Its parent is this class's own loader.
     */
    private URLClassLoader jarloader;

    private DevicePlugin plugin;

    /**
     * Property set read from the configured jar entry; null until a load succeeds, and the source
     * of every configuration lookup.
     */
    private DeviceProperty.Set configuration;

    /**
     * Cached by getMessageHandler; stays null and is looked up again on each message while the
     * host service is absent.
     */
    private DeviceMessageHandler      messageHandler   = null;

    /**
     * Used to decode the property entry read from the jar.
     */
    private static final String RESOURCE_CHARSET =
            "UTF-8";

    /** Constructor. */
    public DeviceResources( DevicePlugin plugin )
    {
        this.plugin      = plugin;
    }

    /** Utility method to locate a resource in the jarfile. */
    URL findResource( String name )
    {
        URL url = null;

        // URLClassLoader.findResource searches only the jar's own URL, not the parent loader, so
        // names outside the jar give null.
        if( name != null && jarloader != null )
            url = jarloader.findResource( name );

        return url;
    }

    /** Load configuration object from a resource property file in jarfile. */
    void loadResourceConfiguration( String s )
    {
        debug( "in loadResourceConfiguration: "
                + s, null );

        if( s != null )
        {
            String     jarfileName = null;
            String     configEntry = null;

            // For "res.jar|config.props", jarfileName is "res.jar" and configEntry is
            // "config.props"; further tokens are ignored. A string with no '|' yields no entry and
            // nothing is loaded, and empty tokens are skipped, so "|x" makes "x" the jar name.
            StringTokenizer st = new StringTokenizer( s, "|" );
            if(st.hasMoreTokens())
            {
                jarfileName = st.nextToken();
                if(st.hasMoreTokens())
                    configEntry = st.nextToken();
            }
            debug( "jarfileName: " + jarfileName +
                                    " configEntry: " + configEntry,
                    null );

            if(jarfileName != null && configEntry != null)
            {
                // The jar name is taken relative to the plugin's device directory.
                File jarfile = new File( getDeviceDirectory(),
                                         jarfileName );
                // If the file is missing or cannot be opened, the earlier class loader (or null)
                // stays in place for the lookup below.
                setJarfile( jarfile );

                URL url = findResource( configEntry );

                if( url != null )
                {
                    try
                    {
                        // The URL comes from a loader built over a jar file, so it is a jar: URL
                        // and its connection is a JarURLConnection.
                        JarURLConnection jarconn = (JarURLConnection)
                            url.openConnection();

                        InputStreamReader in =
                                new
                                  InputStreamReader( jarconn.getInputStream(), RESOURCE_CHARSET );

                        // The device's property set from DeviceConfiguration parses the entry, and
                        // the set it returns replaces the configuration field.
                        configuration = getProperties().
                                loadPropertySet( in );

                        Iterator it = configuration.getProperties();
                        while( it.hasNext() )
                        {
                            DeviceProperty p = ( DeviceProperty ) it.next();
                            debug( p.getName() + " = " + p.getValue(), null );
                        }
                    }
                    catch( UnsupportedEncodingException uee )
                    {
                        // ignored
                    }
                    catch( IOException ioe )
                    {
                        // On a read failure the configuration field keeps whatever it held before.
                        error( "IOException reading properties", ioe );
                    }
                }
                else
                {
                    error( "Could not findResource", null );
                }
            }
        }
    }


    /** Returns a value from the resources properties.  */
    Object getConfigurationValue( String key )
    {
        Object value = null;
        debug( "getConfigurationValue( " + key + " )", null );
        // Null when no configuration has been loaded, and then the method returns null for every
        // key.
        DeviceProperty.Set set = getResourceConfiguration();

        if( set != null )
        {
            DeviceProperty prop = set.getProperty( key );
            if( prop != null )
            {
                value = prop.getValue();
                debug( "found an instance of " + prop.getClass().
                                        getName() +
                                        " with value of " +
                                        prop.getValue(), null );
                // A null property value is reported as null.
                debug( "value type is: " + ( value == null ? null : value.
                                        getClass().getName() ), null );


            }
        }

        return value;

    }

    public boolean getBooleanConfigurationValue( String key )
    {
        boolean prop = false;
        Object value = getConfigurationValue( key );

        // Only a Boolean TRUE value yields true; a missing key, a null value or the string "true"
        // all give false.
        if(Boolean.TRUE.equals( value ))
                prop = true;
        return prop;
    }

    /** Returns a Class from the resource jarfile. */
    Class getClassResource( String key )
    {
        Class clazz = null;
        Object temp = getConfigurationValue( key );
        String str = null;

        // The configured value must be a String class name; any other type leaves str null and the
        // method returns null.
        if(temp instanceof String)
                str = (String) temp;
        if(str != null && jarloader != null)
        {
            try
            {
                // loadClass asks the parent loader first, so a name visible to this class's own
                // loader resolves there before the jar is searched.
                clazz = jarloader.loadClass( str );
            }
            catch( ClassNotFoundException cnfe )
            {
                debug( "ClassNotFoundException", cnfe );
                // Ignore
            }
        }

        debug( "getClassResource returning: " + clazz, null );
        return( clazz );
    }



    // Application and device-level accessor methods

    /** Accessor */
    private DevicePlugin getDevice()
    {
        return plugin;
    }

    /** Accessor */
    private File getDeviceDirectory()
    {
        return getDevice().getDeviceDirectory();
    }

    /** Accessor */
    private DeviceConfiguration getDeviceConfiguration()
    {
        return ( DeviceConfiguration ) getDevice().getDeviceConfiguration();
    }

    /** Accessor */
    private DeviceProperty.Set getProperties()
    {
        // Reaches the properties through plugin, then DeviceConfiguration;
        // DeviceConfiguration.getProperties returns null until setProperties has run.
        return getDeviceConfiguration().getProperties();
    }


    // Methods for class loader

    /** Flush old class loader and init new one. */
    private void setJarfile ( File jf )
    {
        // A null or nonexistent file leaves the jar and the loader unchanged.
        if(jf != null && jf.exists())
        {
            try
            {
                debug( "setJarFile: " + jf.toString() + " " + jf.toURL(), null );
                URL jarURL[]  = { jf.toURL() };

                this.jarfile = new JarFile( jf );

                // A new loader is made on each call, so classes from an earlier jar are not found
                // through it.
                this.jarloader = new URLClassLoader( jarURL, getClass().getClassLoader() );
            }
            catch( MalformedURLException e1 )
            {
                error( "MalformedURLException in setJarFile ", e1 );
            }
            catch( IOException e2 )
            {
                error( "IOException in setJarFile ", e2 );
            }
            catch( SecurityException e3 )
            {
                error( "SecurityException in setJarFile ", e3 );
            }
        }
    }

    private DeviceProperty.Set getResourceConfiguration()
    {
        return configuration;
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
        if( messageHandler == null )
        {
            // The handler is the DeviceMessageHandler host service registered with DeviceServices;
            // when none is set, debug, warning and error drop their messages.
            messageHandler = (DeviceMessageHandler)
                ((DeviceServices) getDevice().getDeviceServices() )
                    .getHostService(DeviceMessageHandler.class);
        }
        return messageHandler;
    }

}
