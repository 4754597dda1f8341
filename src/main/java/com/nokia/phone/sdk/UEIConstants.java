package com.nokia.phone.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the command-line switch names, property keys, file patterns and device version values
 * shared by the emulator launcher. Most members are compile-time constants, but
 * MANIFEST_FILE_PATTERN is built during class initialization by calling getProfileVersion() and
 * getConfigurationVersion(), so loading this class reads the device properties file from disk. A
 * missing or unreadable file does not stop loading, because getProperties() then returns an empty
 * set and the defaults are used instead.
 */
public class UEIConstants extends Constants {
   
	/**
     * The debug mode.
     */
	public static final boolean DEBUG_MODE = false;
	
	/**
     * New line in the used environment.
     */
	public static final String NEWLINE = System.getProperty("line.separator");
	
	/**
     * Return value 'success'.
     */
    public static final int SUCCESS = 0;

    /**
     * Return value 'failure'.
     */
    public static final int FAILURE = 1;

    /**
     * Return value 'failure' for the emulator command.
     */
    public static final int FAILURE_EMULATOR_COMMAND = 2;

    /**
     * Return value 'failure & no emulator directory'.
     */
    public static final int FAILURE_EMULATOR_DIRECTORY = 3;

    /**
     * Name of the api class library directory under the emulator root
     * directory.
     */
    public static final String API_CLASS_LIB_DIR = "lib";

    /**
     * Separator for parsing attributes from the property file.
     */
    public static final char ATTRIBUTE_SEPARATOR = ':';

    /**
     * The equal sign.
     */
    public static final char EQUALS = '=';

    /**
     * Separator for parsing values from the property file.
     */
    public static final String VALUE_SEPARATOR = ",";

    /**
     * Separator for parsing values from the command line.
     */
    public static final char PORT_SEPARATOR = ':';

    /**
     * URL path separator.
     */
    public static final char URL_SEPARATOR = '/';

    /**
     * String with size 0.
     */
    public static final String EMPTY_STRING = "";

    // -------------------- Parameter id Strings --------------------

    /**
     * Print help and quit the emulator immediately.
     */
    public static final String HELP = "-help";

    /**
     * Print version information.
     */
    public static final String VERSION = "-version";

    /**
     * JVM classpath parameter given for the emulator process.
     */
    public static final String CLASSPATH = "-classpath";

    /**
     * JVM classpath parameter given for the emulator process.
     */
    public static final String CLASSPATH_2 = "-cp";

    /**
     * Local host name.
     */
    public static final String LOCALHOST_1 = "localhost:";

    /**
     * Local host name.
     */
    public static final String LOCALHOST_2 = "127.0.0.1:";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE = "-Xverbose";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_ALL = "all";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_ALLOCATION = "allocation";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_GC = "gc";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_GC_VERBOSE = "gcverbose";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_CLASS = "class";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_CLASS_VERBOSE = "classverbose";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_VERIFIER = "verifier";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_STACKMAPS = "stackmaps";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_BYTECODES = "bytecodes";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_METHODS = "method";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_METHODS_VERBOSE = "methodcallsverbose";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_FRAMES = "frames";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_STACKCHUNKS = "stackchunks";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_EXCEPTIONS = "exceptions";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_EVENTS = "events";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_THREADING = "threading";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_MONITORS = "monitors";

    /**
     * Parameters for tracing functionality.
     */
    public static final String VERBOSE_NETWORKING = "networking";

    /**
     * parameter to send a query to VM and print the answer to stdo.
     */
    public static final String QUERY = "-Xquery";

    /**
     * Device feature parameter.
     */
    public static final String DEVICE = "-Xdevice";

    /**
     * Debug parameter.
     */
    public static final String DEBUG = "-Xdebug";

    /**
     * Java Debugger parameter.
     */
    public static final String JDWP = "-Xrunjdwp";

    /**
     * Java Debugger transport parameter.
     */
    public static final String JDWP_TRANSPORT = "transport";

    /**
     * Java Debugger address parameter.
     */
    public static final String JDWP_ADDRESS = "address";

    /**
     * Java Debugger transport parameter default value.
     */
    public static final String DEFAULT_JDWP_TRANSPORT = "dt_socket";

