/*
 * Gathers the settings an emulator launch needs from a Properties set and a command-line argument
 * array into package-visible fields that callers read through getters. There are two entry points.
 * initializeFromWTK103 takes properties from its caller and derives emulatorHome from
 * kvem.device.file. initializeFromJBuilder5 derives emulatorHome from the emulator.home system
 * property and loads a properties file from inside that directory. Both set emulatorHome before
 * calling initHelper, because initHelper first runs initializeFromCommonProperties, which joins
 * the binary and library paths onto it, and only then parses the arguments; afterwards each
 * resolves the JAR named by the JAD and marks the object initialized.
 */
package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.FileUtils;
import com.nokia.phone.sdk.util.JAD;
import com.nokia.phone.sdk.util.SdkChooser;
import com.nokia.phone.sdk.util.StringVector;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;

abstract class InvocationParameters {
	
	
	/**
	 * Storage for data parsed from command-line parameters, property file or
	 * optionally overridden by calling code
	 * 
	 * TODO: use a hashtable of key/value pairs or something collection like for
	 * this since we need to pass these to the emulator
	 */
	String emulatorHome = null;
	String emulatorBinary = null;
	String apiClassPath = null;
	boolean debugMode = false;
	boolean helpText = false;
	boolean noArguments = false;
	boolean versionText = false;
	/**
	 * Zero means default, and list() then prints "<default>". The -heapsize option stores its
	 * number unchanged, while the heap.size property is multiplied by 1024, and list() prints the
	 * value with a B suffix.
	 */
	int heapSize = 0;
	String proxyHost = null;
	/**
	 * Stays 80 unless a port is given; a -http_proxy value without a colon also resets it to 80.
	 */
	int proxyPort = 80;
	String classPath = null;
	String jadFileName = null;
	String jarFileName = null;
	/**
	 * -1 means no port was given; the WTK path rejects debug mode while this is still negative.
	 */
	int kvmPort = -1;
	int parentPort = -1;
	/**
	 * Receives each argument that is a URL starting with http: or file:, or an absolute path.
	 */
	StringVector otherParams = new StringVector();
	Properties properties = null;
	boolean traceCalls = false;
	boolean traceNetworking = false;
	boolean traceGcVerbose = false;
	boolean traceExceptions = false;
	boolean traceStackchunks = false;
	boolean traceFrames = false;
	boolean traceClassVerbose = false;
	boolean traceEvents = false;
	boolean traceAllocation = false;
	boolean traceStackmaps = false;
	boolean traceClass = false;
	boolean traceAll = false;
	boolean traceVerifier = false;
	boolean traceMonitors = false;
	boolean traceGc = false;
	boolean traceCallsVerbose = false;
	boolean traceThreading = false;
	boolean traceBytecodes = false;
	
	/** Set once an initialization method has completed successfully. */
	boolean initialized = false; 

	/**
	 * In the WTK path this is the device file named by kvem.device.file; in the JBuilder path it
	 * is built from emulator.home.
	 */
	String propertiesFile = null;
	String emulatorClass = null;
	boolean launchKDP = false; // launch KDP
	/**
	 * Set by -dbg_port or -l; unlike kvmPort, no initializer checks it.
	 */
	int debugPort = -1; // this is jdwp port
	String paramXnew = "";
	String paramXuse = "";
	
	/**
	 * Its value 0 equals the callers' success code, so -help and -version end initialization with
	 * 0 while initialized stays false.
	 */
	private final int HELPER_STATUS_EXIT_OK = 0;
	private final int HELPER_STATUS_EXIT_1 = 1;
	/**
	 * Tells the caller that parsing finished and the remaining setup should run; any other status
	 * is returned to the caller unchanged.
	 */
	private final int HELPER_STATUS_CONTINUE = 2;

	
	/**
	 * Holds a bare command-line argument that initHelper treated as a MIDlet class name.
	 */
	private String m_midletClassName = null;
	/**
	 * Only initializeFromWTK103 sets this.
	 */
	public int numberOfArgs = 0;

