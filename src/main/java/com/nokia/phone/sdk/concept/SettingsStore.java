package com.nokia.phone.sdk.concept;

import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;

/**
 * Writes the simulator's configuration, with the settings the tabs have put
 * into it, back to its file.
 */
public class SettingsStore {

    public void save() {
        ConfigurationBase config = SimulatorBase.getConfigurationBase();
        // With no configuration loaded, nothing is written.
        if (config != null) {
            config.save();
        }
    }
}
