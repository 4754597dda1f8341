/*
 * Starts one emulated device process and publishes its objects through an RMI registry. main shows
 * a splash dialog, reads the -phonenumber and -listenerid options, loads the native libraries,
 * starts the registry and then builds an Emulator. The constructor creates the device and every
 * service the base jar enables, picks an instance ID and binds the device as "base:id:RMIDevice".
 * It then blocks on the Emulator class monitor until a DeviceStarter thread reports state 2, and
 * after that builds the diagnostics views, binds the services, tells the process listener and
 * starts the sharing service. Property changes are cached until diagnostics exist, and shutdown
 * hooks save the property set and unbind every name in services.
 */
package com.nokia.wtk.emulator;

import com.nokia.phone.sdk.SharedEmulatorService;
import com.nokia.wtk.devsim.plugin.PropertyListener;
import com.nokia.wtk.diagnostics.debug.DebugViews;
import com.nokia.wtk.plugin.DeviceListener;
import com.nokia.wtk.plugin.ProcessListener;
import com.nokia.wtk.plugin.RMIPropertyListener;
import com.nokia.wtk.util.RegistryAgent;
import com.nokia.wtk.util.SdkConfig;
import com.nokia.wtk.util.Trace;
import com.sun.awt.AWTUtilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Receives device GUI and property callbacks; the lcd, backlight and vibration callbacks do
 * nothing, so only debug-view requests and property changes have any effect.
 */
public class Emulator implements DeviceGUIListener, PropertyListener {
    private static final String DEVICE_BROWSER = "DeviceBrowser";
    private static final String DEVICE_HTTP_LOADER = "DeviceHTTPLoader";
    private static final String DEVICE_PUSH_INBOX = "DevicePushInbox";
    private static final String DEVICE_WIM = "DeviceWIM";
    private static final String DEVICE_WML_BROWSER = "DeviceWMLBrowser";
    private static final String DEVICE_MESSAGE_SYSTEM = "DeviceMessageSystem";
    private static final String DEVICE_SOCKET_MONITOR = "DeviceSocketMonitor";
    private static final String DEVICE_APDU_MONITOR = "DeviceAPDUMonitor";
    private static final String DEVICE_BLUETOOTH_SERVICE = "DeviceBluetoothService";
    private static final String DEVICE_J2ME = "DeviceJ2ME";
    private static final String DEVICE_FILE_SYSTEM = "DeviceFileSystem";
    private static final String USER_DIR = "user.dir";
    /**
     * Gives the order in which constructSupportedServices reads the keys of Services.properties;
     * each key enabled there adds one map entry, such as DeviceBrowser giving "RMIBrowser".
     */
    private static final String [] serviceNames = {DEVICE_BROWSER, DEVICE_WML_BROWSER,
                                               DEVICE_HTTP_LOADER, DEVICE_PUSH_INBOX, DEVICE_WIM,
                                               DEVICE_MESSAGE_SYSTEM, DEVICE_SOCKET_MONITOR, DEVICE_APDU_MONITOR,
                                               DEVICE_BLUETOOTH_SERVICE, DEVICE_J2ME, DEVICE_FILE_SYSTEM};
    /**
     * Used when the device gives no phone number prefix; when the sdk instance is reused, "11"
     * yields the instance ID 2000 + 11 = "2011".
     */
    private static final String DEFAULT_PREFIX = "11";
    /**
     * Marks a failed start: bindServices refuses to run with it, propertyChanged leaves it out of
     * the window title, and the process listener receives it as the instance ID.
     */
    private static final String 
                INVALID_INST_ID = "-1";
    private static final boolean DEFAULT_DIAGNOSTICS_ENABLED = true;
    /**
     * The value of each option is the argument that follows it on the command line.
     */
    private static final String PHONE_NUMBER_OPTION = "-phonenumber"; 
    private static final String LISTENER_ID = "-listenerid";
    private static final int ID_START_NUMBER = 0;
    
