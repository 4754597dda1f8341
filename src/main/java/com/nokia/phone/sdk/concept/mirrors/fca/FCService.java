/*
 * Starts and stops the shared file-system layer for the service framework. A running flag ensures
 * shutdown runs only after a start.
 */
package com.nokia.phone.sdk.concept.mirrors.fca;

import com.nokia.phone.sdk.concept.fca.FileSystems;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.Service;

public class FCService implements Service, Protection {

    private boolean running;
    public FCConfigMirror theFCConfigMirror;
    
    public void startService() {
        FileSystems.getInstance().init();
        running = true;
    }

    public void stopService() {
        // A stop without a prior start, or a second stop, skips shutdown but still clears the
        // flag.
        if (isRunning()) {
            FileSystems.getInstance().shutdown();
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }


}
