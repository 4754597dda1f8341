package com.nokia.wtk.emulator;

import com.nokia.wtk.device.DeviceAPDUListener;
import com.nokia.wtk.device.DeviceBluetoothListener;
import com.nokia.wtk.device.DeviceBrowserHistoryListener;
import com.nokia.wtk.device.DeviceFileSystemListener;
import com.nokia.wtk.device.DeviceHTTPCacheListener;
import com.nokia.wtk.device.DeviceHTTPContentListener;
import com.nokia.wtk.device.DeviceHTTPCookiesListener;
import com.nokia.wtk.device.DeviceJ2MEListener;
import com.nokia.wtk.device.DeviceMessageHandler;
import com.nokia.wtk.device.DeviceMessageListener;
import com.nokia.wtk.device.DevicePushInboxListener;
import com.nokia.wtk.device.DeviceSocketListener;
import com.nokia.wtk.device.DeviceWIMListener;
import com.nokia.wtk.device.DeviceWMLBrowserContextListener;
import com.nokia.wtk.device.DeviceWTLSListener;
import com.nokia.wtk.devsim.plugin.DeviceServices;
import com.nokia.wtk.devsim.plugin.PropertyListener;
import com.nokia.wtk.plugin.RMIAPDUListener;
import com.nokia.wtk.plugin.RMIBluetoothListener;
import com.nokia.wtk.plugin.RMIBrowserHistoryListener;
import com.nokia.wtk.plugin.RMICacheListener;
import com.nokia.wtk.plugin.RMIContentListener;
import com.nokia.wtk.plugin.RMICookiesListener;
import com.nokia.wtk.plugin.RMIFileListener;
import com.nokia.wtk.plugin.RMIJ2MEListener;
import com.nokia.wtk.plugin.RMILogListener;
import com.nokia.wtk.plugin.RMIMessageListener;
import com.nokia.wtk.plugin.RMIPropertyListener;
import com.nokia.wtk.plugin.RMIPushInboxListener;
import com.nokia.wtk.plugin.RMISocketListener;
import com.nokia.wtk.plugin.RMIWIMListener;
import com.nokia.wtk.plugin.RMIWMLBrowserContextListener;
import com.nokia.wtk.plugin.RMIWTLSListener;
import com.nokia.wtk.util.Property;
import com.nokia.wtk.util.PropertySet;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * A local device implementation for the RMI-based device simulation.
 *
 */
public class LocalDevice implements com.nokia.wtk.device.Device, PropertyListener {

  // ==========================================================================
  //  CONSTANTS
  // ==========================================================================

  /**
   * Builtin constant for '|' character
   */
  private static final char BAR_DELIM = '|';

  /**
   * Builtin constant defined as "user.dir"
   */
  private static final String USER_DIR = "user.dir";

  /**
   * Builtin constant defined as ".config".
   */
  private static final String DEVICE_CONFIG_EXTENSION = ".config";

  /**
   * Builtin constant defined as "Device.properties".
   */
  private static final String DEVICE_PROPERTIES_FILE = "Device.properties";

  /**
   * Builtin constant defined as "device.resources"
   */
  private static final String DEVICE_RESOURCES_PROP = "device.resources";

  /**
   * Builtin constant defined as ".jar".
   */
  private static final String JAR_FILE_EXTENSION = ".jar";

  /**
   * the default device configuration file in the device jar file (Device.config)
   */
  private static final String CONFIG_FILE_NAME = "Device.config";

  /**
   * rmicomm.jar
   */
  private static final String JAR_FILE_NAME = "rmicomm.jar";

  // ==========================================================================
  //  FIELDS
  // ==========================================================================

  /**
   * A <code>PropertySet</code> object containing the device's configuration properties.
   */
  private PropertySet deviceConfig = null;

  /**
   * The <code>File</code> object pointing to the device's configuration file.
   */
  private File deviceConfigFile = null;

  /**
   * A <code>Map</code> object containing the device's service instances.
   */
  private Map deviceServices;

  /**
   * A <code>Map</code> object containing the emulator's service instances
   * that have been registered with the device's service instances.
   */
  private Map hostServices;

  /**
   * The <code>Map</code> object containing service instances originating
   * from the emulator.
   */
  private Map services;

  /**
   * A PropertySet that stores a mapping between the
   * DeviceService interface names and the name of the actual
   * implementation class for each implemented service.
   */
  private PropertySet deviceServiceSupportSet = null;

  /**
   * A <code>PropertySet</code> object containing the device's property set.
   */
  private PropertySet propertySet = null;

