/*
 * Command-line wrapper that runs a native preverifier executable located under the emulator's root
 * directory. main first resolves the executable path into the static field through initialize,
 * exiting with 1 if no root is set. preverify then runs the executable with the caller's arguments
 * unchanged, relays its output and mirrors a non-zero exit code.
 */
package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.StreamCopier;

import java.io.File;

public class Preverifier
{
    /**
     * Full path of the executable, set by initialize and read by preverify, so initialize must run
     * first.
     */
    private static String preverifier = null;
    
    public static void main(String[] args)
    {
        Preverifier wrapper = new Preverifier();
        
        if (wrapper.initialize() != 0) 
        {
            System.exit(1);
        }
        
        wrapper.preverify(args);
    }
    
    private int initialize()
    {
        String binary = null;
        String root = null;
        
        try
        {
            binary = System.getProperty("preverifier.binary");
        }
        catch (Exception e) {}
        
        if (binary == null) 
        {
            // The default is relative to the root, so with emulator.home=/opt/emu on a '/'
            // platform the result is /opt/emu/bin/preverify.
            binary = "bin" + File.separator + "preverify";
        }
        
        try
        {
            root = System.getProperty("emulator.home");
            
            if (root == null) 
            {
                // kvem.home is consulted only when emulator.home is unset.
                root = System.getProperty("kvem.home");
            }
            
            preverifier = root + File.separator + binary;
        }
        catch (Exception e) {}
        
        if (root == null) 
        {
            System.err.println("System property emulator.home not set.");
            System.out.println(usage());
            preverifier = null;
            return 1;
        }
        
        preverifier = root + File.separator + binary;
        return 0;
    }
    
    private void preverify(String[] args)
    {
        try
        {
            // The executable becomes element 0 and the caller's arguments follow in order, so the
            // args -d out Foo give [path, -d, out, Foo].
            String[] p = new String[args.length + 1];
            p[0] = preverifier;
            System.arraycopy(args, 0, p, 1, args.length);
            Process process = Runtime.getRuntime().exec(p);
            // Both pipes are drained on their own threads so the child cannot stall on a full
            // output buffer while this thread waits.
            StreamCopier output = new StreamCopier(process.getInputStream(), 
                    System.out);
            StreamCopier error = new StreamCopier(process.getErrorStream(), 
                    System.err);
            (new Thread(output)).start();
            (new Thread(error)).start();
            // An interrupted wait is retried. A zero exit returns normally, and any other code
            // ends this JVM with that same code.
            while (true)
            {
                try
                {
                    int retval = 0;
                    
                    if ((retval = process.waitFor()) == 0)
                    {
                        break;
                    }
                    else
                    {
                        System.exit(retval);
                    }
                }
                catch (java.lang.InterruptedException e) {}
            } // wait
        }
        catch (Exception e)
        {
            // Reached when exec or the setup before it throws, for instance when the path does not
            // name a runnable file.
            System.err.println("Cannot execute " + preverifier);
            System.out.println();
            System.out.println(usage());
            System.exit(1);
        }
    }
    
    private String usage() 
    {
        return 
        "Usage: java -classpath <path> -Demulator.home=<emulator root directory> " + 
        getClass().getName() + " [options] classnames|dirnames ...\n" +
        "\n" +
        "where options include:\n" +
        "   -classpath <directories separated by ';'>\n" +
        "       Directories in which to look for classes\n" +
        "   -d <directory> Directory in which output is written (default is ./output/)\n" +
        "   @<filename> Read command line arguments from a text file\n";
    }
}
