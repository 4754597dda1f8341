package com.nokia.wtk.device;

/**
 * Host service told of changes to the HTTP cache of a device.
 */
public interface DeviceHTTPCacheListener {
    void cacheCleared();
    /**
     * Entries are keyed by URL, the same key getCachedContent takes.
     */
    void cacheItemChanged(String url);
    void cacheItemAdded(String url);
    void cacheItemRemoved(String url);
}
