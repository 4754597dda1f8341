/*
 * Builds the about dialog's content once, when the panel is constructed. A label shows the current
 * skin title, the executable home directory and the Java version, and an OK button hides the
 * enclosing window. The values are read only at construction, so later configuration changes
 * appear only in a panel built afterwards.
 */
package com.nokia.phone.sdk.concept;

import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The content of the simulator's main (about) dialog: the running skin, the
 * emulator home and the Java runtime, with a button that closes the dialog.
 */
public class MainDialogPanel extends JPanel {

    public MainDialogPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(11, 11, 11, 11));
        ConfigurationBase config = SimulatorBase.getConfigurationBase();
        // A missing configuration or skin shows "-" instead of throwing.
        String skin = config == null || config.getCurrentSkin() == null ? "-" : config.getCurrentSkin().getTitle();
        String home = config == null ? "-" : config.getExecHomeDir();
        add(new JLabel("<html>Skin: " + skin + "<br>Home: " + home + "<br>Java: "
                + System.getProperty("java.version") + "</html>"), BorderLayout.CENTER);
        JButton close = new JButton("OK");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The window is hidden rather than disposed, so the same dialog can be made
                // visible again.
                SwingUtilities.getWindowAncestor(MainDialogPanel.this).setVisible(false);
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(close);
        add(buttons, BorderLayout.SOUTH);
    }
}
