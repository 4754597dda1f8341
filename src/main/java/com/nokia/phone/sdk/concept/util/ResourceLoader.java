/*
 * Reads a classpath resource or a file completely into a byte array, optionally keeping classpath
 * results in a static table keyed by resource name. The caching overload delegates to the plain
 * overload, which picks a class loader from the caller object and hands the stream to readContent.
 * Any failure, including a resource that cannot be found, is logged and returned as null.
 */
package com.nokia.phone.sdk.concept.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Resource loading utility which is capable of loading resources from JAR
 */
public class ResourceLoader {
    /**
     * Public and mutable, so a change takes effect on the next readContent call.
     */
    public static int LOAD_BUFFER_SIZE = 2048;

    private static Hashtable RESOURCE_CACHE = null; // Resource cache

    static {
        synchronized (ResourceLoader.class) {
            RESOURCE_CACHE = new Hashtable(20);
        }
    }

    // --------------------------------------------------------------------------
    public static byte[] loadResource(String resource, Object caller, boolean cacheResult) {

        // A hit returns the stored array itself, so every caching caller shares one instance.
        if (cacheResult && RESOURCE_CACHE.containsKey(resource)) {
        	
            return (byte[]) RESOURCE_CACHE.get(resource);
        }

        byte[] rsc = loadResource(resource, caller);
        // Null results are never stored, so a missing resource is looked up again on each call.
        if (cacheResult && rsc != null) {
            RESOURCE_CACHE.put(resource, rsc);
        }
        return rsc;
    }

    // --------------------------------------------------------------------------

    public static byte[] loadResource(String resource, Object caller) {
        try {
            InputStream in = null;
            ClassLoader loader;
           
            // Classes loaded by the bootstrap loader report a null loader, so the system loader is
            // used instead.
            if ((loader = caller.getClass().getClassLoader()) == null) {
                in = ClassLoader.getSystemResourceAsStream(resource);
            } else {
                in = loader.getResourceAsStream(resource);
            }

            // A missing resource yields a null stream, whose read throws and lands in the catch
            // below.
            return readContent(in);

        } catch (Exception e) {
            Log.warning("ResourceLoader: Could not load resource " + "named as:" + resource);
        }

        return null;
    }

    // --------------------------------------------------------------------------
    public static byte[] loadResourceFromFile(File f) {
        try {
            InputStream in = new FileInputStream(f);
            return readContent(in);
        } catch (Exception e) {
            Log.warning("ResourceLoader: Could not load file " + "named as:" + f);
        }
        return null;
    }

    // --------------------------------------------------------------------------

    private static synchronized byte[] readContent(InputStream in) throws Exception {
        // Read resource
        byte[] buffer = new byte[LOAD_BUFFER_SIZE];
        int readCount = 0;

        // Load resource to buffer
        ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
        // A 5000-byte input with a 2048 buffer reads 2048, 2048 and 904 bytes, then read returns
        // -1 and the loop ends.
        while ((readCount = in.read(buffer, 0, buffer.length)) > 0) {
            memoryBuffer.write(buffer, 0, readCount);
        }
        memoryBuffer.flush();

        return memoryBuffer.toByteArray();

    }
}
