/*
 * Builds the argument list that launches the emulator binary from invocation parameters, then
 * releases what was set up for it. The InvocationParameters overload of formEmulatorCommand
 * registers an NCFInitWrapper and sets up a StorageManager. It then emits the binary path, debug
 * and trace switches, classpath, descriptor, storage paths, phone number and simulator -S
 * properties. The UEIInvocationParameters overload calls it first and appends JAM management
 * options and system properties. formEmulatorCommand must run before doCleanup for either field to
 * hold anything, and each call replaces both fields.
 */
package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.NCFInitWrapper;
import com.nokia.phone.sdk.util.StorageManager;
import com.nokia.phone.sdk.util.StringVector;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The emulator command trigger class.
 * Tune emulator command here to support different profiles/configurations or
 * other options.
 */
public class ConceptEmulator extends Emulator {
	/**
	 * Created afresh by each formEmulatorCommand call, asked for the storage, database and SMS
	 * paths and the phone number, and released in doCleanup.
	 */
	private StorageManager storageManager;
	/**
	 * Registered with the emulator home in formEmulatorCommand; it decides whether phone number
	 * and instance id come from it or from the storage manager, and it is unregistered in
	 * doCleanup.
	 */
	private NCFInitWrapper ncfInitWrapper;
	private boolean	supportsCLDC11 = false;

	/**
	 * Joins two arrays into a new one holding all of one followed by all of two, e.g. lengths 2
	 * and 3 give length 5 with two's items at indexes 2 to 4; the result is always a String array,
	 * so both inputs must hold strings.
	 */
	Object concatenate(Object one, Object two)
	{
		int lengthOne = java.lang.reflect.Array.getLength(one);
		int lengthTwo = java.lang.reflect.Array.getLength(two);
		Class componentClassOne = one.getClass().getComponentType();
		Class componentClassTwo = two.getClass().getComponentType();
		// String's Class is looked up through class$ only on first use and kept in the static
		// field afterwards.
		Class valType = (class$java$lang$String == null) ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String;
		Object answer = Array.newInstance(valType, lengthOne + lengthTwo);
		System.arraycopy(one, 0, answer, 0, lengthOne);
		System.arraycopy(two, 0, answer, lengthOne, lengthTwo);
		return answer;
	}

	/**
	 * Converts a URL into a java.io.File.
	 */
	public File URLToFile(URL url) {
		String path = url.getFile();
		// A file URL path for a Windows drive looks like /C:/dir; the leading slash is dropped
		// only when a letter and colon follow it, so /c:/x becomes c:/x while /usr/lib is kept.
		if (path.length() >= 3 && path.charAt(0) == '/' && path.charAt (2) == ':')
		{
			char driveLetter = Character.toUpperCase (path.charAt (1));
			if (driveLetter >= 'A' && driveLetter <= 'Z')
				path = path.substring (1);
		}
		// Slashes become the platform separator, so on Windows c:/x turns into c:\x; the URL path
		// is not percent-decoded.
		path = path.replace('/', File.separatorChar);
		return new File(path);
	}

	protected StringVector formEmulatorCommand(UEIInvocationParameters params){

		// The base command comes first, so the JAM options and properties below follow the binary,
		// switches and -S entries it already holds.
		StringVector ret= formEmulatorCommand((InvocationParameters)params);
		// use_gui stays true unless an action that works without the device display is requested:
		// install, remove, storage names or list; run, transient and force leave it unchanged.
		boolean use_gui = true;
			if(params.getJam()){

				if(params.isJAMInstall()){
					ret.add("-install");
					ret.add(params.getJAMInstallURL().toString());
					use_gui = false;
				}

				if(params.isJAMRun()){
					ret.add("-run");
					// A storage name is preferred; without one the storage number is written as
					// text.
					ret.add(params.getJAMRunStorageName() == null ? ""+params.getJAMRunStorageNumber() : params.getJAMRunStorageName());
				}

				// Removing all takes precedence over removing one suite, so at most one -remove
				// pair is added.
				if(params.isJAMRemoveAll()){
					ret.add("-remove");
					ret.add("all");
					use_gui = false;
				}else if(params.isJAMRemove()){
					ret.add("-remove");
					ret.add(params.getJAMRemoveStorageName() == null ? ""+params.getJAMRemoveStorageNumber() : params.getJAMRemoveStorageName());
					use_gui = false;

				}
				if(params.isJAMTransient()){
					ret.add("-transient");
					ret.add(params.getJAMTransientURL().toString());
				}

				if(params.isJAMForce())
					ret.add("-force");

				if(params.isJAMStorageNames()){
					ret.add("-storageNames");
					use_gui = false;
				}
				if(params.isJAMList()){
					ret.add("-list");
					use_gui = false;
				}
			}
			ret.addElement("-Ssystem.use_gui=" + use_gui);
			// -D system properties and the device's <device>_prefs.properties entries are
			// key=value pairs; the device takes them as -S properties.
			String[] dprops = params.getDproperties();
			// Each entry is expected to start with -D; its first two characters are cut, so
			// -Dfoo=1 becomes -Sfoo=1.
			for (int i = 0; dprops != null && i < dprops.length; i++)
				ret.addElement("-S" + dprops[i].substring("-D".length()));
			for (Enumeration e = params.getPrefsParams().elements(); e.hasMoreElements();)
				ret.addElement("-S" + e.nextElement());
			return ret;
	}

