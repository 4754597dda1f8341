/*
 * Writes the whole byte array to standard output as raw bytes, with no character encoding.
 */
package com.nokia.phone.sdk.concept.mirrors.debug;

import com.nokia.phone.sdk.concept.util.Protection;

public class Debug implements Protection {

    public static void writeOut(byte[] bytes) {
        System.out.write(bytes, 0, bytes.length);  
    }
    
}
