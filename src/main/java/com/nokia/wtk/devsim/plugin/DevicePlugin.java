package com.nokia.wtk.devsim.plugin;

import com.nokia.wtk.device.Device;
import com.nokia.wtk.device.DeviceProperty;
import com.nokia.wtk.util.SdkConfig;

import java.io.File;
import java.rmi.RemoteException;

/**
 * The device-simulation plug-in a diagnostics host loads. It holds the device's configuration
 * (whose "device.resources" entry names the resources jarfile and its configuration entry), the
 * resources, the services built from them and the device process they talk to. Device services
 * come from getInstanceOf, host services go in through setInstanceOf.
 */
public class DevicePlugin implements Device {
    private File deviceDirectory;
    private DeviceServices services;
    private DeviceResources resources;
    private DeviceConfiguration configuration;
    private DeviceQuery query;
    private DeviceProcess process;

    public DevicePlugin(File deviceDirectory, DeviceProperty.Set properties) {
        this.deviceDirectory = deviceDirectory;
        // Each helper is given this plugin so it can reach the others; properties are set last,
        // once all four helpers exist.
        services = new DeviceServices(this);
        resources = new DeviceResources(this);
        configuration = new DeviceConfiguration(this);
        query = new DeviceQuery(this);
        configuration.setProperties(properties);
    }

    /**
     * Attaches to a running instance of the device named by "device.basename"; the instance id
     * is the one already set on the process, or else the first running one.
     */
    public void openDevice() {
        try {
            // The process is created once and then kept; a process set through setDeviceProcess is
            // used as it is.
            if (process == null) {
                process = new DeviceProcess(SdkConfig.getRmiRegistryPort());
            }
        } catch (RemoteException e) {
            // Creating a UnicastRemoteObject exports it, so a RemoteException here means the
            // export failed.
            throw new IllegalStateException("Unable to export the device process listener: " + e);
        }
        // An id that is already known, from deviceStarted or setInstanceID, takes precedence over
        // querying the registry.
        if (process.getInstanceID() == null) {
            String[] instances = query.queryInstances();
            if (instances.length == 0) {
                throw new IllegalStateException("No running device instance");
            }
            // When several instances are running, the first one returned by the query is used.
            process.setInstanceID(instances[0]);
        }
    }

    public void closeDevice() {
        // Does nothing before the first openDevice; the process field is left in place afterwards.
        if (process != null) {
            process.unbind();
        }
    }

    public Object getInstanceOf(Class cls) {
        return services.getDeviceService(cls);
    }

    public boolean setInstanceOf(Class cls, Object o) {
        return services.setHostService(cls, o);
    }

    public Object getDeviceServices() {
        return services;
    }

    public Object getDeviceResources() {
        return resources;
    }

    public Object getDeviceConfiguration() {
        return configuration;
    }

    public Object getDeviceQuery() {
        return query;
    }

    public Object getDeviceProcess() {
        return process;
    }

    public void setDeviceProcess(DeviceProcess process) {
        this.process = process;
    }

    public File getDeviceDirectory() {
        return deviceDirectory;
    }
}
