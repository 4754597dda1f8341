/*
 * Builds the settings panel: a tabbed pane holding the profile, service, location and info tabs,
 * above a row with a status label and reset and save buttons. The constructor loads profile
 * settings and location defaults before laying anything out; any exception there is printed and
 * swallowed, which can leave the panel partly built. handleSave, handleReset and handleDefaults
 * each act on several tabs at once. Every tab title and button text goes through xorDecode, which
 * XORs each character with a five-value cycling key.
 */
package com.nokia.phone.sdk.concept;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The TabPanel glues together all the subpanels.
 * Basically, this class does all the actions that are relevant between the tabs.
*/

public class TabPanel extends JPanel {
    GridBagLayout mainLayout = new GridBagLayout();
    /**
     * Created in the constructor's try block rather than here, unlike the other tabs.
     */
    ProfileTab profileTab;
    ServiceTab serviceTab = new ServiceTab();
    LocationPreferences locationTab = new LocationPreferences();
    JTabbedPane tabbedPane = new JTabbedPane();
    JPanel optionsPanel = new JPanel();
    SettingsStore settingsStore = new SettingsStore();
    InfoTab infoTab = new InfoTab();
    GridBagLayout optionsLayout = new GridBagLayout();
    GridBagLayout secondaryLayout = new GridBagLayout();
    GridBagLayout tertiaryLayout = new GridBagLayout();
    GridBagLayout quaternaryLayout = new GridBagLayout();
    Border optionsBorder;
    Border profileBorder;
    TitledBorder profileTitledBorder;
    Border locationBorder;
    TitledBorder locationTitledBorder;
    Border infoBorder;
    TitledBorder infoTitledBorder;
    JPanel buttonsPanel = new JPanel();
    GridBagLayout buttonsLayout = new GridBagLayout();
    JButton saveButton = new JButton();
    JButton resetButton = new JButton();
    JLabel statusLabel = new JLabel();

    /**
     * The order matters: settings are loaded into the tabs before buildLayout adds them to the
     * tabbed pane.
     */
    public TabPanel() {
        try {                
            profileTab = new ProfileTab();
            profileTab.loadSettings();
            locationTab.loadDefaultSettings();
            buildLayout();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Repeats the constructor's two loads without rebuilding the layout, so the existing
     * components are refilled in place.
     */
    public void reloadSettings() {
        profileTab.loadSettings();
        locationTab.loadDefaultSettings();
    }
    
    /**
     * Row 0 holds the tabbed pane with weights 1.0/1.0, so it takes all spare space. Row 1 holds
     * the buttons panel with weighty 0, so it keeps its preferred height and only stretches
     * sideways. Inside the buttons panel, the status label has weightx 1.0 in column 0, which
     * pushes reset (column 1) and save (column 2) to the right edge.
     */
    private void buildLayout() throws Exception {
        optionsBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), xorDecode(""));        
        profileBorder = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
        profileTitledBorder = new TitledBorder(profileBorder, xorDecode(""));
        locationBorder = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
        locationTitledBorder = new TitledBorder (locationBorder, xorDecode(""));
        infoBorder = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
        infoTitledBorder = new TitledBorder(infoBorder, xorDecode(""));
        this.setLayout(mainLayout);
        optionsPanel.setLayout(optionsLayout);
        optionsPanel.setBorder(optionsBorder);
        buttonsPanel.setLayout(buttonsLayout);
        // Setting the minimum, preferred and maximum sizes to the same 79x21 fixes the button size
        // whatever its text, because GridBagLayout sizes from these values.
        saveButton.setMaximumSize(new Dimension(79, 21));
        saveButton.setMinimumSize(new Dimension(79, 21));
        saveButton.setPreferredSize(new Dimension(79, 21));
        saveButton.setText(xorDecode(""));
        // The listener is given this panel so it can reach the tab handlers.
        saveButton.addActionListener(new SaveAction(this));
        resetButton.setMaximumSize(new Dimension(79, 21));
        resetButton.setMinimumSize(new Dimension(79, 21));
        resetButton.setPreferredSize(new Dimension(79, 21));
        resetButton.setText(xorDecode(""));
        resetButton.addActionListener(new ResetAction(this));
        this.add(tabbedPane, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0 
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(11, 11, 0, 11), 0, 0));
        tabbedPane.add(profileTab, xorDecode(""));
        tabbedPane.add(serviceTab, xorDecode(""));
        tabbedPane.add(locationTab, xorDecode(""));
        tabbedPane.add(infoTab, xorDecode(""));
        this.add(buttonsPanel, new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Reset has zero insets, so the 6-pixel left inset here is the only gap between the two
        // buttons. The 11-pixel top and bottom insets set the height of the row.
        buttonsPanel.add(saveButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 6, 11, 11), 0, 0));
        buttonsPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        buttonsPanel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The service tab is shown first, even though the profile tab was added first.
        tabbedPane.setSelectedComponent(serviceTab);
    }



    // Save
    void handleSave(ActionEvent e) {
        // Saves every tab. The ActionEvent built for profileTab uses this panel as its source and
        // id 0, because that method takes an event rather than being called from a button.
        serviceTab.saveSettings();
        serviceTab.setUseDefaults(false);
        settingsStore.save();
        locationTab.saveSettings();
        infoTab.saveSettings();
        profileTab.applySettings(new ActionEvent(this, 0, xorDecode("")));
    }
    
    // Reset
    void handleReset(ActionEvent e) {
        // Only the service and location tabs are reset. Profile and info keep their current
        // values.
        serviceTab.resetSettings();
        locationTab.loadDefaultSettings();
    }
    
    // Use default
    void handleDefaults(ActionEvent e) {
        // The service tab is switched back to defaults here, while handleSave switches it off.
        serviceTab.setUseDefaults(true);
        locationTab.loadDefaultSettings();
        infoTab.restoreDefaults(new ActionEvent(this, 0, xorDecode("")));
        profileTab.restoreDefaults(new ActionEvent(this, 0, xorDecode("")));
    }

    // Key character for the given position; the key repeats every five characters.
    private static char key(int k) {
        // The position is reduced modulo 5, so position 7 uses case 2 and position 5 reuses case
        // 0. Only non-negative positions are passed in.
        switch (k % 5) {
            case 0:
                return 9;
            case 1:
                return 24;
            case 2:
                return 26;
            case 3:
                return 80;
            default:
                return 106;
        }
    }

    // Decodes a string whose characters were XORed with the cycling key.
    private static String xorDecode(String encoded) {
        // XOR is its own inverse, so the same routine both encodes and decodes. An empty string
        // skips the loop and comes back empty.
        char[] c = encoded.toCharArray();
        int l = c.length;
        // For one character this gives the same result as the loop with k = 0.
        if (l == 1) {
            while (true) {
                c[0] = (char) (c[0] ^ key(0));
                return new String(c);
            }
        }

        int k = 0;
        while (k < l) {
            int n = k;
            while (true) {
                char chr = c[n];
                char newChr = (char) ((chr ^ key(k)));
                c[n] = newChr;
                break;
            }
            k++;
        }
        return new String(c);
    }
}
