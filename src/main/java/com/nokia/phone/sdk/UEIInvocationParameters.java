/*
 * Turns an emulator command line into resolved launch settings that the emulator reads back
 * through getters. initializeFromUEI does all the work. It checks the emulator.home system
 * property, loads a properties file named after that directory and uei.properties, then walks the
 * arguments once, setting flags directly or through the parse helpers. After the loop it resolves
 * the device, the emulator class and binary, and the API and user classpaths. It also loads
 * optional per-device preferences, resolves the JAR from the JAD and checks the debug ports. Many
 * results live in inherited fields such as classPath, jadFileName, debugMode and otherParams. The
 * initialized flag makes any later call return 0 without parsing again.
 */
package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.FileUtils;
import com.nokia.phone.sdk.util.JAD;
import com.nokia.phone.sdk.util.StringVector;
import com.nokia.phone.sdk.util.UEIProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Invocation parameters are resolved after initialization. They are used to control the flow and parameters of the emulator.
 */
public class UEIInvocationParameters extends InvocationParameters {

    /**
     * Loaded in initializeFromUEI from emulator.home/<last name of emulator.home>.properties.
     * getNokiaProperty dereferences it, so call that only after loading has succeeded.
     */
    private Properties m_nokiaProperties = null; // hold the <platform>.properties file
    /**
     * Loaded from emulator.home/uei.properties. It is the source of the device list, the default
     * device and per-device boot class paths.
     */
    private UEIProperties m_ueiProperties = null; // hold the uei.properties file

    /**
     * When true, initializeFromCommonProperties accepts an empty set of API class files instead of
     * failing.
     */
    private boolean       m_isQuery      = false; // true if -Xquery is given
    /**
     * Filled either from the last comma-separated field of the JAD's MIDlet-1 attribute or from a
     * bare command-line argument that is taken as a class name.
     */
    private String        m_midletClassName = null;

    // UEI JAM related commands
    private String        m_device       = null; // name of selected device

    /**
     * Set as soon as any -Xjam argument is parsed, even when it carries no value.
     */
    private boolean       m_jam          = false;
    private boolean       m_jamInstall   = false;
    private URL           m_jamInstallURL = null;

    private boolean       m_jamTransient  = false;
    private URL           m_jamTransientURL = null;
    private boolean       m_jamForce     = false;

    private boolean       m_jamRun       = false;
    /**
     * -1 means no numeric storage id was given; a non-numeric run value goes to
     * m_jamRunStorageName instead.
     */
    private int           m_jamRunStorageNumber = -1;
    private String        m_jamRunStorageName = null;

    private boolean       m_jamRemove           = false;
    private boolean       m_jamRemoveAll        = false;
    /**
     * -1 means no numeric id; "all" sets m_jamRemoveAll, and other non-numeric values go to
     * m_jamRemoveStorageName.
     */
    private int           m_jamRemoveStorageNumber  = -1;
    private String        m_jamRemoveStorageName = null;

    private boolean       m_jamList       = false;
    private boolean       m_jamStorageNames = false;

    /**
     * Set only to "dt_socket" by parseJDWP; debug mode requires it to be non-null after parsing.
     */
    private String        m_jdwpTransport = null;
    /**
     * Port from -Xrunjdwp address; after parsing it becomes debugPort in server mode or kvmPort in
     * client mode, and -1 fails debug mode.
     */
    private int           m_jdwpAddress   = -1;
    private boolean       m_jdwpServerMode = false;
    /**
     * Defaults to true, so the debuggee suspends unless suspend=n is given.
     */
    private boolean       m_jdwpSuspendMode = true;

    private static final String EMPTY_STRING  = "";

    /**
     * Initial capacity for the HashMap built from a comma-separated option value.
     */
    private static final int APPOX_VALUE_NUMBER = 5;
    /**
     * Positions in the two-element array returned by getKeyAndValue.
     */
    private static final int KEY_INDEX   = 0;
    private static final int VALUE_INDEX = 1;

    /**
     * Heap size suffixes, matched after upper-casing the value; for example "64K" becomes 64 *
     * 1024 = 65536 bytes.
     */
    private final String KILO_SUFFIX = "K";
    private final String MEGA_SUFFIX = "M";
    private final int KILO_TO_BYTE = 1024;
    private final int MEGA_TO_BYTE = 1024*1024;

    /**
     * API class files for the selected device, taken from its boot class path or from the
     * emulator's defaults. They form apiClassPath and are removed from the user classpath.
     */
    private File[] m_apiClassFiles = null;

    /**
     * PrefsParams is a vector of strings in key=value format read from [deviceName]_prefs.properties file.
     */
    private StringVector m_prefsParams = new StringVector();
    /**
     * Every -D argument, kept verbatim in the order seen; getDproperties returns it as an array.
     */
    private StringVector systemParams = new StringVector();

    public String getUEIPropertyContent() {
        // Before uei.properties is loaded this returns a single space rather than null.
        if( m_ueiProperties != null )
            return m_ueiProperties.getContent();
        return new String( " " );
    }

    public String getUEIPropertyContent(String property) {
        // Requires uei.properties to be loaded, or the field is still null.
        return m_ueiProperties.getContent(property);
    }

    public String getNokiaProperty(String key) {
        return m_nokiaProperties.getProperty(key);
    }

    public boolean isQuery() {
        return m_isQuery;
    }

    public String getMidletClassName() {
        return m_midletClassName;
    }

    public String getDevice() {
        return m_device;
    }

    public boolean isJAMInstall() {
        return m_jamInstall;
    }

    public URL getJAMInstallURL() {
        return m_jamInstallURL;
    }

    public boolean isJAMForce() {
        return m_jamForce;
    }

    public boolean isJAMTransient() {
        return m_jamTransient;
    }

    public URL getJAMTransientURL() {
        return m_jamTransientURL;
    }

    public boolean isJAMRun() {
        return m_jamRun;
    }

