/*
 * Runs an XRPC server that lets another process drive this emulator process: read properties, run
 * commands, copy its console output to loopback ports, watch a client connection, disconnect and
 * exit. start() launches a server whose protocols come from the inner Core, records time, phone
 * number and port under a user Preferences node keyed by device model and phone number, and
 * installs a shutdown hook that calls stop(). Incoming calls go through each protocol's getMethod
 * to outer methods, which forward to the registered EmulatorAdapter when one is set. monitorClient
 * connects back to a client and a ClientMonitor thread pings it, restoring streams when the ping
 * fails; stop() tears all of this down.
 */
package com.nokia.phone.sdk;

import com.nokia.xml.rpc.XRpcClient;
import com.nokia.xml.rpc.XRpcConstants;
import com.nokia.xml.rpc.XRpcCore;
import com.nokia.xml.rpc.XRpcDataArray;
import com.nokia.xml.rpc.XRpcDataElement;
import com.nokia.xml.rpc.XRpcDataStruct;
import com.nokia.xml.rpc.XRpcFormatException;
import com.nokia.xml.rpc.XRpcInt;
import com.nokia.xml.rpc.XRpcMethod;
import com.nokia.xml.rpc.XRpcNull;
import com.nokia.xml.rpc.XRpcProtocol;
import com.nokia.xml.rpc.XRpcServer;
import com.nokia.xml.rpc.XRpcString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Build with a phone number, then call registerEmulatorAdapter before remote calls arrive: without
 * an adapter, property lookups answer null and commands answer -1.
 */
public class SharedEmulatorService {

    /** A property controlling reuse of a front-end emulator instance. */
    public static final String PROP_EMULATOR_INSTANCE_REUSE = "emulator.instance.reuse";
    
    /*
     *   Constant definitions: XRPC Emulator Service Interface (SEI) Protocol
     */
    private static final String SEI_PROTOCOL_NAME = "emulator.invoker";
    /**
     * Sent to the previously monitored client's emulator.invoker protocol just before
     * monitorClient drops that connection for a new one.
     */
    private static final String SEI_METHOD_CLOSE = "close";
        
    
    /*
     *   Constant definitions: Java Preferences API
     */
    private static final String PREFS_VENDOR_SPECIFIC = "com.nokia.devices";
    /**
     * Keys written by start(); removeStalePreferences reads the phone and port keys of every
     * sibling node to decide whether that instance still runs.
     */
    private static final String PREFS_INSTANCE_PHONE = "phone-number";
    private static final String PREFS_INSTANCE_PORT = "xrpc-port";
    private static final String PREFS_INSTANCE_TIME = "time-stamp";
    
    /*
     *   Member variables for naming the server instance
     */
    private long timestamp;
    /**
     * Names both this instance and its child Preferences node, so two instances of the same device
     * model with the same number share one node.
     */
    private String phoneNumber;

    /*
     *   Member variables for persistence of the server instance parameters
     */

    private String deviceModel;
    /**
     * Lazily resolved to userRoot, vendor node, device-model node, phone-number node; it stays
     * cached after stop() removes the node.
     */
    private Preferences usrPrefs;

    /*
     *   Member variables for RPC transport
     */
    private XRpcServer xServer;
    /**
     * Connection back to the port given to monitorClient; null until the first successful connect.
     */
    private XRpcClient xClient;
    
    /**
     * Created once by getCore; the same instance serves the server's protocol list and the core
     * protocol's ping.
     */
    private XRpcCore core;
    private XRpcProtocol coreProtocol;
    private XRpcProtocol echoProtocol;
    private XRpcProtocol emulatorServiceProtocol;


    /**
     * Pings through xClient's core; replaced each time monitorClient connects to a new port.
     */
    private ClientMonitor clientMonitor;
    private EmulatorAdapter emulatorAdapter;

    
    private SharedEmulatorService() { }

    

    /**
     * Create an instance of SharedEmulatorService.
     * 
     * @param phoneNumber a string naming the instance (typically the phone number)
     */
    public SharedEmulatorService(String phoneNumber) {

        // The phone number is set before the model check; an unreadable properties file, a device
        // list without tokens, or a first device without a model property all make getDeviceModel
        // return null and abort construction here.
        this.phoneNumber = phoneNumber;
        if (getDeviceModel() == null) {
            throw new RuntimeException("Cannot access UEI properties");
        }
    }



