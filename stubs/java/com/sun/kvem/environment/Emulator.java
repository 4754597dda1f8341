/*
 * Stand-in for the toolkit's emulator interface com.sun.kvem.environment.Emulator (not served by
 * any registry); not the real thing. The toolkit host calls run(Properties, String[]) on the
 * emulator class it loads.
 */
package com.sun.kvem.environment;

import java.util.Properties;

public interface Emulator {

    /**
     * Runs the emulator with the toolkit's properties and the command-line arguments.
     * @return the exit status, 0 on success
     */
    int run(Properties props, String[] args);
}
