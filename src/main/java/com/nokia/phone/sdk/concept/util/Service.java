/*
 * Lifecycle contract for components that can be started, stopped and queried.
 */
package com.nokia.phone.sdk.concept.util;

public interface Service extends Protection{

    void startService();
    void stopService();
    boolean isRunning();
    
}
