package com.nokia.mmedia.config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Class represents the MMA configuration.
 */
public class MMAConfig {
    /** Constants for a type of the content */
    public static final String TYPE_AUDIO = "AUDIO";
    /** Constants for a type of the content */
    public static final String TYPE_VIDEO = "VIDEO";

    /** All defined protocol configuration */
    private Vector protocols = new Vector();
    /** All defined players configuration */
    private Vector players = new Vector();
    /** All defined contentTypes configuration */
    private Vector contentTypes = new Vector();
    /** All defined device locators configuration */
    private Vector deviceLocators = new Vector();
    /** 
     *  All defined system properties.
     */
    private Vector systemProperties = new Vector();

    /** Contains properties of all defined controls.*/
    private Vector controls = new Vector();

    /** 
     *  Contains association between players and types of controls they
     *  support
     */
    private Vector supportedControls = new Vector();

    /** Holds a number of supported channels.
     * Represents polyphony of the adaptation layer
     */
    private int polyphony;

    /**
     * Keeps track of file encoding if none is specified for snapshots
     */
    private String default_encoding;

    /**
     *  Gives configuration for content types used by defined protocol
     *  @param  proto   Protocol config 
     *  @return Content type config for all related content types. This array
     *          is empty if the input is null or no content type matches
     */
    public ContentTypeConfig[] getContentTypesForProtocol(ProtocolConfig proto) {
        if (proto == null) {
            return new ContentTypeConfig[0];
        }

        String[] contentNames = proto.contents;
        Vector res = new Vector(contentTypes.size());

        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeConfig cc = (ContentTypeConfig) contentTypes.elementAt(i);
            for (int k = 0; k < contentNames.length; k++) {
                if (cc.name.equals(contentNames[k])) {
                    res.addElement(cc);
                    break;
                }
            }
        }

