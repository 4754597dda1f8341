/*
 * Stand-in for the toolkit's com.sun.kvem.util.ToolkitResources (not served by any registry); not
 * the real thing. Looks texts up in com/sun/kvem/util/ToolkitResources.properties on the class
 * path; an unknown key is returned as it is.
 */
package com.sun.kvem.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ToolkitResources {

    public static String getString(String key) {
        try {
            return ResourceBundle.getBundle("com.sun.kvem.util.ToolkitResources").getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