	private boolean m_requireArguments = true;
	private boolean m_AcceptApplicationArgument = false;
	
	
	/**
	 * Common code to initialize both loaders from
	 * 
	 * @param args
	 *        command-line parameters
	 * @param properties
	 *        Java properties
	 * @return status to exit method
	 */
	int initHelper(String[] args, Properties properties) {
		// This must run before parsing, and emulatorHome must already be set, because the binary
		// and library paths are resolved against it.
		if (initializeFromCommonProperties(properties) != 0)
			return HELPER_STATUS_EXIT_1;

		// Parse command-line parameters
		if (args.length == 0) {
			// An empty array still returns HELPER_STATUS_CONTINUE, so the caller goes on to its
			// JAD, proxy and heap steps.
			noArguments = true;
		}

		// Options that read args[++i] throw ArrayIndexOutOfBoundsException when they come last,
		// and -dbg_port or -heapsize with a non-numeric value throw NumberFormatException; this
		// catch turns both into HELPER_STATUS_EXIT_1 without printing anything.
		try {
			for (int i = 0; i < args.length; i++) {

				// Returns at once, so later arguments are not parsed, but fields set by earlier
				// arguments keep their values.
				if (args[i].equals("-help")) {
					this.helpText = true;
					return HELPER_STATUS_EXIT_OK;
				} else if (args[i].equals("-version")) {
					this.versionText = true;
					return HELPER_STATUS_EXIT_OK;
				} else if (args[i].equals("-http_proxy")) {
					String proxy = args[++i];
					try {
						// "gateway:8080" gives host "gateway" and port 8080, and "gateway" gives
						// port 80; "gateway:x" throws NumberFormatException, which is caught here
						// and ends with status 1.
						int pos = proxy.indexOf(':');
						if (pos != -1) {
							proxyHost = proxy.substring(0, pos);
							proxyPort = Integer.parseInt(proxy.substring(pos + 1));
						} else {
							proxyHost = proxy;
							proxyPort = 80;
						}
					} catch (Exception e) {
						System.err.println(e);
						System.err.println("Emulator: Illegal proxy parameter.");
						return HELPER_STATUS_EXIT_1;
					}
				} else if (args[i].equals("-debugger") || args[i].equals("-debug")) {
					// The WTK path later demands a kvmPort for this, and the JBuilder path copies
					// it into launchKDP.
					debugMode = true;
				} else if ((args[i].equals("-dbg_port")) || (args[i].equals("-l"))) {
					// KVM JDWP
					debugPort = Integer.parseInt(args[++i]);
				} else if ((args[i].equals("-port")) || (args[i].equals("-vm_port"))) {
					// Port used to communicate with the KVM core
					try {
						kvmPort = Integer.parseInt(args[++i]);
					} catch (Exception e) {
						System.err.println("Emulator: Illegal debug port.");
						return HELPER_STATUS_EXIT_1;
					}
				} else if (args[i].equals("-classpath")) {
					classPath = args[++i];
				} else if (args[i].equals("-Xdescriptor") || args[i].equals("-descriptor") || args[i].equals("-jad")) {
					jadFileName = args[++i];
				} else if (args[i].endsWith(".jad") && args[i].charAt(0) != '-') {
					jadFileName = args[i];
				} else if (args[i].equals("-heapsize")) {
					heapSize = Integer.parseInt(args[++i]);				
					
				}else {
					// Every argument not matched above lands here, including unrecognised options
					// such as "-foo", which is neither a URL nor an absolute path and so is
					// treated as a class name.
					String arg = new String(args[i]);
					File f = new File(arg);
					if (arg.startsWith("http:") || arg.startsWith("file:") || (f != null && f.isAbsolute()) ) { 
						// a URL or absolute path is passed through to the emulator
						otherParams.add(arg);
					}
					else { // in this tool, this should mean a midlet class name...
						try {
							this.m_midletClassName = arg;
							// getClassPath() reads the field as it stands at this point, so
							// -classpath takes effect only if it comes before the class name. Any
							// exception is ignored and leaves jadFileName with its earlier value.
							jadFileName = FileUtils.createFakeJadAndJar(arg, getClassPath());
						}
						catch (Exception e) { }
						// The test reads the field, which may still hold a value set by an earlier
						// argument when the creation above threw.
						if (jadFileName != null) // we got it...
							classPath = null; // not interested anymore...
					}
				}
			}
		} catch (Exception e) {
			return HELPER_STATUS_EXIT_1;
		}

		return HELPER_STATUS_CONTINUE;
	}

