package com.nokia.phone.sdk.concept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Help menu entry: launches the tool named by the entry's action command in
 * a new process through {@link SimulatorBase#launchProcess(String)}.
 */
public class SendHciDumpListener implements ActionListener {

    private SimulatorBase base;

    public SendHciDumpListener(SimulatorBase base) {
        this.base = base;
    }

    public void actionPerformed(ActionEvent e) {
        // The entry's action command names the tool, so every such entry must set one.
        base.launchProcess(e.getActionCommand());
    }
}
