package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.JAD;
import com.nokia.phone.sdk.util.PortAllocator;
import com.nokia.phone.sdk.util.StreamCopier;
import com.nokia.phone.sdk.util.StringVector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * This implementation of Emulator interface exposes the implementation 
 * specific nature of this emulator wrapper. The emulator class named by
 * the invocation parameters is instantiated for the purpose of conducting
 * an emulator invocation.
 * <p>
 * Although it is not mandatory to provide sub-classes, you will most likely want
 * to at least override the following methods:
 * <ul>
 * <li>doCleanup()
 * <li>formEmulatorCommand(InvocationParameters params)
 * <li>usage()
 * </ul>
 */
public class Emulator implements com.sun.kvem.environment.Emulator {
    
    private WrapperConfiguration wrapperConfiguration = null;    
    
    private boolean bWaitOnSocket = true;
    
	private SharedEmulatorInvoker seInvoker;
	
	private ServerSocket kPort = null;
    
    /* shared between main and the shutdown hook */
    private static UEIInvocationParameters s_ueiParams = null;    
	
//the following values record which IDE interface invoked the wrapper
    private static byte IDEinterfaceInUse=0;
    private static final byte UEI_INTERFACE=1;
    private static final byte NOB_INTERFACE=2;
    private static final byte WTK_INTERFACE=3;
    
    /** 
     * The default constructor will initialise wrapperConfiguration 
     * with default configuration.
     */
    public Emulator() {
        this.wrapperConfiguration = new WrapperConfiguration(false, false);
    }
    
    /**
     * This constructor lets you configure your wrapper more flexibally.
     * In configuring your wrapper you will need to know how your emulator 
     * works.
     * Once you are satisfied with your emulator's behaviour, you should
     * recompile the wrapper.
     * @param wrapperConfiguration WrapperConfiguration, see WrapperConfiguration for more details
     * @see WrapperConfiguration
     */
    public Emulator(WrapperConfiguration wrapperConfiguration) {
        this.wrapperConfiguration = wrapperConfiguration;
    }
    
    /** 
     * This is the main entry point of the application. Handles various 
     * input arguments and extracts the values that are relevant for 
     * launching emulator. The corresponding emulator related command 
     * line is constructed and emulator execution started in this method.
     * 
     * @param args   Command line.
     * 
     */
    public int runFromUEI(String [] args) {
        
        this.IDEinterfaceInUse=UEI_INTERFACE;
        
        s_ueiParams = new UEIInvocationParameters();
        s_ueiParams.setRequireArguments(!wrapperConfiguration.getRunWithoutArgs());
        s_ueiParams.numberOfArgs = args.length;
        
        int rval = s_ueiParams.initializeFromUEI(args);

        if (rval == 0)
        {
            // empty the temporary directory when this process terminates
            Thread cleanUpHook = new Thread(new Runnable() {
                public void run() {
                    // we don't know how far we've gotten into the
                    // processing before being shut down, so we
                    // must prepare the UEIInvocationParameters to deal with
                    // this with its emptyTempDir() call
                    if (s_ueiParams != null)
                        s_ueiParams.emptyTempDir();                 
                }
            }, "Shutdown Hook");
            cleanUpHook.setDaemon(true);
            Runtime.getRuntime().addShutdownHook(cleanUpHook);
            
            rval = runEmulatorSubClass(s_ueiParams);
        }
        else {
                System.out.println();
                System.out.println(this.getUEIHelpText());
        }

        return rval;
    }
    	
    public int run(Properties props, String [] args) { 
        this.IDEinterfaceInUse=WTK_INTERFACE;

        UEIInvocationParameters ueiParams = new UEIInvocationParameters();
        ueiParams.setRequireArguments(!wrapperConfiguration.getRunWithoutArgs());
        ueiParams.numberOfArgs = args.length;
        
        int rval = ueiParams.initializeFromWTK103(props, args);

        if (rval == 0)
        {
            rval = runEmulatorSubClass(ueiParams);
        }

        return rval;
    }
    
    /** 
     * This is the main entry point of the application. Handles various 
     * input arguments and extracts the values that are relevant for 
     * launching emulator. The corresponding emulator related command 
     * line is constructed and emulator execution started in this method.
     * Please wrap your implementation around this method.
     * 
     * @param args   Command line.
     * 
     */
    