	/**
	 * Initialize internal state from property set for WTKx and PC SDK runtimes.
	 * 
	 * @param properties
	 *        Java properties
	 * @param args
	 *        command-line arguments
	 * @return int non-zero upon error
	 */
	int initializeFromWTK103(Properties properties, String[] args) {

		// A second call after success returns 0 without reading the new properties or arguments.
		if (initialized)
			return 0;

		this.properties = properties;
        this.numberOfArgs = args.length;
		// Emulator home is the directory of the device property file
		propertiesFile = properties.getProperty("kvem.device.file");
		// The device file's parent directory becomes emulatorHome; for example,
		// "/wtk/devices/Phone/Phone.properties" gives "/wtk/devices/Phone". A bare file name has a
		// null parent and is rejected.
		if (propertiesFile == null || propertiesFile.equals("")) {
			System.err.println("Emulator: kvem.device.file is not set in property file.");
			return 1;
		} else {
			try {
				String parent = new File(propertiesFile).getParent();
				if (parent == null || parent.equals("")) {
					System.err.println("Emulator: kvem.device.file is not properly set.");
					return 1;
				}
				emulatorHome = parent;
			} catch (Exception e) {
				System.err.println("Emulator: kvem.device.file is not properly set.");
				return 1;
			}
		}

		// ------------------------------------------------------
		// Parse command-line parameters, initialize from properties
		int status = initHelper(args, properties);
		// This returns 0 for -help or -version and 1 for errors, and in both cases initialized
		// stays false.
		if (status != HELPER_STATUS_CONTINUE)
			return status;
		
		// This runs after parsing so that -jad, a bare .jad argument or a generated JAD has
		// already set jadFileName.
		JAD jad = new JAD(this.jadFileName);
		this.jarFileName = jad.resolveJAR();
		// In this path the debugger is never launched, even with -debug; the JBuilder path copies
		// debugMode here instead.
		launchKDP = false;

		// Proxy properties override command-line values
		String proxy, port;
		proxy = properties.getProperty("http.proxyHost");
		port = properties.getProperty("http.proxyPort");

		// A non-empty http.proxyHost replaces any host and port from -http_proxy, and a missing
		// http.proxyPort falls back to "80".
		if (proxy != null && !proxy.equals("")) {
			if ((port == null) || (port.equals(""))) {
    			port = "80";
            }
			proxyHost = proxy;

			try {
				proxyPort = Integer.parseInt(port);
			} catch (Exception e) {
				System.err.println("Emulator: Illegal HTTP proxy port.");
				return 1;
			}
		}

		String str = properties.getProperty("heap.size");
		if (str != null && !str.equals("")) {
			try {
				// heap.size is given in kilobytes: "512" becomes 524288. "0" or a negative value
				// is rejected. "2097152" multiplies to 2^31, which wraps to Integer.MIN_VALUE and
				// is also rejected by the check below.
				int sz = Integer.parseInt(str) * 1024;

				if (sz <= 0) {
					System.err.println("Emulator: Illegal heap size.");
					return 1;
				} else {
					heapSize = sz;
				}
			} catch (Exception e) {
				System.err.println("Emulator: Illegal heap size.");
				return 1;
			}
		}
		
		// TODO: replace properties methods with setters and getters in this
		// class
		if ("true".equals(properties.getProperty("kvem.trace.calls"))) {
			// Only the exact string "true" switches a flag on, and this method never switches one
			// off, so each flag keeps its field default otherwise.
			this.traceCalls = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.networking"))) {
			this.traceNetworking = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.gc.verbose"))) {
			this.traceGcVerbose = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.exceptions"))) {
			this.traceExceptions = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.stackchunks"))) {
			this.traceStackchunks = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.frames"))) {
			this.traceFrames = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.class.verbose"))) {
			this.traceClassVerbose = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.events"))) {
			this.traceEvents = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.allocation"))) {
			this.traceAllocation = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.stackmaps"))) {
			this.traceStackmaps = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.class"))) {
			this.traceClass = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.all"))) {
			this.traceAll = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.verifier"))) {
			this.traceVerifier = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.monitors"))) {
			this.traceMonitors = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.gc"))) {
			this.traceGc = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.calls.verbose"))) {
			this.traceCallsVerbose = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.threading"))) {
			this.traceThreading = true;
		}
		if ("true".equals(properties.getProperty("kvem.trace.bytecodes"))) {
			this.traceBytecodes = true;
		}
		
		// -debug needs -port or -vm_port somewhere on the command line; -dbg_port does not satisfy
		// this check.
		if (debugMode && kvmPort < 0) {
			System.err.println("Emulator: Debug port parameter missing.");
			return 1;
		}
		
		// This is reached only after every check above has passed.
		initialized = true;
		return 0;
	}
	