    public int getJAMRunStorageNumber() {
        return m_jamRunStorageNumber;
    }

    public String getJAMRunStorageName() {
        return m_jamRunStorageName;
    }

    public boolean isJAMRemove() {
        return m_jamRemove;
    }

    public boolean isJAMRemoveAll() {
        return m_jamRemoveAll;
    }

    public int getJAMRemoveStorageNumber() {
        return m_jamRemoveStorageNumber;
    }

    public String getJAMRemoveStorageName() {
        return m_jamRemoveStorageName;
    }

    public boolean isJAMList() {
        return m_jamList;
    }

    public boolean isJAMStorageNames() {
        return m_jamStorageNames;
    }

    public String getDebugTransport()
    {
        return m_jdwpTransport;
    }

    public int getDebugPort()
    {
        // Returns the inherited debugPort, which initializeFromUEI sets from the JDWP address only
        // in server mode; in client mode the address goes to kvmPort instead.
        return debugPort;
    }

    public String[] getDproperties() {
        return systemParams.toStringArray();
    }

    public boolean isDebugServerMode()
    {
        return m_jdwpServerMode;
    }

    public boolean isDebugSuspendMode()
    {
        return m_jdwpSuspendMode;
    }

    public StringVector getPrefsParams()
    {
        // Returns the field itself, so callers see and can change the same vector.
        return m_prefsParams;
    }


