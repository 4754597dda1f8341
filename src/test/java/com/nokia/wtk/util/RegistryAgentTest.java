package com.nokia.wtk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class RegistryAgentTest {

    /**
     * A bound object is bound again once the registry it lived in is replaced by an empty one,
     * and the instance ids of the device bindings are found by device name.
     */
    /** A new registry on the port, once RMI has let the old one's socket go. */
    private static Registry restart(int port) throws Exception {
        for (int i = 0;; i++) {
            try {
                Registry registry = LocateRegistry.createRegistry(port);
                assertEquals(0, registry.list().length);
                return registry;
            } catch (java.rmi.server.ExportException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test(timeout = 40000)
    public void bindsAgainIntoARestartedRegistry() throws Exception {
        int port = RegistryListerTest.freePort();
        String url = "//localhost:" + port + "/S40:2011:RMIDevice";
        Registry registry = LocateRegistry.createRegistry(port);
        Remote device = new Remote() {};
        UnicastRemoteObject.exportObject(device, 0);
        try {
            RegistryAgent.bind(url, device);
            assertArrayEquals(new String[] {"2011"},
                    RegistryAgent.lookupInstancesByDevice("localhost", port, "S40"));

            UnicastRemoteObject.unexportObject(registry, true);
            registry = restart(port);

            long end = System.currentTimeMillis() + 30000;
            while (registry.list().length == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            assertArrayEquals(new String[] {"S40:2011:RMIDevice"}, registry.list());
            RegistryAgent.unbind(url);
            assertEquals(0, Naming.list("//localhost:" + port).length);
        } finally {
            // the registry stays up until the VM ends: the agent's keep-alive thread would
            // otherwise start a registry process of its own for this port
            UnicastRemoteObject.unexportObject(device, true);
        }
    }
    /** An error from a running registry reaches the caller of bind instead of a registry spawn. */
    @Test(timeout = 20000)
    public void errorFromARunningRegistryReachesTheCaller() throws Exception {
        int port = RegistryListerTest.freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            RegistryAgent.bind("//localhost:" + port + "/S40:2012:RMIDevice", new Remote() {});
            fail("an object that is neither exported nor serializable was bound");
        } catch (java.rmi.MarshalException expected) {
        } finally {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    /** With phone number 201 and instance 2000 running, the next instance gets 2002, not 2000 again. */
    @Test(timeout = 20000)
    public void handsOutAnInstanceIdNotInUse() throws Exception {
        int port = RegistryListerTest.freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        Remote device = new Remote() {};
        try {
            Remote stub = UnicastRemoteObject.exportObject(device, 0);
            registry.bind("S40:201:RMIDevice", stub);
            registry.bind("S40:2000:RMIDevice", stub);
            assertEquals(2002, RegistryAgent.getUniqueInstanceID("localhost", port, "20", 0));
        } finally {
            UnicastRemoteObject.unexportObject(device, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    /** A name without a colon in the registry does not stop the lookup of device instances. */
    @Test(timeout = 20000)
    public void findsInstancesBesideANameWithoutColon() throws Exception {
        int port = RegistryListerTest.freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        Remote device = new Remote() {};
        try {
            Remote stub = UnicastRemoteObject.exportObject(device, 0);
            registry.bind("Logger", stub);
            registry.bind("S40:2011:RMIDevice", stub);
            assertArrayEquals(new String[] {"2011"},
                    RegistryAgent.lookupInstancesByDevice("localhost", port, "S40"));
        } finally {
            UnicastRemoteObject.unexportObject(device, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