	/**
	 * Runtime initialization method for JBuilder 5
	 * 
	 */
	int initializeFromJBuilder5(String[] args)
	{
		Properties properties = new Properties();
		
		if (initialized) {
			return 0;
		}

		try {
			// The value comes from a JVM system property, not from the argument array.
			emulatorHome = System.getProperty("emulator.home");
		} catch (Exception e) { /* ignore exception */}
		if (emulatorHome == null || emulatorHome.equals("")) {
			System.err.println("System property 'emulator.home' is not set.");
			return 1;
		} else {
			String name = null;
			try {
				File f = new File(emulatorHome);
				// The name is assigned only when the first three tests pass, so a path that is
				// relative, missing or not a directory is rejected before it is read.
				if (!f.isAbsolute() || !f.exists() || !f.isDirectory()
						|| (name = f.getName()).equals("")) {
					System.err.println("Invalid system property 'emulator.home'.");
					return 1;
				}
			} catch (Exception e) {
				System.err.println("Invalid system property 'emulator.home'.");
				return 1;
			}

			// For example, emulator.home "/opt/emu/Phone" gives "/opt/emu/Phone/Phone.properties".
			propertiesFile = emulatorHome + File.separator + name + ".properties";
		}

		try {
			properties.load(new FileInputStream(propertiesFile));
		} catch (Exception e) {
			System.err.println("Cannot read properties from " + propertiesFile);
			return 1;
		}
		// Kept like the WTK path does, so the device classes read kvem.class.path from them.
		this.properties = properties;

		int status = initHelper(args, properties);
		if (status != HELPER_STATUS_CONTINUE)
			return status;

		JAD jad = new JAD(this.jadFileName);
		this.jarFileName = jad.resolveJAR();
		// No kvmPort check is made on this path, unlike the WTK path.
		launchKDP = this.debugMode;
		this.initialized = true;
		return 0;
	}

	/**
	 * Code common to both JBuilder 5 and WTKx
	 * 
	 * TODO This should probably be upstairs in UEI, and initialization from
	 * command line also...
	 */
	protected int initializeFromCommonProperties(Properties properties) {

		// Without emulator.class nothing else is read and the method returns 1.
		emulatorClass = properties.getProperty("emulator.class");
		if (emulatorClass == null || emulatorClass.equals("")) {
			System.err.println("Emulator: emulator.class is not set.");
			return 1;
		} else {

			this.emulatorBinary = properties.getProperty("emulator.binary");
			if (this.emulatorBinary == null || emulatorBinary.equals("")) {
				// When no binary is configured, the path chosen through SdkChooser is written back
				// into the properties so later readers see it, and it is used as returned, without
				// emulatorHome prepended; null aborts with 1.
				String str = new SdkChooser().SelectSDK(this.emulatorHome);
				if (str == null) {
					return 1;
				} else {
					properties.setProperty("emulator.binary", str);
					this.emulatorBinary = str;
				}
			} else {
				// A configured binary is relative to emulatorHome, so "bin/emu" becomes
				// emulatorHome/bin/emu. If that file is absent, the chooser picks one instead, as
				// above.
				this.emulatorBinary = emulatorHome + File.separator
						+ emulatorBinary;
				boolean vaild = new File(emulatorBinary).exists();
				if (!vaild) {
					String str = new SdkChooser().SelectSDK(this.emulatorHome);
					if (str == null) {
						return 1;
					} else {
						properties.setProperty("emulator.binary", str);
						this.emulatorBinary = str;
					}
				}
			}

			// The library setting is required and is always resolved against emulatorHome.
			this.apiClassPath = properties.getProperty("emulator.library");
			if (this.apiClassPath == null || this.apiClassPath.equals("")) {
				System.err.println("Property emulator.library is undefined.");
				return 1;
			} else {
				this.apiClassPath = emulatorHome + File.separator
						+ apiClassPath;
			} // apiClassPath
		} // emulator.class
		return 0;
	}