    /**
     * Loose class-name check: the first char must be a Java identifier start, and each later char
     * must be '.' or an identifier part. Dot placement is not checked, so "a..b" passes while
     * "1abc" and "" fail.
     */
    public boolean isClassName(String className) {
        if (className.length() == 0) {
            return false;
        }

        char[] name = className.toCharArray();

        if (!Character.isJavaIdentifierStart(name[0])) {
            return false;
        }

        for (int i = 1; i < name.length; i++) {
            if (name[i] != '.') {
                if (!Character.isJavaIdentifierPart(name[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * @param args parameters from command line.
     * @return 0 if everything went ok, 1 if there were errors.
     */
    public int initializeFromUEI(String[] args) {
        // Recorded before the initialized check, so even a repeated call updates the argument
        // count.
        this.numberOfArgs = args.length;

        if( initialized)
            return 0;

        try {
            // getProperty can throw a SecurityException; it is ignored so the null check below
            // reports the problem.
            this.emulatorHome = System.getProperty( "emulator.home" );
        }
        catch (Exception e) {} // quietly ignore. Error handled below

        if (this.emulatorHome == null || this.emulatorHome.equals("") ) {
            error("Emulator: System property 'emulator.home' is not set.");
            return 1;
        }

        m_nokiaProperties = new Properties();
        String fullPath = null;
        try {
            File emulatorHomePath = new File( this.emulatorHome );
            // The home must be an absolute, existing directory with a non-empty last name.
            // fullPath takes that name, so /opt/emu leads to /opt/emu/emu.properties.
            if (!emulatorHomePath.isAbsolute() || !emulatorHomePath.exists()
                    || !emulatorHomePath.isDirectory() || (fullPath = emulatorHomePath.getName()).equals("")) {
                error("Emulator: Invalid system property 'emulator.home'.");
                return 1;
            }
        }
        catch (Exception e ) {
            error("Emulator: Invalid system property 'emulator.home'.");
            return 1;
        }
        String path = this.emulatorHome + File.separator + fullPath + ".properties";
        propertiesFile = path;

        FileInputStream file_in;
        try {
            file_in = new FileInputStream( path );
            m_nokiaProperties.load(file_in);
            file_in = null;
        }
        catch (IOException e) {
            error("Emulator: Cannot read properties from " + path + ".");
            return 1;
        }

        String ueiPath = null;
        try {
           // uei.properties sits directly in emulator.home; a read failure stops initialization
           // with 1.
           ueiPath = this.emulatorHome + File.separator + "uei.properties";
           m_ueiProperties = new UEIProperties();
           m_ueiProperties.load (ueiPath);
        }
        catch (IOException e) {
            error("Emulator: Cannot read UEI properties from " + ueiPath + ".");
            return 1;
        }


        // This class name is used only to probe whether application arguments are accepted.
        // initializeFromCommonProperties later replaces emulatorClass with the <device>.class
        // value.
        emulatorClass = m_nokiaProperties.getProperty( "emulator.class" );
        // check if emulator allows application command.
        boolean acceptApplicationArgument;
        try {
             // Created through reflection. Any failure (class missing, no public no-arg
             // constructor, not an Emulator) leaves acceptApplicationArgument false, and then
             // http: arguments become class names.
             Class c = Class.forName( emulatorClass );
             Emulator emulator = (Emulator)c.newInstance();
             acceptApplicationArgument = emulator.getAcceptApplicationArgument();
        } catch (Exception e) {
            acceptApplicationArgument = false;
         }


        // separate parameters to flags, class name and application parameters.
        try {
            // Single pass in which the first matching branch wins. A nonzero result returns at
            // once and leaves fields from earlier arguments set. Order matters: JAD handling
            // checks getClassPath() when the JAD is seen, so -classpath must come first to enable
            // fake JAD creation.
            for( int i = 0; i < args.length; i++ ) {
                String argument = args[ i ];

                if( isCommand( argument, "-help", false ) ) {
                    helpText = true;
                } else
                if( isCommand( argument, "-version", false ) ) {
                    versionText = true;
                } else
                if( isCommand( argument, "-Xquery", false ) ) {
                    m_isQuery    = true;
                } else
                if( isCommand( argument, "-Xdevice", true ) ) {
                    // Expects -Xdevice:<name>; a bare "-Xdevice" or "-Xdevice:" yields null and
                    // fails, and the name must be listed in uei.properties.
                    String device = getValueString( argument, "-Xdevice" );

                    if(device == null) {
                        error("Xdevice: No device specified.");
                        return 1;
                    }
                    // check if the device is in the file
                    else if(!m_ueiProperties.containsDevice(device)) {
                        error( "Emulator: Device '" + device + "' is not found." );
                        return 1;
                    }
                    m_device = device;
                } else
                  if(isCommand (argument, "-classpath", false) || isCommand (argument, "-cp", false)) {
                    try {
                        // Consumes the following argument by advancing i. When there is none, the
                        // array index exception becomes an error return of 1.
                        classPath = args[++i];
                    } catch (ArrayIndexOutOfBoundsException e) {
                        error("Classpath: No classpath specified.");
                        return 1;
                    }
                } else
                 if( isCommand( argument, "-Xdebug", false ) ) {
                    // Only sets the flag; address and transport are validated after the loop.
                    debugMode = true;
                } else
                 if( isCommand( argument, "-Xrunjdwp", true ) ) {
                        // parseJDWP reports problems through error and returns 0, so parsing goes
                        // on past bad attributes.
                        int retval = parseJDWP(argument);

                        if (retval != 0) {
                            return retval;
                        }
                } else
                 if( isCommand( argument, "-Xdescriptor", true ) ) {
                    // get proper JAD file, with or without a "file:/" prefix
                    jadFileName = getJadPath(getValueString( argument, "-Xdescriptor" ));
                    // getJadPath has already stripped a leading file:/, so "file:/C:/app.jad"
                    // becomes "C:/app.jad"; null means the option had no value.
                    if (jadFileName == null) {
                        error( "Xdescriptor: JAD file is not specified." );
                        return 1;
                    }
                    File f = new File( jadFileName );
                    if( !f.exists() )
                    {
                        error( "Xdescriptor: JAD file doesn't exist." );
                        return 1;
                    }
                    // Relative paths resolve against the working directory.
                    jadFileName = f.getAbsolutePath();
                    if( getClassPath() != null )
                    {
                        // Replaces the last four chars with ".jar", so /x/app.jad looks for
                        // /x/app.jar; this assumes the name ends in a four-char extension.
                        jarFileName =
                                jadFileName.substring( 0,
                                                       jadFileName.length() -
                                                       ".jad".length() ) +
                                ".jar";
                        if( !(new File( jarFileName )).exists() )
                        {
                              String mt = null;
                              // No JAR next to the JAD, so a fake JAD and JAR are built from the
                              // classpath. MIDlet-1 "Game, /i.png, com.x.Game" yields class
                              // com.x.Game; without MIDlet-1 the previous class name is reused.
                              JAD jad = new JAD( jadFileName );
                              mt = jad.getAttribute( "MIDlet-1" );
                              if (mt != null) {
                                 m_midletClassName = mt.substring( mt.lastIndexOf( ',' ) + 1, mt.length() ).trim();
                              }
                              jadFileName = FileUtils.createFakeJadAndJar(m_midletClassName, getClassPath());
                              if (jadFileName != null) {
                                  // The classpath is dropped only when a fake JAD was produced,
                                  // since its contents are then packaged.
                                  this.classPath = null; // remove provided path
                              }
                         }
                         // Cleared in every classpath case; the JAR is resolved from the final JAD
                         // after the loop.
                         jarFileName = null;
                    }
                }
                else if( isCommand( argument, "-http_proxy", true ) ) {
                    // parseProxy always returns 0; its problems only appear as messages.
                    parseProxy( argument );
                }
                else if( isCommand( argument, "-Xheapsize", true ) ) {
                    // Accepts -Xheapsize:<n>[K|M]; parseHeapSize reports bad values itself and
                    // returns 0.
                    int retval = parseHeapSize(getValueString( argument, "-Xheapsize" ));
                    if (retval != 0) return retval;
                } else 
                 if( isCommand( argument, "-Xverbose", true ) ) {
                    int retval = parseVerbose( argument );
                    if (retval != 0) {
                        return retval;
                    }
                } else
                if( isCommand( argument, "-Xjam", true  ) ) {
                    int retval = parseJAM(argument);
                    if( retval != 0 ) {
                        return retval;
                    }
                } else
                if( isCommand( argument, "-Xuse", true ) ) {
                    // -Xuse and -Xnew exclude each other. Whichever comes second returns 1 without
                    // a message, and both recorded values are cleared first.
                    int retval = handleXuseCommand(argument);
                    if (retval != 0) {
                        paramXuse = "";
                        paramXnew = "";
                        return retval;
                    }
                } else
                if( isCommand( argument, "-Xnew", true ) ) {
                    int retval = handleXnewCommand(argument);
                    if (retval != 0) {
                        paramXuse = "";
                        paramXnew = "";
                        return retval;
                    }
                } else
                if( argument.startsWith( "-" ) ) {
                     // Unknown dash options pass through to otherParams, while -D options are kept
                     // separately in systemParams.
                     if (!argument.startsWith( "-D" ) )
                        otherParams.add( argument );
                     //system parameters
                      else
                     {systemParams.add(argument);
                     }
                } else {
                    // A bare argument ending in .jad (any case) is handled like -Xdescriptor. It
                    // differs in that no file:/ prefix is stripped and no existence check is made.
                    if( argument.toLowerCase().endsWith( ".jad" ) )
                    {
                      jadFileName = argument;

                       jadFileName = (new File( jadFileName )).getAbsolutePath();
                      if( getClassPath() != null )
                      {
                          jarFileName =
                                jadFileName.substring( 0,
                                                       jadFileName.length() -
                                                       ".jad".length() ) +
                                ".jar";
                          if( !(new File( jarFileName )).exists() )
                          {
                              String mt = null;
                              JAD jad = new JAD( jadFileName );
                              mt = jad.getAttribute( "MIDlet-1" );
                              if (mt != null) {
                                 m_midletClassName = mt.substring( mt.lastIndexOf( ',' ) + 1, mt.length() ).trim();
                              }
                              jadFileName = FileUtils.createFakeJadAndJar(m_midletClassName, getClassPath());
                              if (jadFileName != null) {
                                  this.classPath = null; // remove provided path
                              }
                          }
                          jarFileName = null;
                      }
                    } else {
                        File f = new File(argument);
                        // The grouping is (acceptApplicationArgument and http:) or file:, so file:
                        // arguments pass whatever the emulator accepts. Absolute existing paths
                        // also pass through as emulator arguments.
                        if ((acceptApplicationArgument && argument.startsWith("http:") || argument.startsWith("file:")) ||
                            ((f.isAbsolute()) && (f.exists()) && (f != null))) {
                            otherParams.add(argument);
                        } else { // makes the assumption that this is class name
                            // Anything else is treated as a MIDlet class name. A fake JAD and JAR
                            // are built from the current classpath, and any failure is swallowed,
                            // leaving jadFileName null.
                            m_midletClassName = argument;
                            this.jadFileName = null;

                            // Diagnostic trace printed to standard output every time a class name
                            // argument is handled.
                            System.out.println("UEIInvocationParameters: About to call FileUtils.createFakeJadAndJar(classname=" + argument + "classpath=" + getClassPath() + ")");
                                                        try {
                            	m_midletClassName = argument;

                                this.jadFileName = FileUtils.createFakeJadAndJar(argument, getClassPath());
                            }
                            catch (Exception e) {}

                            if (this.jadFileName != null) {
                                this.classPath = null; // remove provided path
                            }

                        }
                    }


                }
            }
        }
        catch (Exception e) {
            // Any exception during the pass (for example from reading a JAD or from isCommand)
            // fails with 1 and prints no message.
            return 1;
        }

        // since by default the -Xdevice value is null, use the default device specified
        // in the uei.properties if -Xdevice is not provided by user
        String device = m_device;
        if (device == null){
            // No -Xdevice was given, so the default device named in uei.properties is used.
            device = m_ueiProperties.getDefaultDevice();
        }

        if(device == null){
                error( "Emulator: No devices available." );
                return 1;
        }

        // Resolves device-specific class, binary and classpaths; classpath edits here depend on
        // whether the loop cleared classPath.
        int res = initializeFromCommonProperties(m_nokiaProperties, m_ueiProperties, device);

        if (res != 0) { return res; }

        // name of the properties file should be in format of "device"_prefs.properties

        String prefspath = this.emulatorHome + File.separator + "bin" + File.separator + device + "_prefs.properties";
        FileInputStream is;
        try {
            File prefsFile = new File(prefspath);
            is = new FileInputStream ( prefsFile );
            Properties props = new Properties();

            props.load(is);

            Enumeration propList = props.propertyNames();

            while (propList.hasMoreElements()) {
                String key = (String) propList.nextElement();
                String value = props.getProperty(key);
                if (value != null && !value.equals(EMPTY_STRING)) {
                    m_prefsParams.add(key + '=' + value);
                }
            }
        }
        catch (Exception e) {
            // the prefs file is optional
        }


        if (jadFileName != null) {
            // Covers both a real JAD and a fake one built during parsing; the JAD decides which
            // JAR is used.
            jarFileName = new JAD(jadFileName).resolveJAR();
        }

        // Server mode: the JDWP address becomes the debugger port and the debug proxy is launched.
        // For example, address=8000,server=y gives debugPort 8000 and launchKDP true.
        if (debugMode == true && m_jdwpServerMode == true) {
          launchKDP = true;
          debugPort = m_jdwpAddress;
        }

        // Client mode: no proxy is launched, and the address is given to the VM as kvmPort.
        if (debugMode == true && m_jdwpServerMode == false) {
          launchKDP = false;
          kvmPort = m_jdwpAddress;
        }

        // check for illegal combinations in parameters
        if (debugMode == true && m_jdwpAddress < 0) {
          error("Xrunjdwp:<address> has to be specified in debug mode." );
          return 1;
        }

        if (debugMode == true) {
            if( m_jdwpAddress < 0 )
            {
            	error("Xrunjdwp:<address> has to be specified in debug mode." );
            	return 1;
            }
            if( m_jdwpTransport == null )
            {
            	error("Xrunjdwp:<transport> has to be specified in debug mode." );
            	return 1;

            }
        }

        // The debugger, VM and parent connections need distinct ports; a shared port fails with 1.
        if (debugPort >= 0) {
          if (debugPort == kvmPort) {
            error("Xrunjdwp: Debugger connection port cannot be same as KVM port." );
            return 1;
          }

          if (debugPort == parentPort) {
            error("Xrunjdwp: Debugger connection port cannot be same as parent port." );
            return 1;
          }
        }

        if (kvmPort >= 0 && kvmPort == parentPort) {
          error("Xrunjdwp: KVM port cannot be same as parent port." );
          return 1;
        }

        // Set only on full success, so a failed call can be retried with new arguments.
        initialized = true;
        return 0;
    }


    @Override
    public void list(PrintStream ps) {
        ps.println( "Invocation parameters:" );

        ps.println( "emulator home:   " + getEmulatorHome() );
        ps.println( "emulator binary: " + getEmulatorBinary() );

        ps.println( "" );
        ps.println( "help:    " + getHelpText() );
        ps.println( "version: " + getVersionText() );
        ps.println(	"query:   " + isQuery() );
        ps.println(	"device:  " + (getDevice() == null ? "<default>" : getDevice()) );
        ps.println( "" );

        ps.println( "API classpath:   " + getApiClassPath() );
        ps.println( "classpath:   " + getClassPath() );
        ps.println( "jad file:    " + (( getJadFileName() != null ) ? getJadFileName() : "<none>") );
        ps.println( "jar file:    " + (( getJarFileName() != null ) ? getJarFileName() : "<none>") );
        ps.println( "class name:  " + (( getMidletClassName() != null ) ? getMidletClassName() : "<none>") );

        ps.println( "heap size:   " + ((getHeapSize() > 0) ? ((getHeapSize() + " B")) : "<default>") );
        ps.println( "http proxy:  " + getProxyHost() + ":" + getProxyPort() );
        ps.println( "parent port: " + getParentPort() );
        ps.println( "" );
        ps.println("debug:             "+ getDebugMode() );
        ps.println("jdwp transport:    " + getDebugTransport());
        ps.println("jdwp port:         " + getDebugPort());
        ps.println("jdwp server:       " + isDebugServerMode());
		ps.println("jdwp suspend:      " + isDebugSuspendMode());
        ps.println("kvm port:          " + getKvmPort());
        ps.println("launch debug proxy:" + launchKDP);

        ps.println( "" );
        ps.println( "Verbose options:" );
        ps.println( "trace all:              " + getTraceAll() );
        ps.println( "trace allocation:       " + getTraceAllocation() );
        ps.println( "trace bytecodes:        " + getTraceBytecodes() );
        ps.println( "trace classes:          " + getTraceClass() );
        ps.println( "trace classes verbose:  " + getTraceClassVerbose() );
        ps.println( "trace events:           " + getTraceEvents() );
        ps.println( "trace exceptions:       " + getTraceExceptions() );
        ps.println( "trace frames:           " + getTraceFrames() );
        ps.println( "trace GC:               " + getTraceGc() );
        ps.println( "trace GC verbose:       " + getTraceGcVerbose() );
        ps.println( "trace methods:          " + getTraceCalls() );
        ps.println( "trace methods verbose:  " + getTraceCallsVerbose() );
        ps.println( "trace monitors:         " + getTraceMonitors() );
        ps.println( "trace networking:       " + getTraceNetworking() );
        ps.println( "trace stackchunks:      " + getTraceStackchunks() );
        ps.println( "trace stackmaps:        " + getTraceStackmaps() );
        ps.println( "trace threading:        " + getTraceThreading() );
        ps.println( "trace verifier:         " + getTraceVerifier() );

        ps.println( "" );

        ps.print( "JAM install:       " + isJAMInstall());
        if( isJAMInstall()) {
            ps.println(" "+ getJAMInstallURL());
        } else {
        ps.println("");
        }
        ps.println( "JAM force:         " + isJAMForce());
        ps.print( "JAM transient:     " + isJAMTransient() );
        if( isJAMTransient()) {
            ps.println( " " + getJAMTransientURL());
        } else {
            ps.println("");
        }
        ps.print( "JAM run:           " + isJAMRun() );
        if( isJAMRun()) {
            if( getJAMRunStorageNumber() >= 0 ) {
                ps.println( " " + getJAMRunStorageNumber());
            } else {
            	ps.println( " " + getJAMRunStorageName());
            }
        } else {
            ps.println("");
        }

        ps.print( "JAM remove:        " + isJAMRemove() );
        if( isJAMRemove()) {
            if( isJAMRemoveAll() ) {
                ps.println(" all");
            } else {
                if( getJAMRemoveStorageNumber() > 0 )
                    ps.println( " " + getJAMRemoveStorageNumber());
                else
                    ps.println( " " + getJAMRemoveStorageName());
            }
        } else {
            ps.println("");
        }
        ps.println( "JAM list:          " + isJAMList() );

        ps.println( "JAM storage names: " + isJAMStorageNames() );


        ps.println( "" );
        ps.println("Other flags:");
        ps.println( ((otherParams != null) ? otherParams.toString() : "<none>") );

        ps.println("Preferences parameters:");
        ps.println( ((getPrefsParams() != null) ? getPrefsParams().toString() : "<none>") );


        ps.flush();
    }

    /**
     * When emulation has ended, temporary content in UEI temp directory should be cleaned
     */
    public void emptyTempDir() {
        // Nothing is cleaned when no temp directory path is set.
        if( FileUtils.getTempDirPath() == null )
            return;
        try {
            // Requests garbage collection and a 500 ms pause so objects can finalize before
            // deletion; any Throwable from this is ignored so the emptying below still runs.
            System.gc();
            this.wait( 500 ); // give some time to objects to finalize
        } catch( Throwable t ) {}
        // empty directory but do not remove directory itself
        FileUtils.emptyDirectory( new File(FileUtils.getTempDirPath()) );
    }

    /**
     * Looks up device-keyed entries in the platform properties; device "D1" reads D1.class and
     * D1.binary. The binary path is joined to emulator.home and must exist. The API class files
     * come from the device's boot class path in uei.properties or, without one, from the emulator
     * defaults.
     */
    private int initializeFromCommonProperties( Properties nokProp, UEIProperties UEIProp, String device ) {
        String key = device + ".class";
        this.emulatorClass = nokProp.getProperty( key );
        if( emulatorClass == null || emulatorClass.equals( "" ) )
        {
             error("Emulator: '" + key + "' is not set.");
            return 1;
        }
        key = device + ".binary";
        this.emulatorBinary = nokProp.getProperty( key );
        if( emulatorBinary == null || emulatorBinary.equals( "" ) )
        {
              error("Emulator: Native emulator not configured.");
             return 1;
        }
        this.emulatorBinary = emulatorHome + File.separator + emulatorBinary;
        File f = new File( emulatorBinary );
        if( !f.exists() )
        {
              error("Emulator: Native emulator ("+emulatorBinary+") configured but not found.");
              return 1;
        }
        String strBootPath = null;
        strBootPath = UEIProp.getBootClassPath( device );
        // get proper API classpath according to device
        try {
            if( strBootPath == null )
                m_apiClassFiles = FileUtils.getDefaultAPIClassFiles( emulatorHome );
            else
                m_apiClassFiles = FileUtils.getBootClassPathFiles( strBootPath );
            // An empty API file list is fatal unless -Xquery was given; the boot class path,
            // possibly null, is printed as a second message.
            if( m_apiClassFiles.length == 0 && !isQuery() )
            {
                error("Emulator: Failed to find API class files.");
                error(strBootPath);
                return 1;
            }

            Vector VapiClassPath = FileUtils.buildAPIClassFilePath( m_apiClassFiles );
            if( this.classPath != null )
            {
                // parse class path into list of files
                Vector VclassPath = FileUtils.buildClassFilePath( this.classPath );
                // if it contains files from API, remove them from classpath
                VclassPath.removeAll( VapiClassPath );
                // rebuild the actual classpath
                this.classPath = FileUtils.buildActualClassPath( VclassPath );
            }
            this.apiClassPath = FileUtils.buildActualClassPath( VapiClassPath );
        } catch( IOException ioe ) {
            error("Emulator: Failed to construct classpath.");
            return 1;
        }
        return 0;
    }

    private void error(Object str )
    {
	// All error reports go to standard error; callers decide the return code.
	System.err.println( str );
    }

    /**
     * True on an exact match, or when optval is set and cmd is followed directly by ':'. So
     * "-Xdevice:Foo" matches but "-XdeviceFoo" does not; null inputs throw
     * IllegalArgumentException.
     */
    private boolean isCommand( String str, String cmd, boolean optval ) {
        if( str == null )
            throw new IllegalArgumentException( "Argument cannot be null." );
        if( cmd == null )
            throw new IllegalArgumentException( "Command cannot be null." );
        if( str.equals( cmd ) ) {
            return true;
        } else {
            if( optval ) {
                if( (str.startsWith( cmd )) && (str.length() > cmd.length()) ) {
                    char c = str.charAt( cmd.length() );
                    if( c == ':' ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Skips cmd plus one separator char, assuming str starts with cmd. "-Xheapsize:64M" gives
     * "64M", while "-Xheapsize" and "-Xheapsize:" give null.
     */
    private String getValueString(String str, String cmd) {
        int arglen = str.length();
        int xlen   = cmd.length();
        if( arglen > xlen ) {
            String valueStr = str.substring( xlen + 1 ); // skip ':'
            if( valueStr != null && valueStr.length() != 0 ) {
                return valueStr;
            }
        }
        return null;
    }

    private String getJadPath(String str) {
        if( str == null )
            return null;
        // Strips a leading "file:/" in any case only when something follows it; otherwise the
        // input comes back unchanged.
        int prefixLen = "file:/".length();
        if( ( str.length() > prefixLen ) && ( str.substring( 0, prefixLen ).equalsIgnoreCase( "file:/" ) ) ) {
                String newStr = str.substring( prefixLen );
                if( newStr != null && newStr.length() != 0 ) {
                    return newStr;
                }
            }
        return str;
    }

    /**
     * "transport=dt_socket,address=8000" becomes {transport=dt_socket, address=8000}. A repeated
     * key keeps its last value, and HashMap order means callers handle keys in no fixed order.
     */
    private HashMap convertValueStringToMap( String str ) {
        HashMap valueMap = new HashMap( APPOX_VALUE_NUMBER );
        LinkedList list = splitValueStringToParts( str );
        for( ListIterator li = list.listIterator(); li.hasNext(); ) {
            String[] keyValue = getKeyAndValue( (String)li.next() );
            valueMap.put( keyValue[ KEY_INDEX ], keyValue[ VALUE_INDEX ] );
        }
        return valueMap;
    }

    private LinkedList splitValueStringToParts( String str ) {
        LinkedList list = new LinkedList();
        // StringTokenizer drops empty tokens, so "a,,b" gives [a, b]; tokens are not trimmed.
        StringTokenizer st = new StringTokenizer( str, "," );
        while( st.hasMoreTokens() ) {
            list.addLast( st.nextToken() );
        }
        return list;
    }

    /**
     * Splits at the first '=' only: "a=b=c" gives [a, "b=c"], "a=" gives [a, null], "=b" gives
     * [null, b], and "a" gives [a, null].
     */
    private String[] getKeyAndValue( String str ) {
        String key   = null;
        String value = null;

        int index = str.indexOf( '=' );
        if( index >= 0 ) {
            key = str.substring( 0, index );
            if( str.length() > index+1 )
                value = str.substring( index+1 );
            if( key != null && key.length() == 0 )
                key = null;
            if( value != null && value.length() == 0 )
                value = null;
        } else {
            key = str;
        }

        String[] array = new String[ 2 ];
        array[ KEY_INDEX ] = key;
        array[ VALUE_INDEX ] = value;
        return array;
    }

    private int parseProxy( String str ) {
        String valueStr = getValueString( str, "-http_proxy" );
        if( valueStr != null ) {
            try {
                // "host:8080" sets host and port 8080, while "host" alone gets port 80. A
                // non-numeric port is caught after the host was already set; every problem is only
                // printed, and 0 is returned.
                int i = valueStr.indexOf( ':' );
                if( i != -1 ) {
                    proxyHost = valueStr.substring( 0, i );
                    proxyPort = Integer.parseInt( valueStr.substring( i + 1 ) );
                    if( proxyPort < 0 ) {
                        error("Xhttp_proxy: Port cannot be negative.");
                    }
                }  else {
                    proxyHost = valueStr;
                    proxyPort = 80;
                }
            	if( proxyHost.length() == 0 )
                    error("Xhttp_proxy: No host specified.");
            } catch( Exception e ) { error("Xhttp_proxy: Failed to parse HTTP proxy attributes."); }
        } else {
            error("Xhttp_proxy: No HTTP proxy parameters specified.");
        }
        return 0;
    }

    /**
     * Applies each attribute of -Xrunjdwp:key=value,... to the JDWP fields. Unknown keys and bad
     * values are only printed, and 0 is returned.
     */
    private int parseJDWP( String str ) {
        String valueStr = getValueString( str, "-Xrunjdwp" );
        if( valueStr != null ) {
            HashMap h = convertValueStringToMap( valueStr );
            for( Iterator i = h.keySet().iterator(); i.hasNext(); ) {
                String key   = (String)i.next();
                String value = null;
                if( key != null ) {
                    value = (String)h.get( key );
                }
                if( "transport".equals( key ) ) {
                    // currently only one transport is supported
                    if( value != null ) {
                        if( "dt_socket".equals( value ) ) {
                            m_jdwpTransport = value;
                        } else {
                            error("Xjdwp: Only 'dt_socket' is accepted as transport type.");
                        }
                    } else {
                        error("Xjdwp: No debug transport type specified.");
                    }
                } else if( "address".equals( key ) ) {
                    try {
                        if( value == null )
                            error("Xjdwp: No debugging address specified.");

                        // if address is of form localhost:<port> or 127.0.0.1:<port>, just parse the port number

                        if( value.startsWith( "localhost:" ) || value.startsWith( "127.0.0.1:" ) ) {
                            value = value.substring( value.indexOf( ':' ) + 1 );
                        }

                        // A non-numeric address lands in the catch and leaves m_jdwpAddress
                        // unchanged, so debug mode can still fail later for lack of an address.
                        m_jdwpAddress = Integer.parseInt( value );
                        if( m_jdwpAddress < 0 ) {
                            error("Xjdwp: Debugging address cannot be negative.");
                        }
                    } catch( Exception e ) { error("Xjdwp: Invalid debugging address '"+value+"'."); }
                } else if( "server".equals( key ) ) {
                    if( value != null ) {
                        if( "y".equalsIgnoreCase( value ) ) {
                            m_jdwpServerMode = true;
                        } else if( "n".equalsIgnoreCase( value ) ) {
                            m_jdwpServerMode = false;
                        } else {
                            error("Xjdwp: Invalid debugging server mode value specified.");
                        }
                    } else {
                        error("Xjdwp: No debugging server mode value specified.");
                    }
                } else if( "suspend".equals( key ) ) {
                    if( value != null ) {
                        if( "y".equalsIgnoreCase( value ) ) {
                            m_jdwpSuspendMode = true;
                        } else if( "n".equalsIgnoreCase( value ) ) {
                            m_jdwpSuspendMode = false;
                        } else {
                            error("Xjdwp: Invalid debugging suspend mode value specified.");
                        }
                    } else {
                        error("Xjdwp: No debugging suspend mode value specified.");
                    }
                } else {
                    error("Xjdwp: Invalid debugging attribute '"+key+"'.");
                }
            }
        } else {
            error("Xjdwp: No debugging commands specified.");
        }
        return 0;
    }

    private int parseVerbose( String str ) {
        // A bare -Xverbose turns on tracing of everything. Otherwise each comma-separated key is
        // trimmed and turns on one flag; "all" ignores case, other keys must match exactly, and no
        // flag is ever cleared.
        String valueStr = getValueString( str, "-Xverbose" );
        if( valueStr == null ) {
            traceAll = true;
        } else {
            for( ListIterator li = splitValueStringToParts( valueStr ).listIterator(); li.hasNext(); ) {
                String key = ((String)li.next()).trim();
                if( key.equalsIgnoreCase( "all" )) traceAll = true;
                else
                if( key.equals( "allocation" ))    traceAllocation  = true;
                else
                if( key.equals( "gc" ))            traceGc          = true;
                else
                if( key.equals( "gcverbose" ))     traceGcVerbose   = true;
                else
                if( key.equals( "class" ))         traceClass       = true;
                else
                if( key.equals( "classverbose" ))  traceClassVerbose= true;
                else
                if( key.equals( "verifier" ))      traceVerifier    = true;
                else
                if( key.equals( "stackmaps" ))     traceStackmaps   = true;
                else
                if( key.equals( "bytecodes" ))     traceBytecodes   = true;
                else
                if( key.equals( "method" ))        traceCalls       = true;
                else
                if( key.equals( "methodcallsverbose" )) traceCallsVerbose   = true;
                else
                if( key.equals( "frames" ))        traceFrames      = true;
                else
                if( key.equals( "stackchunks" ))   traceStackchunks = true;
                else
                if( key.equals( "exceptions" ))    traceExceptions  = true;
                else
                if( key.equals( "events" ))        traceEvents      = true;
                else
                if( key.equals( "threading" ))     traceThreading   = true;
                else
                if( key.equals( "monitors" ))      traceMonitors    = true;
				else
				if( key.equals( "networking" ))    traceNetworking  = true;
                else
                error("Xverbose:'"+key+"' unknown value.");
            }
        }
        return 0;
    }

    private int parseHeapSize( String str ) {
        String valueStr = str;
        if( valueStr != null ) {
            try {
                // Upper-casing lets "64k" and "2m" work; "2M" gives 2 * 1048576 = 2097152 bytes.
                valueStr = valueStr.toUpperCase();
                if( valueStr.endsWith( KILO_SUFFIX ) ) {
                    valueStr = valueStr.substring( 0, valueStr.length() - 1 );
                    heapSize = Integer.parseInt( valueStr ) * KILO_TO_BYTE;
                } else if( valueStr.endsWith( MEGA_SUFFIX ) ) {
                    valueStr = valueStr.substring( 0, valueStr.length() - 1 );
                    heapSize = Integer.parseInt( valueStr ) * MEGA_TO_BYTE;
                } else {
                    heapSize = Integer.parseInt( valueStr );
                }
                // Zero and wrapped values reach this check; "4096M" overflows int to 0 and is
                // reported here, with the suffix-stripped text in the message.
                if( heapSize <= 0 )
                    error("Xheapsize:'"+valueStr+"' value cannot be negative.");
            } catch( Exception e ) { error("Xheapsize: Unsupported value."); }
        } else {
             error("Xheapsize: No heapsize specified.");
        }
        return 0;
    }

    private int parseJAM(String str) {
        // Set before the value is checked, so even a bare -Xjam marks JAM use.
        m_jam = true;
        String valueStr = getValueString( str, "-Xjam" );
        if( valueStr != null ) {
            HashMap h = convertValueStringToMap( valueStr );
            for( Iterator i = h.keySet().iterator(); i.hasNext(); ) {
                String key   = (String)i.next();
                String value = null;
                if( key != null ) {
                    value = (String)h.get( key );
                }
                if( "install".equals( key ) ) {
                    m_jamInstall = true;

                    if( value != null ) {
                        String urlStr = value.replace( '\\', '/');
					  	if(!urlStr.startsWith("http") && !urlStr.startsWith("file")) {
					  		// could be windows style path so strip leading slashes
                     		while( urlStr.startsWith( "/" ) || urlStr.startsWith( "\\" ))
                                urlStr = urlStr.substring( 1, urlStr.length());
                        	urlStr = "file://" + urlStr;

                     	 }
					    try  {
                    		m_jamInstallURL = new URL(urlStr);
                		}
						catch (MalformedURLException e) {
                    		error("Xjam: Invalid URL specified.");
                		}
                    }
                } else if( "force".equals( key ) ) {
                    if( value != null ) {
                      // Boolean.valueOf gives true only for "true" in any case, so "force=yes"
                      // gives false; a bare "force" gives true.
                      m_jamForce = Boolean.valueOf( value ).booleanValue();
                    } else {
                      m_jamForce = true;
                  	}

                } else if( "run".equals( key ) ) {
                    m_jamRun = true;

                    if( value != null ) {
                        try {
              			    // "run=3" stores storage number 3, while "run=MyApp" fails the parse
              			    // and is stored as a name.
              			    m_jamRunStorageNumber = (Integer.valueOf( value )).intValue();
                        }
              			catch (NumberFormatException e) {
                            m_jamRunStorageName = value;
              			}
            		}
                } else if( "remove".equals( key ) ) {
                    m_jamRemove = true;
                    if( value != null ) {
              			if( value.equals( "all" ) ) {
                            m_jamRemoveAll = true;
                        } else {
                            try {
                  	            m_jamRemoveStorageNumber = (Integer.valueOf( value )).intValue();
                            }
                  			catch (NumberFormatException e) {
                                m_jamRemoveStorageName = value;
                  			}
              			}
            		}
                } else if( "transient".equals( key ) ) {
                    m_jamTransient = true;

                    if( value != null ) {
                        try {
                            m_jamTransientURL = new URL(value);
                        }
              			catch (MalformedURLException e) {
		                    error("Xjam: Invalid URL specified.");
                        }
                    } else {
			        error("Xjam: No application specified.");
            		}
                } else if( "list".equals( key ) ) {
                    m_jamList = true;
                } else if( "storageNames".equals( key ) ){
                    m_jamStorageNames = true;
                } else {
            	    error("Xjam: Invalid JAM command.");
                }
            }
        } else {
            error("Xjam: No value specified.");
        }
        return 0;
    }


    private int handleXuseCommand(String str) {
         // Returns 1 if -Xnew was already recorded; otherwise the trimmed -Xuse is recorded and
         // the raw argument is forwarded to the emulator.
         if (paramXnew.startsWith("-Xnew")) {
            return 1;
        } else {
            paramXuse = str.trim();
            otherParams.add(str);
        }
        return 0;
    }

    private int handleXnewCommand(String str) {
        // Mirror of handleXuseCommand: refused once -Xuse was recorded.
        if (paramXuse.startsWith("-Xuse")) {
            return 1;
        } else {
            paramXnew = str.trim();
            otherParams.add(str);
        }
        return 0;
    }


    /*
     * Outputs String passed in from parent to standard output.
     */
    @Override
    void log(String s)
    {
        // Messages from the parent go to standard output, unlike error, which writes to standard
        // error.
        System.out.println(s);
    }

    public boolean getJam() {
      return this.m_jam;
    }

    public boolean getIsQuery() {
      return this.m_isQuery;
    }

@Override
public String toString() {
      // Appends this class's getter values to the parent's description, one per line, followed by
      // each -D argument.
      StringBuffer   sb = new StringBuffer();
      sb.append(super.toString());

      sb.append("\nUEIInvocationParameters ");

      sb.append("\n getDebugPort()="+getDebugPort());
      sb.append("\n getDebugTransport()="+getDebugTransport() );
      sb.append("\n getDevice()="+getDevice() );
      sb.append("\n getJAMInstallURL()="+getJAMInstallURL() );
      sb.append("\n getJAMRemoveStorageName()="+getJAMRemoveStorageName() );
      sb.append("\n getJAMRemoveStorageNumber()="+getJAMRemoveStorageNumber() );
      sb.append("\n getJAMRunStorageName()="+getJAMRunStorageName() );
      sb.append("\n getJAMRunStorageNumber()="+getJAMRunStorageNumber() );
      sb.append("\n getJAMTransientURL()="+getJAMTransientURL() );
      sb.append("\n getMidletClassName()="+getMidletClassName() );
      sb.append("\n getPrefsParams()="+getPrefsParams() );
      sb.append("\n getUEIPropertyContent()="+getUEIPropertyContent() );
      sb.append("\n isDebugSuspendMode()="+isDebugSuspendMode() );
      sb.append("\n isDebugServerMode()="+isDebugServerMode() );
      sb.append("\n isJAMForce()="+isJAMForce() );
      sb.append("\n isJAMInstall()="+isJAMInstall() );
      sb.append("\n isJAMList()="+isJAMList() );
      sb.append("\n isJAMRemove()="+isJAMRemove() );
      sb.append("\n isJAMRemoveAll()="+isJAMRemoveAll() );
      sb.append("\n isJAMTransient()="+isJAMTransient() );
      sb.append("\n isJAMRun()="+isJAMRun() );
      sb.append("\n isJAMStorageNames()="+isJAMStorageNames() );
      sb.append("\n isQuery()="+isQuery() );
      sb.append("\n getIsQuery()="+getIsQuery() );
      sb.append("\n getJam()="+getJam() );
      sb.append("\n getDproperties()= " );
      if (getDproperties()!=null)
         for (int i=0;i< getDproperties().length;i++)
            sb.append("\n"+getDproperties()[i] );

        return sb.toString();
}

}
