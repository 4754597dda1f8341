package com.nokia.phone.sdk.concept;

import java.awt.event.ActionEvent;

/**
 * Preferences tab with the device's protocol entries (device_info/protocols).
 * Saving writes the table into the configuration.
 */
public class InfoTab extends SectionTab {

    public InfoTab() {
        super("protocols");
        // Loading in the constructor also records the defaults that restoreDefaults shows.
        load();
    }

    public void saveSettings() {
        store();
    }

    public void restoreDefaults(ActionEvent e) {
        showDefaults();
    }
}