    /* ---------------------------------------------------------------------------
     * Methods for managing instance data in Preferences
     * ---------------------------------------------------------------------------
     */
    private String getDeviceModel() {
        if (deviceModel == null) {
            // The device runs in <home>/bin, so the file is looked up in the parent of the working
            // directory; any read failure leaves deviceModel null so the constructor rejects the
            // instance.
            File file = new File(System.getProperty("user.dir"), ".." + File.separator + "uei.properties");
            if (file.exists()) {
                try {
                    Properties p = new Properties();
                    p.load(new FileInputStream(file));
                    String devices = p.getProperty("device.list");
                    // Only the first token counts: for device.list "A, B" the model comes from
                    // property A.model. Comma, space and tab all separate tokens.
                    StringTokenizer st = new StringTokenizer(devices, ", \t");
                    if (st.hasMoreTokens()) {
                        String devid = st.nextToken();
                        deviceModel = p.getProperty(devid + ".model");
                        
                        if (deviceModel != null) {
                            // The trimmed model becomes a Preferences node name, so surrounding
                            // whitespace would give a different node.
                            deviceModel = deviceModel.trim();
                        }
                        
                        
                    }
                }
                catch (FileNotFoundException e) {
                }
                catch ( IOException e) {
                }
            }
        }
        
        return deviceModel;
    }
    
