/*
 * Emulator variant that turns the wrapper's invocation parameters into a command line for a native
 * emulator and declares the JAD/JAR checks run before launch. formEmulatorCommand builds the
 * argument vector in a fixed order: binary, debug and proxy options, heap size, trace flags,
 * pass-through arguments, classpath, JAD name and finally the JAR. For a fixed set of names,
 * convertArgument rewrites pass-through arguments of the form -Xname[:value] into separate -name
 * and value entries. The UEI overload appends provisioning options to the ordinary command, and
 * usage prints the fixed help text.
 */
package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.StringVector;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

class S40_Emulator extends Emulator
{
    /**
     * Printed as-is by usage; no parsing code in this class reads its option list.
     */
    private String HelpText = "\n" +
"Usage:\n" +
"java -classpath <path> -Demulator.home=<emulator root dir> com.nokia.phone.sdk.Emulator\n" +
"       [options] -Xdescriptor < file>\n" +
"\n" +
"where:\n" +
"\n" +
"  -help\n" +
"      Shows emulator help text.\n" +
"\n" +
"  -version\n" +
"      Shows emulator version.\n" +
"\n" +
"  -http_proxy <host>:<port>\n" +
"      Specifies an HTTP proxy to use for networking.\n" +
"\n" +
"  -Xnew\n" +
"      Forces a new emulator instance to be created, even if\n" +
"      an existing emulator instance may be available for reuse.\n" +
"\n" +
"  -Xuse:<phone-number>\n" +
"      Specifies a particular emulator instance to be reused, if that emulator\n" +
"      instance exists and emulator instance reuse has been enabled.\n" +
"\n" +
"  -debugger\n" +
"      Runs the application with debugging enabled.\n" +
"\n" +
"  -dbg_port <port>\n" +
"      Specifies the TCP/IP port number to be used between\n" +
"      debugger and debug proxy. By default, the emulator\n" +
"      assigns the first unallocated port starting from 49152.\n" +
"\n" +
"  -port <port>\n" +
"      TCP/IP port number between VM and debug proxy.\n" +
"      By default, the emulator assigns the first unallocated\n" +
"      port starting from 49152.\n" +
"\n" +
"  -classpath <path>\n" +
"      Specifies the directories and JAR files to be searched\n" +
"      for classes. May include both library and application\n" +
"      class directories and JAR packages.\n" +
"\n" +
"  -Xkdpv:<level>\n" +
"      Specifies the message tracing level (0 to 9) for the debug proxy.\n" +
"\n" +
"  -Xdescriptor < file> | -jad < file>\n" +
"      Specifies the name of the JAD file to use for finding\n" +
"      the JAR to execute. The option must always be supplied.\n" +
"      JAR will be searched for using these rules:\n" +
"      (1) If JAD contains the entry for MIDlet-Jar-URL, and\n" +
"          (1.1) If URL is a relative file URL, look for JAR\n" +
"                using location of JAD file as reference.\n" +
"          (1.2) If URL is an absolute file URL, look for JAR\n" +
"                using the absolute path.\n" +
"      (2) If JAD does not contain the entry for MIDlet-Jar-URL,\n" +
"          search from the classpath.\n" +
"\n" +
"  -ontop\n" +
"      Keeps the emulator window always on top.\n" +
"\n" +
"  -heapsize <size in bytes>\n" +
"      Specifies the Java heap size for the emulator.\n" +
"\n" +
"  Tracing options:\n" +
"  -tracememoryallocation\n" +
"  -tracegarbagecollection\n" +
"  -tracegarbagecollectionverbose\n" +
"  -traceclassloading\n" +
"  -traceclassloadingverbose\n" +
"  -traceverifier\n" +
"  -tracestackmaps\n" +
"  -tracebytecodes\n" +
"  -tracemethodcalls\n" +
"  -tracemethodcallsverbose\n" +
"  -tracestackchunks\n" +
"  -traceframes\n" +
"  -traceexceptions\n" +
"  -traceevents\n" +
"  -tracemonitors\n" +
"  -tracethreading\n" +
"  -tracenetworking\n";

