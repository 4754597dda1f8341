/*
 * Stand-in for the toolkit's com.sun.kvem.environment.ToolkitDirs (not served by any registry);
 * not the real thing. LIB is the lib folder of the toolkit home: system property "kvem.home",
 * else the working directory.
 */
package com.sun.kvem.environment;

import java.io.File;

public class ToolkitDirs {

    public static final String LIB = System.getProperty("kvem.home", System.getProperty("user.dir"))
            + File.separator + "lib" + File.separator;
}