    /**
     * Start the shared emulator service.
     * 
     * @exception IOException Any exception raised by the underlying
     * transport mechanism.
     */
    public void start() throws IOException {
        
        /* Persist the server instance parameters and install a shutdown handler 
         * that will automatically stop the server on termination of the owning
         * process.
         */
        getLocalServer().start();
        // The port is read after start(), and the same server's port is what Core.ping checks for
        // being non-negative.
        int serverPort = getLocalServer().getServerPort();
        // The first getPreferences call here also prunes stale sibling entries and creates this
        // instance's node; the timestamp is fixed on its first read.
        getPreferences().putLong(PREFS_INSTANCE_TIME, getTimestamp());
        getPreferences().put(PREFS_INSTANCE_PHONE, this.phoneNumber);
        getPreferences().putInt(PREFS_INSTANCE_PORT, serverPort);
        try {
            // Pushes the entry to the backing store so other processes scanning the registry see
            // this instance.
            getPreferences().flush();
        } catch (BackingStoreException e) {
            // can be safely ignored
        }
       
        // The hook calls stop() when the JVM exits; a stop() that already ran finds xServer null
        // and does nothing more.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                try {
                    stop();
                } catch (IOException e) {
                    // can be safely ignored
                }
            } }, "SharedEmulatorService.ShutdownHook"));
    } /* start */
    
    
    /**
     * Stop the shared emulator service.
     * 
     * @exception IOException Any exception raised by the underlying
     * transport mechanism.
     */
    public synchronized void stop() throws IOException {
      // The monitor is stopped first: its stop() clears the alarm, so the ping that fails once
      // xClient closes does not trigger disconnectClientMonitor.
      if (clientMonitor != null)
        clientMonitor.stop();
      // All teardown below runs once per started server; a second stop(), from the exit method and
      // then the shutdown hook, skips it.
      if (xServer != null) {
        xServer.stop();
        xServer = null;

        if (xClient != null) {
            xClient.close();
            xClient = null;
        }
        // Tells the adapter (0, 0) and puts System.out and System.err back on the console before
        // the registry entry disappears.
        restoreIOStreams();
        
        /* Destroy the directory entry for this instance */
        try {
            // Deleting the node keeps other instances' scans from finding an entry for a server
            // that is gone.
            getPreferences().removeNode();
            getPreferences().flush();
        } catch (BackingStoreException e) {
            // can be safely ignored
        }
      }
    }
    
    
    /**
     * Kept as a single instance so the server registration and info queries see the same object.
     */
    private XRpcProtocol getCoreProtocol() {
      if (coreProtocol == null) {
        coreProtocol = new CoreProtocol(getCore());
      }
      return coreProtocol;
    }
    
    private XRpcProtocol getEmulatorServiceProtocol() {
      if (emulatorServiceProtocol == null) {
        emulatorServiceProtocol = new EmulatorServiceProtocol();
      }
      return emulatorServiceProtocol;
    }
    
    /**
     * With no adapter this yields null, which the getProperty remote method turns into XRpcNull.
     */
    private String getProperty(String name) {
        if (emulatorAdapter != null)
            return emulatorAdapter.getProperty(name);
        return null;
    }
    
    /**
     * -1 is sent back to the caller as an XRpcInt when no adapter is registered.
     */
    private int executeEmulatorCommand(String[] args) {
        if (emulatorAdapter != null)
            return emulatorAdapter.processCommand(args);
        return -1;
    }
    
    /**
     * May be called at any time, including with null, which makes property and command calls fall
     * back to null and -1.
     */
    public void registerEmulatorAdapter(EmulatorAdapter adapter) {
        this.emulatorAdapter = adapter;
    }
    
    
    /**
     * Stale siblings are pruned on the device-model node before this instance's own child is
     * created, so an earlier entry with the same number is checked like any other: kept if its
     * port is busy, removed if free.
     */
    private Preferences getPreferences() {
        if (usrPrefs == null) {
            usrPrefs = Preferences.userRoot().node(PREFS_VENDOR_SPECIFIC);
            usrPrefs = usrPrefs.node(getDeviceModel());
            removeStalePreferences(usrPrefs);
            usrPrefs = usrPrefs.node(this.phoneNumber);
        }
        
        return usrPrefs;
    }

    
    /**
     * Removes each child that lacks a phone number, has a negative or missing port, or whose port
     * can currently be bound; backing-store errors end the scan early.
     */
    private void removeStalePreferences(Preferences emulatorRegistry) {
        try {
            String[] knownPhoneNodes = emulatorRegistry.childrenNames();
            for (int j = 0; j < knownPhoneNodes.length; j++) {
                Preferences knownPhoneReg = emulatorRegistry.node(knownPhoneNodes[j]);
                
                // Check if this is a legit emulator ...
                String phone = knownPhoneReg.get(PREFS_INSTANCE_PHONE, null);
                // -1 marks a missing port so the entry counts as not legitimate.
                int port = knownPhoneReg.getInt(PREFS_INSTANCE_PORT, -1);
                if (phone == null || port < 0) {
                    knownPhoneReg.removeNode();
                } else {
                    // test to see if the port number is still in use
                    if ( ! isPortNumberInUse(port)) {         
                        knownPhoneReg.removeNode();
                    }
                }   
            }
        } catch (BackingStoreException e) {
            // can be safely ignored
        }

    }
    
    /**
     * Probes by binding a ServerSocket and closing it at once; any IOException, whatever its
     * cause, counts as in use. A stored port of 0 binds an ephemeral port, succeeds, and so reads
     * as free.
     */
    private boolean isPortNumberInUse(int port) {
        boolean inUse = false;
        try {
            ServerSocket s = new ServerSocket(port);
            s.close();
        } catch (IOException e) {
            inUse = true;
        }
        return inUse;
    }

    
    

    /* ---------------------------------------------------------------------------
     * Methods for managing the emulator server (front-end)
     * ---------------------------------------------------------------------------
     */
    private long getTimestamp() {
        // Zero or negative means not yet set, so the time is taken on the first call only.
        if (this.timestamp <= 0) {
            this.timestamp = System.currentTimeMillis();
        }
        return this.timestamp;
    }

    private XRpcCore getCore() {
      if (core == null) {
        core = new Core();
      }
      return core;
    }

    /**
     * Created once per start; each protocol named by Core is added. After stop() clears xServer
     * the next call builds a fresh server.
     */
    private XRpcServer getLocalServer() {
      if (xServer == null) {
        xServer = new XRpcServer();
        
        try {
          String[] protocolNames = getCore().listProtocols();
          for (int i = 0; i < protocolNames.length; i++) {
            // The cast holds because both protocol classes implement XRpcProtocol as well as
            // ProtocolInfo.
            xServer.addProtocol((XRpcProtocol) getCore().getProtocolInfo(protocolNames[i]));
          }
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
      return xServer;
    }
    
    /**
     * Daemon thread printing numbered tick lines every interval milliseconds until interrupted,
     * alternating between System.err and System.out.
     */
    private static class Ticker implements Runnable
    {
      private Thread thread;
      private int interval;
      private int count;
      
      private Ticker(int interval) {
        this.interval = interval;
        this.count = 0;
      }
      
      void start() {
        if (thread == null) {
          thread = new Thread(this);
          thread.setDaemon(true);
          thread.start();
        }
      }
      
      public void run() {
        try {
          while (! Thread.interrupted()) {
            // count is incremented before use, so tick 1 goes to System.err, tick 2 to System.out,
            // tick 3 to System.err, and so on.
            String msg = "<***TICK-" + (++count) + ": " + (new Date().toString()) + " ***>" + '\n';
            if (1 == (count & 1))
              System.err.print(msg);
            else
              System.out.print(msg);
            
            // An interrupt during the sleep lands in the catch below and ends the loop.
            Thread.sleep(interval);
          }
        }
        catch (InterruptedException e) { }
      }
    }
    
    /**
     * The adapter is told the ports first, then this process's own streams are switched.
     */
    private synchronized void redirectIOStreams(int newOut, int newErr) {
      if (emulatorAdapter != null)
        emulatorAdapter.redirectOutputStreams(newOut, newErr);
      captureOutput(newOut, newErr);
    }
    
    /**
     * Zero ports mean no capture: connectCapture returns null and both streams stay on the
     * console.
     */
    private synchronized void restoreIOStreams() {
      if (emulatorAdapter != null)
        emulatorAdapter.redirectOutputStreams(0, 0);
      captureOutput(0, 0);
    }

    /*
     * The two numbers are the invoker's capture ports on this machine: this process's
     * System.out and System.err are copied to them until restored with (0, 0).
     */
    private PrintStream consoleOut, consoleErr;
    private Socket outSocket, errSocket;

    private void captureOutput(int outPort, int errPort) {
      // The console streams are saved only once, so later captures never wrap a copy stream inside
      // another.
      if (consoleOut == null) {
        consoleOut = System.out;
        consoleErr = System.err;
      }
      // Streams go back to the console before the old sockets close, so no print lands on a closed
      // socket during the switch.
      System.setOut(consoleOut);
      System.setErr(consoleErr);
      closeQuietly(outSocket);
      closeQuietly(errSocket);
      outSocket = connectCapture(outPort);
      errSocket = connectCapture(errPort);
      // Autoflush makes each println reach the socket as well as the console.
      if (outSocket != null)
        System.setOut(new PrintStream(new CopyStream(consoleOut, outSocket), true));
      if (errSocket != null)
        System.setErr(new PrintStream(new CopyStream(consoleErr, errSocket), true));
    }

    /**
     * A port of zero or less, or a failed loopback connect, gives null and leaves that stream on
     * the console only.
     */
    private static Socket connectCapture(int port) {
      if (port <= 0)
        return null;
      try {
        return new Socket(InetAddress.getLoopbackAddress(), port);
      } catch (IOException e) {
        return null;
      }
    }

    private static void closeQuietly(Socket s) {
      try { if (s != null) s.close(); } catch (IOException e) { }
    }

    /* writes to the console and to the capture socket; a broken socket is dropped */
    private static class CopyStream extends OutputStream {
      private final OutputStream console;
      private OutputStream remote;

      CopyStream(OutputStream console, Socket socket) {
        this.console = console;
        // If the socket yields no output stream, remote stays null and writes reach the console
        // only.
        try { this.remote = socket.getOutputStream(); } catch (IOException e) { }
      }

      public synchronized void write(int b) throws IOException {
        // Routed through the array write so the dropping of a failed socket lives in one place.
        write(new byte[] { (byte) b }, 0, 1);
      }

      public synchronized void write(byte[] b, int off, int len) throws IOException {
        console.write(b, off, len);
        if (remote != null) {
          // The first write failure drops the socket for good on this stream; console output
          // carries on.
          try { remote.write(b, off, len); } catch (IOException e) { remote = null; }
        }
      }

      public synchronized void flush() throws IOException {
        console.flush();
        if (remote != null) {
          try { remote.flush(); } catch (IOException e) { remote = null; }
        }
      }
    }

    /**
     * A port of zero or less is ignored. An existing client is first unmonitored, sent close on
     * its emulator.invoker protocol and closed; connect failures for the new port are swallowed.
     */
    public synchronized void monitorClient(int port) {
      if (port <= 0)
        return;

      if (xClient != null) {
        if (clientMonitor != null)
          clientMonitor.stop();
        
        try {xClient.invokeAndWait(SEI_PROTOCOL_NAME, SEI_METHOD_CLOSE, new XRpcDataElement[0]);}
        catch (IOException e) { }
        xClient.close();
      }

      try {
        xClient = XRpcClient.connect(port);
        // Pings every 3000 ms; on the first failed ping the alarm restores the streams and closes
        // the client.
        clientMonitor = new ClientMonitor(xClient.getCore(), 3000, new Runnable() {
          public void run() {
            disconnectClientMonitor();
          }
        });
        clientMonitor.start();
      }
      catch (IOException e) { }
    }

    /**
     * Streams are restored first so output stops going to the sockets of a client that is gone;
     * xClient keeps its reference after close.
     */
    private synchronized void disconnectClientMonitor() {
      restoreIOStreams();
      
      if (xClient != null) {
        if (clientMonitor != null)
          clientMonitor.stop();
        xClient.close();
      }
    }


    /**
     * Callback interface where the client can register
     * system command handlers.
     */
    public interface EmulatorAdapter {
        /**
         * Receives the same two port numbers as captureOutput; (0, 0) means capture ends.
         */
        public void redirectOutputStreams(int msgClass, int errClass);
        /**
         * The return code goes back to the remote caller as an XRpcInt.
         */
        public int processCommand(String[] args);
        /**
         * A null result reaches the caller as XRpcNull.
         */
        public String getProperty(String key);
    }


    /* ----------------------------------------------------------------
     * Local Members and Class Definitions
     * ----------------------------------------------------------------
     */
    
    private class ClientMonitor implements Runnable
    {
      /**
       * Also acts as the loop flag: stop() nulls it so run() leaves at its next check.
       */
      private Thread thread;
      private Runnable alarmTask;
      private XRpcCore core;
      private int interval;
      
      private ClientMonitor(XRpcCore core, int interval, Runnable alarmTask) {
        this.core = core;
        this.interval = interval;
        this.alarmTask = alarmTask;
      }
      
      void start() {
        if (thread == null) {
          thread = new Thread(this, "SharedEmulatorService.ClientMonitor");
          thread.setDaemon(true);
          thread.start();
        }
      }
      
      /**
       * alarmTask is cleared before the interrupt so a ping failure caused by this shutdown does
       * not fire the alarm; the join waits at most one interval.
       */
      void stop() {
        if (thread != null) {
          if (thread.isAlive()) {
            alarmTask = null;
            thread.interrupt();
            try {thread.join(interval);}
            catch (InterruptedException e) { }
          }
          
          thread = null;
        }
      }
      
      
      public void run() {
        // Ends on interrupt, when stop() nulls thread, or after the first IOException from ping.
        while ((thread != null) && ! thread.isInterrupted()) {
          try {
            // Pings the remote client's core; an IOException means the link broke.
            core.ping();
            Thread.sleep(interval);
          }
          catch (InterruptedException e) {
            break;
          }
          catch (IOException e) {
            // connection broken - issue alarm and quit!
            if (alarmTask != null) {alarmTask.run();}
            // Interrupting marks the thread so a later check sees it stopped even when no alarm
            // was set.
            if (thread != null) {thread.interrupt();}
            break;
          }
        }
      }
    }
    
    
    /**
     * Local core: ping succeeds only while a server exists and reports a non-negative port;
     * otherwise it throws.
     */
    private class Core implements XRpcCore
    {
        public void ping() throws IOException {
            if ((xServer != null)
                && (xServer.getServerPort() >= 0))
                return;
            
            throw new IOException("SharedEmulatorService: Connection Broken");
        }
        
        
        /**
         * The order here is the order getLocalServer registers the protocols and listProtocols
         * reports them.
         */
        public String[] listProtocols() throws IOException {
            return new String[] {
                    getCoreProtocol().getName(),
                    getEmulatorServiceProtocol().getName(),
            };
        }
        
        
        /**
         * Unknown names give null, which the core protocol's getProtocolInfo method passes back as
         * null.
         */
        public XRpcCore.ProtocolInfo getProtocolInfo(String name)
            throws IOException {

            if (getCoreProtocol().getName().equals(name))
                return (XRpcCore.ProtocolInfo)getCoreProtocol();
            
            if (getEmulatorServiceProtocol().getName().equals(name))
                return (XRpcCore.ProtocolInfo)getEmulatorServiceProtocol();

            return null;
        }

    }
    
    
    /*
     *   XRPC"builtin" protocols
     */
    private static class CoreProtocol implements XRpcProtocol, XRpcCore.ProtocolInfo, XRpcConstants
    {
        private static final String XCORE_PROTOCOL_DESCRIPTION = "XRPC Core Protocol";
        private static final int XCORE_PROTOCOL_VER_MAJOR = 1;
        private static final int XCORE_PROTOCOL_VER_MINOR = 0;
        private static final String XCORE_PROTOCOL_VENDOR = "Example Vendor";
        private static final String XCORE_PROTOCOL_VENDOR_URL = "http://vendor.example/";
        private static final String XCORE_PROTOCOL_URL = "http://vendor.example/";
        
        /**
         * Supplied by Core, so its ping reflects whether the local server is running.
         */
        private XRpcCore core;
        private XRpcMethod pingMethod;
        private XRpcMethod listMethod;
        private XRpcMethod infoMethod;
        
        
        CoreProtocol(XRpcCore xcore) {
            this.core = xcore;
        }
        
        public String getName() {
            return "xrpc.core";
        }
        
        public String getDescription() {
            return XCORE_PROTOCOL_DESCRIPTION;
        }
        
        public String getVendor() {
            return XCORE_PROTOCOL_VENDOR;
        }
        
        public String getVendorURL() {
            return XCORE_PROTOCOL_VENDOR_URL;
        }

        public String getProtocolURL() {
            return XCORE_PROTOCOL_URL;
        }

        public int getMajorVersion() {
            return XCORE_PROTOCOL_VER_MAJOR;
        }
        
        public int getMinorVersion() {
            return XCORE_PROTOCOL_VER_MINOR;
        }
        
        
        /**
         * Each method object is built on first request and cached; unknown names give null.
         */
        public XRpcMethod getMethod(String name) {
            if ("ping".equals(name)) {
                if (pingMethod == null) {
                    pingMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args)
                            throws Exception {
                        
                            // A failed ping is swallowed, so the caller gets null either way; only
                            // a wrong argument count raises a format error.
                            if (args.length == 0) {
                                try {core.ping();}
                                catch (IOException e) { }
                                return null;
                            } else
                                throw new XRpcFormatException("xrpc.core.ping: Bad Argument");
                        }
                    };
                }
                return pingMethod;
            }
            
            if ("listProtocols".equals(name)) {
                if (listMethod == null) {
                    listMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args)
                            throws Exception {
                            
                            if (args.length == 0) {
                                try {
                                    // Pinging first means a stopped server answers null instead of
                                    // a list.
                                    core.ping();
                                    String plist[] = core.listProtocols();
                                    // An empty list also comes back as null rather than an empty
                                    // array.
                                    if (plist.length > 0) {
                                        XRpcDataArray plarray = new XRpcDataArray();
                                        for (int i = 0; i < plist.length; i++)
                                            plarray.addElement(new XRpcString(plist[i]));
                                        return plarray;
                                    }
                                }
                                catch (IOException e) { }
                                return null;
                            } else
                                throw new XRpcFormatException("xrpc.core.listProtocols: Bad Argument");
                        }
                    };
                }
                return listMethod;
            }
            
            if ("getProtocolInfo".equals(name)) {
                if (infoMethod == null) {
                    infoMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args)
                            throws Exception {
                        
                            if ((args.length == 1)
                                && (args[0] instanceof XRpcString)) {
                                String protocolName = ((XRpcString)args[0]).getString();
                                try {
                                    core.ping();
                                    XRpcCore.ProtocolInfo info = core.getProtocolInfo(protocolName);
                                    if (info != null) {
                                        // Result shape: a struct with name, description, vendor,
                                        // vendorURL and protocolURL, plus a nested version struct,
                                        // for example major 1 and minor 0.
                                        XRpcDataStruct infoStruct = new XRpcDataStruct("xrpc.core.ProtocolInfo");
                                            infoStruct.addStringField(info.getName(), "name");
                                            infoStruct.addStringField(info.getDescription(), "description");
                                            infoStruct.addStringField(info.getVendor(), "vendor");
                                            infoStruct.addStringField(info.getVendorURL(), "vendorURL");
                                            infoStruct.addStringField(info.getProtocolURL(), "protocolURL");
                                        XRpcDataStruct infoVer = new XRpcDataStruct("xrpc.core.ProtocolVersion");
                                            infoVer.addIntField(info.getMajorVersion(), "major");
                                            infoVer.addIntField(info.getMinorVersion(), "minor");
                                        infoStruct.addField(infoVer, "version");
                                        return infoStruct;
                                    }
                                }
                                catch (IOException e) { }
                                return null;
                            } else
                                throw new XRpcFormatException("xrpc.core.getProtocolInfo: Bad Argument");
                        }
                    };
                }
                return infoMethod;
            }
            
            return null;
        }
    }
    

    /*
     *   XRPC Shared Emulator Protocol (service)
     */
    private class EmulatorServiceProtocol implements XRpcProtocol, XRpcCore.ProtocolInfo
    {
        /**
         * Also prefixes every format error, for example "emulator.service.getProperty: Bad or
         * Missing Property Name Argument".
         */
        private static final String PROTOCOL_NAME = "emulator.service";
        private static final String PROTOCOL_DESCRIPTION = "XRPC Shared Emulator Service Protocol";
        private static final int PROTOCOL_VER_MAJOR = 1;
        private static final int PROTOCOL_VER_MINOR = 0;
        private static final String PROTOCOL_VENDOR = "Example Vendor";
        private static final String PROTOCOL_VENDOR_URL = "http://vendor.example/";
        private static final String PROTOCOL_URL = "http://vendor.example/";
        
        private static final String METHOD_GETPROPERTY = "getProperty";
        private static final String METHOD_COMMAND = "command";
        private static final String METHOD_CAPTUREMESSAGES = "captureMessages";
        private static final String METHOD_MONITORCLIENT = "monitorClient";
        private static final String METHOD_DISCONNECT = "disconnect";
        private static final String METHOD_EXIT = "exit";
        
        private XRpcMethod getPropertyMethod;
        private XRpcMethod commandMethod;
        private XRpcMethod captureStdioMethod;
        private XRpcMethod monitorClientMethod;
        private XRpcMethod disconnectMethod;
        private XRpcMethod exitMethod;
        
        
        public String getName() {
            return PROTOCOL_NAME;
        }
        
        public String getDescription() {
            return PROTOCOL_DESCRIPTION;
        }
        
        public String getVendor() {
            return PROTOCOL_VENDOR;
        }

        public String getVendorURL() {
            return PROTOCOL_VENDOR_URL;
        }

        public String getProtocolURL() {
            return PROTOCOL_URL;
        }
        
        public int getMajorVersion() {
            return PROTOCOL_VER_MAJOR;
        }
        
        public int getMinorVersion() {
            return PROTOCOL_VER_MINOR;
        }
        
        
        /**
         * Same lazy, cached dispatch as the core protocol: one method object per name, null for
         * names it does not know.
         */
        public XRpcMethod getMethod(String name) {
            if (METHOD_GETPROPERTY.equals(name)) {
                if (getPropertyMethod == null) {
                    getPropertyMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                            String propertyName = null;
                            
                            // Exactly one string argument is accepted; an empty name is rejected
                            // the same way as a missing one.
                            if (  (args.length == 1)
                               && (args[0] instanceof XRpcString) )
                               propertyName = ((XRpcString)args[0]).getString();
                               
                            if (propertyName != null
                               && propertyName.length() > 0) {
                               String s = getProperty(propertyName);
                               if (s != null) {
                                    return new XRpcString(s);
                               } else {
                                    // XRpcNull tells the caller the property is unknown, as
                                    // opposed to the format error for a bad argument.
                                    return new XRpcNull();
                               }                               
                            }                                
                            
                            throw new XRpcFormatException(PROTOCOL_NAME + '.' + METHOD_GETPROPERTY + ": Bad or Missing Property Name Argument");
                        }
                    };
                }                
                return getPropertyMethod;
            }
           
            if (METHOD_COMMAND.equals(name)) {
                if (commandMethod == null) {
                    commandMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                            // Every argument must be a string or the whole call fails before the
                            // adapter runs; zero arguments pass an empty array.
                            String[] arg = new String[args.length];
                            for (int j = 0; j < args.length; j++) {
                                if (args[j] instanceof XRpcString) {
                                    arg[j] = ((XRpcString)args[j]).getString();
                                } else {
                                    throw new XRpcFormatException(PROTOCOL_NAME + '.' + METHOD_COMMAND + ": Bad Argument Type");
                                }
                            }
                            
                            int retCode = executeEmulatorCommand(arg);
                            return new XRpcInt(retCode);                            
                        }
                    };
                }                
                return commandMethod;
            }
            
            if (METHOD_CAPTUREMESSAGES.equals(name)) {
                if (captureStdioMethod == null) {
                    captureStdioMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                            // No arguments mean both 0, so capture is restored; one int sets both,
                            // so (4000) sends out and err to 4000; two ints set them apart, as
                            // (4000, 4001). Non-int or negative values become 0, and more than two
                            // arguments fail.
                            int outClass = -1, errClass = -1;
                            if ((args.length >= 1) && (args[0] instanceof XRpcInt)) {
                                outClass = ((XRpcInt)args[0]).getNumber().intValue();
                                errClass = outClass;
                            }
                            if ((args.length == 2) && (args[1] instanceof XRpcInt)) {
                                errClass = ((XRpcInt)args[1]).getNumber().intValue();
                            }

                            if (args.length <= 2) {
                                if (outClass < 0) {outClass = 0;}
                                if (errClass < 0) {errClass = 0;}
                                
                                redirectIOStreams(outClass, errClass);
                                return null;
                            }
                                    
                            throw new XRpcFormatException(PROTOCOL_NAME + '.' + METHOD_CAPTUREMESSAGES + ": Bad or Missing Arguments");
                        }
                    };
                }
                
                return captureStdioMethod;
            }
            
            if (METHOD_MONITORCLIENT.equals(name)) {
                if (monitorClientMethod == null) {
                    monitorClientMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                            int clientPort = -1;
                            // Only a single positive int argument is accepted; anything else
                            // raises the format error.
                            if ((args.length == 1) && (args[0] instanceof XRpcInt)) {
                                clientPort = ((XRpcInt)args[0]).getNumber().intValue();
                            }
                            
                            if (clientPort > 0) {
                                monitorClient(clientPort);
                                return null;
                            }
                                    
                            throw new XRpcFormatException(PROTOCOL_NAME + '.' + METHOD_MONITORCLIENT + ": Bad or Missing Port Number Argument");                            
                        }
                    };
                }                
                return monitorClientMethod;
            }
            
            
            if (METHOD_DISCONNECT.equals(name)) {
                if (disconnectMethod == null) {
                    disconnectMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                            if (args.length == 0) {
                                // Runs on its own thread so the reply is returned before the
                                // streams are restored and the client closed.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {disconnectClientMonitor();}
                                        catch (Exception e) { }
                                    }
                               }, "Disconnect").start();
                                return null;
                            }
                                    
                            throw new XRpcFormatException(PROTOCOL_NAME + '.' + METHOD_DISCONNECT + ": Unexpected Argument");                            
                        }
                    };
                }                
                return disconnectMethod;
            }
            
			if (METHOD_EXIT.equals(name)) {
                if (exitMethod == null) {
                    exitMethod = new XRpcMethod() {
                        public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
                            if (args.length == 0) {
                                // The 500 ms pause lets the reply reach the caller before stop()
                                // and System.exit(0); exit runs even if stop() fails, and the
                                // shutdown hook's later stop() then does nothing.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                            stop();
                                        }
                                        catch (Exception e) { /*can be safely ignored*/ }
                                        System.exit(0);
                                    }
                                }, "Shutdown").start();
                                return null;
                            }
                                    
                            throw new XRpcFormatException(PROTOCOL_NAME + '.' + METHOD_EXIT + ": Unexpected Argument");
                        }
                    };
                }                
                return exitMethod;
            }
			
            return null;
        }
     
     
    }
}