    /**
     * Java Debugger server parameter.
     */
    public static final String JDWP_SERVER = "server";

    /**
     * Java Debugger server parameter y.
     */
    public static final String JDWP_SERVER_YES = "y";

    /**
     * Java Debugger server parameter n.
     */
    public static final String JDWP_SERVER_NO = "n";

    /**
     * Java Debugger suspend parameter.
     */
    public static final String JDWP_SUSPEND = "suspend";

    /**
     * Java Debugger suspend parameter y.
     */
    public static final String JDWP_SUSPEND_YES = "y";

    /**
     * Java Debugger suspend parameter n.
     */
    public static final String JDWP_SUSPEND_NO = "n";

    /**
     * The size of the heap memory for the application in the emulator.
     */
    public static final String HEAPSIZE = "-Xheapsize";

    /**
     * Which application is started from the storage already installed.
     */
    public static final String USE = "-Xuse";

    /**
     * An application is loaded to a storage.
     */
    public static final String NEW = "-Xnew";

    /**
     * The OTA descriptor file for the application being installed.
     */
    public static final String DESCRIPTOR = "-Xdescriptor";

    //
    // Jam to storage parameters
    //

    /**
     * Jam to storage.
     */
    public static final String JAM_ALL_APPLICATIONS = "all";

    /**
     * Jam to storage.
     */
    public static final String JAM = "-Xjam";

    /**
     * Jam to storage parameter.
     */
    public static final String JAM_INSTALL = "install";

    /**
     * Jam to storage parameter.
     */
    public static final String JAM_FORCE = "force";

    /**
     * Jam to storage run parameter.
     */
    public static final String JAM_RUN = "run";

    /**
     * Jam to storage parameter.
     */
    public static final String JAM_REMOVE = "remove";

    /**
     * Jam to storage parameter.
     */
    public static final String JAM_TRANSIENT = "transient";

    /**
     * Jam to storage parameter.
     */
    public static final String JAM_LIST = "list";

    /**
     * Jam to storage parameter.
     */
    public static final String JAM_STORAGE_NAMES = "storageNames";

    /**
     * The parameter recognized as an extension argument in the command.
     */
    public static final String OTHER_EXTENSION_PARAMETER = "-";

    /**
     * The file extension for a UEI help command file.
     */
    public static final String UEI_HELP_FILE_EXTENSION = ".help";

    /**
     * System property parameter.
     */
    public static final String SYSTEM_PROPERTY_PARAMETER = "-D";

    /**
     * The default proxy port used with proxy set definition in the command
     * line.
     */
    public static final int DEFAULT_PROXY_PORT = 80;

    // -------------------- Parameter names for configuration --------------------

    // Parameters in old emulator.

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_1_DEBUG = "-debugger";

    /**
     * legacy parameter.
     */
    public static final String LEGACY_2_DEBUG = "-debug";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_1_JDWP_ADDRESS = "-dbg_port";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_2_JDWP_ADDRESS = "-l";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_1_JDWP_KVM_PORT = "-port";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_2_JDWP_KVM_PORT = "-vm_port";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_HEAPSIZE = "-heapsize";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_1_DESCRIPTOR = "-descriptor";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_2_DESCRIPTOR = "-jad";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_HTTP_PROXY = "-http_proxy";

    // tracing
    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_ALL = "-traceall";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_ALLOCATION = "-traceallocation";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_ALLOCATION_2 = "-tracememoryallocation";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_GC = "-tracegc";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_GC_2 = "-tracegarbagecollection";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_GC_V = "-tracegcverbose";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_GC_V_2 = "-tracegarbagecollectionverbose";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_CLASS_LOADING = "-traceclassloading";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_CLASS_LOADING_V = "-traceclassloadingverbose";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_VERIFIER = "-traceverifier";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_STACKMAPS = "-tracestackmaps";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_BYTECODES = "-tracebytecodes";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_METHODS = "-tracemethods";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_METHODS_2 = "-tracemethodcalls";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_METHODS_V = "-tracemethodsverbose";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_METHODS_V_2 = "-tracemethodcallsverbose";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_FRAMES = "-traceframes";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_STACKCHUNKS = "-tracestackchunks";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_EXCEPTIONS = "-traceexceptions";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_EVENTS = "-traceevents";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_THREADING = "-tracethreading";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_MONITORS = "-tracemonitors";

