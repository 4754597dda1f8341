/*
 * Rewrites an emulator command line into a new option syntax. The line is split on whitespace and
 * the tokens are joined again with single spaces. Tokens not starting with "-X" are copied
 * unchanged. -Xverbose forms are mapped to -trace options through a fixed table,
 * "-Xjam:transient=value" becomes "-jam:transient value", and any other "-Xname:value" becomes
 * "-name value". The class keeps no state, and reformat is its only entry point.
 */
package com.nokia.wtk.devsim.plugin;

import java.util.StringTokenizer;

final class OptionsFormatter {

    private static final String JAM_TRANSIENT_OPT     = "-Xjam:transient";
    private static final String NEW_JAM_TRANSIENT_OPT = "-jam:transient";

    /**
     * Pairs of an accepted -Xverbose option and its replacement; a token must match the first
     * column exactly.
     */
    private static final String[][] xverboseOptions = {
        {"-Xverbose",              "-traceall"},
        {"-Xverbose:all",          "-traceall"},
        {"-Xverbose:allocation",   "-tracememoryallocation"},
        {"-Xverbose:bytecodes",    "-tracebytecodes"},
        {"-Xverbose:class",        "-traceclassloading"},
        {"-Xverbose:classverbose", "-traceclassloadingverbose "},
        {"-Xverbose:events",       "-traceevents"},
        {"-Xverbose:exceptions",   "-traceexceptions"},
        {"-Xverbose:frames",       "-traceframes"},
        {"-Xverbose:gc",           "-tracegc"},
        {"-Xverbose:gcverbose",    "-tracegcverbose"},
        {"-Xverbose:methods",      "-tracemethodcalls"},
        {"-Xverbose:methodsverbose",
                                   "-tracemethodcallsverbose"},
        {"-Xverbose:monitors",     "-tracemonitors"},
        {"-Xverbose:networking",   "-tracenetworking"},
        {"-Xverbose:stackchunks",  "-tracestackchunks"},
        {"-Xverbose:stackmaps",    "-tracestackmaps"},
        {"-Xverbose:threading",    "-tracethreading"},
        {"-Xverbose:verifier",     "-traceverifier"},
    };


    /*
     * Converts command line according to the following rules:
     * - Replaces "-Xverbose" (and its sub options) with
     *   the "-trace..." equivalents.
     * - Replaces "-Xjam:transient=<value>" with "-jam:transient <value>"
     * - Replaces any other "-Xoption:<value>" with "-option <value>"
     */

    public static String reformat( String cmdLine )
    {
        String          opt         = null;
        String          jamProp     = null;
        String          newOpt      = null;
        int             i           = -1;

        StringBuffer    sbOptions = new StringBuffer();
        StringTokenizer st   = new StringTokenizer( cmdLine );

        while( st.hasMoreTokens() )
        {
            opt = st.nextToken();
            // Adds a space before every token after the first, so no separator appears at the
            // start.
            if( sbOptions.length() > 0 )
                sbOptions.append(' ');

            if( !opt.startsWith( "-X" ) )
                sbOptions.append( opt );

            else {
                if(opt.startsWith("-Xverbose"))
                {
                    // The break leaves i at the match. A full scan leaves i equal to the table
                    // length, which the check below reports. For example, "-Xverbose:gc" becomes
                    // "-tracegc".
                    for( i = 0; i < xverboseOptions.length; i++ )
                    {
                        if( opt.equals( xverboseOptions[i][0] ) )
                        {
                            sbOptions.append( xverboseOptions[i][1] );
                            break;
                        }
                    }

                    if( i >= xverboseOptions.length )
                        System.err.println(
                                "Invalid command line option: " + opt +
                                ". Option ignored" );
                }

                else if( opt.startsWith( JAM_TRANSIENT_OPT ) )
                {
                    // The text after the last '=' is the value, so "-Xjam:transient=foo" becomes
                    // "-jam:transient foo". Without '=', only "-jam:transient" is written.
                    i = opt.lastIndexOf( "=" );

                    if( i != -1 )
                        newOpt = NEW_JAM_TRANSIENT_OPT +
                                  ' ' +
                                  opt.substring( i + 1 );

                    else
                        newOpt = NEW_JAM_TRANSIENT_OPT;

                    sbOptions.append( newOpt );
                }

                else
                {
                    // Splits at the first colon and drops the "-X" prefix: "-Xheapsize:64k"
                    // becomes "-heapsize 64k", "-Xa:b:c" becomes "-a b:c", and "-Xdebug" becomes
                    // "-debug".
                    i = opt.indexOf( ":" );
                    if( i != -1 )
                        newOpt = '-' +
                                 opt.substring( 2, i ) +
                                 ' ' +
                                 opt.substring( i + 1 );
                    else
                        newOpt = '-' + opt.substring( 2 );

                    sbOptions.append( newOpt );
                }
            }

        }

        return sbOptions.toString();
    }
}
