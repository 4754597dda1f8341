/*
 * Accepts regular files whose lower-cased name ends with one of
 * UEIConstants.JAVA_LIBRARY_EXTENSIONS; directories never pass.
 */
package com.nokia.phone.sdk.util;

import com.nokia.phone.sdk.UEIConstants;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the Java library files (UEIConstants.JAVA_LIBRARY_EXTENSIONS: .jar and .zip).
 */
public class JavaLibraryFileFilter implements FileFilter {

    public boolean accept(File file) {
        if (!file.isFile())
            return false;
        // Lower-casing lets a name such as LIB.JAR match a lower-case extension.
        String name = file.getName().toLowerCase();
        for (int i = 0; i < UEIConstants.JAVA_LIBRARY_EXTENSIONS.length; i++) {
            if (name.endsWith(UEIConstants.JAVA_LIBRARY_EXTENSIONS[i]))
                return true;
        }
        return false;
    }
}
