package com.nokia.wtk.devsim.plugin;

import com.nokia.wtk.plugin.ProcessListener;
import com.nokia.wtk.util.RegistryAgent;

import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The device process a plug-in works with. It binds itself in the RMI registry as
 * //localhost:&lt;port&gt;/DeviceProcess:&lt;id&gt;:RMIProcessListener, so a device started with
 * "-listenerid &lt;id&gt;" reports its instance id through deviceStarted; an instance that is
 * already running is attached with setInstanceID.
 */
public class DeviceProcess extends UnicastRemoteObject implements ProcessListener {
    /**
     * The first part of the registry name this listener binds under.
     */
    private static final String NAME = "DeviceProcess";

    private int port;
    private String listenerID;
    private String deviceName;
    private String instanceID;
    private Process process;

    public DeviceProcess(int port) throws RemoteException {
        this.port = port;
    }

    /** Binds this listener under the next free id and returns that id. */
    public synchronized String bind() throws RemoteException, AlreadyBoundException, java.net.MalformedURLException {
        // Binds at most once; later calls return the same id, and the lock keeps two concurrent
        // callers from both binding.
        if (listenerID == null) {
            String id = String.valueOf(RegistryAgent.getUniqueObjectID("localhost", port, NAME));
            RegistryAgent.bind(getURL(id), this);
            listenerID = id;
        }
        return listenerID;
    }

    /** Unbinds this listener; the device process, if started here, keeps running. */
    public synchronized void unbind() {
        // Failures to unbind are ignored so that the unexport below still runs.
        if (listenerID != null) {
            try {
                RegistryAgent.unbind(getURL(listenerID));
            } catch (Exception e) {
                // already gone
            }
            listenerID = null;
        }
        try {
            // Passing true forces the unexport even while calls are still in progress.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (RemoteException e) {
            // not exported
        }
    }

    /**
     * Starts the device command with "-listenerid &lt;id&gt;" added and waits up to timeout ms for
     * the device to report; returns the instance id, null if none came, "-1" if the start failed.
     */
    public String start(String[] command, long timeout) throws Exception {
        String id = bind();
        // The array is two slots longer; for example, {"dev"} becomes {"dev", "-listenerid", "3"}
        // for listener id 3.
        String[] cmd = new String[command.length + 2];
        System.arraycopy(command, 0, cmd, 0, command.length);
        cmd[command.length] = "-listenerid";
        cmd[command.length + 1] = id;
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // The device's output and error go to this process's console.
        pb.inheritIO();
        process = pb.start();
        return waitForDevice(timeout);
    }

    public synchronized String waitForDevice(long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        // Loops because wait can wake before the id arrives; returns null once the timeout runs
        // out, and returns at once if timeout <= 0.
        while (instanceID == null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        return instanceID;
    }

    public synchronized void deviceStarted(String deviceName, String deviceID) {
        this.deviceName = deviceName;
        this.instanceID = deviceID;
        // Wakes any thread blocked in waitForDevice.
        notifyAll();
    }

    public synchronized String getInstanceID() {
        return instanceID;
    }

    public synchronized void setInstanceID(String instanceID) {
        this.instanceID = instanceID;
    }

    public synchronized String getDeviceName() {
        return deviceName;
    }

    public Process getProcess() {
        return process;
    }

    private String getURL(String id) {
        // For example, port 1099 and id 3 give //localhost:1099/DeviceProcess:3: followed by
        // RMI_PROCESS_LISTENER.
        return "//localhost:" + port + "/" + NAME + ":" + id + ":" + RMI_PROCESS_LISTENER;
    }
}
