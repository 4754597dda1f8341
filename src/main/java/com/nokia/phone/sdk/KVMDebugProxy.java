/*
 * Command-line entry point that hands its arguments to kdp.KVMDebugProxy, runs it, and exits with
 * its result code when that code is non-zero.
 */
package com.nokia.phone.sdk;

public class KVMDebugProxy
{
    public static void main(String[] args)
    {
        kdp.KVMDebugProxy debugproxy = new kdp.KVMDebugProxy();
        
        if (!debugproxy.parseArgs(args))
        {
            debugproxy.help();
        }
        
        int result =  debugproxy.go();
        
        if (result != 0)
        {
            System.exit(result);
        }
    }
}