    private static final String DIAGNOSTICS_VIEWS_FILE_NAME = "DiagnosticsViews.properties";
    /**
     * Built only by initializeDiagnostics, so it stays null when diagnostics are disabled or the
     * device never became ready.
     */
    private DebugViews views = null;
    private EmulatorDevice device;
    /**
     * Stays null until diagnostics are built; the pre-shutdown hook checks it before saving the
     * property set.
     */
    private LocalDevice devIntf = null;
    /**
     * Keys are the suffixes of the RMI names ("RMIDevice", "RMIBrowser", ...) and values are the
     * remote objects; the same keys drive binding, unbinding and LocalDevice.
     */
    private Map services;
    /**
     * Non-null only from the time the constructor finds diagnostics enabled until
     * initializeDiagnostics has read the window title; propertyChanged stores values only while it
     * is non-null.
     */
    private Map propertyCache = null;
    private RMIPropertyListener propCacheListener;
    private String baseName;
    private String instId = "";
    private String deviceTitle = "";
    private boolean diagnosticsEnabled = DEFAULT_DIAGNOSTICS_ENABLED;
    /**
     * Guarded by the Emulator class monitor; DeviceStarter sets it on state 2 and the constructor
     * waits on it.
     */
    private boolean deviceReady = false;
    private DeviceStarter starter = null;
    private ServiceBinder binder = null;
    private SharedEmulatorService sharedEmulatorService = null;
    /**
     * Set by main from SdkConfig before any Emulator is built; while it is still negative,
     * ServiceBinder keeps its own default port.
     */
    private static int _rmiPort = -1;
    /**
     * Static and set last in initializeDiagnostics; the "Diagnostics Enabler" thread polls it.
     */
    private static boolean _diagnosticsReady = false;
    /**
     * main sets it once the Emulator is built, which ends the splash repaint loop.
     */
    public static boolean state = false;
    
