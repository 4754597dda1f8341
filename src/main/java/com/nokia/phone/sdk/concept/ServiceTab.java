package com.nokia.phone.sdk.concept;

/**
 * Preferences tab with the device's extension settings (device_info/extension).
 * Saving writes the table into the configuration; resetting reloads the table
 * from it, dropping unsaved edits; using defaults shows the first-read values.
 */
public class ServiceTab extends SectionTab {


    public ServiceTab() {
        super("extension");
        load();
    }

    public void saveSettings() {
        store();
    }

    public void resetSettings() {
        // Drops unsaved edits; the defaults from the first load stay.
        load();
    }

    public void setUseDefaults(boolean useDefaults) {
        // false changes nothing; the table keeps what it shows.
        if (useDefaults) {
            showDefaults();
        }
    }
}
