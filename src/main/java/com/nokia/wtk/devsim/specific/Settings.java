/*
 * Connects to a device object through the local RMI registry and adds a general property page
 * whose button asks that remote device to show its own settings. setInstanceID must succeed before
 * showSettings can reach the device; until then showSettings only reports NO_DEVICE. Page labels
 * come from a Device.properties resource under the subclass's base name. That resource is loaded
 * on the first getStringResource call and cached in stringProperties. The three host-service
 * methods do nothing.
 */
package com.nokia.wtk.devsim.specific;

import com.nokia.wtk.device.DeviceProperty;
import com.nokia.wtk.device.DeviceSettings;
import com.nokia.wtk.emulator.Device;
import com.nokia.wtk.util.SdkConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.border.TitledBorder;

public abstract class Settings extends Service implements DeviceSettings {

    /**
     * Joined to the base name to form the resource path; for a base name "abc" the path is
     * "abc/Device.properties".
     */
    private static final String DEVICE_PROPERTIES = "Device.properties";
    private static final String FORWARD_SLASH = "/";
    /**
     * Keys looked up in Device.properties through getStringResource, like the other
     * preference.dialog keys below.
     */
    private static final String GENERAL_LABEL = "preference.dialog.general.tab";
    private static final String GENERAL_DESCRIPTION = "preference.dialog.general.description";
    /**
     * Insets order is top, left, bottom, right, so this leaves 7 pixels below and to the right of
     * the button.
     */
    private static final Insets INSETS_BOTTOM_RIGHT = new Insets( 0, 0, 7, 7 );
    private static final Insets INSETS_LEFT_BOTTOM_RIGHT = new Insets( 0, 7, 7, 7 );
    private static final Insets INSETS_NONE = new Insets( 0, 0, 0, 0 );
    private static final String LOCALHOST = "localhost";
    private static final String OTHERSETTING_ACTION_LABEL = "preference.dialog.invoke.native.label";
    private static final String OTHERSETTING_TITLE = "preference.dialog.othersetting.title";
    private static final String OTHERSETTING_TEXT = "preference.dialog.othersetting.text";
    private static final String RESOURCE_CHARSET = "UTF-8";
    /**
     * Returned for any key missing from the loaded properties, including every key when the file
     * could not be loaded.
     */
    private static final String STRING_NOT_FOUND = "String not found";
    protected static final String NO_DEVICE = "No connection to the device";

    /**
     * RMI reference to the remote device; null until a lookup in setInstanceID succeeds, which
     * showSettings checks.
     */
    protected Device device = null;
    /**
     * Filled on the first getStringResource call and never reloaded, even if that load produced an
     * empty set.
     */
    protected Properties stringProperties = null;

    private String deviceInstanceID;


    /**
     * Builds the registry name "//localhost:<port>/<base>:<id>:RMIDevice"; with port 1099, base
     * "abc" and id "1" it is "//localhost:1099/abc:1:RMIDevice". The ID is stored before the
     * lookup, so it is kept even when the lookup fails.
     */
    public void setInstanceID( String deviceInstanceID ) {
        this.deviceInstanceID = deviceInstanceID;

        try {
            device = (Device) Naming.lookup( "//" + LOCALHOST + ":" + SdkConfig.getRmiRegistryPort()
                + "/" + getBaseName() + ":" + deviceInstanceID + ":" + "RMIDevice" );
        } catch( Exception e ) {
            // Any failure, including a name that is not bound or an object that is not a Device,
            // is only reported, and device keeps its previous value (null on the first call).
            error( "Unable to connect to device", e );
        }
    }

    /**
     * Ignores any connected host services.
     */
    public void setRegisteredHostServices( List hostServices ) {
    // Not used
    }

    /**
     * Ignores any connected host services.
     */
    public void registerHostService( Object hostService ) {
    // Not used
    }

    /**
     * Ignores any connected host services.
     */
    public void removeRegisteredHostService( Object hostService ) {
    // Not used
    }

    /**
     * Adds exactly one page and ignores devicePropertySet. The GeneralPanel constructor attaches
     * itself to the page, so the new instance does not need to be kept.
     */
    public void getPropertyPages( DeviceSettings.PropertyPages pages,
        DeviceProperty.Set devicePropertySet ) {
        PropertyPage generalPage = pages.addPage( getStringResource( GENERAL_LABEL ), null, getStringResource( GENERAL_DESCRIPTION ) );
        new GeneralPanel( generalPage );
    }

    /**
     * RemoteException is reported through the message handler, not thrown, so the button action
     * that calls this never sees an exception.
     */
    protected void showSettings() {
        if( device != null ) {
            try {
                device.showSettings();
            } catch( RemoteException e ) {
                error( "Exception during showSettings()", e );
            }
        } else {
            error( NO_DEVICE, null );
        }
    }

    /**
     * Override this method to supply the base name used to locate the Device.properties
     * and the device in the RMI registry.
     */
    protected abstract String getBaseName();

