/*
 * Writes a configuration holding two properties, one under common and one under extension, to a
 * temp home's bin/concept_config.xml. It builds a Configuration from the same bytes and installs
 * it with SimulatorBase.setConfiguration before any TabPanel or ConceptSimulator is created. The
 * tests edit row 0, column 1 of a tab's model and drive Save, Reset, applySettings and
 * handleDefaults, checking both the model and the element in the configuration tree. Others cover
 * a configuration without skins or window area, rejection of input with no markup, and the
 * security domain's default when its file is missing.
 */
package com.nokia.phone.sdk.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.phone.sdk.concept.util.config.Configuration;
import com.nokia.phone.sdk.concept.util.config.SecurityConfiguration;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The preferences' Save and Reset round trip, and the rules of the
 * configuration the simulator starts from.
 */
public class PreferencesTest {

    private static final String XML = "<?xml version=\"1.0\"?>\n<c><device_info><common>"
            + "<property name=\"erase_color\" value=\"16777215\"/></common><extension>"
            + "<property name=\"heap\" value=\"1\"/></extension></device_info></c>\n";

    private Configuration load() throws Exception {
        // createTempFile reserves a unique name, and deleting that file frees the name for a
        // directory at the same path.
        File home = File.createTempFile("home", "");
        home.delete();
        new File(home, "bin").mkdirs();
        File file = new File(home, "bin/concept_config.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write(XML.getBytes("ISO-8859-1"));
        out.close();
        // The Configuration is built from the bytes. The file is written as well and its path set,
        // so Save has a target on disk.
        Configuration config = new Configuration(XML.getBytes("ISO-8859-1"));
        config.setExecHomeDir(home.getPath());
        config.setConfigurationFile(file.getPath());
        // Static install: every test calls load first, so each one starts from a fresh
        // configuration.
        SimulatorBase.setConfiguration(config);
        return config;
    }

    private XMLElement entry(Configuration config, String section) {
        // Returns the first child of the named section under the configuration root. Each section
        // here has one property, so this is that property's element.
        return config.getConfigRoot().getChild(section).getChildren()[0];
    }

    @Test(timeout = 30000)
    public void saveStoresEditsAndResetDropsUnsavedOnes() throws Exception {
        Configuration config = load();
        TabPanel panel = new TabPanel();
        // As the assertions show, row 0 of the service tab is the extension heap property, and
        // column 1 holds its value.
        panel.serviceTab.model.setValueAt("7", 0, 1);
        new SaveAction(panel).actionPerformed(new ActionEvent(this, 0, ""));
        assertEquals("7", entry(config, "extension").getAttributeValue("value"));
        assertTrue(new File(config.getExecHomeDir(), "bin/concept_config.xml").length() > 0);

        panel.serviceTab.model.setValueAt("9", 0, 1);
        // Reset after an unsaved edit: the model returns to the saved 7, and the configuration
        // never sees the 9.
        new ResetAction(panel).actionPerformed(new ActionEvent(this, 0, ""));
        assertEquals("7", panel.serviceTab.model.getValueAt(0, 1));
        assertEquals("7", entry(config, "extension").getAttributeValue("value"));
    }

    @Test(timeout = 30000)
    public void defaultsAreTheFirstReadValues() throws Exception {
        Configuration config = load();
        TabPanel panel = new TabPanel();
        panel.profileTab.model.setValueAt("0", 0, 1);
        // applySettings writes the profile tab's 0 straight into the common element.
        panel.profileTab.applySettings(null);
        assertEquals("0", entry(config, "common").getAttributeValue("value"));
        // handleDefaults restores the values first read, 16777215 and 1, on both tabs, not the 0
        // now in the configuration.
        panel.handleDefaults(null);
        assertEquals("16777215", panel.profileTab.model.getValueAt(0, 1));
        assertEquals("1", panel.serviceTab.model.getValueAt(0, 1));
    }

    @Test(timeout = 30000)
    public void configurationWithoutSkinsOrServices() throws Exception {
        Configuration config = load();
        // The XML has no skin or window sections, so both getters return null. Starting and
        // disposing the simulator must still not fail on that.
        assertNull(config.getSkinNames());
        assertNull(config.getWindowArea());
        ConceptSimulator sim = new ConceptSimulator();
        sim.startServices();
        sim.dispose();
    }

    @Test
    public void configurationWithoutMarkupFailsWhenLoaded() {
        try {
            new Configuration(new ByteArrayInputStream("no markup".getBytes()));
            fail("a configuration without markup was loaded");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(timeout = 30000)
    public void securityConfigurationWithoutItsFileGivesItsDefaults() throws Exception {
        load();
        // The temp home holds no security file, so the instance falls back to real_life.
        assertEquals("real_life", SecurityConfiguration.getInstance().getSecurityDomain());
    }
}
