package com.nokia.wtk.device;

/**
 * Host service told of changes to the history of a device browser.
 */
public interface DeviceBrowserHistoryListener {
    /**
     * ExampleHost waits up to 10 s for this call after a load.
     */
    void historyPushed(String label);
    void historyRefreshed(String label);
    void historyPopped();
    void historyBack();
    void historyForward();
    void historyCleared();
    void historyTrimmed();
}
