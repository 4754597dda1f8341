package com.nokia.phone.sdk.concept;

import java.awt.event.ActionEvent;

/**
 * Preferences tab with the device profile: the entries of device_info/common
 * (display colours, pixel depth, pointer support...). Applying writes them
 * into the configuration.
 */
public class ProfileTab extends SectionTab {

    public ProfileTab() {
        // Nothing is loaded here: the table stays empty until loadSettings, and applying before
        // that writes nothing.
        super("common");
    }

    public void loadSettings() {
        load();
    }

    public void applySettings(ActionEvent e) {
        store();
    }

    public void restoreDefaults(ActionEvent e) {
        showDefaults();
    }
}
