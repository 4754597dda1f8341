/*
 * Binds an exported placeholder object in an in-process RMI registry under a device-style name. It
 * then runs RegistryLister in a child JVM against that host and port and scans the child's merged
 * output for the line listing the binding. RegistryAgentTest also uses freePort.
 */
package com.nokia.wtk.util;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class RegistryListerTest {

    /**
     * The probe socket is closed before returning so the caller can bind the port.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** The tool, started as a user starts it, prints what is bound in the registry. */
    @Test(timeout = 30000)
    public void listsTheBindingsOfARegistry() throws Exception {
        int port = freePort();
        Registry registry = LocateRegistry.createRegistry(port);
        Remote thing = new Remote() {};
        try {
            registry.bind("S40:2011:RMIDevice", UnicastRemoteObject.exportObject(thing, 0));
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), RegistryLister.class.getName(),
                    "localhost", String.valueOf(port), "200").redirectErrorStream(true).start();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                boolean listed = false;
                // Reading stops at the first matching line; if the child's output ends first,
                // readLine returns null and the assert fails.
                while (!listed && (line = in.readLine()) != null) {
                    listed = line.equals("server 0 - //localhost:" + port + "/S40:2011:RMIDevice");
                }
                assertTrue(listed);
            } finally {
                p.destroy();
                p.waitFor();
            }
        } finally {
            // The object is unexported before its registry, even when the child failed.
            UnicastRemoteObject.unexportObject(thing, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
