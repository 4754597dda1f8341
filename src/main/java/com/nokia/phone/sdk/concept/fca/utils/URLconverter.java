package com.nokia.phone.sdk.concept.fca.utils;

import java.io.File;

/**
 * This class includes static helper methods for
 * converting file names between the Java ME form and the native form.
 *
 */
public class URLconverter {

    /**
     * The character used as path separator in Java ME environment.
     */
    public static final char API_SEPARATOR_CHAR = '/';
    
    public static int counter;
    
    public static final String API_SEPARATOR = "/";
    
    /**
     * Converts a filename that uses the Java ME separator
     * to one that uses the native separator.
     *
     * @param abstractFilename
     *               a filename that uses the separator
     *               <code>API_SEPARATOR_CHAR</code> (API_SEPARATOR).
     * @return
     *         a filename that uses the native separator.
     * @see File
     */
    public static String toNativeFilename(String abstractFilename) {
        return abstractFilename.replace(API_SEPARATOR_CHAR, File.separatorChar);
    }
    

    /**
     * Converts a filename that uses the native separator
     * to one that uses the Java ME separator.
     *
     * @param nativeFilename
     *               a filename that uses the native separator.
     * @return a filename that uses the separator
     *         <code>API_SEPARATOR_CHAR</code> (API_SEPARATOR).
     * @see File
     */
    public static String toApiFilename(String nativeFilename) {
        return nativeFilename.replace(File.separatorChar, API_SEPARATOR_CHAR);
    }
    
}
