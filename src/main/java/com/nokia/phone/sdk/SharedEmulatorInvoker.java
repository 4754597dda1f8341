/*
 * Connects this process to an emulator instance that is already running and talks to it through
 * the XRpc library. Running instances are found as child nodes of a user Preferences node: a
 * vendor node, then a product node named by the device model read from uei.properties. Each child
 * holds a phone number, a port and a time stamp. Either findRemoteEmulatorInstance or
 * waitForNextEmulatorInstanceReady must choose a port before start(). start() brings up a local
 * XRpc server, connects a client to that port and starts a ServerMonitor. All remote calls go
 * through that client, and disconnect clears the chosen instance again.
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
import com.nokia.xml.rpc.XRpcProtocol;
import com.nokia.xml.rpc.XRpcServer;
import com.nokia.xml.rpc.XRpcString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeEvent;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.Preferences;

class SharedEmulatorInvoker {

  /**
   * A value of -1 means no instance is chosen, and start() throws ConnectException unless the port
   * is positive. It is set by findRemoteEmulatorInstance or by the childAdded handler, and reset
   * to -1 by disconnect.
   */
  private int serverPort = -1;
  private String serverPhoneNumber;
  /**
   * Cached reply for the instance-reuse property; disconnect does not clear it, so it is fetched
   * at most once per successful reply.
   */
  private String serverInstanceReusePropertyValue;

  /**
   * The monitor exists only between start() and disconnect; the two capturers are created on the
   * first output-capture request and stopped by disconnect.
   */
  private ServerMonitor serverMonitor;
  private PreferencesMonitor prefsMonitor;
  private SocketCapturer stdoutCapturer;
  private SocketCapturer stderrCapturer;
  
  /**
   * Directory that holds uei.properties; usePhoneNumber, when non-null, picks an instance by phone
   * number instead of the newest one.
   */
  private String deviceHome;
  private String usePhoneNumber;
  private String deviceModel;
  /**
   * Runs after remoteServerConnectionClosed has disconnected, whether the remote side called close
   * or a ping failed.
   */
  private Runnable onCloseTask;

  private XRpcClient xClient;
  private XRpcServer xServer;
  private XRpcCore serverCore;
  private XRpcProtocol coreProtocol;
  private XRpcProtocol emulatorInvokerProtocol;

  /**
   * Cached node whose depth varies: the user root, the vendor node or the product node from
   * getPreferences, or an instance child set by the childAdded handler. disconnect clears it so
   * the next lookup walks from the root again.
   */
  private Preferences usrPrefs;

  private static final String SES_PROTOCOL_NAME        = "emulator.service";
  private static final String SES_METHOD_GETPROPERTY   = "getProperty";
  private static final String SES_METHOD_COMMAND       = "command";
  private static final String SES_METHOD_CAPTUREMESSAGES = "captureMessages";
  private static final String SES_METHOD_MONITORCLIENT = "monitorClient";
  private static final String SES_METHOD_DISCONNECT    = "disconnect";
  private static final String SES_METHOD_EXIT          = "exit";

  private static final String PROP_EMULATOR_INSTANCE_REUSE = "emulator.instance.reuse";

  /* preferences keys of the running emulator instances */
	private static final String PREFS_INSTANCE_PHONE = "phone-number";
	/**
	 * Each instance child node stores its phone number, XRpc port and a time stamp under these
	 * keys; the vendor key is the path below the user root.
	 */
	private static final String PREFS_INSTANCE_PORT = "xrpc-port";
	private static final String PREFS_INSTANCE_TIME = "time-stamp";
	private static final String PREFS_VENDOR_SPECIFIC = "com.nokia.devices";

  private SharedEmulatorInvoker() { }

  /* shared-emulator object constructor */
  SharedEmulatorInvoker(String config, String smPhone) {
    // Only stores the settings; no file, preference or socket is touched until a lookup or start()
    // needs it.
    deviceHome = config;
    usePhoneNumber = smPhone;
  }

  /**
   * Builds and starts the local server only once; stop() sets xServer to null, so a later call
   * creates a fresh server.
   */
  public void startLocalServer() throws IOException {
    if(xServer == null) {
      getLocalServer().start();
    }
  }

  /**
   * The local server is started first so it exists before the client connects. The monitor pings
   * the remote core every 2000 ms.
   */
  public void start() throws IOException {
    startLocalServer();
    if(serverPort > 0) {
      xClient = XRpcClient.connect(serverPort);
      serverMonitor = new ServerMonitor(xClient.getCore(), 2000);
      serverMonitor.start();
    } else {
      throw new ConnectException();
    }
  }

  /**
   * The finally block stops the local server even when telling the remote side about the
   * disconnect throws.
   */
  public synchronized void stop() throws IOException {
    try {
      disconnect(true);
    } finally {
      if(xServer != null) {
        xServer.stop();
        xServer = null;
      }
    }
  }

  /**
   * The remote side is notified first, while the client is still open. A notification error is
   * held back so every later cleanup step still runs, and is rethrown at the end. Stopping the
   * monitor before closing the client clears its alarm task, so a ping that fails on the closed
   * client does not run remoteServerConnectionClosed.
   */
  public synchronized void disconnect(boolean notifyServer) throws IOException {
    IOException notifyError = null;
    if(xClient != null && notifyServer) {
      try {
        getClient().invokeAndWait(SES_PROTOCOL_NAME, SES_METHOD_DISCONNECT, new XRpcDataElement[0]);
      } catch (IOException e) {
        notifyError = e;
      }
    }
    if(serverMonitor != null) {
      serverMonitor.stop();
      serverMonitor = null;
    }
    if(xClient != null) {
      xClient.close();
      xClient = null;
    }
    // With port and phone cleared, start() fails until an instance is chosen again; clearing
    // usrPrefs makes getPreferences descend from the root next time.
    serverPort = -1;
    serverPhoneNumber = null;
    usrPrefs = null;

    if(stdoutCapturer != null) {
      stdoutCapturer.stop();
      stdoutCapturer = null;
    }

    if(stderrCapturer != null) {
      stderrCapturer.stop();
      stderrCapturer = null;
    }
    if(notifyError != null) {
      throw notifyError;
    }
  }

  public synchronized boolean isConnected() {
    return (xClient != null);
  }

  public String getConnectedEmulatorInstance() {
    // Set as soon as an instance is chosen, even before start(); null when none is chosen or after
    // disconnect.
    return serverPhoneNumber;
  }

  /**
   * Reached from the invoker protocol's close method when the remote side calls it.
   */
  private void closeRemoteServerConnection() {
    remoteServerConnectionClosed();
  }

  private void remoteServerConnectionClosed() {
    // Passes false because the remote side has closed or stopped answering, so no disconnect call
    // is sent; errors are ignored so the close task still runs.
    try {
      disconnect(false);
    } catch (IOException e) {
      /* ignore disconnect errors */
    }
    if(onCloseTask != null) {
      onCloseTask.run();
    }
  }

  /**
   * Only one task is kept; a second call replaces the first.
   */
  public void registerOnCloseTask(Runnable task) {
    onCloseTask = task;
  }

  /* Parse "uei.properties" to get the device name.                          */
  /* This name is used later in order to find the Preferences node again.    */
  private String getDeviceModel() {
    // The model is cached once read. If reading fails it stays null and the file is read again on
    // the next call. For example, device.list "A, B" yields the first token "A", and the model is
    // taken from property "A.model".
    if(deviceModel == null) {
      File ueiPrefs = new File( deviceHome, "uei.properties" );
      if(ueiPrefs.exists()) {
        try {
          Properties prop = new Properties();
          prop.load(new FileInputStream(ueiPrefs));
          String deviceList = prop.getProperty("device.list");
          // Tokens are split on comma, space and tab, and only the first listed device is used.
          StringTokenizer stok = new StringTokenizer(deviceList,", \t");
          if(stok.hasMoreTokens()) {
            deviceModel = prop.getProperty(stok.nextToken() + ".model");
            if(deviceModel != null) {
              deviceModel = deviceModel.trim();
            } else {
              System.err.println("No model for this device in uei.properties");
            }
          }
        } catch (FileNotFoundException fnfe) {
          /* just ignore */
        } catch (IOException e) {
          /* just ignore */
        }
      }
    }
    return deviceModel;
  }

  public String getEmulatorName() {
    // For example, model "My_Phone" gives the quoted name "My Phone" with underscores turned into
    // spaces; a missing or empty model gives Emulator.
    String emulatorName = getDeviceModel();
    if(emulatorName == null || emulatorName.length() == 0) {
      emulatorName = "Emulator";
    } else {
      emulatorName = "\"" + emulatorName.replace('_',' ') + "\"";
    }
    return emulatorName;
  }

  private Preferences getPreferences() {
    // Descends only into nodes that already exist. With no vendor node the user root is returned;
    // with no product node the vendor node is returned. The result is cached until disconnect.
    if (usrPrefs == null) {
      /* get root */
      usrPrefs = Preferences.userRoot();
      // A failing backing store leaves usrPrefs at whichever level was reached.
      try {
        /* get vendor node */
        if (usrPrefs.nodeExists(PREFS_VENDOR_SPECIFIC)) {
          usrPrefs = usrPrefs.node(PREFS_VENDOR_SPECIFIC);
          /* get product node */
          if (usrPrefs.nodeExists(getDeviceModel())) {
            usrPrefs = usrPrefs.node(getDeviceModel());
          }
        }
      } catch (BackingStoreException e) { }
    }

    return usrPrefs;
  }

  void waitForNextEmulatorInstanceReady(final Runnable onEmulatorReady) {
    // An existing monitor is only started again, and start() does nothing while its thread is set.
    // The handler runs on a thread created by the monitor, so onEmulatorReady runs there too,
    // after port and phone are stored.
    if (prefsMonitor == null) {
      // The product node is made if it does not exist yet, so the first instance shows up as
      // its child.
      Preferences watched = getPreferences();
      // With no device model, the watched node is whatever getPreferences returned.
      if (getDeviceModel() != null) {
        watched = Preferences.userRoot().node(PREFS_VENDOR_SPECIFIC).node(getDeviceModel());
      }
      prefsMonitor = new PreferencesMonitor(watched, new NodeChangeListener() {
        public void childAdded(NodeChangeEvent evt) {
          // Stops polling after the first new instance, so only that instance is adopted; a later
          // call to waitForNextEmulatorInstanceReady creates a new monitor.
          prefsMonitor.stop();
          prefsMonitor = null;
		  /* get initialised with the new preferences node */
          usrPrefs = evt.getChild();
          // A new node that has no port entry yet yields -1, and a following start() then throws
          // ConnectException.
          serverPhoneNumber = usrPrefs.get(PREFS_INSTANCE_PHONE, null);
          serverPort = usrPrefs.getInt(PREFS_INSTANCE_PORT, -1);
          if (onEmulatorReady != null) {
            onEmulatorReady.run();
          }
        }
        public void childRemoved(NodeChangeEvent evt) {
          // do not react to nodes disappearing
        }
      });
    }
    // Called both for a new monitor and for one kept from an earlier call.
    prefsMonitor.start();
  }

  public String[] queryRemoteEmulatorInstances() {
    // Returns phone numbers of listed instances whose port cannot be bound locally; other entries
    // are skipped but left in the preferences. The result is empty when home or model is missing
    // or the store fails.
    Vector result = new Vector();
    if (deviceHome != null && getDeviceModel() != null) {

      try {
        Preferences emuInfo = getPreferences();
        String[] keys = emuInfo.childrenNames();

        for (int i=0; i<keys.length; ++i) {
          Preferences ips = emuInfo.node(keys[i]);
          String ph = ips.get(PREFS_INSTANCE_PHONE, null);
          int port = ips.getInt(PREFS_INSTANCE_PORT, -1);

          if (ph != null && port >= 0 && isPortNumberInUse(port)) {
            result.add(ph);
          }
        }

      } catch (BackingStoreException e) { }
    }

    // Copies the raw Vector into a typed array in the same order.
    String[] instances = new String[result.size()];
    for (int i=0; i<instances.length; ++i) {
      instances[i] = (String)result.elementAt(i);
    }
    return instances;
  }  

  /* try to find a working emulator */
  public boolean findRemoteEmulatorInstance() {
    // With no wanted phone number, the live node with the largest time stamp wins. For example,
    // stamps 100 and 250 select 250. A node without a stamp reads 0 and never beats the starting
    // value 0.
    boolean result = false;
    try {
      if (deviceHome != null && getDeviceModel() != null) {
        String phone = null;
        int port = -1;
        Preferences instanceInfo = null;
        long lastInstanceTime = 0L;

        /* get parent node */
        Preferences emuInfo = getPreferences();
        String[] keys = emuInfo.childrenNames();

        /* search for the requested instance, or else for the newest one */
        for (int i=0; i<keys.length; ++i) {
          Preferences ips = emuInfo.node(keys[i]);
          String ph = ips.get(PREFS_INSTANCE_PHONE, null);
          int p = ips.getInt(PREFS_INSTANCE_PORT, -1);
          if (ph != null && p >= 0 && isPortNumberInUse(p)) {
            // The first live node with the wanted number is taken at once. If none matches, the
            // result is false even when other live instances exist.
            if (usePhoneNumber != null) { /* a specific instance is wanted */
              if (usePhoneNumber.equals(ph)) {
                phone = ph;
                port = p;
                instanceInfo = ips;
                break;
              }
            } else {
              long timestamp = ips.getLong(PREFS_INSTANCE_TIME, 0L);
              if (timestamp > lastInstanceTime) { /* if there is more than one use the newest one */
                phone = ph;
                port = p;
                instanceInfo = ips;
                lastInstanceTime = timestamp;
              }
            }
          }
        }

        if (phone != null) {
          // The product node stays the cached preferences node.
          usrPrefs = emuInfo;
          serverPhoneNumber = phone;
          serverPort = port;
          result = true;
        }
      }
    } catch (Exception e) {
    }
    // Any exception in the search gives false.
    return result;
  }

  /**
   * Binding covers any IOException, so a permission error also counts as in use. Port 0 always
   * binds to a free port, so an entry with port 0 is never taken as live.
   */
  private boolean isPortNumberInUse(int portNumber) {
    boolean inUse = false;
    try {
      /* a port that cannot be bound is treated as in use */
      new ServerSocket(portNumber).close();
    } catch (IOException e) {
      inUse = true; /* is in use state */
    }
    return inUse;
  }

  private boolean pingRemoteServer() {
    // True only when the core ping returns without an IOException; it needs a connected client.
    boolean connected = false;
    try {
      getClient().getCore().ping();
      connected = true;
    } catch (IOException e) {
      /* connection failed */
    }
    return connected;
  }

  public boolean isRemoteEmulatorInstanceReuseEnabled() {
    // A null reply from a failed call is not cached, so the remote side is asked again next time;
    // only the exact string "true" enables reuse.
    if(serverInstanceReusePropertyValue == null) {
      serverInstanceReusePropertyValue = getServerProperty(PROP_EMULATOR_INSTANCE_REUSE);
    }
    return "true".equals(serverInstanceReusePropertyValue);
  }

  private XRpcClient getClient() {
    return xClient;
  }

  private XRpcServer getLocalServer() {
    // Each name from Core.listProtocols is registered. The cast holds because both protocol
    // classes implement XRpcProtocol as well as ProtocolInfo. An IOException is only printed, and
    // the server is still returned.
    if(xServer==null) {
      xServer = new XRpcServer();
      try {
    	// register all local protocols
        String[] protocols = getLocalServerCore().listProtocols();
        for(int i=0; i<protocols.length; ++i) {
          xServer.addProtocol((XRpcProtocol)getLocalServerCore().getProtocolInfo(protocols[i]));
        }
      } catch (IOException e) {
              e.printStackTrace();
      }
    }
    return xServer;
  }

  public int getLocalServerPort() {
    // May create the local server without starting it.
    return getLocalServer().getServerPort();
  }

  private XRpcProtocol getCoreProtocol() {
    // A single CoreProtocol is created lazily and reused for every lookup.
    if(coreProtocol == null) {
      coreProtocol = new CoreProtocol(getLocalServerCore());
    }
    return coreProtocol;
  }

  /**
   * Serves the xrpc.core methods on behalf of the given core; each method object is created on
   * first request and reused.
   */
  private static class CoreProtocol implements XRpcProtocol,
                                               XRpcCore.ProtocolInfo,
                                               XRpcConstants {

    private static final String XCORE_PROTOCOL_DESCRIPTION = "XRPC Core Protocol";
    private static final int XCORE_PROTOCOL_VER_MAJOR = 1;
    private static final int XCORE_PROTOCOL_VER_MINOR = 0;
    private static final String XCORE_PROTOCOL_VENDOR = "Example Vendor";
    private static final String XCORE_PROTOCOL_VENDOR_URL = "http://www.vendor.example/";
    private static final String XCORE_PROTOCOL_URL = "http://www.vendor.example/";

    private XRpcCore core;
    private XRpcMethod pingMethod, listMethod, infoMethod;

    CoreProtocol(XRpcCore core) {
      this.core = core;
    }

    public String getName() { return "xrpc.core"; }
    public String getDescription() { return XCORE_PROTOCOL_DESCRIPTION; }
    public String getVendor() { return XCORE_PROTOCOL_VENDOR; }
    public String getVendorURL() { return XCORE_PROTOCOL_VENDOR_URL; }
    public String getProtocolURL() { return XCORE_PROTOCOL_URL; }
    public int getMajorVersion() { return XCORE_PROTOCOL_VER_MAJOR; }
    public int getMinorVersion() { return XCORE_PROTOCOL_VER_MINOR; }

    public XRpcMethod getMethod(String method) {

      if ("ping".equals(method)) {
        if (pingMethod == null) {
          pingMethod=new XRpcMethod() {
            public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
              // A failing local ping is swallowed, so the remote caller gets a null reply either
              // way; only extra arguments cause an error.
              if (args.length == 0) {
                try {
                  core.ping();
                } catch (IOException e) { }
                return null;
              }
              throw new XRpcFormatException("xrpc.core.ping: Bad Argument");
            }
          };
        }
        return pingMethod;
      }

      if ("listProtocols".equals(method)) {
        if (listMethod == null) {
          listMethod=new XRpcMethod() {
            public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
              if (args.length == 0) {
                try {
                  core.ping();
                  String[] protocols = core.listProtocols();
                  // An empty list or a dead core yields a null reply rather than an empty array.
                  if (protocols.length > 0) {
                    XRpcDataArray xarray=new XRpcDataArray();
                    for (int i=0; i<protocols.length; i++)
                      xarray.addElement(new XRpcString(protocols[i]));
                    return xarray;
                  }
                } catch (IOException e) { /* will fail if dead */ }
                return null;
              }
              throw new XRpcFormatException("xrpc.core.listProtocols: Bad Argument");
            }
          };
        }
        return listMethod;
      }

      if ("getProtocolInfo".equals(method)) {
        if (infoMethod == null) {
          infoMethod=new XRpcMethod() {
            public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
              // Exactly one XRpcString argument is accepted; an unknown protocol name or a dead
              // core gives a null reply.
              if (args.length == 1 && args[0] instanceof XRpcString) {
                String name=((XRpcString)args[0]).getString();
                try {
                  core.ping();
                  XRpcCore.ProtocolInfo info=core.getProtocolInfo(name);
                  if (info != null) {
                    XRpcDataStruct infoStruct = new XRpcDataStruct("xrpc.core.ProtocolInfo");
                    infoStruct.addStringField(info.getName(),"name");
                    infoStruct.addStringField(info.getDescription(),"description");
                    infoStruct.addStringField(info.getVendor(),"vendor");
                    infoStruct.addStringField(info.getVendorURL(),"vendorURL");
                    infoStruct.addStringField(info.getProtocolURL(),"protocolURL");
                    XRpcDataStruct versionStruct = new XRpcDataStruct("xrpc.core.ProtocolVersion");
                    versionStruct.addIntField(info.getMajorVersion(),"major");
                    versionStruct.addIntField(info.getMinorVersion(),"minor");
                    infoStruct.addField(versionStruct,"version");
                    return infoStruct;
                  }
                } catch(IOException ex) { }
                return null;
              }
              throw new XRpcFormatException("xrpc.core.getProtocolInfo: Bad Argument");
            }
          };
        }
        return infoMethod;
      }
      return null; /* unknown method */
    }
  }

  /**
   * Listens on a free port picked by the system (port 0). Each accepted connection is copied to
   * the given stream on its own daemon thread, so several senders can write at once. If the socket
   * cannot be created, getPort returns 0 and start does nothing.
   */
  private static class SocketCapturer implements Runnable {
    private final static int BUFSIZE = 4096;
    private Thread thread;
    private OutputStream outputStream;
    private ServerSocket serverSocket;

    SocketCapturer(OutputStream out) {
      outputStream = out;
      try {
        serverSocket = new ServerSocket(0);
      } catch (IOException e) {
        System.err.println("SharedEmulatorInvoker.SocketCapturer: Cannot create socket.");
        e.printStackTrace();
      }
    }

    int getPort() {
      return serverSocket != null ? serverSocket.getLocalPort() : 0;
    }

    void start() {
      if (serverSocket != null && thread == null) {
        thread = new Thread(this, "SharedEmulatorInvoker.SocketCapturer");
        thread.setDaemon(true);
        thread.start();
      }
    }

    void stop() {
      // Clearing thread makes the accept loop's condition false at its next check.
      if (thread != null) {
        if (thread.isAlive()){
          thread.interrupt();
        }
        thread = null;
      }
    }

    public void run() {
      // An accept error is ignored and the loop tries again while the socket and thread remain
      // set.
      while (serverSocket != null && thread != null && !thread.isInterrupted()) {
        try {
          Socket clientSocket = serverSocket.accept();
          handleClient(clientSocket);
        } catch (IOException e) {
        }
      }
    }

    /**
     * Only thread creation is synchronized; the copying threads run in parallel.
     */
    private synchronized void handleClient(final Socket client) {
      Thread clientThread = new Thread(new Runnable() {
        public void run() {
          try {
            InputStream is = client.getInputStream();
            byte[] buf = new byte[BUFSIZE];
            int len;

            try {
              // Copies until read returns -1 at end of stream, flushing each chunk so output
              // appears as it arrives. The socket is closed after end of stream or a read or write
              // error.
              while ((len = is.read(buf, 0, BUFSIZE)) >= 0) {
                outputStream.write(buf, 0, len);
                outputStream.flush();
              }
            } catch (IOException e) { }
            client.close();
          } catch (IOException e) { }
        }
      });
      clientThread.setDaemon(true);
      clientThread.start();
    }
  }

  /* polls a preferences node and reports children that appear or disappear */
  private class PreferencesMonitor implements Runnable {
    /**
     * Checks the node every interval ms, 2000 by default, on a daemon thread, and hands each
     * change to the listener.
     */
    private Thread thread;
    private Preferences parent;
    private NodeChangeListener ncl;
    private int interval;

    private PreferencesMonitor(Preferences parent, NodeChangeListener ncl) {
      this.parent = parent;
      this.ncl = ncl;
      interval = 2000;
    }

    void start() {
      if (thread == null) {
        thread = new Thread(this, "SharedEmulatorInvoker.PreferencesMonitor");
        thread.setDaemon(true);
        thread.start();
      }
    }

    /**
     * Clearing the listener first stops later detections from firing; the join waits at most one
     * interval.
     */
    void stop() {
      if (thread != null) {
        if (thread.isAlive()) {
          ncl = null;
          thread.interrupt();
          try {
            thread.join(interval);
          } catch (InterruptedException e) { }
        }
        thread = null;
      }
    }

    public void run() {
      // The first snapshot is taken so children that already exist are not reported. Nodes are
      // compared only when the child count changes. For example, with known [a,b] and current
      // [a,b,c,d], only c is reported, and known becomes the whole list, so d is never reported.
      String[] known = new String[0];
      try {
        known = parent.childrenNames();
      } catch (BackingStoreException | IllegalStateException e) {
        // A failed first read sets the interrupt flag so the loop never starts.
        thread.interrupt();
      }
      while (thread != null && !thread.isInterrupted()) {
        try {
          // Reloads from the persistent store so nodes written by another process become visible
          // to childrenNames.
          parent.sync();
          String[] current = parent.childrenNames();
          if (current.length > known.length) {
            for (int i=0; i<current.length; i++) {
              boolean found = false;
              for (int j=0; j<known.length; j++) {
                if (current[i].equals(known[j])) {
                  found = true;
                  break;
                }
              }
              if (!found) {
                Preferences child = parent.node(current[i]);
                fireChildAdded(new NodeChangeEvent(parent, child));
                known = current;
                break;
              }
            }
          } else if (current.length < known.length) {
            for (int i=0; i<known.length; i++) {
              boolean found = false;
              for (int j=0; j<current.length; j++) {
                if (known[i].equals(current[j])) {
                  found = true;
                  break;
                }
              }
              if (!found) {
                Preferences child = parent.node(known[i]);
                fireChildRemoved(new NodeChangeEvent(parent, child));
                known = current;
                break;
              }
            }
          }
        } catch (BackingStoreException | IllegalStateException e) {
          thread.interrupt();
        }
        try {
          Thread.sleep(interval);
        } catch (InterruptedException e) {
          break;
        }
      }
    }

    /**
     * The listener runs on its own non-daemon thread, so the childAdded handler can call stop(),
     * which joins the polling thread, without waiting on itself.
     */
    private void fireChildAdded(final NodeChangeEvent evt) {
      if (ncl != null) {
        new Thread(new Runnable() {
          public void run() {
            ncl.childAdded(evt);
          }
        }).start();
      }
    }

    private void fireChildRemoved(final NodeChangeEvent evt) {
      if (ncl != null) {
        new Thread(new Runnable() {
          public void run() {
            ncl.childRemoved(evt);
          }
        }).start();
      }
    }
  }

  /* pings the remote server periodically and reports a lost connection */
  private class ServerMonitor implements Runnable {
    /**
     * Sleeps first and then pings, so the first check comes one interval after start. The first
     * failed ping runs the alarm task once and ends the loop.
     */
    private Thread thread;
    private Runnable alarmTask;
    private XRpcCore core;
    private int interval;

    private ServerMonitor(XRpcCore core, int interval) {
      this.core = core;
      this.interval = interval;
      alarmTask = new Runnable() {
        public void run() {
          remoteServerConnectionClosed();
        }
      };
    }

    void start() {
      if (thread == null) {
        thread = new Thread(this, "SharedEmulatorInvoker.ServerMonitor");
        thread.setDaemon(true);
        thread.start();
      }
    }

    void stop() {
      if (thread != null) {
        if (thread.isAlive()) {
          // Clearing the task keeps a deliberate stop from being reported as a lost connection.
          alarmTask = null;
          thread.interrupt();
          try {
            thread.join(interval);
          } catch (InterruptedException e) { }
        }
        thread = null;
      }
    }

    public void run() {
      while (thread != null && !thread.isInterrupted()) {
        try {
          Thread.sleep(interval);
          core.ping();
        } catch (IOException e) {
          if (alarmTask != null) {
            alarmTask.run();
          }
          // The alarm task reaches disconnect, which stops this monitor and sets thread to null
          // from this same thread, so it is checked before interrupting.
          if (thread != null) {
            thread.interrupt();
          }
          break;
        } catch (InterruptedException e) {
          break;
        }
      }
    }
  }

  /**
   * The capturers are created once, but their ports are sent on every call as named ints stdout
   * and stderr. A capturer whose socket failed sends port 0. A connected client is needed.
   */
  public void captureRemoteEmulatorOutputStreams() {
    if (stdoutCapturer == null) {
      stdoutCapturer = new SocketCapturer(System.out);
      stdoutCapturer.start();
    }
    if (stderrCapturer == null) {
      stderrCapturer = new SocketCapturer(System.err);
      stderrCapturer.start();
    }
    try {
      getClient().invokeAndWait(
        SES_PROTOCOL_NAME,
        SES_METHOD_CAPTUREMESSAGES,
        new XRpcDataElement[] { new XRpcInt(stdoutCapturer.getPort(), "stdout"),
                                new XRpcInt(stderrCapturer.getPort(), "stderr") }
      );
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends the local server's port under the name "port"; getLocalServer creates the server if it
   * does not exist yet.
   */
  public void registerClient() {
    try {
      getClient().invokeAndWait(
        SES_PROTOCOL_NAME,
        SES_METHOD_MONITORCLIENT,
        new XRpcDataElement[] { new XRpcInt(getLocalServer().getServerPort(), "port") }
      );
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public String getServerProperty(String name) {
    // Returns null when the call fails or the reply is not a string.
    String result = null;
    try {
      XRpcDataElement reply = getClient().invokeAndWait(
        SES_PROTOCOL_NAME,
        SES_METHOD_GETPROPERTY,
        new XRpcDataElement[] { new XRpcString(name, "name") }
      );
      if (reply instanceof XRpcString) {
    	  result = ((XRpcString)reply).getString();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Arguments are numbered from 1, so {"a","b"} is sent as arg1="a" and arg2="b". Any exception,
   * including null args or no client, and any reply that is not an int give -1.
   */
  public int executeRemoteEmulatorCommand(String[] args) {
    try {
      int retval = -1;
      XRpcDataElement[] xargs = new XRpcDataElement[args.length];

      for (int i=0; i<args.length; ++i) {
        xargs[i] = new XRpcString(args[i], "arg" + (i+1));
      }

      XRpcDataElement reply = getClient().invokeAndWait(
        SES_PROTOCOL_NAME,
        SES_METHOD_COMMAND,
        xargs
      );
      if (reply instanceof XRpcInt) {
        retval = ((XRpcInt)reply).getNumber().intValue();
      }

      return retval;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return -1;
  }

  public void shutdownRemoteEmulator() {
    try {
      // Sends exit with no arguments; errors are only printed, and the local connection stays
      // open.
      getClient().invokeAndWait(
        SES_PROTOCOL_NAME,
        SES_METHOD_EXIT,
        new XRpcDataElement[0]
      );
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public XRpcCore getLocalServerCore() {
    // One Core is created lazily and backs both the local server and CoreProtocol.
    if (serverCore == null) {
      serverCore = new Core();
    }
    return serverCore;
  }

  /* core of the local server, offering the protocols served by this invoker */
  private class Core implements XRpcCore           
  {

    /**
     * The local server counts as alive only while it exists and reports a port of zero or more.
     */
    public void ping() throws IOException {  /* self test of the local server */
      if (xServer == null || xServer.getServerPort() < 0) {
        throw new IOException("SharedEmulatorInvoker: Connection Closed");
      }
	  }

    /* offer protocols here */
    public String[] listProtocols() throws IOException {
      // Exactly two protocol names are listed: the core protocol and the invoker protocol.
      return new String[] { getCoreProtocol().getName(), getEmulatorInvokerProtocol().getName() };
    }

	  /**
	   * Returns the same lazily created protocol objects that are registered on the server; any
	   * other name gives null.
	   */
	  public ProtocolInfo getProtocolInfo(String name) throws IOException {
      if (getCoreProtocol().getName().equals(name)) {
        return (ProtocolInfo)getCoreProtocol();
      } else if (getEmulatorInvokerProtocol().getName().equals(name)) {
        return (ProtocolInfo)getEmulatorInvokerProtocol();
      }
      return null;
    }
  }

  private XRpcProtocol getEmulatorInvokerProtocol() {
    	// One instance is created lazily and shared by listProtocols and getProtocolInfo.
    	if(emulatorInvokerProtocol==null) {
      	emulatorInvokerProtocol = new EmulatorInvokerProtocol();
    	}
    return emulatorInvokerProtocol;
  }

  /* protocol through which the remote emulator can close the connection */
  private class EmulatorInvokerProtocol implements XRpcProtocol, XRpcCore.ProtocolInfo {

    /**
     * Offers a single method, close, which takes no arguments and ends the session through
     * closeRemoteServerConnection.
     */
    private static final String PROTOCOL = "emulator.invoker";
    private static final String PROTOCOL_DESCRIPTION = "XRPC Shared Emulator Invoker Protocol";      
    private static final String PROTOCOL_VENDOR = "Example Vendor";
    private static final String PROTOCOL_VENDOR_URL = "http://www.vendor.example/";
    private static final String PROTOCOL_URL = "http://www.vendor.example/";
    private static final int    PROTOCOL_VER_MAJOR = 1;
    private static final int    PROTOCOL_VER_MINOR = 0;

    private static final String METHOD_CLOSE = "close";
    
    private XRpcMethod closeMethod;

    public String getName() { return PROTOCOL; }
    public String getDescription() { return PROTOCOL_DESCRIPTION; }
    public String getVendor() { return PROTOCOL_VENDOR; }
    public String getVendorURL() { return PROTOCOL_VENDOR_URL; }
    public String getProtocolURL() { return PROTOCOL_URL; }
    public int getMajorVersion() { return PROTOCOL_VER_MAJOR; }
    public int getMinorVersion() { return PROTOCOL_VER_MINOR; }

    public XRpcMethod getMethod(String method) {

      if (METHOD_CLOSE.equals(method)) {

        if (closeMethod == null) {
          closeMethod=new XRpcMethod() {
            public XRpcDataElement invoke(XRpcDataElement[] args) throws Exception {
              // Arguments are rejected so a malformed call throws a format error instead of
              // disconnecting.
              if (args.length == 0) {
                closeRemoteServerConnection();
                return null;
              } else {
                throw new XRpcFormatException(PROTOCOL + "." + METHOD_CLOSE +": Bad Argument");
              }
            }
          }; 
        }
        return closeMethod;
      }

      /* only one method available */
      return null;
    }

  }

}
