package com.nokia.wtk.devsim.example;

import com.nokia.wtk.device.DeviceBrowser;
import com.nokia.wtk.device.DeviceBrowserHistoryListener;
import com.nokia.wtk.device.DeviceHTTPLoader;
import com.nokia.wtk.emulator.LocalDevice;
import com.nokia.wtk.util.RegistryAgent;
import com.nokia.wtk.util.SdkConfig;

import java.rmi.Naming;
import java.util.HashMap;
import java.util.Map;

/**
 * A short diagnostics host for the device-simulation plug-in: it finds a running S40 device in
 * the RMI registry, wraps its browser and HTTP loader in a LocalDevice (through the classes the
 * device's Device.properties names), registers a browser history listener, loads the URL given
 * and prints the history event the device sends back. Run it in the device's folder (where
 * S40.jar, Device.config and SdkConfig.properties are) with java.library.path at the native core.
 * Arguments: [url] [instance id].
 */
public class ExampleHost {

    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "http://localhost/index.wml";
        // Loaded before the first SdkConfig call, which supplies the registry port.
        System.loadLibrary("SdkConfig");
        int port = SdkConfig.getRmiRegistryPort();
        // If no id is given, the registry is asked for the running instance id under the S40 base
        // name.
        String id = args.length > 1 ? args[1]
                : RegistryAgent.lookupInstanceID("localhost", port, S40Services.BASE_NAME, "RMIDevice");
        System.out.println("device " + S40Services.BASE_NAME + ":" + id + " on port " + port);

        Map services = new HashMap();
        String[] names = {"RMIBrowser", "RMIHTTPLoader"};
        // Each service is bound as //localhost:<port>/S40:<id>:<name>; for example, port 1099 and
        // id 2 give //localhost:1099/S40:2:RMIBrowser.
        for (int i = 0; i < names.length; i++) {
            services.put(names[i], Naming.lookup("//localhost:" + port + "/"
                    + S40Services.BASE_NAME + ":" + id + ":" + names[i]));
        }
        LocalDevice device = new LocalDevice(S40Services.BASE_NAME, services, new HashMap());
        DeviceBrowser browser = (DeviceBrowser)device.getInstanceOf(DeviceBrowser.class);
        DeviceHTTPLoader loader = (DeviceHTTPLoader)device.getInstanceOf(DeviceHTTPLoader.class);
        System.out.println("browser: " + browser.getClass().getName());
        System.out.println("HTTP loader: " + loader.getClass().getName());

        // A one-slot array: the anonymous listener can write to it, and it is also the lock both
        // threads share.
        final Object[] pushed = new Object[1];
        boolean taken = device.setInstanceOf(DeviceBrowserHistoryListener.class, new DeviceBrowserHistoryListener() {
            public void historyPushed(String label) {
                synchronized (pushed) {
                    pushed[0] = label;
                    pushed.notifyAll();
                }
            }
            public void historyRefreshed(String label) {}
            public void historyPopped() {}
            public void historyBack() {}
            public void historyForward() {}
            public void historyCleared() {}
            public void historyTrimmed() {}
        });
        System.out.println("history listener registered: " + taken);

        // The load happens after the listener is registered, so the historyPushed it causes is not
        // missed.
        browser.load(url, false);
        synchronized (pushed) {
            long end = System.currentTimeMillis() + 10000;
            // Loops because wait can return early; each pass waits only for whatever is left of
            // the 10 s.
            while (pushed[0] == null && System.currentTimeMillis() < end) {
                pushed.wait(end - System.currentTimeMillis());
            }
        }
        System.out.println(pushed[0] != null ? "device event: historyPushed " + pushed[0]
                                             : "no device event within 10 s");
        // Exit status is 0 when the event came and 1 on timeout, so a calling script can test it.
        System.exit(pushed[0] != null ? 0 : 1);
    }
}