    public static void main(String[] args) {
        
        IDEinterfaceInUse=NOB_INTERFACE;
        Emulator e=new Emulator();
        e.runFromJBuilder5(args);
    }
    
    public Properties getProperties(String home) {
        Properties props = new Properties();
        String propertiesFileName = null;

        // use name of emulator root directory as base name for properties file
        File rootDir;
        File propertiesFile;
        
        try {
            propertiesFileName = home;
            rootDir = new File(propertiesFileName);
            if (!rootDir.isAbsolute() || !rootDir.exists() ||
                !rootDir.isDirectory()) {
                System.err.println("Invalid system property emulator.home.");
                return null;
            }
            String baseName = rootDir.getName();
            if (baseName.equals("")) {
                System.err.println("Invalid system property emulator.home.");
                return null;
            }

            propertiesFile = new File(propertiesFileName, baseName + ".properties");
            propertiesFileName = propertiesFile.getCanonicalPath();
        } catch (Exception e1) {
            System.err.println("Invalid system property emulator.home.");
            return null;
        }

        try {
            InputStream propertiesIn = new FileInputStream(propertiesFile);
            props.load(propertiesIn);
        } catch (Exception e) {
            System.err.println("Cannot read properties from " + propertiesFileName);
            return null;
        }
        return props;
    }
    
    /**
     * Tells the underlying wrapper core to execute using
     * JBuilder5 interface.
     * @param args command line
     */
    protected void runFromJBuilder5(String args[])
    {
        UEIInvocationParameters ueiParams = new UEIInvocationParameters();
        int rval = ueiParams.initializeFromJBuilder5(args);
        ueiParams.setRequireArguments(!wrapperConfiguration.getRunWithoutArgs());
        ueiParams.numberOfArgs = args.length;
        
        if (rval == 0)
            rval = runEmulatorSubClass(ueiParams);
        //Exit explicitly with the result of the emulator run.
        System.exit(rval);
    }
    
    /** 
     * This forms the emulator command line string from all the parameters
     * parsed by the reference wrapper.
     * @return emulator command line
     * @see StringVector
     */
    protected StringVector formEmulatorCommand(InvocationParameters params) {
       return null;
    }
    
    /** 
     * This forms the emulator command line string from all the parameters
     * parsed by the reference wrapper.
     * @return emulator command line
     * @see StringVector
     */
    protected StringVector formEmulatorCommand(UEIInvocationParameters ueiParams) {
        return formEmulatorCommand((InvocationParameters)ueiParams);
    }
    
    protected List getJADJARChecks(){
        List checkList = new ArrayList(5);

        String[] profileStrings = { 
            UEIConstants.getProfileVersion()
        };
        String[] configurationStrings = { 
            UEIConstants.getConfigurationVersion()
        };

        checkList.add(new JARattributeOneOf("MicroEdition-Profile", profileStrings));

        checkList.add(new JARattributeOneOf("MicroEdition-Configuration", configurationStrings));

        checkList.add(new JADandJARattribute("MIDlet-Name"));
        checkList.add(new JADandJARattribute("MIDlet-Version"));
        checkList.add(new JADandJARattribute("MIDlet-Vendor"));

        checkList.add(new JADandJARattribute("MIDlet-Jar-URL", true, false));
        checkList.add(new JADandJARattribute("MIDlet-Jar-Size", true, false));

        checkList.add(new JADandJARattribute("MIDlet-1", true, false));
        
        return checkList;
    }
    
    protected int performJADJARCheck(InvocationParameters params) {
                
        int rval = 0; //everything was ok

        if (params.getJarFileName() != null) {

            JAD jad = new JAD(params.getJadFileName());

            if (JADJARCheck.performChecks(jad, getJADJARChecks()) == 0) {
                rval = 0; //everything was ok
            }
            else {
                rval = 1; //check failed
            }
        }
        // A JAD without a JAR is only accepted if the wrapper
        // configuration accepts an application argument
        else if (params.getJarFileName() == null && params.getJadFileName() != null){
            if (wrapperConfiguration.getAcceptApplicationArgument() == true) {
                rval = 0;
            } else {
                System.out.println("Emulator: Missing JAR file.");
                rval = 1;
            }
        }
        
        return rval;
    }

    
    /** 
     * This performs cleanup after an emulator run.
     */
    protected void doCleanup() {
    }
    