    /**
     * Legacy parameter.
     */
    public static final String LEGACY_TRACE_NETWORKING = "-tracenetworking";

    /**
     * Properties file name.
     */
    public static final String UEI_PROP_FILE = "uei.properties";

    /**
     * Property value format.
     */
    public static final String UEI_PROPERTY_FORMAT = "{0}: {1}";

    /**
     * Property name separator.
     */
    public static final String UEI_PROP_KEY_SEPARATOR = ".";

    /**
     * Property value separator.
     */
    public static final String UEI_PROP_VALUE_SEPARATOR = ",";

    /**
     * Device selection key.
     */
    public static final String DEVICES = "device.list";

    /**
     * UEI arguments key.
     */
    public static final String UEI = "uei.arguments";

    /**
     * Boot classpath parameter.
     */
    public static final String BOOTCLASSPATH = "bootclasspath";

    /**
     * String constant for separator character for boot classpath elements on
     * the right side of the assignment of the classpath parameter.
     */
    public static final String BOOT_CLASSPATH_SEPARATOR = ",";

    /**
     * The Java lib extensions.
     */
    public static final String[] JAVA_LIBRARY_EXTENSIONS = { ".jar", ".zip" };

    /**
     * Native emulator file extension.
     */
    public static final String NATIVE_EMULATOR = ".binary";

    /**
     * Java emulator file extension.
     */
    public static final String JAVA_EMULATOR = ".class";

    /**
     * Properties file file extension.
     */
    public static final String PROPERTIES_FILE_EXT = ".properties";

    /**
     * Preferences file extension.
     */
    public static final String PREFS_EXTENSION = "_prefs.properties";

    /**
     * Bin directory in the platform release.
     */
    public static final String BIN_DIR = "bin";

    /**
     * Default configuration version.
     */
    public static final String DEFAULT_CONFIGURATION_VERSION = "CLDC-1.1";

    /**
     * Default profile version.
     */
    public static final String DEFAULT_PROFILE_VERSION = "MIDP-2.1";

    /**
     * Default API list version.
     */
    public static final String DEFAULT_API_LIST_VERSION = "<missing definition>";

    /**
     * Configuration version property key.
     */
    public static final String CONFIGURATION_NAME = "microedition.configuration";

    /**
     * Profile version property key.
     */
    public static final String PROFILE_NAME = "microedition.profiles";

    /**
     * Java API List property key.
     */
    public static final String API_LIST_NAME = "microedition.javaapilist";

    /**
     * Default value for unknown MIDlet Version.
     */
    public static final String MIDLET_VERSION = "1.0.0";

    /**
     * Default value for unknown MIDlet Vendor.
     */
    public static final String MIDLET_VENDOR = "unknown";

    /**
     * Build version property key in properties file.
     */
    public static final String BUILD_NAME = "build.version";

    /**
     * Default value for unknown build version.
     */
    public static final String DEFAULT_BUILD_VERSION = "unknown";

    /**
     * Device model name property key in properties file.
     */
    public static final String DEVICE_MODEL = "device.model";

    /**
     * String constant to use before build version on the left side of the
     * assignment of the build parameter.
     */
    public static final String BUILD_VERSION_LABEL = "";

    /**
     * String constant to use before configuration version on the left side of
     * the assignment of the configuration parameter.
     */
    public static final String CONFIGURATION_VERSION_LABEL = "Configuration: ";

    /**
     * String constant to use before profile version on the left side of the
     * assignment of the profile parameter.
     */
    public static final String PROFILE_VERSION_LABEL = "Profile: ";

    /**
     * String constant to use before optionals on the left side of the
     * assignment of the optional parameter.
     */
    public static final String OPTIONAL_VERSION_LABEL = "Optional: ";

    /**
     * JAD file extension.
     */
    public static final String JAD_FILE_EXTENSION = ".jad";

    /**
     * JAR file extension.
     */
    public static final String JAR_FILE_EXTENSION = ".jar";

