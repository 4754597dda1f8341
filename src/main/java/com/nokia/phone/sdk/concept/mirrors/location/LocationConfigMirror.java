/*
 * Loads the location settings from location_config.xml once, on the first call of any public
 * getter or setter, and keeps them in static fields shared by all callers. init finds the file
 * under the executable home directory and reads the API and service state, the supported features,
 * the provider class list and the active provider. It then stores each provider's child settings
 * in a table keyed by full class name. Setters change the fields and report each change through
 * the event dispatcher, and saveSettings writes the API state and the data file name back into the
 * parsed XML and the file.
 */
package com.nokia.phone.sdk.concept.mirrors.location;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;
import com.nokia.phone.sdk.concept.util.xml.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handles LocationProvider options and configurations
 * of Location API
 */
public class LocationConfigMirror
    implements Protection
{
    /**
     * Set by init on success and also on failure, so a missing or broken file is not retried and
     * the defaults below stay in effect.
     */
    private static boolean initDone = false;

    // Relative paths where to look location_config.xml.
    private static String BIN_TARGET = "bin"+File.separator+"location_config.xml";
    /**
     * findConfig tries these names in declaration order, starting with the bin one, and takes the
     * first that exists.
     */
    private static String CLASSES_TARGET = "classes"+File.separator+"location_config.xml";
    private static String CURDIR_TARGET = "."+File.separator+"location_config.xml";
    private static String RESOURCES_TARGET = "resources"+File.separator+"location_config.xml";

    // event value constants
    public static int EVENT_VALUE_PROMPTS_JAVA = 0; // only promts from j2me application is shown
    public static int EVENT_VALUE_PROMPTS_ALL = 1; // prompts from all application and system are shown
    /**
     * These values are public and not final; the state values are also the numbers saved in and
     * read from the api element's state attribute.
     */
    public static int EVENT_VALUE_STATE_AVAILABLE = 0; // location services are available  
    public static int EVENT_VALUE_STATE_TEMPORARY_UNAVAILABLE = 1; // location services are temporary offline
    public static int EVENT_VALUE_STATE_OUT_OF_SERVICE = 2; // location services are out of service
    public static int EVENT_VALUE_DATA_TYPE_FILE = 0; // data type is file
    public static int EVENT_VALUE_DATA_TYPE_COMM_PORT = 1; // data type is comm port
    
    
    /**
     * Parsed configuration tree; it is null until init has parsed the file, and saveSettings does
     * nothing while it is null.
     */
    static XMLElement root;
    /**
     * The file init read from, which saveSettings overwrites.
     */
    static private File xmlFile;

    // Saved data
    private static String activeProvider;
    private static String[] availableProviders;
    /**
     * Maps each full provider class name to a table of its setting names and values, such as
     * logfile; filled by init and updated by setLocationDataFile.
     */
    private static Hashtable htProviderSpecific;
    private static int serviceState = EVENT_VALUE_STATE_AVAILABLE;
    private static int privacyMode = EVENT_VALUE_PROMPTS_JAVA;
    private static boolean apiEnabled = true;
    private static LocationEventDispatcher eventDispatcher = new LocationEventDispatcher();
    private static String locationDataFile;
    /**
     * Byte length of the file found by the last successful checkDataFile, set as a side effect of
     * that check.
     */
    private static int dataFileSize = 0;
    private static boolean orientationSupported;
    private static boolean proximitySupported;


    /**
     * Constructor
     */
    public LocationConfigMirror()
    {}


    /**
     * set service state
     */
    public static void setServiceState(int state)
    {
        // Each public accessor starts with this check so the configuration is loaded before the
        // first read or write.
        if (!initDone)
        {
            init();
        }
        // No range check is made, and the event is sent even when the state is unchanged.
        serviceState = state;
        eventDispatcher.sendStateChangedEvent( serviceState );
    }

    public static boolean isProximitySupported()
    {
        if (!initDone)
        {
            init();
        }
        return proximitySupported;
    }
    
    public static boolean isOrientationSupported()
    {
        if (!initDone)
        {
            init();
        }
        return orientationSupported;
    }
    
    /**
     * If file is updated, check is the file we
     * are using. (For re-reading it)
     */

    public static void dataFileUpdated(String updatedFile)
    {
        if ( updatedFile == null || locationDataFile == null)
        {
            return;
        }

        // relative file
        if ( locationDataFile.indexOf( ":" ) < 0 && !new File( locationDataFile ).isAbsolute() )
        {
            // A relative name is resolved against the executable home directory and both paths are
            // compared in absolute form, so a reported full path still matches a name stored as
            // relative.
            String execHomeDir = SimulatorBase.getConfigurationBase().getExecHomeDir();
            File logFile = new File( execHomeDir, locationDataFile );
            File updatedLogFile = new File( updatedFile );
            if ( logFile.getAbsolutePath().equals( updatedLogFile.getAbsolutePath() ) )
            {
                // Passing the unchanged name makes setLocationDataFile compare file sizes and send
                // a data event only if the size changed.
                setLocationDataFile( locationDataFile );
            }
        }
        else if ( updatedFile.equals( locationDataFile ) )
        {
            // Absolute or drive-prefixed names must match the reported string exactly.
            setLocationDataFile( updatedFile );
        }
    }

    /**
     * Store settings to configuration file
     */
    public static void saveSettings()
    {
        // Without a parsed tree there is nothing to write back, for example after init failed.
        if ( root == null)
        {
            return;
        }
        FileOutputStream out = null;
        try
        {
            // saved starts true, so the file is rewritten on every call that gets past the null
            // check.
            boolean saved = true;
            root.getChild( "api" ).setAttribute( "enabled", Boolean.toString( apiEnabled ) );
            root.getChild( "api" ).setAttribute( "state", Integer.toString( serviceState ) );
            
            // The provider list is parsed again from the tree, replacing availableProviders; when
            // the attribute is missing, the default provider also becomes active, as in init.
            String strProviders = root.getChild( "providers" ).getAttributeValue( "classname" );
            // Unlike init, the choice of logfile entries below uses this raw attribute, not the
            // resolved activeProvider field.
            String strActiveProvider = root.getChild( "provider" ).getAttributeValue( "active" );
            if ( strProviders != null)
            {
                StringTokenizer tokens = new StringTokenizer( strProviders, "," );
                Vector providersVector = new Vector();
                while ( tokens.hasMoreTokens() )
                {
                    providersVector.add( tokens.nextToken() );
                }
                // create string table of providers
                availableProviders = new String[providersVector.size()];
                providersVector.copyInto( availableProviders );
            }
            else
            {
                // no providers configured, use default provider
                activeProvider = "com.nokia.phone.ri.location.GpsLocationProvider";
                availableProviders = new String[]{activeProvider};
            }

            for (int i=0; i<availableProviders.length; i++)
            {
                if (availableProviders[i] != null)
                {
                    Hashtable providerData = new Hashtable();
    
    
                    String provider = availableProviders[i];
                    // Settings live in a child of root named by the simple class name, so
                    // a.b.GpsProvider is looked up as GpsProvider.
                    int index = provider.lastIndexOf(".");
                    if (index > 0)
                    {
                        provider = provider.substring(index+1);
                    }
    
                    XMLElement providerRoot = root.getChild( provider );
                    if (providerRoot != null)
                    {
                        XMLElement[] children = providerRoot.getChildren();
                        String name;
                        String value;
                        int length = children.length;
                        for ( int j = 0; j < length; j++ )
                        {
                            name = children[j].getName();
                            value = children[j].getAttributeValue( "value" );
    
                            // as in init: the active provider's logfile, or every logfile when none is active
                            if ( ( strActiveProvider == null || strActiveProvider.equals( availableProviders[i] ) ) &&
                                    name != null && name.equals( "logfile" ) )
                            {
                                if ( value == null || !value.equals(locationDataFile))
                                {
                                    saved = true;
                                    children[j].setAttribute("value", locationDataFile);
                                }
                            }
                        }
                    }
                }
            }

            if ( saved )
            {
                // XMLWriter serialises the whole tree, so the api attributes and logfile values
                // changed above reach the file together.
                out = new FileOutputStream( xmlFile );
                XMLWriter xmlw = new XMLWriter();
                xmlw.writeXMLFile( root, out );
                out.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.warning("Error while saving Location configuration");
        }
    }

    public static String getLocationDataFile()
    {
        if (!initDone)
        {
            init();
        }
        return locationDataFile;
    }

    public static void setLocationDataFile(String locationDataFile)
    {
        if (!initDone)
        {
            init();
        }
        if ( locationDataFile == null)
        {
            return;
        }
        // For the current name, the method goes on only when the file still exists and its size
        // differs from the last check, for example after growing from 1000 to 1200 bytes.
        if ( locationDataFile.equals( LocationConfigMirror.locationDataFile ) )
        {
            // Captured before checkDataFile, because that call overwrites dataFileSize with the
            // current length.
            int oldDataFileSize = dataFileSize;
            boolean exists = checkDataFile( locationDataFile );
            if ( !exists || oldDataFileSize == dataFileSize )
            {
                return;
            }
        }
        // A new name is kept even if the check below fails, so getLocationDataFile reports it
        // although no event has been sent.
        LocationConfigMirror.locationDataFile = locationDataFile;

        if ( ! checkDataFile( locationDataFile )  )
        {
            return;
        }
        if ( htProviderSpecific == null )
        {
            return;
        }
        boolean changed = false;
        Enumeration data = htProviderSpecific.keys();
        String providerName;
        Hashtable providerData;

        while ( data.hasMoreElements() )
        {
            providerName = (String)data.nextElement();
            if ( providerName != null)
            {
                providerData = (Hashtable)htProviderSpecific.get( providerName );
                // Only providers that already have a logfile setting are updated, and the data
                // changed event is sent only if at least one was.
                if (providerData != null && providerData.get( "logfile" ) != null )
                {
                    providerData.put("logfile", locationDataFile );
                    changed = true;
                }
            }
        }
        if (changed)
        {
            eventDispatcher.sendDataChangedEvent( EVENT_VALUE_DATA_TYPE_FILE, locationDataFile );
        }

    }

    /**
     * get service state
     */
    public static int getServiceState()
    {
        if (!initDone)
        {
            init();
        }
        return serviceState;
    }


    /**
     * Enable or disable location api
     */
    public static void setApiEnable(boolean enable)
    {
        if (!initDone)
        {
            init();
        }
        apiEnabled = enable;
        eventDispatcher.sendApiEnabledEvent( apiEnabled );
    }


    /**
     * Check the status of the location api:
     * true for enabled and false for disabled.
     */
    public static boolean isApiEnabled()
    {
        if (!initDone)
        {
            init();
        }
        return apiEnabled;
    }


    /**
     * Return Classname of the active LocationProvider
     * LocationProvider implementation.
     */
    public static String getActiveProvider()
    {
        if (!initDone)
        {
            init();
        }
        return activeProvider;
    }

    /**
     * Returns all configurations for given provider
     * in byte array:
     * <length of the key in one byte>Key<length of the value in one byte>Value
     */
    public static byte[] getProviderSpecificProperties(String provider)
    {
        if (!initDone)
        {
            init();
        }
        // An empty array means no settings, both when no provider was loaded and for an unknown
        // provider name.
        if ( htProviderSpecific == null || htProviderSpecific.size() == 0)
        {
            return new byte[0];
        }

        Hashtable providerData = (Hashtable)htProviderSpecific.get( provider );
        if (providerData == null)
        {
            return new byte[0];
        }
        // Each write(int) keeps only the low 8 bits, so lengths above 255 wrap; key logfile with
        // value a.nmea encodes as 7, the 7 key bytes, 6, the 6 value bytes. getBytes uses the
        // platform default charset, and entries follow Hashtable enumeration order, which is
        // unspecified.
        ByteArrayOutputStream properties = new ByteArrayOutputStream();
        Enumeration keys = providerData.keys();
        try
        {
            while (keys.hasMoreElements())
            {
                String key = (String) keys.nextElement();
                String value = (String) providerData.get( key );
                byte[] keyAsBytes = key.getBytes();
                byte[] valueAsBytes = value.getBytes();
                properties.write( keyAsBytes.length );
                properties.write( keyAsBytes );
                properties.write( valueAsBytes.length );
                properties.write( valueAsBytes );
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return properties.toByteArray();
    }


    /**
     * Return comma separated list of available
     * providers.
     */
    public static String getProviders()
    {
        if (!initDone)
        {
            init();
        }

        // Names are joined with commas and no spaces; the result is an empty string when no
        // providers were loaded.
        String providers = "";

        for (int i = 0; availableProviders != null && i < availableProviders.length; i++)
        {
            if ( i > 0)
            {
                providers += ",";
            }
            providers += availableProviders[i];
        }

        return providers;
    }

    /**
     * load location configuration
     */
    static synchronized void init()
    {
        // Callers test initDone without the lock, so two threads can both reach this method; this
        // second test under the class lock lets only the first one load the file.
        if (initDone)
        { // allready done
            return;
        }
        // Created before parsing so that getProviderSpecificProperties finds an empty table rather
        // than null if loading fails.
        htProviderSpecific = new Hashtable();

        String execHomeDir = SimulatorBase.getConfigurationBase().getExecHomeDir();
        FileInputStream in = null;

        try
        {
            XMLParser parser = new XMLParser();

            // A null result from findConfig makes the FileInputStream constructor throw, which
            // lands in the catch below with the defaults kept.
            xmlFile = findConfig( execHomeDir );
            in = new FileInputStream( xmlFile );
            root = parser.parseXMLData( in );

            // Get active value for API.
            String strApiEnabled = root.getChild( "api" ).getAttributeValue( "enabled" );
            // Only the exact, case-sensitive string false disables the API; a missing or any other
            // value enables it, and the proximity and orientation flags below follow the same
            // rule.
            if ( strApiEnabled != null && strApiEnabled.equals( "false" ) )
            {
                apiEnabled = false;
            }
            else
            {
                apiEnabled = true;
            }
            
            // get state
            String strState = root.getChild( "api" ).getAttributeValue( "state" );
            serviceState = EVENT_VALUE_STATE_AVAILABLE;
            if ( strState != null)
            {
                // A value that is not an integer throws NumberFormatException, which ends loading
                // through the catch below.
                serviceState = Integer.parseInt(strState);
            }
                        
            // get proximity
            String strProximitySupported = root.getChild( "proximity" ).getAttributeValue( "supported" );
            if ( strProximitySupported != null && strProximitySupported.equals( "false" ) )
            {
                proximitySupported = false;
            }
            else
            {
                proximitySupported = true;
            }

            // get orientation
            String strOrientationSupported = root.getChild( "orientation" ).getAttributeValue( "supported" );
            if ( strOrientationSupported != null && strOrientationSupported.equals( "false" ) )
            {
                orientationSupported = false;
            }
            else
            {
                orientationSupported = true;
            }

            String strProviders = root.getChild( "providers" ).getAttributeValue( "classname" );
            String strActiveProvider = root.getChild( "provider" ).getAttributeValue( "active" );
            // classname holds comma-separated full class names; StringTokenizer skips empty tokens
            // between adjacent commas.
            if ( strProviders != null)
            {
                StringTokenizer tokens = new StringTokenizer( strProviders, "," );
                Vector providersVector = new Vector();
                while ( tokens.hasMoreTokens() )
                {
                    providersVector.add( tokens.nextToken() );
                }
                // create string table of providers
                availableProviders = new String[providersVector.size()];
                providersVector.copyInto( availableProviders );
            }
            else
            {
                // no providers configured, use default provider
                LocationConfigMirror.activeProvider = "com.nokia.phone.ri.location.GpsLocationProvider";
                availableProviders = new String[]{LocationConfigMirror.activeProvider};
            }

            // An active name that is not in the list only prints a warning; activeProvider then
            // stays null, or stays the default provider when the list attribute was missing.
            if (strActiveProvider != null)
            {
                boolean found = false;
                for (int i = 0; i < availableProviders.length; i++)
                {
                    if (availableProviders[i].equals(strActiveProvider))
                    {
                        LocationConfigMirror.activeProvider = availableProviders[i];
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    // selected active provider doesn't exists in available providers
                    System.out.println("WARNING: Active LocationProvider: "+strActiveProvider+" doesn't exists in available providers!");
                }
            }

            for (int i = 0; i < availableProviders.length; i++)
            {
                if (availableProviders[i] != null)
                {
                    Hashtable providerData = new Hashtable();

                    String provider = availableProviders[i];
                    int index = provider.lastIndexOf(".");
                    if (index > 0)
                    {
                        provider = provider.substring(index+1);
                    }

                    // A provider without a matching child element still gets an empty settings
                    // table.
                    XMLElement providerRoot = root.getChild( provider );
                    if ( providerRoot != null)
                    {
                        XMLElement[] children = providerRoot.getChildren();
                        String name;
                        String value;
                        int length = children.length;
                        for ( int j = 0; j < length; j++ )
                        {
                            name = children[j].getName();
                            value = children[j].getAttributeValue( "value" );

                            // get value for locationDataFile
                            if ( activeProvider != null &&
                                    activeProvider.equals( availableProviders[i] ) &&
                                            name != null && name.equals( "logfile" ) )
                            {
                                // Only an existing logfile becomes the data file; the name is
                                // still kept in the provider table below.
                                boolean exists = checkDataFile( value );
                                if ( exists )
                                {
                                    locationDataFile = value;
                                }
                                else
                                {
                                    System.out.println("WARNING! Specified NMEA data file:"+value+" cannot be found...");
                                }
                            }
                            else if ( activeProvider == null &&
                                         name != null && name.equals( "logfile" ) )
                            {
                                // With no active provider, every provider's logfile is checked, so
                                // the last existing one in list order wins.
                                boolean exists = checkDataFile( value );
                                if ( exists )
                                {
                                    locationDataFile = value;
                                }
                                else
                                {
                                    System.out.println("WARNING! Specified NMEA data file:"+value+" cannot be found...");
                                }
                            }

                            // Every child is stored, including logfile, whose entry
                            // setLocationDataFile later rewrites.
                            providerData.put( name, value );
                        }
                    }
                    htProviderSpecific.put( availableProviders[i], providerData );
                }
            }
            initDone = true;
        }
        catch (Exception e)
        {
            Log.warning("Error while loading Location configuration"); 
            e.printStackTrace();
            // Marked done even after an error, so later calls use the fields set before the
            // failure plus the defaults.
            initDone = true;
        }
        finally
        {
            try
            {
                // Errors while closing the stream are ignored, including when it was never opened.
                in.close();
            }
            catch (Exception e)
            {}
        }
    }

    private static File findConfig(String root)
    {
        try
        {
            // Looks in bin, classes, the home directory itself and resources, in that order, and
            // returns the first file that exists.
            File classPathRoot = new File(root);

            File target = new File(classPathRoot, BIN_TARGET);
            if (target.exists())
            {
                return target;
            }

            target = new File(classPathRoot, CLASSES_TARGET);
            if (target.exists())
            {
                return target;
            }

            target = new File(classPathRoot, CURDIR_TARGET);
            if (target.exists())
            {
                return target;
            }

            target = new File(classPathRoot, RESOURCES_TARGET);
            if (target.exists())
            {
                return target;
            }
        }
        catch (Exception e)
        {}

        // Reaching this line means no candidate exists; Log.fatal reports it and null goes back to
        // init.
        Log.fatal( new FileNotFoundException(), null, "findLocationConfig", "Location API : Cannot find location_config.xml!");
        return null;

    }


    private static boolean checkDataFile( String fileUrl )
    {
        // Null or empty names count as missing.
        if (fileUrl == null || fileUrl.length() == 0)
        {
            return false;
        }
        File from = null;

        // A name with no colon that is not absolute is taken as relative to the executable home
        // directory, the same rule dataFileUpdated uses.
        if ( fileUrl.indexOf( ":" ) < 0 && !new File( fileUrl ).isAbsolute() )
        {
            String execHomeDir = SimulatorBase.getConfigurationBase().getExecHomeDir();

            from = new File( execHomeDir, fileUrl );
        }
        else
        {
            from = new File( fileUrl );
        }

        if (from.exists())
        {
            // Recorded so that setLocationDataFile can tell whether the file changed; the long
            // length is cast to int.
            dataFileSize = (int)from.length();
            return true;
        }
        else
        {
            return false;
        }

    }

}
