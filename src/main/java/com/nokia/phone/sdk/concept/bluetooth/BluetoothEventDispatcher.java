/*
 * Callbacks for a discovery run: start, hosts found, stop, error.
 */
package com.nokia.phone.sdk.concept.bluetooth;

public interface BluetoothEventDispatcher {
    public void onStart();
    
    public void onHostsDiscovered(HCIHostInfo[] foundHosts);
    
    public void onStop();
    
    public void onError();
}
