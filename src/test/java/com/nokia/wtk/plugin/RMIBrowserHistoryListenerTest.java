/*
 * Records each call on an in-memory history listener and wraps that listener in
 * RMIBrowserHistoryListener. The test drives the relay through the stub that RemoteObject.toStub
 * gives for it, so the calls cross the RMI runtime and arrive on its threads. The test thread
 * waits on the shared list until both calls are recorded.
 */
package com.nokia.wtk.plugin;

import static org.junit.Assert.assertEquals;

import com.nokia.wtk.device.DeviceBrowserHistoryListener;

import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RMIBrowserHistoryListenerTest {

    /** Calls made over RMI on the listener's stub reach the device listener, in order. */
    @Test(timeout = 20000)
    public void relaysRemoteCallsToTheDeviceListener() throws Exception {
        final List calls = new ArrayList();
        DeviceBrowserHistoryListener target = new DeviceBrowserHistoryListener() {
            public void historyPushed(String label) { add("pushed " + label); }
            public void historyRefreshed(String label) { add("refreshed " + label); }
            public void historyPopped() { add("popped"); }
            public void historyBack() { add("back"); }
            public void historyForward() { add("forward"); }
            public void historyCleared() { add("cleared"); }
            public void historyTrimmed() { add("trimmed"); }
            private void add(String s) {
                // RMI runs calls on its own threads, so the list is guarded, and notifyAll wakes
                // the waiting test thread.
                synchronized (calls) {
                    calls.add(s);
                    calls.notifyAll();
                }
            }
        };
        RMIBrowserHistoryListener relay = new RMIBrowserHistoryListener(target);
        try {
            DeviceBrowserHistoryListenerRemote stub = new DeviceBrowserHistoryListenerRemote(
                    (com.nokia.wtk.plugin.DeviceBrowserHistoryListener)RemoteObject.toStub(relay));
            stub.remote.historyPushed("http://localhost/a.wml");
            stub.remote.historyBack();
            synchronized (calls) {
                // The loop rechecks the count after each wake, since the first notify comes after
                // only one call.
                while (calls.size() < 2) {
                    calls.wait();
                }
            }
            assertEquals("[pushed http://localhost/a.wml, back]", calls.toString());
        } finally {
            // Passing true unexports the relay even with calls in flight.
            UnicastRemoteObject.unexportObject(relay, true);
        }
    }

    private static class DeviceBrowserHistoryListenerRemote {
        final com.nokia.wtk.plugin.DeviceBrowserHistoryListener remote;
        DeviceBrowserHistoryListenerRemote(com.nokia.wtk.plugin.DeviceBrowserHistoryListener remote) {
            this.remote = remote;
        }
    }
}
