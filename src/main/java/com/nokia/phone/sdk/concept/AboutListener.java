/*
 * Shows the dialog that SimulatorBase.getDialog returns for the base, placed relative to the base
 * component, each time the entry fires. When that call returns null, the click does nothing.
 */
package com.nokia.phone.sdk.concept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Help > About: shows the simulator's main dialog over the window.
 */
public class AboutListener implements ActionListener {

    private SimulatorBase base;

    public AboutListener(SimulatorBase base) {
        this.base = base;
    }

    public void actionPerformed(ActionEvent e) {
        JDialog dialog = SimulatorBase.getDialog(base);
        if (dialog != null) {
            dialog.setLocationRelativeTo(base);
            dialog.setVisible(true);
        }
    }
}
