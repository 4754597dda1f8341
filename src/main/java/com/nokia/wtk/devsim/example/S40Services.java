/*
 * Binds the generic devsim.specific service bases to the S40 device. Each nested class has a
 * public no-argument constructor and a second constructor that passes a given emulator service to
 * its base. Each class's getBaseName returns BASE_NAME. Its getSupportedHostServices returns the
 * listener interfaces that service accepts. ExampleHost uses the same BASE_NAME to build the
 * registry names it looks up, so this name links the two sides.
 */
package com.nokia.wtk.devsim.example;

import com.nokia.wtk.device.*;

import java.util.Arrays;
import java.util.List;

/**
 * The S40 device's services for the device-simulation plug-in: the devsim.specific bases bound
 * to the S40 instances in the RMI registry. The device's Device.properties names these classes
 * for the com.nokia.wtk.device service interfaces; each lists the host services (device listener
 * interfaces) it relays.
 */
public class S40Services {
    /**
     * Package-private so ExampleHost can use it as the registry prefix, as in
     * //localhost:<port>/S40:<id>:RMIBrowser; changing it changes every name looked up.
     */
    static final String BASE_NAME = "S40";

    /**
     * The private constructor means the class is never instantiated; it only groups the nested
     * service classes and the shared name.
     */
    private S40Services() {
    }

    public static class Browser extends com.nokia.wtk.devsim.specific.Browser {
        /**
         * The public no-argument constructor lets the class be created from its name alone; the
         * other constructor hands an existing emulator browser to the base.
         */
        public Browser() {
        }

        public Browser(com.nokia.wtk.emulator.DeviceBrowser service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        /**
         * Arrays.asList builds a new fixed-size list on each call, so callers cannot add or remove
         * entries; the entries keep the order written here.
         */
        public List getSupportedHostServices() {
            return Arrays.asList(new Class[] {DeviceBrowserHistoryListener.class, DeviceHTTPContentListener.class});
        }
    }

    public static class WMLBrowser extends com.nokia.wtk.devsim.specific.WMLBrowser {
        public WMLBrowser() {
        }

        public WMLBrowser(com.nokia.wtk.emulator.DeviceWMLBrowser service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        public List getSupportedHostServices() {
            // Lists Browser's two listeners plus DeviceWMLBrowserContextListener.
            return Arrays.asList(new Class[] {DeviceBrowserHistoryListener.class, DeviceHTTPContentListener.class, DeviceWMLBrowserContextListener.class});
        }
    }

    public static class HTTPLoader extends com.nokia.wtk.devsim.specific.HTTPLoader {
        public HTTPLoader() {
        }

        public HTTPLoader(com.nokia.wtk.emulator.DeviceHTTPLoader service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        public List getSupportedHostServices() {
            // Lists only the cache and cookie listeners; DeviceHTTPContentListener is listed by
            // the browser classes, not here.
            return Arrays.asList(new Class[] {DeviceHTTPCacheListener.class, DeviceHTTPCookiesListener.class});
        }
    }

    public static class PushInbox extends com.nokia.wtk.devsim.specific.PushInbox {
        public PushInbox() {
        }

        public PushInbox(com.nokia.wtk.emulator.DevicePushInbox service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        public List getSupportedHostServices() {
            // From here on, each service lists exactly one listener interface.
            return Arrays.asList(new Class[] {DevicePushInboxListener.class});
        }
    }

    public static class MessageSystem extends com.nokia.wtk.devsim.specific.MessageSystem {
        public MessageSystem() {
        }

        public MessageSystem(com.nokia.wtk.emulator.DeviceMessageSystem service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        public List getSupportedHostServices() {
            return Arrays.asList(new Class[] {DeviceMessageListener.class});
        }
    }

    public static class SocketMonitor extends com.nokia.wtk.devsim.specific.SocketMonitor {
        public SocketMonitor() {
        }

        public SocketMonitor(com.nokia.wtk.emulator.DeviceSocketMonitor service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        public List getSupportedHostServices() {
            return Arrays.asList(new Class[] {DeviceSocketListener.class});
        }
    }

    public static class APDUMonitor extends com.nokia.wtk.devsim.specific.APDUMonitor {
        public APDUMonitor() {
        }

        public APDUMonitor(com.nokia.wtk.emulator.DeviceAPDUMonitor service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        public List getSupportedHostServices() {
            return Arrays.asList(new Class[] {DeviceAPDUListener.class});
        }
    }

    public static class FileSystem extends com.nokia.wtk.devsim.specific.FileSystem {
        public FileSystem() {
        }

        public FileSystem(com.nokia.wtk.emulator.DeviceFileSystem service) {
            super(service);
        }

        protected String getBaseName() {
            return BASE_NAME;
        }

        public List getSupportedHostServices() {
            return Arrays.asList(new Class[] {DeviceFileSystemListener.class});
        }
    }
}