    /** 
     * Prints out usage of the emulator.
     */
    protected void usage() {
    }
    
    /** 
     * This prints out information about the emulator wrapper
     * and emulator compatibility version.
     */
    protected void version() {
    }

    /**
     * This prints out information about the device 
     * and build version.
     */
    protected void buildVersion()
    {
        System.out.println(UEIConstants.getDeviceName());
        System.out.println("Configuration: " +
                UEIConstants.getConfigurationVersion());
        System.out.println("Profile: " + UEIConstants.getProfileVersion());
        System.out.println("Optional: " + UEIConstants.getJavaApiList());
    }

    /** 
     * Tells whether the wrapper was invoked through the WTK interface.
     * @return true only if the WTK interface is in use.
     */
    protected static boolean isInterfaceWTK()
    {
        if(IDEinterfaceInUse==WTK_INTERFACE){
            return true;
        }else{
            return false;
        }
    }
    
    
    /**
     * Log the version of the Emulator on stdout
     * in canonical representation.
     */    
    private void processVersion()
    {
        // This method prints the device, configuration, profile and optional
        // api versions
        buildVersion();
    }
    
    /**
     * Log help information
     */      
    private void processHelp()
    {
        System.out.println(this.getUEIHelpText());
    }
    
    /**
     * Checks that the parameters are sufficient for running the emulator.
     * @param ueiParams the invocation parameters
     * @return 1 if the emulator cannot be run, 0 otherwise
     */ 
    private int preCommandChecking(UEIInvocationParameters ueiParams)
    {
        // See if we need to process help or version commands.
        if (ueiParams.getHelpText())
        {
            return 0;
        }

        if (ueiParams.getVersionText())
        {
            return 0;
        }

        // See if we need to process query command.
        if (ueiParams.getIsQuery())
        {
            return 0;
        }

        // The wrapper may be configured to run without arguments
        if (wrapperConfiguration.getRunWithoutArgs())
        {
            return 0;
        }

        if (ueiParams.getJadFileName() == null && !ueiParams.getJam())
        {
            System.err.println("Emulator: Failed to run emulator.");
            return 1;
        }
        
        return 0;
        
    }
    
