/*
 * Swing panel for the simulator's location settings: an enable checkbox, three exclusive
 * service-state radio buttons and a read-only data-file path chosen through a file chooser.
 * loadDefaultSettings copies values from LocationConfigMirror's static accessors into the
 * controls. User edits change only the controls and strFilePath, and saveSettings writes them back
 * and asks the mirror to save. Toggling the checkbox, through its separate listener, enables or
 * disables the dependent controls. The browse button relies on the chooser that the constructor
 * creates after the layout is built.
 */
package com.nokia.phone.sdk.concept;

import com.nokia.phone.sdk.concept.mirrors.location.LocationConfigMirror;
import com.nokia.phone.sdk.concept.util.Protection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * <strong>LocationPreferences </strong> - Implements location preferences panel.
 * 
 */
public class LocationPreferences extends JPanel implements ItemListener, ActionListener, Protection
{
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel pnlPrivacy = new JPanel();
    TitledBorder stateTitledBorder;
    TitledBorder privacyTitledBorder;
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JPanel pnlState = new JPanel();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JLabel lblState = new JLabel();

    private int lastState = 0;
    private int lastPermission = 0;

    private JFileChooser fc;
    private ButtonGroup grpBtnData = new ButtonGroup();

    private JRadioButton rbStateAvailable = new JRadioButton();
    private JRadioButton rbStateTempUnavailable = new JRadioButton();
    private JRadioButton rbStateOutOfService = new JRadioButton();
    private ButtonGroup grpBtnState = new ButtonGroup();
    private JCheckBox chbEnabled = new JCheckBox();

    private JPanel pnlFile = new JPanel();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private TitledBorder dataTitledBorder;
    private JRadioButton rbDataFile = new JRadioButton();
    private JTextField txtDataFile = new JTextField();
    private JButton btnBrowseFile = new JButton();

    /**
     * Path shown in txtDataFile and passed to the mirror on save; it starts empty and changes only
     * through loadDefaultSettings or an existing file picked in the chooser.
     */
    private String strFilePath = "";

    private LocationConfigMirror config = new LocationConfigMirror();