    /**
     * Class file extension.
     */
    public static final String CLASS_FILE_EXTENSION = ".class";

    /**
     * Class name separator.
     */
    public static final char CLASS_NAME_SEPARATOR = '.';

    /**
     * Manifest file directory.
     */
    public static final String MANIFEST_DIR = "META-INF";

    /**
     * Manifest file name.
     */
    public static final String MANIFEST_FILE = "MANIFEST.MF";

    /**
     * Manifest file definition needed for simulator.
     */
    public static final String MANIFEST_FILE_PATTERN = "Manifest-Version: 1.0"
        + UEIConstants.NEWLINE
        + "MIDlet-Name: {0}"
        + UEIConstants.NEWLINE
        + "MIDlet-Version: "
        + UEIConstants.MIDLET_VERSION
        + UEIConstants.NEWLINE
        + "MIDlet-Vendor: "
        + UEIConstants.MIDLET_VENDOR
        + UEIConstants.NEWLINE
        + "MIDlet-1: {0}, , {1}"
        + UEIConstants.NEWLINE
        + "MicroEdition-Profile: "
        + getProfileVersion()
        + UEIConstants.NEWLINE
        + "MicroEdition-Configuration: "
        + getConfigurationVersion()
        + UEIConstants.NEWLINE;

    /**
     * Fake JAD file definition needed for simulator.
     */
    public static final String FAKE_JAD_FILE_PATTERN = "MIDlet-1: {0}, , {1}"
        + UEIConstants.NEWLINE
        + "MIDlet-Name: {0}"
        + UEIConstants.NEWLINE
        + "MIDlet-Version: "
        + UEIConstants.MIDLET_VERSION
        + UEIConstants.NEWLINE
        + "MIDlet-Vendor: "
        + UEIConstants.MIDLET_VENDOR
        + UEIConstants.NEWLINE
        + "MIDlet-Jar-URL: {2}"
        + UEIConstants.NEWLINE
        + "MIDlet-Jar-Size: {3}";

    /**
     * Minimum temporary file prefix length.
     */
    public static final int MIN_TEMP_FILE_PREFIX_LENGTH = 3;

    /**
     * Name of the temp dir to be created to the os's temp directory.
     */
    public static final String TEMP_DIR_NAME = "ueiemulator";

    /**
     * Charset that is used for the string from/to byte array conversion when
     * interacting with the emulator.
     */
    public static final String CHARSET = "UTF-8";

    /**
    * Manifest file row length restriction
    */
    public static final int MANIFEST_ROW_LENGTH = 70;

    /**
     * Configuration version tied to the device model specified in properties
     * file.
     */
    private static String 
    s_configurationVersion = null;

    /**
     * Profile version tied to the device model specified in properties file.
     */
    private static String 
    s_profileVersion = null;

    /**
     * Build version tied to the device model specified in properties file.
     */
    private static String 
    s_buildVersion = null;

    /**
     * Device model name specified in properties file.
     */
    private static String 
    s_deviceName = null;

    /**
     * List of available JSR(Java Specification Request) APIs.
     */
    private static String 
    s_javaapilist = null;

    /**
     * Returns CLDC version.
     * 
     * @return Configuration version value
     */
    public static String getConfigurationVersion() {
        // The value is read once and cached for the life of the JVM. getProperties() returns an
        // empty set on any error, so the lookup falls back to DEFAULT_CONFIGURATION_VERSION and
        // never stores null. Later calls therefore never reread the file, and a changed
        // emulator.home is not picked up. There is no synchronization, so two threads arriving
        // together may each load the file; both would store the same value.
        if (s_configurationVersion == null) {
            // A key present in the file with an empty value yields an empty string rather than the
            // default, because Properties returns the default only when the key is absent.
            s_configurationVersion = getProperties().getProperty(
                    CONFIGURATION_NAME, DEFAULT_CONFIGURATION_VERSION);
        }
        // MANIFEST_FILE_PATTERN calls this method during static initialization, so the cache is
        // normally filled before any outside caller arrives.
        return s_configurationVersion;
    }