    public S40_Emulator()
    {
        super(new WrapperConfiguration(true, true));
    }

    protected boolean convertArgument(String arg,
                                      String match,
                                      StringVector vec)
    {
        String prefix = "-X" + match;
        if (arg.startsWith(prefix))
        {
            // A bare -Xname is accepted only for names starting with ontop, which take no value;
            // any other bare name is dropped with a warning.
            if ((arg.compareTo(prefix) == 0) &&
                (!match.startsWith("ontop")))
            {
                System.out.println("WARNING: missing : (colon)");
            }
            else if (arg.compareTo(prefix+":") == 0)
            {
                // A name followed by a colon and nothing else is also dropped.
                System.out.println("WARNING: missing argument");
            }
            else
            {
                // The converted switch is added before its value, so -Xontop yields just -ontop.
                vec.add(new String("-" + match));
                if (arg.length() > prefix.length())
                {
                    int lenpref = prefix.length();
                    // The value is taken only after a colon directly following the name, so
                    // -Xinboxfoo adds -inbox with no value.
                    if (arg.charAt(lenpref) == ':')
                    {
                        String str = arg.substring(lenpref+1);
                        if (str != null && str.length() != 0)
                        {
                            vec.add(str);
                        }
                    }
                }
            }
            return true;
        }

        return false;
    }
    
    /**
     * The UEI form adds JAM provisioning after the ordinary command.
     */
    protected StringVector formEmulatorCommand(UEIInvocationParameters param)
    {
        // The cast selects the InvocationParameters overload; without it, overload resolution
        // would pick this method again.
        StringVector vec = formEmulatorCommand((InvocationParameters)param);
        if (param.isJAMInstall())
        {
            vec.add("-provisioning");
            vec.add(param.getJAMInstallURL().toString());
        }
        return vec;
    }