    public LocationPreferences()
    {
        // Radio Buttons Group Data.
        grpBtnState.add(rbStateAvailable);
        grpBtnState.add(rbStateTempUnavailable);
        grpBtnState.add(rbStateOutOfService);
        // The group makes the three state buttons exclusive; Available is the initial choice until
        // loadDefaultSettings replaces it.
        rbStateAvailable.setSelected(true);

        // The field is read-only, so the path changes only through the browse dialog and
        // strFilePath stays in step with the text shown.
        txtDataFile.setEditable(false);

        btnBrowseFile.addActionListener(this);

        // A one-button group: the data file is the only source option, so it stays selected.
        grpBtnData.add(rbDataFile);
        rbDataFile.setSelected(true);

        try
        {
            jbInit();

            // Created after jbInit, so an exception there is printed and the chooser is never
            // created; the chooser opens in the working directory.
            fc = new JFileChooser(".");
            // The location filter is added next to the chooser's default accept-all filter, so the
            // user can still switch to seeing every file.
            fc.addChoosableFileFilter(new LocationPreferences$LocFilter(this, null));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Lays the panel out on a grid: the checkbox sits in row 1, the state panel in row 3 and the
     * file panel in row 4, each spanning two columns. Only the file panel has vertical weight, so
     * extra height goes to it.
     */
    private void jbInit() throws Exception
    {
        stateTitledBorder = new TitledBorder("");
        privacyTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Privacy Framework");
        dataTitledBorder = new TitledBorder("");
        this.setLayout(gridBagLayout1);
        pnlPrivacy.setBorder(privacyTitledBorder);
        pnlPrivacy.setLayout(gridBagLayout2);
        pnlState.setLayout(gridBagLayout3);
        pnlState.setBorder(stateTitledBorder);
        stateTitledBorder.setTitle("Service state simulation");
        rbStateAvailable.setText("Available");
        rbStateTempUnavailable.setText("Temporarily unavailable");
        rbStateOutOfService.setText("Unavailable");
        chbEnabled.setText("Enable location features");
        // The checkbox reports to the forwarding listener, which calls chbEnabled_itemStateChanged
        // rather than this panel's empty itemStateChanged.
        chbEnabled.addItemListener(new LocationPreferences$EnabledListener(this));
        pnlFile.setLayout(gridBagLayout4);
        pnlFile.setBorder(dataTitledBorder);
        rbDataFile.setText("Data file");
        // Fixing the minimum, preferred and maximum sizes keeps the browse button a 21 by 21 pixel
        // square whatever the layout weights.
        btnBrowseFile.setMaximumSize(new Dimension(21, 21));
        btnBrowseFile.setMinimumSize(new Dimension(21, 21));
        btnBrowseFile.setPreferredSize(new Dimension(21, 21));
        btnBrowseFile.setText("...");
        dataTitledBorder.setTitle("Location source data");
        this.add(pnlState, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlState.add(rbStateAvailable, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlState.add(rbStateTempUnavailable, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlState.add(rbStateOutOfService, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(chbEnabled, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        this.add(pnlFile, new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pnlFile.add(rbDataFile, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // The 22-pixel left inset indents the path field relative to the radio button above it,
        // which has a 5-pixel inset.
        pnlFile.add(txtDataFile, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 22, 0, 0), 0, 0));
        pnlFile.add(btnBrowseFile, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    }

    //--- ItemListener

    public void itemStateChanged(ItemEvent e)
    {
    }

    /**
     * Reacts to both checking and unchecking by passing the current selection on. setApiEnabled
     * then sets the checkbox to the value it already holds, and an unchanged selection fires no
     * further item event.
     */
    void chbEnabled_itemStateChanged(ItemEvent e)
    {
        setApiEnabled(chbEnabled.isSelected());
    }

    /**
     * Sets the checkbox to the given value and switches the state buttons, the data-file option
     * and the browse button on or off with it. The path field is not touched because it is never
     * editable.
     */
    private void setApiEnabled(boolean enable)
    {
        chbEnabled.setSelected(enable);
        rbStateAvailable.setEnabled(enable);
        rbStateTempUnavailable.setEnabled(enable);
        rbStateOutOfService.setEnabled(enable);
        rbDataFile.setEnabled(enable);
        btnBrowseFile.setEnabled(enable);
    }

    /**
     * Reads the enabled flag, service state and data-file path from the mirror's static state. A
     * state matching none of the three constants leaves the current radio selection as it was, and
     * a null path becomes an empty string. setApiEnabled runs last so the enabled state of the
     * controls matches the loaded flag.
     */
    public void loadDefaultSettings()
    {
        boolean apiEnabled = LocationConfigMirror.isApiEnabled();
        int state = LocationConfigMirror.getServiceState();

        if (state == LocationConfigMirror.EVENT_VALUE_STATE_AVAILABLE)
        {
            rbStateAvailable.setSelected(true);
            rbStateOutOfService.setSelected(false);
            rbStateTempUnavailable.setSelected(false);
        }
        else if (state == LocationConfigMirror.EVENT_VALUE_STATE_TEMPORARY_UNAVAILABLE)
        {
            rbStateAvailable.setSelected(false);
            rbStateOutOfService.setSelected(false);
            rbStateTempUnavailable.setSelected(true);
        }
        else if (state == LocationConfigMirror.EVENT_VALUE_STATE_OUT_OF_SERVICE)
        {
            rbStateAvailable.setSelected(false);
            rbStateOutOfService.setSelected(true);
            rbStateTempUnavailable.setSelected(false);
        }
        String strDataFile = LocationConfigMirror.getLocationDataFile();
        strFilePath = (strDataFile != null ? strDataFile : "");
        txtDataFile.setText(strFilePath);
        setApiEnabled(apiEnabled);
    }

    /**
     * Handles only the browse button. A path is taken only when the user approves the dialog and
     * the chosen file exists; cancelling or naming a missing file keeps the previous path.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource().equals(btnBrowseFile))
        {
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                File f = fc.getSelectedFile();
                String strFName = f.getAbsolutePath();
                if ((strFName != null) && (f.exists()))
                {
                    txtDataFile.setText(strFName);
                    strFilePath = strFName;
                }
            }
        }
    }

    /**
     * Maps the radio selection back to a state constant. Available is checked first, then
     * Unavailable, and anything else, including no selection, is saved as temporarily unavailable.
     * The path is saved even when the feature is disabled.
     */
    public void saveSettings()
    {
        boolean enabled = chbEnabled.isSelected();
        int state = (rbStateAvailable.isSelected() ? LocationConfigMirror.EVENT_VALUE_STATE_AVAILABLE : (rbStateOutOfService.isSelected() ? LocationConfigMirror.EVENT_VALUE_STATE_OUT_OF_SERVICE
                : LocationConfigMirror.EVENT_VALUE_STATE_TEMPORARY_UNAVAILABLE));

        // All three setters run before the mirror's saveSettings, so the save writes the values
        // just taken from the panel.
        LocationConfigMirror.setApiEnable(enabled);
        LocationConfigMirror.setServiceState(state);
        LocationConfigMirror.setLocationDataFile(strFilePath);
        LocationConfigMirror.saveSettings();
    }
}