  /**
   * The name of this device
   */
  private String deviceName;

  /**
   * A <code>ClassLoader</code> used to find and load a device's service implementations.
   */
  private URLClassLoader urlClassLoader = null;

  // ==========================================================================
  //  CONSTRUCTOR
  // ==========================================================================

  /**
   * Create a local <tt>Device</tt> instance with services provided by
   * the remote emulator.
   * @param name     the name of the device
   * @param services the service instances that the <tt>Device</tt> supports.
   * @param props    device properties that are also stored in the
   *                 emulator's device configuration.
   *
   */
  public LocalDevice(String name, Map services, Map props) {
    // services is kept as-is because registerMessageHandler and registerPropertyListener look up
    // "RMIDevice" in it by string key.
    this.deviceName = name;
    this.services = services;

    //  Map each device service interface to its wrapper instance.
    deviceServices = remap(services);

    //  Create an empty map to hold references to the emulator's service
    //  instances when registered with the device's implementation.
    hostServices = new HashMap();

    //  Update the device configuration with values from the emulator.
    Iterator iProps = props.keySet().iterator();
    // The emulator's values are pushed through propertyChanged before the listener is registered,
    // so the first call here triggers configuration loading and adds any property the
    // configuration lacks.
    while (iProps.hasNext()) {
      String name2 = (String) iProps.next();
      propertyChanged(name2, (Serializable) props.get(name2));
    }

    //  Register as a property listener with the emulator.
    registerPropertyListener();
  }

  // ==========================================================================
  //  Device Implementation
  // ==========================================================================

  /**
   * This method will throw UnsupportedOperationException.
   */
  public void openDevice() throws RuntimeException {
    throw new UnsupportedOperationException("Method openDevice() not supported.");
  }

  /**
   * This method will throw UnsupportedOperationException.
   */
  public void closeDevice() {
    throw new UnsupportedOperationException("Method closeDevice() not supported.");
  }

  /**
   * Get a device service instance from the plugin that
   * implements the associated device service class.
   * <p>
   * This method returns a <tt>null</tt> if a service
   * instance for the specified class <tt>cls</tt> is not implemented.
   * @param cls the <tt>Class<tt> for the service
   * @return the implementation instance for this service
   */
  public Object getInstanceOf(Class cls) {
    // Returns null for any class not produced by remap, and also for a service whose wrapper could
    // not be constructed.
    return deviceServices.get(cls);
  }

  /**
   * Set a device service instance from the emulator so that
   * it can be registered with the device service implementation.
   * <p>
   * This method returns a <tt>false</tt> if a service
   * instance for the specified class <tt>cls</tt> could not be registered.
   * @param cls the <tt>Class<tt> for the service
   * @param o the emulator's service instance, or <tt>null</tt> to remove it
   * @return the result of the operation
   */
  public boolean setInstanceOf(Class cls, Object o) {

    // Matching is by exact Class identity, so subinterfaces or subclasses of these listener types
    // fall through to false.
    if (cls == DeviceBrowserHistoryListener.class) {
      return registerBrowserHistoryListener(o);
    }
    else if (cls == DeviceHTTPCacheListener.class) {
      return registerHTTPCacheListener(o);
    }
    else if (cls == DeviceHTTPContentListener.class) {
      return registerHTTPContentListener(o);
    }
    else if (cls == DeviceHTTPCookiesListener.class) {
      return registerHTTPCookiesListener(o);
    }
    else if (cls == DeviceMessageHandler.class) {
      return registerMessageHandler(o);
    }
    else if (cls == DevicePushInboxListener.class) {
      return registerPushInboxListener(o);
    }
    else if (cls == DeviceWIMListener.class) {
      return registerWIMListener(o);
    }
    else if (cls == DeviceWMLBrowserContextListener.class) {
      return registerWMLBrowserContextListener(o);
    }
    else if (cls == DeviceWTLSListener.class) {
      return registerWTLSListener(o);
    }
    else if (cls == DeviceMessageListener.class) {
      return registerMessageListener(o);
    }
    else if (cls == DeviceSocketListener.class) {
      return registerSocketListener(o);
    }
    else if (cls == DeviceBluetoothListener.class) {
      return registerBluetoothListener(o);
    }
    else if (cls == DeviceJ2MEListener.class) {
      return registerJ2MEListener(o);
    }
    else if (cls == DeviceFileSystemListener.class) {
      return registerFileListener(o);
    }
    else if (cls == DeviceAPDUListener.class) {
      return registerAPDUListener(o);
    }
    else {
      return false;
    }
  }