        ContentTypeConfig[] out = new ContentTypeConfig[res.size()];
        res.copyInto(out);
        return out;
    }


    /**
     *  Returns a list of protocols which relates to a given content
     *
     *  @param  cc  Content type
     *
     *  @return List of defined protocol design related to the given content. 
     *          This can return empty array (zero length).
     */
    public ProtocolConfig[] getProtocolsForContentType(ContentTypeConfig cc) {
        if (cc == null) {
            return new ProtocolConfig[0];
        }
        Vector res = new Vector(protocols.size());
        for (int i = 0; i < protocols.size(); i++) {
            ProtocolConfig proto = (ProtocolConfig) protocols.elementAt(i);
            if (proto.supportsContent(cc)) {
                res.addElement(proto);
            }
        }
        ProtocolConfig[] out = new ProtocolConfig[res.size()];
        res.copyInto(out);
        return out;
    }


    /**
     *  Returns a protocol description for a given protocol name. 
     *
     *  @param  proto   Name of the protocol. 
     *
     *  @return Description of a protocol or null if the name has no match
     *          in protocols list.
     */
    public ProtocolConfig getProtocolConfig(String proto) {
        if (proto == null) {
            return null;
        }

        for (int i = 0; i < protocols.size(); i++) {
            ProtocolConfig pc = (ProtocolConfig) protocols.elementAt(i);
            if (pc.name.equals(proto)) {
                return pc;
            }
        }
        return null;
    }


    /**
     * Returns a device locator object from 'deviceLocators' list according
     * to a given URL parameter. 
     *
     *  @param  URL header of device locator object
     *  @return Device locator object which has the same URL value as a given 
     *          parameter URL
     */
    public DeviceLocatorConfig getDeviceLocatorForURL(String URL) {
        if (URL == null) {
            return null;
        }

        for (int i = 0; i < deviceLocators.size(); i++) {
            DeviceLocatorConfig dl =
                (DeviceLocatorConfig) deviceLocators.elementAt(i);
            if (dl.url.equals(URL)) {
                return dl;
            }
        }
        return null;
    }


    /**
     * Get a player configuration from 'players' list according to a given 
     * device locator config parameter <code>device</code>.
     *
     *  @param  device  Device config
     *
     *  @return Player configuration related to a given device. 
     *          This can return null configuration.
     */
    public PlayerConfig getPlayerConfigForDevice(DeviceLocatorConfig device) {
        if (device == null) {
            return null;
        }

        for (int i = 0; i < players.size(); i++) {
            PlayerConfig pc = (PlayerConfig) players.elementAt(i);
            if (pc.name.equals(device.contentPlayer)) {
                return pc;
            }
        }
        return null;
    }


    /**
     * Returns player configuration from 'players' list according to a given
     * content type parameter.
     *
     *  @param  cc      Content config
     *
     *  @return Player configuration relates to a given content. 
     *          This can return null configuration
     */
    public PlayerConfig getPlayerConfigForContent(ContentTypeConfig cc) {
        if (cc == null) {
            return null;
        }

        for (int i = 0; i < players.size(); i++) {
            PlayerConfig pc = (PlayerConfig) players.elementAt(i);
            if (pc.supportsContent(cc)) {
                return pc;
            }
        }

        return null;
    }


    /**
     * Returns the content type
     * 
     * @param	fileExt		Extension, no leading dot.
     * @return	A ContentTypeConfig object
     */
    public ContentTypeConfig getContentTypeForExtension(String fileExt) {
        if (fileExt == null) {
            return null;
        }

        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeConfig ct =
                (ContentTypeConfig) contentTypes.elementAt(i);
            if (ct.supportsFileExtension(fileExt)) {
                return ct;
            }
        }

        return null;
    }


    /**
     * Returns the content type
     * 
     * @param	mime		MIME header content-type
     * @return	A ContentTypeConfig object
     */
    public ContentTypeConfig getContentTypeForMIME(String mime) {
        if (mime == null) {
            return null;
        }

        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeConfig ct =
                (ContentTypeConfig) contentTypes.elementAt(i);
            if (ct.supportsMIME(mime)) {
                return ct;
            }
        }

        return null;
    }


    /**
     * Checks whether the given protocol is supported or not
     * 
     * Determines the support from the 'enabled' field of 
     * ProtocolConfig object.
     * 
     * @param	protocol	name of protocol
     * 
     */
    public boolean isProtocolSupported(String protocol) {
        if (protocol == null) {
            return false;
        }

        for (int i = 0; i < protocols.size(); i++) {
            ProtocolConfig pc = (ProtocolConfig) protocols.elementAt(i);

            if (pc.supports(protocol)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Checks whether the given MIME type is supported or not.
     *
     *  @param  mime    MIME to check
     *
     *  @return True if the MIME is supported
     */
    public boolean isMimeSupported(String mime) {
        return getContentTypeForMIME(mime) != null;
    }


    /**
     * Checks whether the given filetype is supported or not
     * 
     * @param	fileExtension	file extension without leading dot
     * 
     */
    public boolean isFileTypeSupported(String fileExtension) {
        return getContentTypeForExtension(fileExtension) != null;
    }


    /** 
     *  Sets the content type object
     *
     *  @param  newContentTypes Vector of ContentTypeConfig objects
     */
    public void setContentTypes(Vector newContentTypes) {
        contentTypes = newContentTypes;
    }


    /** 
     *  Gets the content type object
     * 
     *  @return A vector of ContentTypeConfig objects
     */
    public Vector getContentTypes() {
        return contentTypes;
    }


    /** 
     *  Sets the player configurations
     *
     *  @param  newPLayers   Vector of PlayerConfig objects
     */
    public void setPlayers(Vector newPLayers) {
        players = newPLayers;
    }


    /** 
     *  Gets the player configurations
     * 
     *  @return Vector of PlayerConfig objects
     */

    public Vector getPlayers() {
        return players;
    }


    /** 
     *  Sets protocol objects
     *
     *  @param  newProtocols    Vector of ProtocolConfig objects
     */
    public void setProtocols(Vector newProtocols) {
        protocols = newProtocols;
    }


    /** 
     *  Gets protocol objects
     *
     *  @return Vector of ProtocolConfig objects
     */
    public Vector getProtocols() {
        return protocols;
    }


    /**
     *  Sets device locator objects
     */
    public void setDeviceLocators(Vector v) {
        deviceLocators = v;
    }


    /**
     *  Gets device locator objects
     */
    public Vector getDeviceLocators() {
        return deviceLocators;
    }


    /**
     *  Gets all defined system properties.
     *
     *  @return Vector of the SystemPropertiesConfig objects.
     */

    public Vector getSystemProperties() {
        return systemProperties;
    }


    /**
     *  Sets properties
     *
     *  @param  v   Vector of SystemPropertiesConfig objects.
     */
    public void setSystemProperties(Vector v) {
        systemProperties = v;
    }


    /**
     * Gets the configured polyphony.
     *
     * @return polyphony.
     */

    public int getPolyphony() {
        return polyphony;
    }


    /**
     * Sets the maximum polyphony.
     *
     * @param p - polyphony 
     */

    public void setPolyphony(int p) {
        polyphony = p;
    }


    /**
     * Getter for the default encoding for snapshots
     */
    public String getDefaultSnapshotEncoding() {
        return default_encoding;
    }


    /**
     * Setter for the default encoding for snapshots
     */
    public void setDefaultSnapshotEncoding(String enc) {
        default_encoding = enc;
    }


    /**
     *  Gets properties for the given system
     *
     *  @return Array with system properties specified for the current system.
     *          If no properties are specified, empty array is returned.
     */
    public SystemPropertiesConfig[] getPropertiesForSystem() {
        SystemPropertiesConfig[] r =
            new SystemPropertiesConfig[systemProperties.size()];
        for (int i = 0; i < systemProperties.size(); i++) {
            r[i] = (SystemPropertiesConfig) systemProperties.elementAt(i);
        }
        return r;
    }


    /**
     * Getter and setter for control configuration.
     */

    public Vector getControls() {
        return controls;
    }


    public void setControls(Vector v) {
        controls = v;
    }


    public ControlConfig[] getAllControls() {
        ControlConfig[] r = new ControlConfig[controls.size()];
        for (int i = 0; i < controls.size(); i++) {
            r[i] = (ControlConfig) controls.elementAt(i);
        }
        return r;
    }


    /**
     * Getter and setter for player supported controls.
     */

    public Vector getSupportedControls() {
        return supportedControls;
    }


    public void setSupportedControls(Vector v) {
        supportedControls = v;
    }


    public ControlConfig[] getSupportedControls(String player_name) {
        Vector desired_controls = new Vector();
        for (int i = 0; i < supportedControls.size(); i++) {
            ControlConfig cc =
                (ControlConfig) supportedControls.elementAt(i);
            if (cc.getPlayer().equals(player_name)) {
                desired_controls.addElement(cc);
            }
        }
        ControlConfig[] r = new ControlConfig[desired_controls.size()];
        for (int i = 0; i < desired_controls.size(); i++) {
            r[i] = (ControlConfig) desired_controls.elementAt(i);
        }
        return r;
    }


    /** 
     *  Writes all members of the class to a data output stream.
     * 
     *  @param  out Data stream to use for the writing.
     * 
     *  @exception  java.io.IOException 
     */
    public void writeObj(DataOutputStream out) throws IOException {
        // 1. Protocols
        out.writeInt(protocols.size());
        for (int i = 0; i < protocols.size(); i++) {
            ProtocolConfig pc = (ProtocolConfig) protocols.elementAt(i);
            pc.writeObj(out);
        }
        // 2. ContentTypes
        out.writeInt(contentTypes.size());
        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeConfig cc =
                (ContentTypeConfig) contentTypes.elementAt(i);
            cc.writeObj(out);
        }

        // 3. Players
        out.writeInt(players.size());
        for (int i = 0; i < players.size(); i++) {
            PlayerConfig pc = (PlayerConfig) players.elementAt(i);
            pc.writeObj(out);
        }

        // 4. Device locators
        out.writeInt(deviceLocators.size());
        for (int i = 0; i < deviceLocators.size(); i++) {
            DeviceLocatorConfig dc =
                (DeviceLocatorConfig) deviceLocators.elementAt(i);
            dc.writeObj(out);
        }

        // 5. Properties
        out.writeInt(systemProperties.size());
        for (int i = 0; i < systemProperties.size(); i++) {
            SystemPropertiesConfig sp =
                (SystemPropertiesConfig) systemProperties.elementAt(i);
            sp.writeObj(out);
        }

        // 6. Controls
        out.writeInt(controls.size());
        for (int i = 0; i < controls.size(); i++) {
            ControlConfig cc = (ControlConfig) controls.elementAt(i);
            cc.writeObj(out);
        }

        // 7. Supported controls
        out.writeInt(supportedControls.size());
        for (int i = 0; i < supportedControls.size(); i++) {
            ControlConfig pc = (ControlConfig) supportedControls.elementAt(i);
            pc.writeObj(out);
        }

        // 8. default encoding for snapshots, empty when not set
        out.writeUTF(default_encoding == null ? "" : default_encoding);

        // 9. polyphony
        out.writeInt(polyphony);
    }


    /** 
     *  Reads and sets all members of the class from a data input stream.
     *
     *  @param  in  Data stream to read.
     * 
     *  @exception  java.io.IOException 
     */
    public void readObj(DataInputStream in) throws IOException {
        protocols.removeAllElements();
        contentTypes.removeAllElements();
        players.removeAllElements();
        deviceLocators.removeAllElements();

        // 1. Protocols
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            ProtocolConfig pc = new ProtocolConfig();
            pc.readObj(in);
            protocols.addElement(pc);
        }

        // 2. ContentTypes 
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            ContentTypeConfig cc = new ContentTypeConfig();
            cc.readObj(in);
            contentTypes.addElement(cc);
        }

        // 3. Players
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            PlayerConfig pc = new PlayerConfig();
            pc.readObj(in);
            players.addElement(pc);
        }

        // 4. Device locators
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            DeviceLocatorConfig dc = new DeviceLocatorConfig();
            dc.readObj(in);
            deviceLocators.addElement(dc);
        }

        // 5. Properties
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            SystemPropertiesConfig sp = new SystemPropertiesConfig();
            sp.readObj(in);
            systemProperties.addElement(sp);
        }

        // 6. Controls
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            ControlConfig pc = new ControlConfig();
            pc.readObj(in);
            controls.addElement(pc);
        }

        // 7. Supported controls
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            ControlConfig pc = new ControlConfig();
            pc.readObj(in);
            supportedControls.addElement(pc);
        }

        //8. default encoding for snapshots
        default_encoding = in.readUTF();

        // 9. polyphony
        polyphony = in.readInt();
    }


    /** Returns string representation of the whole configuration */
    public String toString() {
        String out = "MMA CONFIGURATION\n" + "";

        out += "Defined content types:\n";
        for (int i = 0; i < contentTypes.size(); i++) {
            ContentTypeConfig cc = (ContentTypeConfig) contentTypes.elementAt(i);
            out += "    " + cc + "\n\n";
        }

        out += "Defined protocols:\n";
        for (int i = 0; i < protocols.size(); i++) {
            ProtocolConfig pc = (ProtocolConfig) protocols.elementAt(i);
            out += "    " + pc + "\n\n";
        }

        out += "Defined device locators:\n";
        for (int i = 0; i < deviceLocators.size(); i++) {
            DeviceLocatorConfig dc =
                (DeviceLocatorConfig) deviceLocators.elementAt(i);
            out += "    " + dc + "\n\n";
        }

        out += "Defined players :\n";
        for (int i = 0; i < players.size(); i++) {
            PlayerConfig pc = (PlayerConfig) players.elementAt(i);
            out += "    " + pc + "\n\n";
        }

        out += "System Properties :\n";
        for (int i = 0; i < systemProperties.size(); i++) {
            SystemPropertiesConfig sp =
                (SystemPropertiesConfig) systemProperties.elementAt(i);
            out += "    " + sp + "\n\n";
        }

        out += "Controls :\n";
        for (int i = 0; i < controls.size(); i++) {
            ControlConfig cc = (ControlConfig) controls.elementAt(i);
            out += "     " + cc + "\n\n";
        }

        out += "supported controls :\n";
        for (int i = 0; i < supportedControls.size(); i++) {
            ControlConfig cc = (ControlConfig) supportedControls.elementAt(i);
            out += "     " + cc + "\n\n";
        }

        out += "";
        return out;
    }
}