    private int processCommand(UEIInvocationParameters ueiParams) {

    	// Dynamic port allocation
        if (ueiParams.debugMode && ueiParams.kvmPort < 0)
        {
            kPort = PortAllocator.reservePort();
        	ueiParams.kvmPort = kPort.getLocalPort();
        }
        
    	StringVector otherParams = ueiParams.getOtherParams();
    	boolean bAlwaysSpawnInstance = false;
    	boolean bQuery = false;
    	boolean dscli = false;
    	String selectedEmulatorName = null;
    	String verboseKdpOpts = null;
    	
    	for (Enumeration e = otherParams.elements(); e.hasMoreElements(); ) 
    	{
    		String aParam = (String) e.nextElement();
    		
    		if (aParam.equals("-Xnew") || 
    			aParam.equals("-new"))
    		{
    			bAlwaysSpawnInstance = true;
    			// Removing from the vector while enumerating it would skip or repeat elements, so
    			// the enumeration restarts from the head after each removal; recognised options
    			// are gone, so the rescan ends.
    			otherParams.remove(aParam);
    			e = otherParams.elements();
    		}
    		else if (aParam.equals("-Xqinst") || 
    				aParam.equals("-qinst"))
    		{
    			bQuery = true;
    			otherParams.remove(aParam);
    			e = otherParams.elements();
    		}
    		else if (aParam.equals("-Xdscli")) {
    			dscli = true;
    			otherParams.remove(aParam);
    			e = otherParams.elements();
    		}
    		else if (aParam.equals("-Xshell") || 
    				aParam.equals("-shell"))
    		{
    			otherParams.remove(aParam);
    			e = otherParams.elements();
    		}
    		else if (aParam.startsWith("-Xuse:"))
    		{
    			// The text after the prefix names the instance to reuse, e.g. "-Xuse:2" selects
    			// "2"; it is passed on later as -Xphonenumber.
    			selectedEmulatorName = aParam.substring(
    										"-Xuse:".length());
    			otherParams.remove(aParam);
    			e = otherParams.elements();
    		}
    		else if (aParam.startsWith("-use:"))
    		{
    			selectedEmulatorName = aParam.substring(
										"-use:".length());
    			otherParams.remove(aParam);
    			e = otherParams.elements();
    		}
    		else if (aParam.startsWith("-Xphonenumber:")) {
    			// just remove for now
    			otherParams.remove(aParam);
    			// Any -Xphonenumber given by the caller is dropped here, so the only one the
    			// emulator sees is the one rebuilt from -Xuse or -use below.
    			e = otherParams.elements();
    		}
            else if (aParam.startsWith("-Xkdpv:")) 
            {
              verboseKdpOpts = aParam.substring("-Xkdpv:".length());
              otherParams.remove(aParam);
              e = otherParams.elements();
            }         
    	}

    	// A query only lists running instances, for example "instances : 1,3", or "instances :
    	// none" when there are none; it never launches anything.
    	if (bQuery) {
            seInvoker = new SharedEmulatorInvoker(ueiParams.getEmulatorHome(), selectedEmulatorName);
            
            String[] instances = seInvoker.queryRemoteEmulatorInstances();
            
            System.out.print("instances : ");
            
            for (int i = 0; i < instances.length; i++) {
            	if (i > 0) {
            		System.out.print(",");
            	}
            	
            	System.out.print(instances[i]);
            }
            
            System.out.println((instances.length > 0) ? "" : "none");
            
            return 0;
    	}
    	
    	if (selectedEmulatorName != null) {
    		// Added only after the scan, so this option is never removed by the loop above.
    		otherParams.add(new String(
                    "-Xphonenumber:"
    		                + selectedEmulatorName));            
    	}
        
        // Let specific wrapper decide on the format of the command string
        // based on the information parsed from command line parameters as
        // well as otherParams.
        StringVector emulatorCmd = formEmulatorCommand(ueiParams);
        if (emulatorCmd == null)
        {
            System.err.println("Emulator: Could not form emulator command line argument.");
            return 2;
        }
        String[] args = emulatorCmd.toStringArray();
        
        int rval = 0;
        
        // Run emulator from its directory.
        File emulDir = new File(ueiParams.emulatorBinary).getParentFile();

        if (emulDir != null)
        {
        	printEmulatorCommand(emulatorCmd);
        	
            // close the reserved port so that KDP or the emulator can use it
            try
            {
                // The port was held open only to reserve its number; it must be released before
                // the emulator or KDP can bind it.
                if (kPort != null)
                	kPort.close();
            }
            catch (java.io.IOException ioe)
            {
            	return 1;
            }
            
        	seInvoker = new SharedEmulatorInvoker(ueiParams.getEmulatorHome(), selectedEmulatorName);
        	
        	String emulatorName = seInvoker.getEmulatorName();
        	
        	try {
        		// Reuse is attempted only when -new or -Xnew was absent; every failure path below
        		// clears seInvoker and falls through to starting a new native instance.
        		if (!bAlwaysSpawnInstance)
        		{
	        		if (seInvoker.findRemoteEmulatorInstance()) 
	        		{
        				seInvoker.start();
        				
	        			if (seInvoker.isConnected()) 
	        			{
	        			  	// A connected instance is used only if one was named explicitly or the
	        			  	// instance allows reuse; otherwise the code falls through to start a
	        			  	// new instance.
	        			  	if (selectedEmulatorName != null || 
	        					seInvoker.isRemoteEmulatorInstanceReuseEnabled()) {
	        			  		
	        			  		if (dscli)
	        			  		{
	        			  			System.out.println("instance : " + seInvoker.getConnectedEmulatorInstance());
	        			  		}
	        			  		else
	        			  		{
		        					System.out.println("Connecting to Running " + 
		        							emulatorName + 
		        							" Instance #" + 
		        							seInvoker.getConnectedEmulatorInstance() + 
		        							" ...");
			        					
		        			    	seInvoker.captureRemoteEmulatorOutputStreams();
			        				seInvoker.registerClient();
	        			  		}
			        				
	        			  	    // Quotes are stripped only for the remote path; the native exec
	        			  	    // path receives args unchanged.
	        			  	    args = removeExtraneousQuotes(args);

				        	rval = seInvoker.executeRemoteEmulatorCommand(args);
				        	
				        	// With -Xdscli the wrapper prints the instance number and returns
				        	// after sending the command, without streaming output, starting KDP or
				        	// waiting.
				        	if (!dscli)
				        	{
					        	if (rval != 0) {
							        seInvoker.stop();
							        seInvoker = null;
					        	    return rval;
					        	}
					        	
					        	// start KDP once the remote instance runs the command
					        	if (ueiParams.launchKDP && ueiParams.debugMode)
					        	{					    		
				                    rval = runKDP(ueiParams, verboseKdpOpts);

				                    if (rval != 0) {
								        seInvoker.stop();
								        seInvoker = null;
				        	            return rval;
				        	        }
					        	}
					        	
					        	// wait until the remote instance disconnects
					        	while (seInvoker.isConnected() && !Thread.currentThread().isInterrupted()) 
					        	{
					        		// Polls every 2 seconds so the wrapper stays alive, keeping
					        		// the remote output visible, until the instance disconnects or
					        		// this thread is interrupted.
					        		try { Thread.sleep(2000); } catch (InterruptedException ie) { }
					        	}
				        	}
				        	
			        		System.out.println(emulatorName + " Connection Terminated");
				        	seInvoker.stop();
	        			    seInvoker = null;
				        	
				        	return rval;
	        			}
	        			else
	        			{
	        				// try running using direct invocation
	        			    try {seInvoker.stop();} catch (Exception ioe) {}
        				    seInvoker = null;
	        			}
	        			}
	        			else
	        			{
	        				seInvoker = null;
	        			}
	        		}
	        		else
	        		{
	        			if (selectedEmulatorName != null && dscli)
	        			{
	        				System.out.println("instance : nonexistent");
	        				return 1;
	        			}
	        			// This exception is caught just below and leads to starting a new
	        			// instance, except for a named -Xdscli request, which reports
	        			// "nonexistent" and fails.
	        			throw new RuntimeException("Cannot locate " + emulatorName + " instance");
	        		}
        		}
        		else
        		{
        			seInvoker = null;
        		}
        	} catch (Exception e) {
        		// try running using direct invocation
        	    seInvoker = null;
        	}
        
        	System.out.println("Creating New " + emulatorName + " Instance ..." );
	        return executeNativeEmulator(args, emulDir, ueiParams, verboseKdpOpts, dscli);

        }
        else
        {
            System.err.println("Emulator: Failed to determine emulator working directory.");
            return 3;
        }
    
    }

