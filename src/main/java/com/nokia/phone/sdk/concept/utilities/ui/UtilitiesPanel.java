package com.nokia.phone.sdk.concept.utilities.ui;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The simulator's utilities panel: shows the files of the emulator home (the
 * configuration, skins and the device's storage) as a tree, with a button
 * that reads the directory again.
 */
public class UtilitiesPanel extends JPanel {

    private JLabel lblHome = new JLabel();
    private DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());
    private JTree tree = new JTree(model);
    private JButton btnRefresh = new JButton("Refresh");

    public UtilitiesPanel() {
        setLayout(new BorderLayout());
        add(lblHome, BorderLayout.NORTH);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(btnRefresh);
        add(buttons, BorderLayout.SOUTH);
        // Refresh reads the whole tree again from disk.
        btnRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        // Fills the tree at once, so the panel never shows an empty root.
        refresh();
    }

    /** The emulator home, or the working directory when no configuration is loaded. */
    private File getHome() {
        ConfigurationBase config = SimulatorBase.getConfigurationBase();
        // With no configuration or home directory, the panel falls back to the working directory.
        String home = config == null ? null : config.getExecHomeDir();
        return new File(home == null ? "." : home);
    }

    /** Reads the emulator home again into the tree. */
    public void refresh() {
        File home = getHome();
        lblHome.setText("Emulator home: " + home.getAbsolutePath());
        model.setRoot(build(home));
        // Opens the root, so the first level of files is visible.
        tree.expandRow(0);
    }


    private DefaultMutableTreeNode build(File file) {
        // A file-system root has an empty name, so its path is shown instead.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(file.getName().length() > 0 ? file.getName() : file.getPath());
        // listFiles gives null for plain files and unreadable folders, which then appear as
        // leaves.
        File[] children = file.listFiles();
        if (children != null) {
            // Sorted by File order, so the listing is stable between refreshes.
            java.util.Arrays.sort(children);
            for (int i = 0; i < children.length; i++) {
                // Recurses through every subfolder. A large home makes each refresh read all of
                // it.
                node.add(build(children[i]));
            }
        }
        return node;
    }
}
