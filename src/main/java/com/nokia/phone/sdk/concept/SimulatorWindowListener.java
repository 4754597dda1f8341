package com.nokia.phone.sdk.concept;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shuts the simulator down when its window is closed.
 */
public class SimulatorWindowListener extends WindowAdapter {

    private SimulatorBase base;

    public SimulatorWindowListener(SimulatorBase base) {
        this.base = base;
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window only starts the shutdown.
        base.shutdown();
    }
}