    /**
     * Returns MIDP version.
     * 
     * @return Profile version value
     */
    public static String getProfileVersion() {
        // Cached on first call in the same way as the configuration version. A missing file or key
        // gives DEFAULT_PROFILE_VERSION, and the cached value is never null afterwards.
        if (s_profileVersion == null) {

            s_profileVersion = getProperties().getProperty(
                    PROFILE_NAME, DEFAULT_PROFILE_VERSION);
        }
        return s_profileVersion;
    }

    /**
     * List of available api's(JSR numbers).
     * 
     * @return Java API list
     */
    public static String getJavaApiList() {
        // Cached on first call. If the key is absent the value becomes the
        // DEFAULT_API_LIST_VERSION placeholder text, not null or an empty string, so callers
        // cannot use a null check to tell that no list is defined.
        if (s_javaapilist == null) {

            s_javaapilist = getProperties().getProperty(
                    API_LIST_NAME, DEFAULT_API_LIST_VERSION);
        }
        return s_javaapilist;
    }

    /**
     * Returns current build version.
     * 
     * @return Build version value
     */
    public static String getBuildVersion() {
        // Cached on first call. If the key is absent the value is DEFAULT_BUILD_VERSION.
        if (s_buildVersion == null) {
            s_buildVersion = getProperties().getProperty(
                    BUILD_NAME, DEFAULT_BUILD_VERSION);
        }
        return s_buildVersion;
    }

    /**
     * Returns current emulated device.
     * 
     * @return Device name
     */
    public static String getDeviceName() {
        // An absent device.model key falls back to DEFAULT_BUILD_VERSION. That constant has the
        // same text as the vendor default, so an unknown device name and an unknown build print
        // alike.
        if (s_deviceName == null) {
            s_deviceName = getProperties().getProperty(
                    DEVICE_MODEL, DEFAULT_BUILD_VERSION);
        }
        return s_deviceName;
    }

    /**
     * Load emulator properties.
     * 
     * @return Properties
     */
    private static Properties getProperties() {
        // Each call opens and parses the file again and builds a fresh Properties object. The
        // getters cache their own values, so the file is read at most once per getter.
        Properties props = null;
        try {
            String emulatorHome = System.getProperty("emulator.home");
            // The property must be set and non-empty. When it is missing, an empty set is returned
            // so every getter falls back to its default instead of failing.
            if (emulatorHome == null || emulatorHome.equals(EMPTY_STRING)) {

                // Do not report this if running in interface mode and using the
                // WTK
                // command line tools.
                if (!Emulator.isInterfaceWTK()) {
                    // This warning is suppressed when Emulator reports WTK interface mode. The
                    // empty properties are still returned.
                    System.err.println("Emulator: Invalid system property emulator.home.");
                }
                return new Properties();
            }

            File emulatorHomeDir = new File(emulatorHome);
            // The last path element names the device. For example, emulator.home /sdk/devices/N95
            // gives the properties file /sdk/devices/N95/N95.properties.
            String deviceName = emulatorHomeDir.getName();

            // The path must be absolute, exist, be a directory and have a non-empty last element.
            // The last check rejects a root such as "/", whose getName() is empty and would give
            // the file name ".properties".
            if (!emulatorHomeDir.isAbsolute()
                || !emulatorHomeDir.exists()
                || !emulatorHomeDir.isDirectory()
                || emulatorHomeDir.getName().equals(EMPTY_STRING)) {
                System.err.println("Emulator: Invalid system property emulator.home.");
                return new Properties();
            }

            props = new Properties();
            // The file is resolved against the raw emulatorHome string, which the checks above
            // have already shown is an absolute directory.
            File propFile = new File(
                emulatorHome, deviceName + PROPERTIES_FILE_EXT);
            InputStream in = new FileInputStream(propFile);
            // If load throws, in.close() is skipped and the stream stays open until garbage
            // collection. The catch below still returns empty properties.
            props.load(in);
            in.close();
        } catch (IOException ioe) {
            System.err.println("Emulator: Cannot read properties. ");
            // A missing properties file (FileNotFoundException) or a read error is reported once
            // per call. An empty set is returned so the callers fall back to their defaults, with
            // no exception reaching them.
            return new Properties();
        }
        return props;
    }
}
