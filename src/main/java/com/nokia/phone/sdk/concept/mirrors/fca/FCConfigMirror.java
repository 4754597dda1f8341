/*
 * Static entry points that report file-system configuration. The mounted roots and whether
 * removable roots are supported come from the shared FileSystems instance, while system properties
 * come from the config reader. Each call logs its own name first, then returns the delegate's
 * result unchanged.
 */
package com.nokia.phone.sdk.concept.mirrors.fca;

import com.nokia.phone.sdk.concept.fca.FileSystems;
import com.nokia.phone.sdk.concept.fca.config.FCconfig;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;

public class FCConfigMirror implements Protection {
    
    public static String[] listRoots() {
        Log.debug("FCA SIM: FCConfigMirror.listRoots()");
        return FileSystems.getInstance().listMountedRoots();        
    }
    
    public static boolean removeableRoots() {
        Log.debug("FCA SIM: FCConfigMirror.removeableRoots()");
        return FileSystems.getInstance().removeableRootsSupported();
    }
    
    public static String[] getSystemProperties() {
        Log.debug("FCA SIM: FCConfigMirror.getSystemProperties()");
        return FCconfig.getConfigReader().loadSystemProperties();
    }

}
