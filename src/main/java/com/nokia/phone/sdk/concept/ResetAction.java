package com.nokia.phone.sdk.concept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The preferences' Reset button: hands the click to the tab panel.
 */
public class ResetAction implements ActionListener {

    private TabPanel panel;

    public ResetAction(TabPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // Passes the event on unchanged; TabPanel decides what a reset does.
        panel.handleReset(e);
    }
}