	// Removes the first and the last quote from arguments that end with
	// a quote, as native emulators do not accept extraneous quotes.
    private String[] removeExtraneousQuotes(String[] args)
	{
		// Strips the first and last quote only when the argument ends in a quote and has a
		// different earlier one: "a b" becomes a b, and -x"a b" becomes -xa b. A lone trailing
		// quote is kept.
		for (int i = 0; args != null && i < args.length; i++)
		{
			int lastQuoteIndex = args[i].lastIndexOf('"');
			
			if (lastQuoteIndex >= 0 && 
				lastQuoteIndex == (args[i].length() - 1))
			{
				int firstQuoteIndex = args[i].indexOf('"');
				
				if (firstQuoteIndex >= 0 && 
					firstQuoteIndex != lastQuoteIndex)
				{
					args[i] = args[i].substring(0, lastQuoteIndex);
					
					if (firstQuoteIndex == 0)
						args[i] = args[i].substring(1);
					else
						args[i] = args[i].substring(0, firstQuoteIndex)
								      .concat(args[i].substring(firstQuoteIndex + 1));
				}
			}
		}
		
		return args;
	}

	protected void printEmulatorCommand(StringVector emulatorCmd) 
    {
        System.out.println("Emulator command: " + emulatorCmd.toString());
    }
	
	private int runEmulatorSubClass(UEIInvocationParameters ueiParams) 
	{	    	
		Emulator emulatorWrapper = null;
    	
    	try 
    	{
    		// The class named in the parameters must extend Emulator; a missing class, a
    		// non-Emulator class or one without a public no-arg constructor all give 1.
    		emulatorWrapper = (Emulator) 
    				Class.forName(ueiParams.getEmulatorClass()).newInstance();
    	} catch (Exception e) {
            System.err.println("Emulator: Cannot instantiate emulator class: " + ueiParams.getEmulatorClass());
            return 1;
        }
        
        // Runs on a new instance, so subclass overrides such as formEmulatorCommand and doCleanup
        // take effect; that instance keeps its default WrapperConfiguration.
        return emulatorWrapper.runEmulator(ueiParams);
	}
    
