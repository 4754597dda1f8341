package com.nokia.wtk.device;

/**
 * Host service told of changes to the cookies of a device.
 */
public interface DeviceHTTPCookiesListener {
    void cookiesCleared();
    void cookieChanged(String domain, String[] cookies);
    void cookieAdded(String domain, String[] cookies);
    /**
     * Takes domains only, and one call can remove several domains.
     */
    void cookieRemoved(String[] domains);
}