  // ==========================================================================
  //  PropertyListener Implementation
  // ==========================================================================

  /**
   * Notifies this <code>PropertyListener</code> that the property specified by <code>propName</code>
   * has had its value changed to <code>newValue</code>.
   */
  @Override
  public void propertyChanged(String propName, Serializable newValue) {
    Property property = getPropertySet().getProperty(propName);
    if (property != null) {
      property.setValue(newValue);
    }
    else {
      // An unknown property is added using the runtime class of its value, so a null newValue for
      // an unknown name throws a NullPointerException.
      property = getPropertySet().addProperty(propName, newValue.getClass(), true);
      if (property != null) {
        property.setValue(newValue);
      }
    }
  }

  // ==========================================================================
  //  Property Access Methods
  // ==========================================================================

  /**
   * Get the device's <tt>PropertySet</tt>.
   */
  public PropertySet getPropertySet() {

    //  Populate <tt>deviceConfig</tt> with the device's
    //  configuration properties if they haven't already been loaded.
    if (deviceConfig == null) {
      // Loaded lazily on first access. The constructor reaches this through remap and
      // propertyChanged, so the configuration must be resolvable before any service is wrapped.
      discoverDeviceConfiguration();
      if (deviceConfig != null) {
        //  By default, set PropertySet to be persistable
        deviceConfig.setArchiveable(true);

        // When the configuration came from the jar fallback there is no file on disk, so
        // persistence targets Device.config in the working directory instead.
        if (deviceConfigFile == null) {
          deviceConfigFile = new File(System.getProperty(
              USER_DIR), CONFIG_FILE_NAME);
        }
      }
      else {
        // Without a configuration the device cannot run, so the whole JVM exits with status 1
        // instead of returning null to callers.
        System.err.println("Cannot start device: " +
            "unable to load device configuration, exiting... ");
        System.exit(1);
      }
    }

    return deviceConfig;
  }

  /**
   * Get the <tt>File</tt> object relating to the persistent
   * representation of this device's PropertySet.
   */
  public File getPropertySetFile() {
    return deviceConfigFile;
  }

  // ==========================================================================
  //  Service Registration Methods
  // ==========================================================================

