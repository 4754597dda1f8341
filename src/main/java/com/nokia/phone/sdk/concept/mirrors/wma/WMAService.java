/*
 * Service whose start triggers the one-time WMA configuration load. The running flag only records
 * start and stop calls, and stopping does not undo the load.
 */
package com.nokia.phone.sdk.concept.mirrors.wma;

import com.nokia.phone.sdk.concept.util.Service;

/**
 * Service that initialises the WMA configuration
 */
public class WMAService implements Service {

    private boolean running;

    public void startService() {
        WMAConfigMirror.init();
        running = true;
    }

    public void stopService() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