    /**
     * Main entry point for launching emulator
     * @param ueiParams the invocation parameters
     */
    private int runEmulator(UEIInvocationParameters ueiParams)
    {
        int rval = 1;

        // See if we need to process help or version commands.
        if (ueiParams.getVersionText())
        {
            processVersion();
            return 0;
        }

	    // Without arguments help is printed unless the wrapper
	    // may run without arguments
    	if (ueiParams.numberOfArgs == 0)
    	{
    		// With no arguments help is printed, unless the configuration lets the wrapper run
    		// without arguments; then -help is not checked at all.
    		if (!wrapperConfiguration.getRunWithoutArgs())
    		{
	            processHelp();
	            return 0;            		
    		}
    	}
    	else if (ueiParams.getHelpText())
    	{
            processHelp();
            return 0;
    	}

        try
        {
            // See if we need to process query command.
            if (ueiParams.isQuery())
            {
                String device = null;

                device = ueiParams.getDevice();

                // If we don't have a device name, then return all devices.
                // Otherwise return the names and capabilities for the specified
                // device.
                String ueiQueryString;
                if (device == null)
                {
                    ueiQueryString = ueiParams.getUEIPropertyContent();
                }
                else
                {
                    ueiQueryString = ueiParams.getUEIPropertyContent(device);
                }

                if (ueiQueryString != null)
                {
                    System.out.println(ueiQueryString);
                    return 0;
                }
                else
                {
                    System.err.println("Emulator: Failed to produce query result.");
                    return 1;
                }
            }
            
            // the result of the JAD/JAR check does not stop the launch
            performJADJARCheck(ueiParams);
            // Let's not even try to launch and incorrect ueiParams.
            if (preCommandChecking(ueiParams) == 1)
            {		
            	rval = 1;
            }
            else {
                rval = processCommand(ueiParams);
            }
        }
        catch (Exception e)
        {
        	System.err.println("Emulator: " + e);
            rval = 1;
        }
        finally {
            System.out.println("");
            // Runs whether the launch succeeded, failed or threw.
            doCleanup();
        }

        return rval;
    }	    