	/**
	 * Prints only a subset of the settings; for the full set, including every trace flag, see
	 * toString().
	 */
	public void list(PrintStream p) {
		p.println("Invocation parameters:");

		p.println("emulator home: " + emulatorHome);
		p.println("API classpath: " + apiClassPath);
		p.println("binary:      " + emulatorBinary);
		p.println("debug:       " + debugMode);
		p.println("launch kdp:  " + launchKDP);
		p.println("heap size:   " + ((heapSize > 0) ? (heapSize + " B") : "<default>"));
		p.println("http proxy:  " + proxyHost + ":" + proxyPort);
		p.println("classpath:   " + classPath);
		p.println("jad file:    " + ((jadFileName != null) ? jadFileName : "<none>"));
		p.println("jar file:    " + ((jarFileName != null) ? jarFileName : "<none>"));
		p.println("tracing options:");
		p.println("trace calls: " + traceCalls);
		p.println("trace networking: " + traceNetworking);
		p.println("trace GC verbose: " + traceGcVerbose);
		p.println("trace exceptions: " + traceExceptions);
		p.println("orher flags: " + ((otherParams != null) ? otherParams.toString(): "<none>"));
		p.flush();
	}

	void log(String text) {
		System.out.println(text);
	}

	/**
	 * Not really valid after an initialization failure, but we should be able
	 * to print the object before initialization for reference, and more
	 * importantly, after a successful initialization.
	 */
	public String toString() {
		// Builds its text through the getters, so it can be called before initialization and then
		// shows the field defaults.
		StringBuffer sb = new StringBuffer();
		sb.append("Invocation Parameters\n");
		sb.append("\n getApiClassPath()=" + getApiClassPath());
		sb.append("\n getClassPath()=" + getClassPath());
		sb.append("\n getDebugMode()=" + getDebugMode());
		sb.append("\n getEmulatorBinary()=" + getEmulatorBinary());
		sb.append("\n getEmulatorClass()=" + getEmulatorClass());
		sb.append("\n getEmulatorHome()=" + getEmulatorHome());
		sb.append("\n getHeapSize()=" + getHeapSize());
		sb.append("\n getHelpText()=" + getHelpText());
		sb.append("\n getJadFileName()=" + getJadFileName());
		sb.append("\n getJarFileName()=" + getJarFileName());
		sb.append("\n getKvmPort() " + getKvmPort());
		sb.append("\n getOtherParams=" + getOtherParams());
		sb.append("\n getParentPort()=" + getParentPort());
		sb.append("\n getProperties()=" + getProperties());
		sb.append("\n getProxyHost()=" + getProxyHost());
		sb.append("\n getProxyPort()=" + getProxyPort());
		sb.append("\n getTraceAll()=" + getTraceAll());
		sb.append("\n getTraceAllocation()=" + getTraceAllocation());
		sb.append("\n getTraceBytecodes()=" + getTraceBytecodes());
		sb.append("\n getTraceCalls()=" + getTraceCalls());
		sb.append("\n getTraceCallsVerbose()=" + getTraceCallsVerbose());
		sb.append("\n getTraceClassVerbose()=" + getTraceClassVerbose());
		sb.append("\n getTraceGc()=" + getTraceGc());
		sb.append("\n getTraceEvents()=" + getTraceEvents());
		sb.append("\n getTraceClass()=" + getTraceClass());
		sb.append("\n getTraceExceptions()=" + getTraceExceptions());
		sb.append("\n getTraceFrames()=" + getTraceFrames());
		sb.append("\n getTraceGcVerbose()=" + getTraceGcVerbose());
		sb.append("\n getTraceMonitors()=" + getTraceMonitors());
		sb.append("\n getTraceNetworking()=" + getTraceNetworking());
		sb.append("\n getTraceStackchunks()=" + getTraceStackchunks());
		sb.append("\n getTraceStackmaps()=" + getTraceStackmaps());
		sb.append("\n getTraceThreading()=" + getTraceThreading());
		sb.append("\n getTraceVerifier()=" + getTraceVerifier());
		sb.append("\n getVersionText()=" + getVersionText());
		sb.append("\n ");		
		return sb.toString();

	}
	
