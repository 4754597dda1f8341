package com.nokia.phone.sdk.concept;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Help menu entry: switches the Bluetooth host's debug flag on and off.
 */
public class DebugModeListener implements ActionListener {

    private SimulatorBase base;

    public DebugModeListener(SimulatorBase base) {
        this.base = base;
    }

    public void actionPerformed(ActionEvent e) {
        // Any nonzero value becomes 0 and 0 becomes 1; no lock is taken.
        HciPacketCounter.debugFlag = HciPacketCounter.debugFlag == 0 ? 1 : 0;
    }
}