    private int executeNativeEmulator(String[] emulatorCmd, 
    								   File emulDir,
    								   InvocationParameters ueiParams,
    								   String verboseKdpOpts,
    								   boolean dscli) {
    	
    	try {
	        // Runs with emulDir as working directory so the binary's relative paths resolve
	        // against its own folder.
	        final Process proc = Runtime.getRuntime().exec(emulatorCmd, null, emulDir); 

	        // Output is copied continuously so the child never blocks on a full pipe buffer;
	        // daemon threads do not keep the JVM alive. With -Xdscli it is read but not shown.
	        Runnable r1 = new StreamCopier(proc.getInputStream(), dscli ? OutputStream.nullOutputStream() : System.out);
	        Runnable r2 = new StreamCopier(proc.getErrorStream(), dscli ? OutputStream.nullOutputStream() : System.err);
	        Thread t1 = new Thread(r1, "StdOut Reader");
	        Thread t2 = new Thread(r2, "StdErr Reader");
	        
	        t1.setDaemon(true);
	        t2.setDaemon(true);
	        
	        t1.start();
	        t2.start();

	        if (!dscli && ueiParams.launchKDP && ueiParams.debugMode)
	        {           
	            int rval = runKDP(ueiParams, verboseKdpOpts);

	            if (rval != 0) {
	                return rval;
	            }
	        }
	            
	        // A one-element array lets the anonymous monitor thread hand the exit code back; it
	        // stays 0 if the wait is interrupted.
	        final int rvalContainer[] = new int[] { 0 };
	        
	        final Thread procMonitor = new Thread(new Runnable() {
	        	public void run() {
	        		try { rvalContainer[0] = proc.waitFor(); } catch (InterruptedException ie) {}
	        	}
	        }, "Emulator Process Monitor");
	        
	        seInvoker = new SharedEmulatorInvoker(ueiParams.getEmulatorHome(), null);
	        
	        // Once the new instance is ready it is registered for later connections; when it
	        // closes, the monitor is interrupted so join returns even if the process is still
	        // alive.
	        seInvoker.waitForNextEmulatorInstanceReady(new Runnable() {
	        	public void run() {
	        		try {
		    			seInvoker.start();
		    			seInvoker.registerClient();
		    			
		    			seInvoker.registerOnCloseTask(new Runnable() {
		    				public void run() {
		    					procMonitor.interrupt();
							    try {seInvoker.stop();} catch (IOException ioe) {}
		    				}
		    			});
		
		        		System.out.println(
		        				seInvoker.getEmulatorName() + 
		        				" Instance #" + 
		        				seInvoker.getConnectedEmulatorInstance() + 
		        				" Ready for Future Connections");
	        		} catch (IOException ioe) {}
	        	}
	        });
	        
	        procMonitor.setDaemon(true);
	        procMonitor.start();
	        
	        // Blocks until the emulator exits or the close task interrupts the monitor.
	        try {procMonitor.join();} catch (InterruptedException ie) {}
	        
	        System.out.println(
	        		seInvoker.getEmulatorName() + 
	        		" Connection Terminated");
	        
	        return rvalContainer[0];
    	} catch (Exception e) {
            System.err.println("Emulator: Could not invoke native emulator.");
            return 1;
    	}
    }

    
    private int runKDP(InvocationParameters ueiParams, String verboseKdpOpts) {
        
        StringVector kdpOpts = new StringVector();

        String kdpClasspath = ueiParams.apiClassPath;
        // KDP needs the API classes first, then the user class path, then the application JAR,
        // e.g. api.jar:classes:app.jar on Unix.
        if (ueiParams.classPath != null && !ueiParams.classPath.equals("")) {
            kdpClasspath = kdpClasspath.concat(File.pathSeparator + ueiParams.classPath);
        }
        if (ueiParams.jarFileName != null && !ueiParams.jarFileName.equals("")) {
            kdpClasspath = kdpClasspath.concat(File.pathSeparator + ueiParams.jarFileName);
        }

        if (verboseKdpOpts != null) {
            kdpOpts.add("-v");
            kdpOpts.add(verboseKdpOpts);
        }
        kdpOpts.add("-l");
        kdpOpts.add(Integer.toString(ueiParams.debugPort));
        kdpOpts.add("-p");
        kdpOpts.add("-r");
        kdpOpts.add("localhost");
        // KDP listens on debugPort for the debugger and connects to the emulator's KVM at
        // localhost:kvmPort.
        kdpOpts.add(Integer.toString(ueiParams.kvmPort));
        kdpOpts.add("-classpath");
        kdpOpts.add(kdpClasspath);
        
        try
        {        	
        	System.out.println("Debug proxy command: kdp.KVMDebugProxy " + kdpOpts.toString());
            // The proxy runs inside this JVM; a thrown exception yields 1.
            KVMDebugProxy.main(kdpOpts.toStringArray());
            return 0;
        }
        catch (Exception e)
        {
            return 1;
        }
    }
    
    protected String getUEIHelpText()
    {
        String kvemHome = null;
        FileReader helpTextFileReader = null;
        File helpInputFile = null;
        try
        {

            kvemHome = System.getProperty("emulator.home");

            File rootDir = new File(kvemHome);
            String baseName = rootDir.getName();

            helpInputFile = new File(rootDir, baseName + ".help");
            helpTextFileReader = new FileReader(helpInputFile);

            int currKar;
            BufferedReader helpTextBuffer = new BufferedReader(helpTextFileReader);
            StringWriter helpSW = new StringWriter();

            try
            {
                // Copies the help file character by character; it is found as <home>/<basename of
                // home>.help.
                while ( (currKar = helpTextBuffer.read()) != -1)
                {
                    helpSW.write(currKar);
                }

                return helpSW.toString();
            }
            finally
            {
                helpTextBuffer.close();
                helpSW.close();
            }
        }
        catch (IOException e)
        {
            // Reached when the help file cannot be opened or read.
            return "Emulator: Can't open file " + kvemHome + File.separator + helpInputFile.getName() + ".";
        }
        catch (Exception e)
        {
            // Property value of emulator.home is null and File constructor 
            //throws exception.
            return "Emulator: System property emulator.home not set.";
        }
    }

    /**
     * Sets whether to wait on the socket.
     * @param  wait true to wait on the socket.
     */
    void setWaitOnSocket(boolean wait) {    	
    	this.bWaitOnSocket = wait;
    }
    
    boolean getAcceptApplicationArgument() {	
    	return this.wrapperConfiguration.getAcceptApplicationArgument();
    }
}