	/**
	 * Returns the command string
	 * Tune MIDP-specific options here.
	*/
	protected StringVector formEmulatorCommand(InvocationParameters params) {
		boolean autotest = false;
		boolean debugOption = false;

		// Each call builds new NCF and storage objects, replacing any left from an earlier call;
		// the delay value 10000 is passed to the wrapper as is.
		ncfInitWrapper = new NCFInitWrapper(params.getEmulatorHome());

		ncfInitWrapper.register(params.getEmulatorHome());
		ncfInitWrapper.setShutdownDelay(10000);

		storageManager = new StorageManager();
		storageManager.setup(params.getEmulatorHome(), "0", false);
	
		StringVector cmd = new StringVector();
		String emuPath = params.getEmulatorBinary();

	
		// The binary must stay at index 0, because the debug branch below overwrites that
		// position.
		cmd.add(emuPath);

		// set debug flag
		if (params.getDebugMode()) {
			cmd.add("-debugger");
			cmd.add("-port");
			cmd.add(Integer.toString(params.getKvmPort()));
			debugOption = true;	
		}

		// set proxy, if any
		if (params.getProxyHost() != null) {
			// Host and port are joined with a colon, e.g. proxy and 8080 give proxy:8080.
			cmd.add("-http_proxy");
			cmd.add(params.getProxyHost() + ":" + params.getProxyPort());
		}

		// set the heapsize, if it was set
		if (params.getHeapSize() > 0){
			cmd.add("-heapsize");
			cmd.add(Integer.toString(params.getHeapSize()));
		}

		if (params.getTraceCalls()) {
			cmd.add("-tracemethodcalls");
			debugOption = true;
		}

		if (params.getTraceNetworking()) {
			cmd.add("-tracenetworking");
			debugOption = true;
		}

		if (params.getTraceGcVerbose()) {
			cmd.add("-tracegcverbose");
			debugOption = true;
		}

		if (params.getTraceExceptions()) {
			cmd.add("-traceexceptions");
			debugOption = true;
		}

		if (params.getTraceStackchunks()) {
			cmd.add("-tracestackchunks");
			debugOption = true;
		}
		
		if (params.getTraceFrames()) {
			cmd.add("-traceframes");
			debugOption = true;
		}
		
		if (params.getTraceClassVerbose()) {
			cmd.add("-traceclassloadingverbose");
			debugOption = true;
		}
		
		if (params.getTraceEvents()) {
			cmd.add("-traceevents");
			debugOption = true;
		}
		
		if (params.getTraceAllocation()) {
			cmd.add("-tracememoryallocation");
			debugOption = true;
		}		
		
		if (params.getTraceStackmaps()) {
			cmd.add("-tracestackmaps");
			debugOption = true;
		}
		
		if (params.getTraceClass()) {
			cmd.add("-traceclassloading");
			debugOption = true;
		}
					
		if (params.getTraceAll()) {
			cmd.add("-traceall");
			debugOption = true;
		}			

		if (params.getTraceVerifier()) {
			cmd.add("-traceverifier");
			debugOption = true;
		}
		
		if (params.getTraceMonitors()) {
			cmd.add("-tracemonitors");
			debugOption = true;
		}
				
		if (params.getTraceGc()) {
			cmd.add("-tracegc");
			debugOption = true;
		}
		
		if (params.getTraceCallsVerbose()) {
			cmd.add("-tracemethodcallsverbose");
			debugOption = true;
		}	
				
		if (params.getTraceThreading()) {
			cmd.add("-tracethreading");
			debugOption = true;
		}
		
		if (params.getTraceBytecodes()) {
			cmd.add("-tracebytecodes");
			debugOption = true;
		}
		
		// The debugger or any trace switch selects the debug binary beside the normal one: for
		// /emu/bin/midp.exe the text before the last "midp" is /emu/bin/, giving
		// /emu/bin/midp_g.exe.
		if (debugOption) {
			String newEmuPath;
			int index = emuPath.lastIndexOf("midp");
			String newEmuHome = new String(emuPath.toCharArray(), 0, index);
			if (params.getEmulatorBinary().endsWith(".exe"))
				newEmuPath =  newEmuHome.concat("midp_g.exe");
			else
				newEmuPath = newEmuHome.concat("midp_g");
			cmd.set(0, newEmuPath);
		}
		
		// Any extra parameter starting with -autotest makes the descriptor below go out as
		// -autotest instead of -Xdescriptor.
		Enumeration otherParams = params.getOtherParams().elements();
		while (otherParams.hasMoreElements())
			if (((String)otherParams.nextElement()).startsWith("-autotest"))
				autotest = true;

		String apiClassPath = null;

		// The classpath is the API path, then the suite jar, then the user classpath, joined with
		// the path separator, e.g. api.jar, app.jar and lib give api.jar:app.jar:lib on Unix; no
		// separator is added in front of a piece when the path so far is null.
		apiClassPath = params.getApiClassPath();

		// append suite jar to the classpath
		if (params.getJarFileName() != null)
			apiClassPath = (apiClassPath == null ? "" : apiClassPath + File.pathSeparator) + params.getJarFileName();

		if (params.getClassPath() != null 
		&& !params.getClassPath().equals(""))
			apiClassPath = (apiClassPath == null ? "" : apiClassPath + File.pathSeparator) + params.getClassPath();

		if (apiClassPath != null && !apiClassPath.equals("")) {
			cmd.add("-classpath");
			cmd.add(apiClassPath);
		}

		if (params.getJadFileName() != null) {
			if (autotest) {
				cmd.add("-autotest");
				cmd.add(params.getJadFileName());
			} else {
				cmd.add("-Xdescriptor");
				cmd.add(params.getJadFileName());
			}
		}		
	
		// Storage ids 0 to 3 give the storage root, application database, SMS inbox and SMS outbox
		// paths in that order.
		int sroid = 0;
		cmd.addElement("-Ssystem.storage_root=" + storageManager.getPath(sroid));

		int appdbid = 1;
		cmd.addElement("-Ssystem.appdb_path=" + storageManager.getPath(appdbid));
		int sdroid = 2;
		cmd.addElement("-Ssystem.smsinbox_path=" + storageManager.getPath(sdroid));
		int sduoid = 3;
		cmd.addElement("-Ssystem.smsoutbox_path=" + storageManager.getPath(sduoid));
		
		cmd.addElement("-Suse.ncfintegration="
					+ (ncfInitWrapper.isNcfActive() ? "true" : "false"));
		if(ncfInitWrapper.isNcfActive()) {
			cmd.addElement("-Sphone.number="
						+ ncfInitWrapper.getPhoneNumber());
			cmd.addElement("-Sinstance.id="
						+ ncfInitWrapper.getInstanceID());
		} else {
			// Without NCF the number is 4440000 plus the storage manager's number, e.g. 3 gives
			// 4440003; a non-numeric value makes parseInt throw NumberFormatException.
			int phoneNumber = 4440000 + Integer.parseInt(storageManager
			    .getPhoneNumber());
			cmd.addElement("-Sphone.number=" + phoneNumber);
			cmd.addElement("-Sinstance.id=-1");
		}

		String classPath = "";
		String systemClasspath = System.getProperty("java.class.path");
		ClassLoader cLoader = getClass().getClassLoader();
		// With a URLClassLoader every entry is written as a canonical path and each is followed by
		// a separator; entries that fail to resolve are printed and skipped. Otherwise (the
		// application class loader of Java 9 and later) the entries of java.class.path are used.
		if (cLoader instanceof URLClassLoader) {
            URL[] cp = ((URLClassLoader) cLoader).getURLs();
            
			for(int i=0; i<cp.length; i++) {
            	File f = URLToFile(cp[i]);
            	try {
					classPath = classPath.concat(f.getCanonicalPath() + File.pathSeparator);
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        } else {
			StringTokenizer scp = new StringTokenizer(systemClasspath, File.pathSeparator);
			while (scp.hasMoreTokens()) {
				try {
					classPath = classPath.concat(new File(scp.nextToken()).getCanonicalPath() + File.pathSeparator);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
        
        
		/* Read kvem.class.path property value and add parts of it to the command-line */
		String kvemClasspath = null;
		
		// When params carries no Properties the value is read from the UEI parameters, so such
		// params must be UEIInvocationParameters or the cast fails.
		if (params.getProperties() != null){
			kvemClasspath = params.getProperties().getProperty("kvem.class.path");
		}else{
			kvemClasspath = ((UEIInvocationParameters)params).getNokiaProperty("kvem.class.path");
		}
		
		// Each entry not ending in emulator.jar is prefixed with the emulator home and appended,
		// with a separator added only if classPath lacks a trailing one; e.g. home /emu and entry
		// lib/a.jar add /emu/lib/a.jar.
		StringTokenizer stn = new StringTokenizer(kvemClasspath,File.pathSeparator);
		while (stn.hasMoreTokens()){
			String fname = stn.nextToken().trim();
			if (!fname.endsWith("emulator.jar")){
				fname = (new StringBuffer()).append(params.getEmulatorHome()).append(File.separator).append(fname).toString();
				if (classPath.endsWith(File.pathSeparator)){
					classPath = classPath.concat(fname);
				}else{
					classPath = classPath.concat(
						(new StringBuffer())
						.append(File.pathSeparator)
						.append(fname)
						.toString()
					);
				}
			}
		}
		
		// The five simulator.param entries share one key, so only their order tells them apart:
		// emulator home, 0, 1, 0, then the parent port.
		cmd.add( "-Ssimulator.classpath="+ classPath );
		cmd.add("-Ssimulator.param=" + params.getEmulatorHome());
		cmd.add("-Ssimulator.param=" + 0);
		cmd.add("-Ssimulator.param=" + 1);
		cmd.add("-Ssimulator.param=" + 0);
		cmd.add("-Ssimulator.param=" + params.getParentPort());
                // kvem.home is copied from this JVM's system properties, with NONE when it is
                // unset.
                cmd.add("-Skvem.home=" + System.getProperty("kvem.home", "NONE"));
		return cmd;
	}

	/** 
	 * This method prints out the command used to launch the emulator.
	 */
	protected void printEmulatorCommand(StringVector command) {
		// Drops every -S property and the -classpath switch together with its value, e.g. [midp,
		// -classpath, a.jar, -Sx=1, -Xdescriptor, a.jad] prints midp, -Xdescriptor, a.jad.
		StringVector compactCommand = new StringVector();
		for (Enumeration e = command.elements(); e.hasMoreElements();) {
			String data = (String)e.nextElement();
			if (data.startsWith("-classpath")) {
				e.nextElement();
			} else if (!data.startsWith("-S")) {
				compactCommand.add(data);
			}
		}
		System.out.println("Emulator command: " + compactCommand.toString());
	}


	protected void doCleanup() {
		// Both fields are set by formEmulatorCommand; a run that never built a command (a query)
		// has nothing to release.
		if (storageManager != null)
			storageManager.cleanUp();
		// Unregistering undoes the register call made in formEmulatorCommand.
		if (this.ncfInitWrapper != null)
			this.ncfInitWrapper.unregister();
	}

	protected List getJADJARChecks() {
		ArrayList extraChecks = new ArrayList(5);
		String[] profileOneOf;
		String[] configurationOneOf;

		final String nullString = null;

		// A newer version is accepted only when UEIConstants reports it as current: MIDP-2.0 is
		// added to MIDP-1.0, and CLDC-1.1 to CLDC-1.0 and CLDC-1.0.4; null is included in both
		// lists.
		if (UEIConstants.getProfileVersion().equals("MIDP-2.0")) {
			profileOneOf = new String[] { nullString, UEIConstants.getProfileVersion(),"MIDP-1.0" };
		} else {
			profileOneOf = new String[] { nullString, "MIDP-1.0" };
		}

		if (UEIConstants.getConfigurationVersion().equals("CLDC-1.1")) {
			configurationOneOf = new String[] { nullString,
				UEIConstants.getConfigurationVersion(), "CLDC-1.0", "CLDC-1.0.4" };
		} else {
			configurationOneOf = new String[] { nullString, 
				"CLDC-1.0", "CLDC-1.0.4" };
		}
		
		// Checks are returned in the order added, size limits first and then the manifest
		// attribute checks.
		extraChecks.add(new JARSizeCheck(4194304L));
		extraChecks.add(new DataSizeCheck(4194304L));
		extraChecks.add(new JADandJARattribute("MIDlet-Name"));
		extraChecks.add(new JADandJARattribute("MIDlet-Vendor"));
		extraChecks.add(new JADandJARattribute("MIDlet-Version", false));
		extraChecks.add(new JARattributeOneOf("MicroEdition-Profile", profileOneOf));
		extraChecks.add(new JARattributeOneOf("MicroEdition-Configuration", configurationOneOf));

		return extraChecks;
	}

	/**
	 * Prints fixed profile and configuration strings without consulting UEIConstants.
	 */
	protected void version() {
		System.out.println("Profile: " + "MIDP-2.0");
		System.out.println("Configuration: " + "CLDC-1.0");
		return;
	}

	/**
	 * Filled on first use by concatenate and reused afterwards.
	 */
	static Class class$java$lang$String;

	/**
	 * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError with the
	 * same message.
	 */
	static Class class$(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}


}