  /**
   * Registers a listener interface of type <code>DeviceBrowserHistoryListener</code>
   * with the browser context for the device.
   *
   * @param deviceBrowserHistoryListener The reference to the listener object
   *                                     which is to be notifed of
   *                                     history activity.
   */
  private boolean registerBrowserHistoryListener(Object deviceBrowserHistoryListener) {

    // History is attached to the generic browser if one is present, otherwise to the WML browser.
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceBrowser.class);
    if (null == Browser) {
      Browser = deviceServices.get(com.nokia.wtk.device.DeviceWMLBrowser.class);
    }
    // Registration only proceeds if the target service declares support for this host service.
    // Otherwise false is returned, even for a null (removal) request.
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceBrowserHistoryListener.class)) {

      // A non-null argument wraps the listener for RMI, registers it, and records it. Registering
      // again replaces the recorded entry but does not unregister the previous wrapper from the
      // service.
      if (null != deviceBrowserHistoryListener) {
        try {
          RMIBrowserHistoryListener history = new RMIBrowserHistoryListener(
              deviceBrowserHistoryListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIBrowserHistoryListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIBrowserHistoryListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService(o);
        }
      }
    }
    return false;
  }

  /**
   * Registers a listener interface of type <code>DeviceHTTPContentListener</code>
   * with the browser context for the device.
   *
   * @param deviceHTTPContentListener The reference to the listener object
   *                                  which is to be notifed of
   *                                  content-loaded activity over the HTTP transport.
   */
  private boolean registerHTTPContentListener(Object deviceHTTPContentListener) {

    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceBrowser.class);
    if (null == Browser) {
      Browser = deviceServices.get(com.nokia.wtk.device.DeviceWMLBrowser.class);
    }
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceHTTPContentListener.class)) {

      if (null != deviceHTTPContentListener) {
        try {
          RMIContentListener content = new RMIContentListener(
              deviceHTTPContentListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(content);
          hostServices.put(RMIContentListener.class, content);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIContentListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIContentListener) o);
        }
      }
    }
    return false;
  }

  /**
   * Registers a listener interface of type
   * <code>DeviceWMLBrowserContextListener</code>
   * with the browser context for the device.
   *
   * @param deviceWMLBrowserContextListener The reference to the listener
   * object which is to be notifed of
   *        device WAE context activity.
   */
  private boolean registerWMLBrowserContextListener(Object
      deviceWMLBrowserContextListener) {

    // Unlike history and content, this listener is only offered to the WML browser, never to the
    // generic browser.
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceWMLBrowser.class);

    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceWMLBrowserContextListener.class)) {

      if (null != deviceWMLBrowserContextListener) {
        try {
          RMIWMLBrowserContextListener content = new RMIWMLBrowserContextListener(
              deviceWMLBrowserContextListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(content);
          hostServices.put(RMIWMLBrowserContextListener.class, content);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIWMLBrowserContextListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((
              RMIWMLBrowserContextListener) o);
        }
      }
    }
    return false;
  }

  /**
   * Registers a listener interface of type <code>DeviceHTTPCacheListener</code>
   * with the http loader for the device.
   *
   * @param deviceHTTPCacheListener The reference to the listener object which
   *                                is to be notifed of cache activity.
   */
  private boolean registerHTTPCacheListener(Object deviceHTTPCacheListener) {

    Object httpLoader = deviceServices.get(com.nokia.wtk.device.DeviceHTTPLoader.class);
    if ((null != httpLoader) &&
        ((DeviceServices.DeviceService) httpLoader).getSupportedHostServices().contains(
        DeviceHTTPCacheListener.class)) {

      if (null != deviceHTTPCacheListener) {
        try {
          RMICacheListener cache = new RMICacheListener(
              deviceHTTPCacheListener);
          ((DeviceServices.DeviceService) httpLoader).registerHostService(cache);
          hostServices.put(RMICacheListener.class, cache);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMICacheListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) httpLoader).removeRegisteredHostService(
              (RMICacheListener) o);
        }
      }
    }
    return false;
  }

  /**
   * Registers a listener interface of type <code>DeviceHTTPCookiesListener</code>
   * with the http loader for the device.
   *
   * @param deviceHTTPCookiesListener The reference to the listener object which
   *                                  is to be notifed of cookie activity.
   */
  private boolean registerHTTPCookiesListener(Object deviceHTTPCookiesListener) {

    Object httpLoader = deviceServices.get(com.nokia.wtk.device.DeviceHTTPLoader.class);
    if ((null != httpLoader) &&
        ((DeviceServices.DeviceService) httpLoader).getSupportedHostServices().contains(
        DeviceHTTPCookiesListener.class)) {

      if (null != deviceHTTPCookiesListener) {
        try {
          RMICookiesListener cookies = new RMICookiesListener(
              deviceHTTPCookiesListener);
          ((DeviceServices.DeviceService) httpLoader).registerHostService(cookies);
          hostServices.put(RMICookiesListener.class, cookies);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMICookiesListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) httpLoader).removeRegisteredHostService(
              (RMICookiesListener) o);
        }
      }
    }
    return false;
  }

  /**
   * Wraps the emulator's message handler, sets it on all device services
   * and registers it as a log listener with the emulator.
   *
   * @param deviceMessageHandler the emulator's <code>DeviceMessageHandler</code>
   */
  private boolean registerMessageHandler(Object deviceMessageHandler) {

    // The handler is wrapped and pushed to every device service before the "RMIDevice" check, so
    // services receive it even when no emulator log listener can be registered.
    ProxyDeviceMessageHandler proxy = (null == deviceMessageHandler) ? null
        : new ProxyDeviceMessageHandler((DeviceMessageHandler)deviceMessageHandler);
    registerMessageHandlerWithDeviceServices(proxy);

    Object emulator = services.get("RMIDevice");
    if (null != emulator) {
      // A null proxy means the emulator is removing its handler.
      if (null != proxy) {
        try {
          RMILogListener factory = new RMILogListener(proxy);
          ((EmulatorDevice) emulator).registerDeviceLogListener(factory);
          hostServices.put(RMILogListener.class, factory);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove existing service
        try {
          Object o = hostServices.remove(RMILogListener.class);
          if (null != o) {
            ((EmulatorDevice)emulator).unregisterDeviceLogListener((RMILogListener)o);
          }
        }
        catch (RemoteException rex) {}
      }
    }
    return false;
  }

  /**
   * Sets the given message handler on every device service.
   */
  private void registerMessageHandlerWithDeviceServices(DeviceMessageHandler deviceMessageHandler) {
    // Assumes every value in deviceServices is a non-null DeviceService. An entry whose wrapper
    // failed to construct would throw a NullPointerException here.
    Iterator keys = deviceServices.keySet().iterator();
    while (keys.hasNext()) {
      Object key = keys.next();
      DeviceServices.DeviceService service = (DeviceServices.DeviceService)deviceServices.get(key);
      service.setMessageHandler(deviceMessageHandler);
    }
  }

  /**
   * Despite its parameter name, this method receives the push-inbox listener.
   */
  private boolean registerPushInboxListener(Object deviceMessageHandler) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DevicePushInbox.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DevicePushInboxListener.class)) {
      if (null != deviceMessageHandler) {
        try {
          RMIPushInboxListener history = new RMIPushInboxListener(
              deviceMessageHandler);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIPushInboxListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIPushInboxListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIPushInboxListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerWIMListener(Object deviceWIMListener) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceWIM.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceWIMListener.class)) {

      if (null != deviceWIMListener) {
        try {
          RMIWIMListener history = new RMIWIMListener(deviceWIMListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIWIMListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIWIMListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIWIMListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerWTLSListener(Object deviceWTLSListener) {
    // WTLS events are registered on the WIM service, the same service used for WIM listeners.
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceWIM.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceWTLSListener.class)) {

      if (null != deviceWTLSListener) {
        try {
          RMIWTLSListener history = new RMIWTLSListener(deviceWTLSListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIWTLSListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIWTLSListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIWTLSListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerMessageListener(Object deviceMessageListener) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceMessageSystem.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceMessageListener.class)) {

      if (null != deviceMessageListener) {
        try {
          RMIMessageListener history = new RMIMessageListener(
              deviceMessageListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIMessageListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIMessageListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIMessageListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerSocketListener(Object deviceSocketListener) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceSocketMonitor.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceSocketListener.class)) {

      if (null != deviceSocketListener) {
        try {
          RMISocketListener history = new RMISocketListener(deviceSocketListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMISocketListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMISocketListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMISocketListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerBluetoothListener(Object deviceBluetoothListener) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceBluetoothService.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceBluetoothListener.class)) {

      if (null != deviceBluetoothListener) {
        try {
          RMIBluetoothListener history = new RMIBluetoothListener(deviceBluetoothListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIBluetoothListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIBluetoothListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIBluetoothListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerJ2MEListener(Object deviceJ2MEListener) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceJ2ME.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceJ2MEListener.class)) {

      if (null != deviceJ2MEListener) {
        try {
          RMIJ2MEListener history = new RMIJ2MEListener(deviceJ2MEListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIJ2MEListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIJ2MEListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIJ2MEListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerFileListener(Object deviceFileSystemListener) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceFileSystem.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceFileSystemListener.class)) {

      if (null != deviceFileSystemListener) {
        try {
          RMIFileListener history = new RMIFileListener(deviceFileSystemListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIFileListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIFileListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIFileListener)o);
        }
      }
    }
    return false;
  }

  private boolean registerAPDUListener(Object deviceAPDUListener) {
    Object Browser = deviceServices.get(com.nokia.wtk.device.DeviceAPDUMonitor.class);
    if ((null != Browser) &&
        ((DeviceServices.DeviceService) Browser).getSupportedHostServices().contains(
        DeviceAPDUListener.class)) {

      if (null != deviceAPDUListener) {
        try {
          RMIAPDUListener history = new RMIAPDUListener(deviceAPDUListener);
          ((DeviceServices.DeviceService) Browser).registerHostService(history);
          hostServices.put(RMIAPDUListener.class, history);
          return true;
        }
        catch (RemoteException rex) {
          return false;
        }
      }
      else {
        //  Remove an existing service
        Object o = hostServices.remove(RMIAPDUListener.class);
        if (null != o) {
          ((DeviceServices.DeviceService) Browser).removeRegisteredHostService((RMIAPDUListener)o);
        }
      }
    }
    return false;
  }

  /**
   * Register device as a PropertyListener with the emulator.
   */
  private void registerPropertyListener() {
    // The registration is not recorded in hostServices, so nothing in this class ever unregisters
    // it.
    Object emulator = services.get("RMIDevice");
    if (null != emulator) {
      try {
        RMIPropertyListener property = new RMIPropertyListener(this);
        ((EmulatorDevice) emulator).registerDevicePropertyListener(property);
      }
      catch (RemoteException rex) {}
    }
    return;
  }

  // ==========================================================================
  //  Implementation Helper Methods
  // ==========================================================================

  /**
   * Private method to create remapping of the supported services to the
   * service class.
   *
   * @param deviceServices The <tt>Map</tt> object containing the device service instances
   */
  private Map remap(Map deviceServices) {

    // Converts the emulator's string-keyed services into a map keyed by device interface Class,
    // which is the key that getInstanceOf expects. Keys that are not listed here, including
    // "RMIDevice", are dropped. A service whose wrapper cannot be built is stored with a null
    // value.
    HashMap remappedServices = new HashMap(deviceServices.size());

    Iterator iServices = deviceServices.keySet().iterator();
    while (iServices.hasNext()) {

      String serviceID = (String) iServices.next();
      Object implService = deviceServices.get(serviceID);

      if (serviceID.equals("RMIWMLBrowser")) {
        Object wmlbrws = constructNewInstance(com.nokia.wtk.device.DeviceWMLBrowser.class,DeviceWMLBrowser.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceWMLBrowser.class, wmlbrws);
      }
      else if (serviceID.equals("RMIBrowser")) {
        Object Browser = constructNewInstance(com.nokia.wtk.device.DeviceBrowser.class,DeviceBrowser.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceBrowser.class, Browser);
      }
      else if (serviceID.equals("RMIHTTPLoader")) {
        Object httpLoader = constructNewInstance(com.nokia.wtk.device.DeviceHTTPLoader.class,DeviceHTTPLoader.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceHTTPLoader.class, httpLoader);
      }
      else if (serviceID.equals("RMIPushInbox")) {
        Object pushInbox = constructNewInstance(com.nokia.wtk.device.DevicePushInbox.class,DevicePushInbox.class,implService);
        remappedServices.put(com.nokia.wtk.device.DevicePushInbox.class, pushInbox);
      }
      else if (serviceID.equals("RMIWIM")) {
        Object wim = constructNewInstance(com.nokia.wtk.device.DeviceWIM.class,DeviceWIM.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceWIM.class, wim);
      }
      else if (serviceID.equals("RMIMessageSystem")) {
        Object messageService = constructNewInstance(com.nokia.wtk.device.DeviceMessageSystem.class,DeviceMessageSystem.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceMessageSystem.class, messageService);
      }
      else if (serviceID.equals("RMISocketMonitor")) {
        Object socketMonitor = constructNewInstance(com.nokia.wtk.device.DeviceSocketMonitor.class,DeviceSocketMonitor.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceSocketMonitor.class, socketMonitor);
      }
      else if (serviceID.equals("RMIAPDUMonitor")) {
        Object apduMonitor = constructNewInstance(com.nokia.wtk.device.DeviceAPDUMonitor.class,DeviceAPDUMonitor.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceAPDUMonitor.class, apduMonitor);
      }
      else if (serviceID.equals("RMIBluetoothService")) {
        Object btMonitor = constructNewInstance(com.nokia.wtk.device.DeviceBluetoothService.class,DeviceBluetoothService.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceBluetoothService.class, btMonitor);
      }
      else if (serviceID.equals("RMIJ2ME")) {
        Object j2meMonitor = constructNewInstance(com.nokia.wtk.device.DeviceJ2ME.class,DeviceJ2ME.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceJ2ME.class, j2meMonitor);
      }
      else if (serviceID.equals("RMIFileSystem")) {
        Object fileSystem = constructNewInstance(com.nokia.wtk.device.DeviceFileSystem.class,DeviceFileSystem.class,implService);
        remappedServices.put(com.nokia.wtk.device.DeviceFileSystem.class, fileSystem);
      }
    }
    return remappedServices;
  }

  /**
   * Private helper method to construct the new implementation
   * of a device service.
   *
   * The implementation class name is looked up by the service interface
   * name in the device service support properties, and is constructed
   * with <code>instance</code> as its single <code>cls2</code> argument.
   */
  private Object constructNewInstance(Class cls, Class cls2, Object instance) {
    // Returns null when the support set has no class name for cls, or when loading or constructing
    // that class fails. The failed service then maps to null in deviceServices.
    PropertySet support = getDeviceServiceSupportPropertySet();
    if (null != support) {
      String implClass = support.getStringValue(cls.getName());
      if (null != implClass) {
        try {
          Class implCls = getClassLoader().loadClass(implClass);
          // The implementation must declare a public constructor taking exactly cls2, the local
          // wrapper type, not the com.nokia.wtk.device interface type used as the lookup key.
          Constructor constructor = implCls.getConstructor(new Class[] {cls2});
          return constructor.newInstance(new Object[] {instance});
        }
        catch (ClassNotFoundException ex) {
          System.err.println(implClass + " not found in constructNewInstance: " + ex);
        }
        catch (NoSuchMethodException ex) {
          System.err.println("Could not find constructor for " + implClass +
                             " in constructNewInstance: " + ex);
        }
        catch (Exception ex){
          System.err.println("Exception in constructNewInstance: " + ex);
        }
      }
    }
    return null; //  failed
  }

  /**
   * Builds a mapping of service names to concrete class implementations
   */
  private PropertySet getDeviceServiceSupportPropertySet() {
    // Built once and cached. If the jar cannot be read, the empty PropertySet created above is
    // still cached, so every later lookup in constructNewInstance finds no implementation class.
    if (null == deviceServiceSupportSet) {
      try {
        deviceServiceSupportSet = new PropertySet();

        String deviceResProp = getPropertySet().getStringValue(DEVICE_RESOURCES_PROP);
        int barDelimAt = -1;
        // device.resources has the form "<jar in working dir>|<entry name>". For example,
        // "phone.jar|svc.properties" reads svc.properties from phone.jar. Without a '|', the
        // fallback is Device.properties inside "<deviceName>.jar".
        if ((deviceResProp != null ) &&
            (barDelimAt = deviceResProp.indexOf(
                BAR_DELIM)) != -1) {
          JarFile jarFile = new JarFile(new File(
              System.getProperty(USER_DIR), deviceResProp.substring(0, barDelimAt)));
          deviceServiceSupportSet.load(jarFile.getInputStream(
              jarFile.getEntry(deviceResProp.substring(barDelimAt + 1))));
        }
        else {
          JarFile jarFile = new JarFile(new File(
              System.getProperty(USER_DIR),
              deviceName + JAR_FILE_EXTENSION));
          deviceServiceSupportSet.load(jarFile.getInputStream(
              jarFile.getEntry(DEVICE_PROPERTIES_FILE)));
        }
      }
      catch (ZipException ex) {
        System.err.println(
        "getDeviceServiceSupportPropertySet ZipException: " + ex);
      }
      catch (IOException ex) {
        System.err.println(
        "getDeviceServiceSupportPropertySet IOException: " + ex);
      }
      catch (SecurityException ex) {
        System.err.println(
        "getDeviceServiceSupportPropertySet SecurityException: " + ex);
      }
    }

    return deviceServiceSupportSet;
  }

  /**
   * Returns a class loader over the device, rmicomm and wtkdev jar files.
   */
  private ClassLoader getClassLoader() {
    // Created once and then reused. The parent is this class's loader, so classes it can see take
    // precedence over the same names in the three jars. If construction fails, null is returned
    // and constructNewInstance catches the resulting exception as a generic failure.
    if (urlClassLoader == null) {
      try {
        String userDir = System.getProperty(USER_DIR);

        File deviceJarFile = new File(
            userDir + File.separator + deviceName +
            JAR_FILE_EXTENSION);

        File rmicommFile = new File(
            userDir + File.separator + "rmicomm.jar");

        File wtkdevFile = new File(
            userDir + File.separator + "wtkdev.jar");

        urlClassLoader =
          new URLClassLoader(new URL[] {deviceJarFile.toURL(), rmicommFile.toURL(), wtkdevFile.toURL()},
                             this.getClass().getClassLoader());
      }
      catch (Exception ex) {
        System.err.println("Unable to construct an URLClassLoader: " + ex);
      }
    }

    return urlClassLoader;
  }

  /**
   * Finds and loads the device configuration, leaving deviceConfig null if neither source yields
   * one. A *Device.config file in the working directory takes priority over the Device.config
   * entry inside rmicomm.jar. Any earlier deviceConfig is discarded first, so a second call
   * reloads from scratch.
   */
  void discoverDeviceConfiguration() {

    deviceConfig = null;
    deviceConfigFile = getConfigFromDir(System.getProperty(USER_DIR));

    if (deviceConfigFile != null) {
      //  Load the configuration file found in the working directory.
      deviceConfig = new PropertySet();
      deviceConfig.load(deviceConfigFile, true);
    }
    else {
      //  Otherwise fall back to the default device configuration
      //  in the rmicomm.jar file.
      InputStream inputStream = getConfigFromJar();
      if (inputStream != null) {
        deviceConfig = new PropertySet();
        try {
          deviceConfig.load(inputStream);
        }
        catch (IOException ex) {
          System.err.println(
              "Unable to load device configuration file, IOException thrown: " + ex);
          // A stream that fails partway through counts as no configuration at all, which makes
          // getPropertySet terminate the process.
          deviceConfig = null;
        }
      }
    }

    //  Add in the device directory property for convenience
    if (deviceConfig != null) {
      // Added after loading and not archived (last argument false), so the working directory is
      // exposed as a File property without being written back into the persisted configuration.
      deviceConfig.addProperty("device.directory",
          java.io.File.class,
          null,
          new java.io.File(System.getProperty(USER_DIR)),
          false);
    }
  }

  File getConfigFromDir(String deviceDir) {

    File configFile = null;

    File dir = new File(deviceDir);
    if (dir.isDirectory()) {
      // Any regular file whose lower-cased name ends with "device.config" matches, so
      // "MyPhoneDevice.config" and "DEVICE.CONFIG" both qualify. When several match, the first
      // entry from listFiles wins, and that order is not defined.
      File[] matches =
        dir.listFiles(new FileFilter() {
          @Override
          public boolean accept(File f) {
            boolean isMatch = false;
            if (f.isFile()) {
              String fname = f.getName().toLowerCase();
              if (fname.endsWith(CONFIG_FILE_NAME.toLowerCase())) {
                isMatch = true;
              }
            }
            return isMatch;
          }
        }
        );

      // listFiles returns null on an I/O error, which is treated the same as finding no match.
      if (matches != null && matches.length > 0) {
        configFile = matches[0];
      }
    }

    return configFile;
  }

  /**
   * Returns an open stream on the Device.config entry of rmicomm.jar in the working directory, or
   * null if the jar cannot be opened or has no such entry. Every failure is reported on stderr
   * rather than thrown.
   */
  InputStream getConfigFromJar() {
    InputStream iStream = null;
    try {
      JarFile jar = new JarFile(new File(System.getProperty(
          USER_DIR),
                                         JAR_FILE_NAME));
      ZipEntry jarEntry = jar.getEntry(CONFIG_FILE_NAME);
      if (jarEntry != null) {
        iStream = jar.getInputStream(jarEntry);
      }
      else {
        System.err.println(
            "getConfigFromJar():failed to get "
            + CONFIG_FILE_NAME  + " from jar file: " + JAR_FILE_NAME);
            System.err.println("\tfile not found in jar");
      }
    }
    catch (ZipException ex) {
      System.err.println(
          "getConfigFromJar():failed to get "
          + CONFIG_FILE_NAME  + " from jar file: " + JAR_FILE_NAME);
          System.err.println("\tZipException: " + ex);
    }
    catch (IOException ex) {
      System.err.println(
          "getConfigFromJar():failed to get "
          + CONFIG_FILE_NAME  + " from jar file: " + JAR_FILE_NAME);
         System.err.println("\tIOException: " + ex);
    }
    catch (SecurityException ex) {
      System.err.println(
          "getConfigFromJar():failed to get "
          + CONFIG_FILE_NAME  + " from jar file: " + JAR_FILE_NAME);
         System.err.println("\tSecurityException: " + ex);
    }
    return iStream;
  }

  // ==========================================================================
  //  INNER CLASSES
  // ==========================================================================

  /**
   * Forwards messages to the original handler, passing <tt>null</tt>
   * instead of an <code>EmptyException</code>.
   */
  class ProxyDeviceMessageHandler implements DeviceMessageHandler {

    private DeviceMessageHandler original;

    public ProxyDeviceMessageHandler(DeviceMessageHandler original) {
      this.original = original;
    }

    @Override
    public boolean isDebugEnabled() {
      return original.isDebugEnabled();
    }

    @Override
    public void debug(final String msg, final Throwable err) {
      if (err instanceof EmptyException) {
        original.debug(msg, null);
      }
      else {
        original.debug(msg, err);
      }
    }

    @Override
    public void warning(final String msg, final Throwable err) {
      if (err instanceof EmptyException) {
        original.warning(msg, null);
      }
      else {
        original.warning(msg, err);
      }
    }

    @Override
    public void error(final String msg, final Throwable err) {
      if (err instanceof EmptyException) {
        original.error(msg, null);
      }
      else {
        original.error(msg, err);
      }
    }

    @Override
    public void console(final String msg, final Throwable err) {
      if (err instanceof EmptyException) {
        original.console(msg, null);
      }
      else {
        original.console(msg, err);
      }
    }

  }

}
