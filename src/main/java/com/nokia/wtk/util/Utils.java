package com.nokia.wtk.util;

import java.io.File;

/**
 * System helpers.
 */
public class Utils {

    private Utils() {
    }

    /** Returns the boolean value of a system property, or <code>def</code> when it is not set. */
    public static boolean getSystemProperty(String key, boolean def) {
        String value = System.getProperty(key);
        // Boolean.valueOf is true only for "true" in any case. Any other value that is set, e.g.
        // "yes", gives false, not def.
        return value == null ? def : Boolean.valueOf(value.trim()).booleanValue();
    }

    /** Returns the path of the java launcher of the running VM. */
    public static String getJavaPath() {
        // Built from java.home as java.home/bin/java. No file-name suffix is added for any
        // platform.
        return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    }
}