    protected StringVector formEmulatorCommand(InvocationParameters param)
    {
        StringVector vec = new StringVector();
        String prev = null;
        String jar = null;

        // The binary is always element 0, so the vector can serve directly as an exec argument
        // array.
        vec.add(param.getEmulatorBinary());
        if (param.getDebugMode() == true)
        {
            vec.add("-debugger");
            vec.add("-vm_port");
            vec.add(Integer.toString(param.getKvmPort()));
        }
        if (param.getProxyHost() != null)
        {
            vec.add("-http_proxy");
            // Proxy host and port are joined as host:port into a single argument.
            vec.add(param.getProxyHost() + ":" + param.getProxyPort());
        }
        // A heap size of zero or less leaves out the -heapsize pair entirely.
        if (param.getHeapSize() > 0)
        {
            vec.add("-heapsize");
            vec.add(Integer.toString(param.getHeapSize()));
        }
        // Each set trace flag adds one switch, in this fixed order regardless of how the options
        // were given.
        if (param.getTraceCalls() == true)
        {
            vec.add("-tracemethodcalls");
        }
        if (param.getTraceNetworking() == true)
        {
            vec.add("-tracenetworking");
        }
        if (param.getTraceGcVerbose() == true)
        {
            vec.add("-tracegcverbose");
        }
        if (param.getTraceExceptions() == true)
        {
            vec.add("-traceexceptions");
        }
        if (param.getTraceStackchunks() == true)
        {
            vec.add("-tracestackchunks");
        }
        if (param.getTraceFrames() == true)
        {
            vec.add("-traceframes");
        }
        if (param.getTraceClassVerbose() == true)
        {
            vec.add("-traceclassloadingverbose");
        }
        if (param.getTraceEvents() == true)
        {
            vec.add("-traceevents");
        }
        if (param.getTraceAllocation() == true)
        {
            vec.add("-tracememoryallocation");
        }
        if (param.getTraceStackmaps() == true)
        {
            vec.add("-tracestackmaps");
        }
        if (param.getTraceClass() == true)
        {
            vec.add("-traceclassloading");
        }
        if (param.getTraceAll() == true)
        {
            vec.add("-traceall");
        }
        if (param.getTraceVerifier() == true)
        {
            vec.add("-traceverifier");
        }
        if (param.getTraceMonitors() == true)
        {
            vec.add("-tracemonitors");
        }
        if (param.getTraceGc() == true)
        {
            vec.add("-tracegc");
        }
        if (param.getTraceCallsVerbose() == true)
        {
            vec.add("-tracemethodcallsverbose");
        }
        if (param.getTraceThreading() == true)
        {
            vec.add("-tracethreading");
        }
        if (param.getTraceBytecodes() == true)
        {
            vec.add("-tracebytecodes");
        }

        // Pass-through arguments keep their original order; each one is converted, copied, or held
        // back as the JAR.
        for (Enumeration e = param.getOtherParams().elements(); e.hasMoreElements();)
        {
            String arg = (String)e.nextElement();
    
            // An argument ending in .jar is taken as the JAR, unless the previous kept argument
            // was -classpath, in which case it is the classpath value. If several arguments
            // qualify, the last one wins.
            if (!arg.endsWith(".jar") ||
                (prev != null && prev.compareTo("-classpath") == 0))
            {
                /* convert the following:
                    Xinbox:url
                    Xoutbox:url
                    Xontop
                    Xhttp_proxy:url
                    Xprovisioning:url
                    Xlanguage:code
                    Xphonenumber:phonenumber
                    Xsecurity_domain:domain
                */
                if (!convertArgument(arg, "inbox", vec) &&
                    !convertArgument(arg, "outbox", vec) &&
                    !convertArgument(arg, "ontop", vec) &&
                    !convertArgument(arg, "http_proxy", vec) &&
                    !convertArgument(arg, "provisioning", vec) &&
                    !convertArgument(arg, "phonenumber", vec) &&
                    !convertArgument(arg, "language", vec) &&
                    !convertArgument(arg, "security_domain", vec))
                {
                    // Arguments matching none of the names are copied unchanged.
                    vec.add(arg);
                }

                // prev is updated only for kept arguments, so a .jar taken as the JAR never
                // becomes prev.
                prev = arg;
            }
            else
            {
                // assume arg is the jar argument
                jar = arg;
            }
        }
        
        String classpath = null;
        // An empty classpath is treated like none, so no -classpath pair is added.
        if ((param.getClassPath() != null) &&
            (!param.getClassPath().equals("")))
        {
            classpath = param.getClassPath();
        }
        
        // placed after all other params
        if ((classpath != null) && (!classpath.equals("")))
        {
            // The classpath is one argument of the exec array, so paths with spaces stay whole.
            vec.add("-classpath");
            vec.add(classpath);
        }

        // next arg is the jad file name
        if (param.getJadFileName() != null)
        {
            // The JAD name follows the classpath and precedes the JAR; with JAD a.jad and JAR
            // a.jar the command ends ... a.jad a.jar.
            vec.add(param.getJadFileName());
        }

        if (jar != null) {
            vec.add(jar);
        }

        return vec;
    }

    /**
     * Returns a new list on each call holding seven checks: size limits on the JAR and its data,
     * attributes required in both JAD and JAR, and allowed values for the profile and
     * configuration manifest attributes.
     */
    protected List getJADJARChecks()
    {
        ArrayList list = new ArrayList(5);

        // The leading null lets a manifest that omits the attribute pass; a present value must
        // match one of the listed strings exactly.
        String microeditionProfile[] = {null, "MIDP-1.0", "MIDP-2.0", "MIDP-2.1"};
        String microeditionConfiguration[] = {null, "CLDC-1.0", "CLDC-1.1"};

        // The same limit, 524288, is passed to both size checks.
        list.add(new JARSizeCheck(524288L));
        list.add(new DataSizeCheck(524288L));

        list.add(new JADandJARattribute("MIDlet-Name"));
        list.add(new JADandJARattribute("MIDlet-Vendor"));
        // MIDlet-Version uses the two-argument constructor with false, unlike name and vendor.
        list.add(new JADandJARattribute("MIDlet-Version", false));

        list.add(new JARattributeOneOf("MicroEdition-Profile", microeditionProfile));
        list.add(new JARattributeOneOf("MicroEdition-Configuration", microeditionConfiguration));

        return list;
    }

    protected void usage()
    {
        System.out.print(HelpText);
    }
}