    /**
     * main passes the -phonenumber value as instId, which may be null. name appears only in error
     * messages, because baseName is fixed below.
     */
    public Emulator(String name, String instId, String listenerId) {
        // Fixes the jar read for Services.properties and DiagnosticsViews.properties
        // (user.dir/S40.jar) and the first part of every RMI name.
        baseName = "S40";
        
        try
        {
            // Sets the system look and feel before any Swing component exists; any failure leaves
            // the default in place.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        }
        catch(UnsupportedLookAndFeelException unfs){}//Nothing to do here since we failed silently lets go back to the default look and feel.
        catch(IllegalAccessException exc){}//Nothing to do again.
        catch(InstantiationException ex){}//We are going to keep going with the default look and feel model.
        catch (ClassNotFoundException e) {}//Keep going with default look and feel too.
        
        // Builds a throwaway JPanel on a separate thread so Swing loads its classes early; the
        // constructor never waits for this thread.
        final Thread th = new Thread("UI Initializer") {
            @Override 
            public void run() {
                //Tricked the UI into initializing to speed up the first time DI is created.
                new JPanel();
            }
        };
        th.start();//Just faking the UI to init.
        
        
        // create table for device objects
        services = new HashMap();

        // create EmulatorDevice, and add it the Device table
        try {
            // create the device object
            services.put("RMIDevice", new EmulatorDevice());
            // The device is read back from the map so that the shutdown handler later unbinds it
            // under the same "RMIDevice" key. The property listener is registered before the
            // device is initialized, so early property changes reach propertyChanged.
            device = (EmulatorDevice)services.get("RMIDevice");
            if (device == null) {
                System.err.println("Unable to start device: " + name);
                System.exit(1);
            }
            
            // register the property cache listener
            registerPropertyListener(device);
        } catch (RemoteException e) {
            // A RemoteException here is only traced, and construction carries on.
            Trace.printStackTrace(e);
        }
        
        // create shutdown handler for EmulatorDevice
        device.addPreShutdownHook(new Thread(new Runnable() {
            public void run() {
                // Runs in the device's pre-shutdown hook: it saves the property set to its file
                // only when diagnostics were built and a file is set, and then stops property
                // callbacks.
                if (devIntf != null) {
                    File propSetFile = devIntf.getPropertySetFile();
                    if (propSetFile != null) {
                        devIntf.getPropertySet().save(propSetFile, null);
                    }
                }
                
                unregisterPropertyListener(device);
            }
        }));
        
        // instantiate service binder
        binder = new ServiceBinder(_rmiPort);
        
        // get the instance phoneNumberPrefix
        String prefix = DEFAULT_PREFIX;
        // The ServiceBinder built just above has already filled services from Services.properties,
        // so the shutdown handler registered below covers those names as well.
        diagnosticsEnabled = DEFAULT_DIAGNOSTICS_ENABLED;
        
        // set instance ID
        if (instId != null && instId.length() >= 1) {
            
            // A phone number given on the command line becomes the instance ID as is; main has
            // already refused one whose device name is bound and answers.
            this.instId = instId;
        } else {
            // With no number given, the prefix comes from the device and a unique ID is requested
            // from the registry agent on the current port.
            prefix = getPhoneNumberPrefix();
            int id = RegistryAgent.getUniqueInstanceID("localhost", _rmiPort, "20", ID_START_NUMBER);
            
            // reuse sdk instance
            if (!device.getSdkInstance().equals("0")) {
                // When the device reports an sdk instance other than "0", the ID is 2000 plus the
                // prefix (for example "11" gives "2011"), and the property is reset to "0" with
                // any failure ignored.
                this.instId = String.valueOf(2000 + Integer.parseInt(prefix));
                try {
                    device.setProperty("sdk_instance", "0");
                } catch (Exception exc) {}
            } else {
                // An id of -1 from the registry agent becomes "-1", which the check below treats
                // as a failed start and exits on.
                this.instId = String.valueOf(id);
            }

            if (this.instId.equals(INVALID_INST_ID)) {
                System.err.println("Unable to get instance id, device: " + name + " not started");
                System.exit(1);
            }
        }
        
        // register shutdown handler that unbinds the services
        registerShutdownHandler();
        
        // bind Device object to RMI registry
        if (!bindDeviceObject()) {
            // bindDeviceObject returns false after ten name clashes or a RemoteException, and the
            // process ends.
            System.err.println("Unable to start device: " + name);
            System.exit(1);
        }

        // Registers this object for GUI callbacks, which is how showDebugViews requests arrive.
        device.registerDeviceGUIListener(this);
        

        // initialize device in a background thread and wait until
        // device is ready (or failed to start)
        deviceReady = false;
        try {
            // DeviceStarter registers itself as a device listener in its constructor, before the
            // thread starts, so no state change that initialize() reports can be missed.
            starter = new DeviceStarter(device);
            starter.setDaemon(true);
            starter.start();

            // Read while the device initializes in the background; the property cache exists only
            // when diagnostics are enabled, and changes that arrive before it is created are not
            // stored.
            diagnosticsEnabled = device.isDiagnosticsEnabled();
            if (diagnosticsEnabled) {
                propertyCache = new HashMap();
            }

            // Waits until DeviceStarter sets deviceReady and calls notifyAll on the same class
            // object; an interrupt ends the wait with deviceReady possibly still false, which the
            // code below handles.
            synchronized (Emulator.class) {
                try {
                    while (!deviceReady) {
                        Emulator.class.wait();
                    }
                } catch (InterruptedException exc) {
                    // ignore
                }
                
            }

            // Removes the starter's listener registration while its thread is still running.
            if (starter.isAlive()) {
                device.unregisterDeviceListener(starter);
            }
            
            // Without a ready device the listener is told the ID "-1", and no diagnostics,
            // bindings or sharing service are set up.
            if (!deviceReady) {
                this.instId = INVALID_INST_ID;
                // notify listeners about ready status
                if (listenerId != null) {
                    notifyListeners(listenerId);
                }
            } else {
                // initialize diagnostics and bind services
                    initializeDiagnostics();
                    // Bindings come before the notification because doBindings can change instId
                    // to "-1", and the listener must receive the final value; diagnostics are
                    // built first, as they need deviceReady and the property cache.
                    doBindings();
                    // notify listeners about ready status
                    if (listenerId != null) {
                        notifyListeners(listenerId);
                    }
                    
                    // startup emulator sharing service
                    startSharedEmulatorService();
            }
        } catch (RemoteException e) {
            // Reached when the DeviceStarter constructor or isDiagnosticsEnabled fails remotely;
            // the listener is then sent "-1".
            System.err.println("Unable to start device: " + name);
            Trace.Debug.println("RemoteException caught: " + e.getMessage());
            Trace.printStackTrace(e);
            this.instId = INVALID_INST_ID;
            // notify listeners about ready status
            if (listenerId != null) {
                notifyListeners(listenerId);
            }
        }
    }
    
    /**
     * Starts the sharing service at most once, since the field is checked first; the adapter sends
     * output redirection and commands to the native methods and answers only one property key.
     */
    private void startSharedEmulatorService() {
        if (sharedEmulatorService == null) {
            try {
                sharedEmulatorService = new com.nokia.phone.sdk.SharedEmulatorService(getInstanceID());
                sharedEmulatorService.registerEmulatorAdapter(new SharedEmulatorService.EmulatorAdapter() {
                    public void redirectOutputStreams(int inMailBox, int outMailBox) {
                        Emulator.redirectOutputStreams(inMailBox, outMailBox);
                    }
                    
                    public int processCommand(String[] cmdarray) {
                        return Emulator.emulatorCommand(cmdarray);
                    }
                    
                    public String getProperty(String key) {
                        String result = null;
                        // Only "emulator.instance.reuse" is answered, with the SdkConfig setting
                        // as "true" or "false"; any other key gives null.
                        if ("emulator.instance.reuse".equals(key)) {
                            Boolean value = SdkConfig.isSDKInstanceReuseEnabled();
                            result = value.toString();
                        }
                        return result;
                    }
                });
                sharedEmulatorService.start();
            } catch (java.io.IOException exc) {
                // Failure is only reported, and the emulator keeps running without instance
                // sharing.
                System.err.println("Unable to start emulator instance sharing service.");
            }
        }
    }
    
    /**
     * Implemented in the native libraries that loadDlls loads in main before any Emulator exists.
     */
    private static native void redirectOutputStreams(int inMailBox, int outMailBox);
    private static native int emulatorCommand(String[] cmdarray);
    
    /**
     * Binds the device as "//localhost:<port>/S40:<instId>:RMIDevice", for example
     * "//localhost:1099/S40:2011:RMIDevice" on port 1099.
     */
    private boolean bindDeviceObject() {
        int index = 0;
        boolean isBound = false;
        
        // The post-increment allows exactly ten attempts (index 0 to 9). A clash waits 250 ms
        // before the next try, a malformed name is retried at once, and a RemoteException ends at
        // once with false.
        while (!isBound && index++ < 10) {
            try {
                RegistryAgent.bind("//localhost:" + _rmiPort + "/" + baseName + ":" + instId + ":" + "RMIDevice", device);
                isBound = true;
            } catch (AlreadyBoundException e) {
                // name already bound, wait and try again
                isBound = false;
                try {
                    Thread.sleep(250);
                } catch (InterruptedException exc) {
                    // ignore - just try again
                }
            } catch (MalformedURLException e) {
                // ignore
            } catch (RemoteException e) {
                // fatal error
                return false;
            }
        }
        
        // if device object was not successfully bound (all attempts failed)
        if (!isBound) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Falls back to DEFAULT_PREFIX when the device returns null.
     */
    private String getPhoneNumberPrefix() {
        String prefix = device.getPhoneNumberPrefix();
        if (prefix == null) {
            return DEFAULT_PREFIX;
        }
        return prefix;
    }
    
    /**
     * Binds every service other than the device and, only on success, gives the message system the
     * instance ID; on failure the instance is marked invalid.
     */
    private void doBindings() {
        
        // bind all services to RMI registry
        boolean isBound = binder.bindServices();

        if (!isBound) {
            instId = INVALID_INST_ID;
            System.err.println("Failed to bind device services");
        } else {
        	// send instance ID's to message subsystem
            Object ms = services.get("RMIMessageSystem");
            // The message system is present only when Services.properties enabled
            // DeviceMessageSystem.
            if (ms != null && (ms instanceof EmulatorMessageSystem)) {
                ((EmulatorMessageSystem)ms).setInstanceID(getInstanceID());
            }
        }

    }
    
    private void notifyListeners(String listenerId) {
        try {
            // Looks up the launching process's listener as
            // "DeviceProcess:<listenerId>:RMIProcessListener" and reports the base name and the
            // current instId, which may be "-1". Any failure, including a missing binding, is only
            // traced.
            ProcessListener pl = (ProcessListener)Naming.lookup("//localhost:" + _rmiPort + "/DeviceProcess:" + listenerId + ":" + "RMIProcessListener");
            if (pl != null) {
                pl.deviceStarted(getBaseName(), instId);
            }
        } catch (Exception e) {
            Trace.Debug.println("Exception caught while notifying device process listener, " + e.getMessage());
            Trace.printStackTrace(e);
        }
    }
    
    /**
     * Initialize the device diagnostics views
     */
    private void initializeDiagnostics() {
        // Does nothing unless the device is ready and diagnostics are enabled; in that case
        // propertyCache was created in the constructor, so reading it below is valid.
        if (deviceReady && diagnosticsEnabled) {
            // LocalDevice is given the service map and the properties cached so far, which lets
            // the views start from values reported before they existed.
            devIntf = new LocalDevice(baseName, services, propertyCache);
            views = new DebugViews(devIntf, devIntf.getPropertySet()); 
            
            // read debug views properties file
            InputStream in = null;
            Properties props = new Properties();
            String jarFileName = baseName + ".jar";
            try {
                String userDir = System.getProperty("user.dir");
                JarFile jarSource = new JarFile(userDir + File.separator + jarFileName);
                ZipEntry propFileEntry = jarSource.getEntry(DIAGNOSTICS_VIEWS_FILE_NAME);
                // Without the entry the stream stays null, and the views are built with none added
                // from properties.
                if (propFileEntry != null)  {
                    in = jarSource.getInputStream(propFileEntry);
                } else {
                    System.err.println("initializeDiagnostics():failed to get " + DIAGNOSTICS_VIEWS_FILE_NAME + " from jar file: " + jarFileName);
                    System.err.println("\tfile not found in jar");
                }
            } catch (ZipException e) {
                System.err.println("initializeDiagnostics():failed to get " + DIAGNOSTICS_VIEWS_FILE_NAME + " from jar file: " + jarFileName);
                System.err.println("\tZipException: " + e);
            } catch (IOException e) {
                System.err.println("initializeDiagnostics():failed to get " + DIAGNOSTICS_VIEWS_FILE_NAME + " from jar file: " + jarFileName);
                System.err.println("\tIOException: " + e);
            } catch (SecurityException e) {
                System.err.println("initializeDiagnostics():failed to get " + DIAGNOSTICS_VIEWS_FILE_NAME + " from jar file: " + jarFileName);
                System.err.println("\tSecurityException: " + e);
            }
            
            // Views from the properties file are added only when the jar entry was opened; a load
            // failure is reported and the default views remain.
            if (in != null) {
                try {
                    props.load(in);
                    views.addViewsFromProperties(props);
                } catch (IOException e) {
                    System.err.println("initializeDiagnostics():failed to load properties file: " + DIAGNOSTICS_VIEWS_FILE_NAME);
                    System.err.println("\tIOException: " + e);
                    in = null;
                }
            }
            

            // The cached title was already formatted by propertyChanged, for example "(2011)
            // Diagnostics - Phone". Caching stops right after, so later title changes go straight
            // to the frame through propertyChanged.
            String title = (String)propertyCache.get("device.window.title");
            stopCachingProperties();
            if (title != null) {
                views.getMainWindow().getFrame().setTitle(title);
            }

            // Closing only hides the frame so showDebugViews can show it again, and the listener
            // tells the device that the views are no longer showing.
            views.getMainWindow().getFrame().setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
            views.getMainWindow().getFrame().addWindowListener(new WindowAdapter() {
                @Override 
                public void windowClosing(WindowEvent e) {
                    Emulator.this.device.debugViewsShowing(false);
                }
            });
            
            // Set last so that a waiting "Diagnostics Enabler" thread shows a frame that is
            // already titled and configured.
            _diagnosticsReady = true;
        }
    }
    
    
    
    /**
     * Adds a shutdown hook (thread) to be run when VM is shutting down 
     * (right before it exits).  This hook is responsible for unbinding
     * all services from the RMI registry upon exit.
     */
    private void registerShutdownHandler() {
        // On VM exit, unbinds every key in services under the base name and the current instId;
        // each failure is traced and the loop goes on to the remaining names.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                if (services == null || services.isEmpty()) {
                    return;
                }
                Iterator iter = services.keySet().iterator();
                while (iter.hasNext()) {
                    try {
                        RegistryAgent.unbind("//localhost:" + _rmiPort + "/" + getBaseName() + ":" + getInstanceID() + ":" + (String)iter.next());
                    } catch (Exception e) {
                        Trace.Debug.println("Exception caught while shutting down: " + e.getMessage());
                        Trace.printStackTrace(e);
                    }
                }
            }
        })); 
    }
    
    /**
     * Display, backlight and vibration notifications need no action in this process.
     */
    public void lcdInitialized(int width, int height) {}
    public void lcdChanged(int offset, byte[] data) {}
    public void backLightChanged(float level) {}
    
    public void vibrationChanged(boolean status) {}
    
    /**
     * With diagnostics built, shows or hides the frame and brings it to the front. Before that,
     * only a show request has an effect: a daemon thread polls every 100 ms and then calls this
     * method again. When diagnostics are disabled nothing happens.
     */
    public void showDebugViews(boolean show) {
        if (diagnosticsEnabled) {
            if (views != null && _diagnosticsReady) {
                views.getMainWindow().getFrame().setVisible(show);
                views.getMainWindow().getFrame().toFront();
            } else {
                if (show) {
                    try
                    {
                        javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
                    }
                    catch(Exception ex) {
                        //Just failed, keep going with default Look.
                    }
                    // run a background thread to show the debug views when
                    // ready
                    Thread t = new Thread("Diagnostics Enabler") {
                        @Override 
                        public void run() {
                            // wait until diagnostics are ready
                            while (!_diagnosticsReady) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException exc) {
                                    // ignore
                                }
                            }
                            
                            // display the default debug views
                            showDebugViews(true);
                        }
                    };
                    // Daemon, so a wait that never ends does not keep the VM alive.
                    t.setDaemon(true);
                    t.start();
                }
            }
        }
    }
    
    /**
     * receive notification that the value of a device property has changed.
     * updates the diagnostics window title and caches the property value
     * while caching is active.
     */
    public void propertyChanged(String name, Serializable value) {
        // Formats the title with the instance ID when it is valid: instId "2011" and value "Phone"
        // give "(2011) Diagnostics - Phone"; with "-1" or null the result is "Diagnostics -
        // Phone".
        if (name.equals("device.window.title") && diagnosticsEnabled) {
            deviceTitle = (String)value;
            if (instId != null && !instId.equals(INVALID_INST_ID)) {
                value = "(" + instId + ") Diagnostics - " + deviceTitle;
            } else {
                value = "Diagnostics - " + deviceTitle;
            }
            if (views != null) {
                views.getMainWindow().getFrame().setTitle((String)value);
            }
        }
        // Any property is cached while caching is on, and the title is stored in its formatted
        // form.
        if (propertyCache != null) {
            propertyCache.put(name, value);
        }
    }
    
    protected String getBaseName() {
        return baseName;
    }
    
    protected String getInstanceID() {
        return instId;
    }
    
    /**
     * After this, propertyChanged stops storing values; initializeDiagnostics calls it once the
     * title has been read.
     */
    private void stopCachingProperties() {
        propertyCache = null;
    }
    
    private void registerPropertyListener(EmulatorDevice device) {
        if (device != null) {
            try {
                // Wraps this object so the remote device can call back; the field keeps the
                // wrapper so the same one can be unregistered.
                propCacheListener = new RMIPropertyListener(this);
                device.registerDevicePropertyListener(propCacheListener);
            } catch (RemoteException e) {
                Trace.printStackTrace(e);
            }
        }
    }
    
    private void unregisterPropertyListener(EmulatorDevice device) {
        if (device != null) {
            try {
                device.unregisterDevicePropertyListener(propCacheListener);
            } catch (RemoteException e) {
                Trace.printStackTrace(e);
            }
        }
    }
    
    /**
     * The splash is shown before the arguments are checked, so even a usage error briefly shows
     * the dialog.
     */
    public static void main(String[] args) {
        JDialog jd = new JDialog();
        
        SplashScreen sp = new SplashScreen(jd);
        
        jd.getContentPane().add(sp);
        jd.setUndecorated(true);

        jd.setSize(SplashScreen.imageIcon.getIconWidth(),
                SplashScreen.imageIcon.getIconHeight());
        jd.setLocationRelativeTo(null);
        // Gives the undecorated splash rounded corners with a 29-pixel arc, but only when the
        // AWTUtilities class is available.
        if (SplashScreen.exists("com.sun.awt.AWTUtilities")) {
            AWTUtilities.setWindowShape(jd,
                    new RoundRectangle2D.Double(0, 0, SplashScreen.imageIcon.getIconWidth(),
                            SplashScreen.imageIcon.getIconHeight(), 29, 29));
        }
        
        
        jd.setVisible(true);
        
        // Repaints the splash every 1.5 s until state becomes true; main joins it after
        // construction, so the splash closes within about one interval.
        Thread t1 = new Thread() {
            @Override
            public void run() {
                System.out.println("Thread RUNS");
                while (!state) {
                    sp.callRepaint();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {}
                }
            }            
        };
        
        t1.start();

        if (args.length < 1) {
            System.err.println("Usage: " + Emulator.class.getName()
                    + " <base name>");
            System.exit(1);
        }

        String number = null;
        String listenerId = null;
        
        
        
        
        /*  redirect std err stream to a file if there is a file
         *  named 'debug' in the java working directory.
         */
        if (new File("debug").exists()) {
            try {
                    // Applies only when a file named "debug" exists in the working directory;
                    // stderr then goes to a new file named with the current time in milliseconds,
                    // and failures are ignored.
                    long time = System.currentTimeMillis();
                    PrintStream ps = new PrintStream(
                            new FileOutputStream("Emulator"+time+".txt"));
                    System.setErr(ps);
            } catch (Exception e) {
            }            
        }

        // parse command line parameters (to get phone number and listener id)
        for (int i = 0; i < args.length; i++) {
            // An option is taken only when a non-empty argument follows it; a later occurrence
            // replaces an earlier one, and option values are still scanned as arguments
            // themselves.
            if (args[i].equals(PHONE_NUMBER_OPTION)) {
                if ((i + 1) < args.length && args[i + 1] != null && args[i + 1].length() > 0) {
                    number = args[i + 1];
                }
            } else if (args[i].equals(LISTENER_ID)) {
                if ((i + 1) < args.length && args[i + 1] != null && args[i + 1].length() > 0) {
                    listenerId = args[i + 1];
                }
            }
        }
        
        // set security manager
        System.setSecurityManager(new RMISecurityManager());
        
        // load native libraries
        loadDlls();
        
        // get the RMI registry port, and start the RMI registry on it
        _rmiPort = SdkConfig.getRmiRegistryPort();
        try {
            // The registry must be running before the number check and the Emulator's bindings, so
            // a failure here ends the process.
            RegistryAgent.startRegistry(_rmiPort);
        } catch (Exception e) {
            Trace.printStackTrace(e);
            System.err.println("Unable to start SDK: RMI Registry not available: " + e);
            System.exit(1);
        }
        
        // if phone number is specified, check that this number is not in use
        if (number != null && checkNumberInUse(args[0], number)) {
            // A number already in use ends the process before any device object is created.
            System.err.println("Unable to start SDK: phone number " + number + " is already running");
            System.exit(1);
        }

        // create new Emulator instance
        Emulator emulator = new Emulator(args[0], number, listenerId);
        
        //Everything loaded, we can close splasscreen.
        state = true;
        
        //just to be safe, lets wait until the thread is done.
        try{ t1.join(); } catch(Exception ex){ }
        
        if (state) {
            // Hides and frees the splash once the emulator constructor has returned, whether the
            // device started or not.
            jd.setVisible(false);
            jd.dispose();
        }
    }
    
    /**
     * Reports true only when the name "<base>:<number>:RMIDevice" is bound and the remote
     * getDeviceState call succeeds; any exception, including a stale binding whose object no
     * longer answers, gives false.
     */
    private static boolean checkNumberInUse(String baseName, String instanceId) {
        Device dev = null;
        try {
            dev = (Device)Naming.lookup("//localhost:" + _rmiPort + "/"
                    + baseName + ":" + instanceId + ":" + "RMIDevice");
            dev.getDeviceState();
            // sdk already running with phone number
            return true;       
        } catch (Exception e) {
            // no binding exists in rmiregistry to this phone number, it does not exist
            return false;
        }
    }
    
    /**
     * Loads SdkConfig before sdk; dllName records which load was in progress, so the exit message
     * names the library that failed.
     */
    private static void loadDlls() {
        String dllName = null;
        try {
            System.err.println("Loading SdkConfig.dll");
            dllName = "SdkConfig";
            System.loadLibrary(dllName);
            System.err.println("Loaded");
            System.err.println("Loading sdk.dll");
            dllName = "sdk";
            System.loadLibrary(dllName);
            System.err.println("Loaded");
        } catch (Exception | UnsatisfiedLinkError e) {
            Trace.printStackTrace(e);
            //something went wrong, so we can't continue
            System.err.println("Unable to start SDK: loading " + dllName + ".dll: " + e);
            System.exit(1);
        }
    }
    
    /**
     * Runs device initialization off the constructor's thread and turns the device's state
     * callbacks into power-on and the ready signal.
     */
    private class DeviceStarter extends Thread implements DeviceListener {
        private Device device;
        
        public DeviceStarter(Device device) throws RemoteException {
            super();

            setDaemon(true);
            this.device = device;
            
            // register for device state change notifications
            device.registerDeviceListener(this);
        }
        
        @Override
        public void run() {
            // start device initialization; state changes are reported
            // through deviceStateChanged
            try {
                // Initialization progress arrives through deviceStateChanged, not as the result of
                // this call; a RemoteException is only reported, so the constructor keeps waiting.
                device.initialize();
            } catch (RemoteException e) {
                System.err.println("RemoteException attempting to initialize device");
                Trace.printStackTrace(e);
            }
        }
        
        /**
         * State 1 sets the instance ID on the device and powers it on; state 2 unregisters this
         * listener and wakes the constructor; any other state is ignored.
         */
        public void deviceStateChanged(int newState) throws RemoteException {
            if (newState == 1) {
                // device initialized: bind emulator instance id to device
                ((EmulatorDevice)services.get("RMIDevice")).setInstanceID(instId);
                try {
                    // transition to power on state
                    device.powerOn();
                } catch (RemoteException exc) {
                    System.err.println("RemoteException attempt to powerOn device");
                }
            } else if (newState == 2) {
                // remove listener from device
                device.unregisterDeviceListener(this);
                
                // notify emulator to continue
                synchronized (Emulator.class) {
                    // Set under the Emulator class monitor that the constructor waits on, and
                    // notifyAll wakes it.
                    deviceReady = true;
                    Emulator.class.notifyAll();
                }
            }
        }
        
    }
    
    /**
     * Creates the service objects when constructed and later binds them under the same base-name
     * and instance-ID prefix as the device.
     */
    private class ServiceBinder {
        /**
         * Kept unless the given port is zero or more.
         */
        private int port = 1099;
        
        public ServiceBinder(int port) {
            if (port > -1) {
                this.port = port;
            }
            
            // create service objects
            constructSupportedServices(loadServiceProperties(getBaseName()));
        }
        
        /**
         * Returns an empty Properties object when the jar or its Services.properties entry cannot
         * be read, which leaves no services beyond the device.
         */
        private Properties loadServiceProperties(String baseName) {
            JarFile jarFile = null;
            
            Properties serviceProps = new Properties();
            try {
                String fileName = baseName + ".jar";
                File jarFileWithPath = new File(System.getProperty(USER_DIR), fileName);
                jarFile = new JarFile(jarFileWithPath);
                ZipEntry entry = jarFile.getEntry("Services.properties");

                if (entry != null) {
                    serviceProps.load(jarFile.getInputStream(entry));
                } else {
                    System.err.println("Services.properties not found in jar file: " + fileName);
                }

            } catch (ZipException e) {
                System.err.println("ZipException: " + e);
                Trace.printStackTrace(e);
            } catch (IOException e) {
                System.err.println("IOException: " + e);
                Trace.printStackTrace(e);
            } catch (SecurityException e) {
                System.err.println("SecurityException: " + e);
                Trace.printStackTrace(e);
            }
            return serviceProps;
        }
        
        /**
         * A key is enabled only by a value that Boolean.valueOf reads as true, so "TRUE" counts
         * and "yes" does not. A RemoteException from any constructor ends the loop, so later
         * services are skipped.
         */
        private void constructSupportedServices(Properties serviceProps) {
            try {
                String supported = null;
                for (int i = 0; i < serviceNames.length; ++i) {
                    supported = serviceProps.getProperty(serviceNames[i]);
                    if (supported == null) {
                        // service not supported
                        continue;
                    }
                    if (Boolean.valueOf(supported).booleanValue()) {
                        if (serviceNames[i].equals(DEVICE_BROWSER)) {
                            services.put("RMIBrowser", new EmulatorBrowser());
                        } else if (serviceNames[i].equals(DEVICE_WML_BROWSER)) {
                            services.put("RMIWMLBrowser", new EmulatorWMLBrowser());
                        } else if (serviceNames[i].equals(DEVICE_HTTP_LOADER)) {
                            services.put("RMIHTTPLoader", new EmulatorHTTPLoader());
                        } else if (serviceNames[i].equals(DEVICE_PUSH_INBOX)) {
                            services.put("RMIPushInbox", new EmulatorPushInbox());
                        } else if (serviceNames[i].equals(DEVICE_WIM)) {
                            services.put("RMIWIM", new EmulatorWIM());
                        } else if (serviceNames[i].equals(DEVICE_MESSAGE_SYSTEM)) {
                            services.put("RMIMessageSystem", new EmulatorMessageSystem());
                        } else if (serviceNames[i].equals(DEVICE_SOCKET_MONITOR)) {
                            services.put("RMISocketMonitor", new EmulatorSocketMonitor());
                        } else if (serviceNames[i].equals(DEVICE_APDU_MONITOR)) {
                            services.put("RMIAPDUMonitor", new EmulatorAPDUMonitor());
                        } else if (serviceNames[i].equals(DEVICE_BLUETOOTH_SERVICE)) {
                            services.put("RMIBluetoothService", new EmulatorBluetoothService());
                        } else if (serviceNames[i].equals(DEVICE_J2ME)) {
                            services.put("RMIJ2ME", new EmulatorJ2ME());
                        } else if (serviceNames[i].equals(DEVICE_FILE_SYSTEM)) {
                            services.put("RMIFileSystem", new EmulatorFileSystem());
                        }
                    }
                }
            } catch (RemoteException e) {
                Trace.printStackTrace(e);
            }
        }
        
        /**
         * Binds every service other than "RMIDevice", which is already bound. Names bound in an
         * earlier attempt are kept in boundNames and skipped, so a retry after a clash resumes
         * with the remaining ones. There are up to ten attempts 250 ms apart.
         */
        private boolean bindServices() {
            int index = 0;
            boolean isBound = false;
            Map boundNames = new HashMap();
            
            // cannot bind services if an invalid instance id is present
            if (instId.equals(INVALID_INST_ID)) {
                return false;
            }
            
            try {
                while (!isBound && index++ < 10) {
                    try {
                        // bind all supported services
                        Iterator serviceNames = services.keySet().iterator();
                        String service;
                        Object serviceObject;
                        while (serviceNames.hasNext()) {
                            service = (String)serviceNames.next();
                            if (service.equals("RMIDevice")) {
                                continue;
                            }
                            if (boundNames.containsKey(service)) {
                                continue;
                            }
                            
                            serviceObject = services.get(service);
                            RegistryAgent.bind("//localhost:" + this.port + "/" + getBaseName() + ":" + instId + ":" + service, (Remote)serviceObject);
                            boundNames.put(service, serviceObject);
                        }
                        
                        // success
                        isBound = true;
                    } catch (AlreadyBoundException e) {
                        // name already bound, wait and try again
                        isBound = false;
                        try {
                            Thread.sleep(250);
                        } catch (InterruptedException exc) {
                            // ignore - just try again
                        }
                    } catch (MalformedURLException e) {
                        // ignore
                    }
                }
            } catch (RemoteException e) {
                // fatal error
            }
            return isBound;
        }
    }

}
