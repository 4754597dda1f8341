/*
 * Global, mutable verbosity threshold that callers check before logging.
 */
package com.nokia.example.nfc.app.util;

public class LogLevel
{
    public static int level = 5;
    
    public static final int MAX_HEX_LEN = 256;
    
    private LogLevel()
    {
    }
}
