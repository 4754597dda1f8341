package com.nokia.wtk.device;
import java.util.Iterator;

/**
 * Device service: the HTTP loader of a device, with its cache and cookies.
 */
public interface DeviceHTTPLoader {
    /**
     * PushData is a DeviceContentReceived, so it can be handed to pushContent.
     */
    void pushContent(DeviceContentReceived content);
    Iterator getCacheURLs();
    DeviceContentReceived getCachedContent(String url);
    void clearCache();
    Iterator getCookies();
    void clearCookies();
}