	/** Sets whether arguments are required.
	 *  The default setting is true
	 */
    public void setRequireArguments(boolean arg)
    {
        m_requireArguments = arg;
    }	
		
	/** Sets whether an application name argument is accepted.
	 	The default setting is false
	 */
	public void setAcceptApplicationArgument(boolean aaa)
	{
		m_AcceptApplicationArgument = aaa;
	}

	/** @return true if application name is accepted.*/
	public boolean getAcceptApplicationArgument()
	{ return m_AcceptApplicationArgument; }

	/** @see	setRequireArguments()*/
	public boolean getRequireArguments()
	{ return m_requireArguments; }
	
	public String getEmulatorHome() {
		return emulatorHome;
	}
	
	public String getEmulatorBinary() {
		return emulatorBinary;
	}

	public String getEmulatorClass() {
		return emulatorClass;
	}
	
	public String getApiClassPath() {
		return apiClassPath;
	}

	public boolean getDebugMode() {
		return debugMode;
	}

	public boolean getHelpText() {
		return helpText;
	}

	public boolean getVersionText() {
		return versionText;
	}

	public int getHeapSize() {
		return heapSize;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getClassPath() {
		return classPath;
	}

	public String getJadFileName() {
		return jadFileName;
	}

	public String getJarFileName() {
		return jarFileName;
	}

	public int getKvmPort() {
		return kvmPort;
	}

	public int getParentPort() {
		return parentPort;
	}

	public StringVector getOtherParams() {
		return otherParams;
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean getTraceCalls() {
		return traceCalls;
	}

	public boolean getTraceNetworking() {
		return traceNetworking;
	}

	public boolean getTraceGcVerbose() {
		return traceGcVerbose;
	}

	public boolean getTraceExceptions() {
		return traceExceptions;
	}

	public boolean getTraceStackchunks() {
		return traceStackchunks;
	}

	public boolean getTraceFrames() {
		return traceFrames;
	}

	public boolean getTraceClassVerbose() {
		return traceClassVerbose;
	}

	public boolean getTraceEvents() {
		return traceEvents;
	}

	public boolean getTraceAllocation() {
		return traceAllocation;
	}

	public boolean getTraceStackmaps() {
		return traceStackmaps;
	}

	public boolean getTraceClass() {
		return traceClass;
	}

	public boolean getTraceAll() {
		return traceAll;
	}

	public boolean getTraceVerifier() {
		return traceVerifier;
	}

	public boolean getTraceMonitors() {
		return traceMonitors;
	}

	public boolean getTraceGc() {
		return traceGc;
	}

	public boolean getTraceCallsVerbose() {
		return traceCallsVerbose;
	}

	public boolean getTraceThreading() {
		return traceThreading;
	}

	public boolean getTraceBytecodes() {
		return traceBytecodes;
	}

	/**
	 * Only this setter assigns parentPort, so it stays -1 until a caller sets it.
	 */
	public void setParentPort(int parentPort) {
		this.parentPort = parentPort;
	}

	/**
	 * Lets a caller replace the port parsed from -port or -vm_port; the debug-port check has
	 * already run by the end of initialization.
	 */
	public void setKvmPort(int kvmPort) {
		this.kvmPort = kvmPort;
	}
	
	
}
