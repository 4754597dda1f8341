package com.nokia.phone.sdk.concept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The preferences' Save button: hands the click to the tab panel.
 */
public class SaveAction implements ActionListener {

    private TabPanel panel;

    public SaveAction(TabPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // Passes the event on unchanged; TabPanel decides what a save does.
        panel.handleSave(e);
    }
}