    /**
     * Retrieves the string resource for the supplied key.
     */
    protected String getStringResource( String key ) {
        // Load properties if haven't done so already
        if( stringProperties == null ) {
            // The cache is not keyed by path, so a base name that changed after this first load
            // would have no effect.
            stringProperties = loadStringProperties( getBaseName() + FORWARD_SLASH + DEVICE_PROPERTIES );
        }

        // Use STRING_NOT_FOUND to signify that the key wasn't found
        return stringProperties.getProperty( key, STRING_NOT_FOUND );
    }

    /**
     * Retrieves the Device.properties.
     *
     * @param path The relative path of the Device.properties
     */
    protected Properties loadStringProperties( String path ) {
        // Never returns null. A null path, a missing resource or a read failure all give an empty
        // set, so getStringResource falls back to STRING_NOT_FOUND.
        Properties retVal = new Properties();

        if( path != null ) {
            try {
                // Resolved from the class loader root, so the path must not start with a slash.
                URL url = getClass().getClassLoader().getResource( path );

                if( url != null ) {
                    // The resource may sit inside a jar or on a plain directory classpath; the
                    // generic connection handles both kinds of URL.
                    URLConnection uc = url.openConnection();
                    InputStream is = uc.getInputStream();
                    retVal.load( is );
                }
            } catch( MalformedURLException ex ) {
                error( "Unable to load Device.properties", ex );
            } catch( IOException ex ) {
                error( "Unable to load Device.properties", ex );
            }
        }
        return retVal;
    }

    /** Creates a non-editable, word-wrapped text component. */
    private static JTextArea createTextComponent( String text ) {
        // create read-only text component
        JTextArea textComponent = new JTextArea() {
            {
                // The instance initializer runs after the JTextArea constructor, so the label-like
                // look is in place as soon as the component exists.
                setup();
            }

            private void setup() {
                // Not opaque, so the panel background shows through, and colors and font come from
                // the Label defaults, so the text reads as a label and not as an input field.
                setOpaque( false );
                setLineWrap( true );
                LookAndFeel.installColorsAndFont( this, "Label.background",
                    "Label.foreground", "Label.font" );
            }

            // Not focusable, so keyboard focus moves past the text straight to the button.
            public boolean isFocusable() {
                return false;
            }

            // super.updateUI resets colors and font for the new look and feel, so setup runs again
            // afterwards to restore the label styling.
            public void updateUI() {
                super.updateUI();
                setup();
            }
        };

        textComponent.setEditable( false );
        // Line wrapping is switched on in setup; this makes it break at word boundaries instead of
        // mid-word.
        textComponent.setWrapStyleWord( true );

        // set text
        textComponent.setText( text );

        // return read-only text component
        return textComponent;
    }

    /**
     * Non-static inner class, so it can call the enclosing Settings' getStringResource and
     * showSettings.
     */
    private class GeneralPanel extends JPanel {

        /**
         * Creates the general settings panel and adds it to the given page.
         */
        public GeneralPanel( DeviceSettings.PropertyPage page ) {
            super( new GridBagLayout() );
            // The panel adds itself to the page before its children are built.
            page.getPanel().add( this );
            initialize();
        }

        /**
         * Initialize the panel's widgets.
         */
        private void initialize() {
            GridBagConstraints gbc = new GridBagConstraints();


            // *** "Other Settings" panel ***

            JPanel otherSettingsPanel = null;
            // Create panel that contains native settings
            otherSettingsPanel = new JPanel( new GridBagLayout() );
            otherSettingsPanel.setBorder( new TitledBorder( getStringResource( OTHERSETTING_TITLE ) ) );

            // The description text fills its whole row, stretches horizontally and sits at the
            // top, with 7-pixel margins left, bottom and right.
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridheight = 1;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = INSETS_LEFT_BOTTOM_RIGHT;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            otherSettingsPanel.add( createTextComponent( getStringResource( OTHERSETTING_TEXT ) ), gbc );

            // Add "Other Settings" button
            gbc.weightx = 0;
            // gridwidth is still REMAINDER from the text row, so the button gets its own row below
            // the text. It keeps its natural size, is centred and takes the remaining rows.
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridheight = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.insets = INSETS_BOTTOM_RIGHT;
            otherSettingsPanel.add( new JButton( new AbstractAction( getStringResource( OTHERSETTING_ACTION_LABEL ) ) {

                public void actionPerformed( ActionEvent e ) {
                    // Calls the enclosing Settings.showSettings, which reports a missing device or
                    // a remote failure instead of throwing.
                    showSettings();
                }
            } ), gbc );


            // Add the "Other Settings" panel to the parent JPanel
            gbc = new GridBagConstraints();
            // Fresh constraints, so none of the inner-panel settings carry over. The titled panel
            // fills the page width and is pinned to the top.
            gbc.weightx = 1.0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.anchor = GridBagConstraints.NORTH;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 1.0;
            gbc.insets = INSETS_NONE;
            gbc.gridheight = GridBagConstraints.REMAINDER;
            add( otherSettingsPanel, gbc );
        }
    }
}
