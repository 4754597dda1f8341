/*
 * Stand-in for the toolkit's com.sun.kvem.environment.Debug (not served by any registry); not the
 * real thing. Level-filtered console tracing per class; the level comes from the system property
 * "kvem.debug.level" (default 0 = quiet).
 */
package com.sun.kvem.environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class Debug {

    private final String name;

    private Debug(String name) {
        this.name = name;
    }

    public static Debug create(Class cls) {
        return new Debug(cls.getName());
    }

    /** Copies the file's properties into the system properties that are not set yet. */
    public static void mergeSystemProperties(File file) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (System.getProperty(key) == null) {
                System.setProperty(key, props.getProperty(key));
            }
        }
    }

    private static boolean enabled(int level) {
        return level <= Integer.getInteger("kvem.debug.level", 0).intValue();
    }

    public void println(int level, String message) {
        if (enabled(level)) {
            System.err.println("[" + name + "] " + message);
        }
    }

    public void exception(int level, Throwable t) {
        if (enabled(level)) {
            System.err.println("[" + name + "] " + t);
            t.printStackTrace();
        }
    }
}
