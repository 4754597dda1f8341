/*
 * Loads the MMA configuration for the simulator and hands it out both as a serialized byte array
 * and as a cached MMAConfig object. getConfig locates mma_config.xml under the executable home
 * directory, preferring the bin copy over the classes copy, parses it into an XMLElement tree and
 * passes that to parseConfig, which calls one parser per section and fills a new MMAConfig. A
 * section parser logs a missing section and falls back to an empty Vector or a default, and it
 * skips children with an unexpected tag name. The protocol, content type and device locator
 * parsers also drop entries whose enabled attribute is false. The result is stored in the static
 * mmaconfig field, which getMMAConfig fills lazily.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media;

import com.nokia.mmedia.config.ContentTypeConfig;
import com.nokia.mmedia.config.ControlConfig;
import com.nokia.mmedia.config.DeviceLocatorConfig;
import com.nokia.mmedia.config.MMAConfig;
import com.nokia.mmedia.config.PlayerConfig;
import com.nokia.mmedia.config.ProtocolConfig;
import com.nokia.mmedia.config.SystemPropertiesConfig;
import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * Actual implementation of MMAConfig reader.
 * Parses mma_config.xml (from bin- or classes-folder), populates a MMAConfig -structure
 * and serializes it with com.nokia.mmedia.config.MMAConfig.writeObj(DataOutputStream).
 */
public class MMAConfigMirror {

    /** Path to transparent configuration file (in bin-folder) */
    private static String BIN_TARGET = "bin" + File.separator + "mma_config.xml";

    /** Path to migrated configuration file (in classes-folder) */
    private static String CLASSES_TARGET = "classes" + File.separator + "mma_config.xml";

    /** MMA configuration */
    private static MMAConfig mmaconfig = null;

    /**
     * Reparses the file on every call and overwrites the cached mmaconfig, so callers that only
     * need the object can use getMMAConfig instead. Any failure on the way, from a missing file to
     * a malformed number, is logged and turned into a RuntimeException, and no byte array is
     * returned.
     */
    public static byte []  getConfig(){
        String execPath = ConceptSimulator.getInstance().getConfiguration().getExecHomeDir();
        FileInputStream fis = null;
        try{
            // Read mma_config.xml
            XMLParser parser = new XMLParser();
            // findMMAConfig returns null when neither file exists; FileInputStream then throws
            // NullPointerException, which the catch below turns into the RuntimeException.
            File config = findMMAConfig(execPath);
            fis = new FileInputStream(config);

            // Parse XML tree
            mmaconfig = parseConfig(parser.parseXMLData(fis));

            // Write MMAConfig-object to byte array
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            // writeObj defines the byte layout; the flush makes sure all of it has reached the
            // ByteArrayOutputStream before toByteArray copies it.
            mmaconfig.writeObj(dos);
            dos.flush();
            return out.toByteArray();
        }catch(Exception e){
            Log.warning("Error while loading MMA configuration");
        } finally{
            // fis is still null if the file was not found or could not be opened, so this close
            // can throw. That and any other close failure are ignored so they cannot replace the
            // outcome of the try.
            try{fis.close();}catch(Exception e1){}
        }
        // Reached only after the catch above, because a successful load returns from inside the
        // try.
        throw new RuntimeException("MMA Simulator: Error during configuration parsing");
    }

    /**
     * Get previously loaded config object
     */
    public static MMAConfig getMMAConfig(){
        
	// getConfig either fills mmaconfig or throws, so this method returns a non-null object or
	// propagates the RuntimeException.
	if(mmaconfig == null){
            getConfig();
	}
        return mmaconfig;
    }

     /**
     * Parse whole configuration document and return a MMAConfig-object to
     * representing it.
     */
    private static MMAConfig parseConfig(XMLElement root){
        // Every section parser accepts a null element, so a document missing any section still
        // yields an MMAConfig; only malformed values such as a non-numeric control id or polyphony
        // abort the load.
        Vector protocols = parseProtocols(root.getChild("protocols"));
        Vector content_types = parseContentTypes(root.getChild("content_types"));
        Vector players = parsePlayers(root.getChild("players"));
        Vector deviceLocators = parseDeviceLocators(root.getChild("device_locators"));
        Vector sysprops = parseSystemProperties(root.getChild("system_properties"));
        Vector controls = parseAllControls(root.getChild("controls"));
        // The players section is read a second time here to collect per-player controls,
        // separately from the PlayerConfig objects built by parsePlayers.
        Vector supportedControls = parseSupportedControls(root.getChild("players"));
        int polyphony = parsePolyphony(root.getChild("polyphony"));
        String defaultSnapshotEncoding = parseDefaultSnapshotEncoding(root.getChild("default_snapshot_encoding"));

        MMAConfig config = new MMAConfig();
        config.setContentTypes(content_types);
        config.setProtocols(protocols);
        config.setPlayers(players);
        config.setDeviceLocators(deviceLocators);
        config.setSystemProperties(sysprops);
        config.setControls(controls);
        config.setSupportedControls(supportedControls);
        config.setPolyphony(polyphony);
        config.setDefaultSnapshotEncoding(defaultSnapshotEncoding);

        return config;
    }

    /**
     * Parse system_properties -section of document
     */
    private static Vector parseSystemProperties(XMLElement sysProps){
        // A missing section is warned about with a stack trace from a fresh exception and yields
        // an empty list, the same fallback the other Vector-returning parsers use.
        if(sysProps == null){
            Log.warning(new RuntimeException(),"No 'system_properties' element found from mma_config.xml");
            return new Vector(0);
        }
        XMLElement [] properties = sysProps.getChildren();
        // Capacity is the child count, an upper bound since children with other tag names are
        // skipped.
        Vector configs = new Vector(properties.length);
        for(int i=0; i<properties.length; ++i){
            XMLElement item = properties[i];
            if(!item.getName().equals("property")){
                Log.warning("mma_config.xml : 'system_properties' tag contained a non 'property' child. Found '"+item.getName()+"'");
                continue;
            }
            // Name and value are passed on as read; nothing checks for missing attributes.
            String name = item.getAttributeValue("name");
            String value = item.getAttributeValue("value");
            SystemPropertiesConfig config = new SystemPropertiesConfig(name,value);
            // Finally add parsed item to return-vector
            configs.addElement(config);
        }
        return configs;
    }

    /**
     * Parse controls -section of document
     */
    private static Vector parseAllControls(XMLElement controlsSection){
        if(controlsSection == null){
            Log.warning(new RuntimeException(),"No 'controls' element found from mma_config.xml");
            return new Vector(0);
        }
        XMLElement [] controls = controlsSection.getChildren();
        Vector configs = new Vector(controls.length);
        for(int i=0; i<controls.length; ++i){
            XMLElement item = controls[i];
            if(!item.getName().equals("control")){
                Log.warning("mma_config.xml : 'controls' tag contained a non 'controls' child. Found '"+item.getName()+"'");
                continue;
            }
            String name = item.getAttributeValue("name");
            String id = item.getAttributeValue("id");
            String playerClassName = item.getAttributeValue("player"); // 'player' attribute can be null
            // Normalized to an empty string so ControlConfig never receives a null player class
            // name.
            if(playerClassName==null){playerClassName="";}
            // The id must be a decimal integer; a missing or non-numeric id makes new Integer
            // throw NumberFormatException, which aborts the whole load in getConfig.
            ControlConfig config = new ControlConfig(name, new Integer(id).intValue(),playerClassName);
            configs.addElement(config);
        }
        return configs;
    }

    /**
     * Parse the controls supported by each player of the players-section
     */
    private static Vector parseSupportedControls(XMLElement playersSection){
        if(playersSection == null){
            Log.warning(new RuntimeException(),"No 'players' element found from mma_config.xml");
            return new Vector(0);
        }

        // Every child is visited without the tag-name check parsePlayers applies, and its
        // classname attribute is attached to each of its controls.
        XMLElement [] playerElements = playersSection.getChildren();
        // No initial capacity, since the number of controls across all players is not known in
        // advance.
        Vector configs = new Vector();
        for(int i=0; i<playerElements.length; ++i){
            String classname = playerElements[i].getAttributeValue("classname");
            // A player without a controls element has no controls of its own.
            XMLElement controls = playerElements[i].getChild("controls");
            XMLElement [] controlsSection = controls == null ? new XMLElement[0] : controls.getChildren();
            for(int j=0; j<controlsSection.length; ++j){
                XMLElement item = controlsSection[j];
                if(!item.getName().equals("control")){
                    Log.warning("mma_config.xml : 'controls' tag contained a non 'control' child. Found '"+item.getName()+"'");
                    continue;
                }
                String name = item.getAttributeValue("name");
                // Id -1 sets these per-player entries apart from the numbered ones in the controls
                // section; e.g. a player with classname P listing two controls yields two
                // ControlConfig entries with id -1 and class P.
                ControlConfig config = new ControlConfig(name, -1, classname);
                configs.addElement(config);
            }
        }

        return configs;
    }

     /**
     * Parse device_locators -section of document
     */
    private static Vector parseDeviceLocators(XMLElement deviceLocatorSection){
        if(deviceLocatorSection == null){
            Log.warning(new RuntimeException(),"No 'device_locators' element found from mma_config.xml");
            return new Vector(0);
        }
        XMLElement [] deviceLocators = deviceLocatorSection.getChildren();
        Vector configs = new Vector(deviceLocators.length);
        for(int i=0; i<deviceLocators.length; ++i){
            XMLElement item = deviceLocators[i];
            if(!item.getName().equals("device")){
                Log.warning("mma_config.xml : 'device_locators' tag contained a non 'device' child. Found '"+item.getName()+"'");
                continue;
            }
            String url = item.getAttributeValue("url");
            boolean enabled = item.getBooleanAttribute("enabled");

            // Only enabled devices are kept, so every DeviceLocatorConfig built here receives
            // enabled as true; content and player are read only for those.
            if(enabled){
                String content = item.getAttributeValue("content");
                String player = item.getAttributeValue("player");
                DeviceLocatorConfig config = new DeviceLocatorConfig(url,content,player,enabled);
                Log.info("MMA Configuration : Registering device locator : "+url);
                configs.addElement(config);
            }
        }
        return configs;
    }

    /**
     * Parse all protocols (and their associated content types) under
     * 'protocols'- tag from mma_config.xml.
     */
    private static Vector parseProtocols(XMLElement protocolsSection){
        if(protocolsSection==null){
            Log.warning(new RuntimeException(),"No 'protocols' element found from mma_config.xml");
            return new Vector(0);
        }
        XMLElement [] proto_items = protocolsSection.getChildren();
        Vector protocols = new Vector(proto_items.length);

        // Iterate through all children (under 'protocols'-tag)
        for(int i=0;i<proto_items.length;++i){
            XMLElement item = proto_items[i];
            if(!item.getName().equals("protocol")){
                Log.warning("mma_config.xml : 'protocols' tag contained a non 'protocol' child. Found '"+item.getName()+"'");
                continue;
            }

            String name = item.getAttributeValue("name");
            boolean enabled = item.getBooleanAttribute("enabled");
            // Disabled protocols are dropped without any log entry.
            if(enabled){
                // The contents attribute becomes a String array of associated content types,
                // stored with the protocol together with its defaultDS attribute.
                String [] content_types = item.getCSVStringArrayValue("contents");
                String defaultds = item.getAttributeValue("defaultDS");
                ProtocolConfig config = new ProtocolConfig(name,enabled,content_types,defaultds);
                Log.info("MMA Configuration : Registering protocol : "+config.toString());
                protocols.addElement(config);
            }
        }
        return protocols;
    }

    /**
     * Parse 'content_types' -section of mma_config.xml
     */
    private static Vector parseContentTypes(XMLElement contentTypesSection){
        if(contentTypesSection==null){
            Log.warning(new RuntimeException(),"No 'content_types' element found from mma_config.xml");
            return new Vector(0);
        }
        XMLElement [] content_type_items = contentTypesSection.getChildren();
        Vector content_types = new Vector(content_type_items.length);

        // Iterate through all children and collect the enabled content types
        for(int i=0;i<content_type_items.length;++i){

            XMLElement item = content_type_items[i];
            if(!item.getName().equals("content")){
                Log.warning("mma_config.xml : 'content_types' tag contained a non 'content' child. Found '"+item.getName()+"'");
                continue;
            }

            String name = item.getAttributeValue("name");
            String type = item.getAttributeValue("type");

            String[] mime_types = item.getCSVStringArrayValue("mime_types");
            String[] file_ext = item.getCSVStringArrayValue("file_ext");
            boolean enabled = item.getBooleanAttribute("enabled");

            // Only enabled content types are registered; the attributes above are still read for
            // disabled ones, which are then skipped without a log entry.
            if(enabled){
                ContentTypeConfig config = new ContentTypeConfig(name,type,mime_types,file_ext,enabled);
                Log.info("MMA Configuration: Registering content type :"+config.toString());
                content_types.addElement(config);
            }
        }
        return content_types;
    }

    /**
     * Builds one PlayerConfig per 'player' child; unlike protocols and content types, players
     * carry no enabled flag and all are kept.
     */
    private static Vector parsePlayers(XMLElement playersSection){
        if(playersSection==null){
            Log.warning(new RuntimeException(),"No 'players' element found from mma_config.xml");
            return new Vector(0);
        }

        XMLElement [] playerElements = playersSection.getChildren();
        Vector players = new Vector(playerElements.length);
        for(int i=0;i<playerElements.length;++i){
            XMLElement item = playerElements[i];
            if(!item.getName().equals("player")){
                Log.warning("mma_config.xml : 'players' tag contained a non 'player' child. Found '"+item.getName()+"'");
                continue;
            }
            // Single player start here
            PlayerConfig config = parseSinglePlayer(item);
            Log.info("MMA Configuration : Pre-registering player:"+config.name);
            players.addElement(config);
        }
        return players;
    }

    /**
     * Parse single player from mma_config.xml
     */
    private static PlayerConfig parseSinglePlayer(XMLElement player){
        // Name and class name are set first, so a player without assigned_contents is still
        // returned with them, just with no assigned contents added.
        PlayerConfig config = new PlayerConfig();
        config.name = player.getAttributeValue("name");
        config.playerClassName = player.getAttributeValue("classname");
        XMLElement assignedContents = player.getChild("assigned_contents");
        // A missing assigned_contents element is logged at info level, not as a warning, and does
        // not drop the player.
        if(assignedContents == null){
            Log.info("mma_config.xml : Found a player without 'assigned_contents'. Player is:"+config.name);
            return config;
        }
        
        XMLElement[] content_props = assignedContents.getChildren();
        for(int j=0; j<content_props.length; ++j){
            XMLElement item = content_props[j];
            if(!item.getName().equals("content")){
                Log.warning("mma_config.xml : 'players/player/assigned_contents' tag contained a non 'content' child. Found '"+item.getName()+"'");
                continue;
            }
            // Each 'content' child adds its name attribute, in document order; repeated names are
            // passed on each time they occur.
            config.addAssignedContent(item.getAttributeValue("name"));
        }
        return config;
    }

    /**
     * A missing section means polyphony 0. A present element needs a numeric value attribute,
     * otherwise Integer.parseInt throws NumberFormatException and getConfig fails.
     */
    private static int parsePolyphony(XMLElement polySection) {
        if (polySection == null) {
            return 0;
        }
        return Integer.parseInt(polySection.getAttributeValue("value"));
    }

    /**
     * Falls back to png only when the element is absent; an element without a value attribute
     * yields whatever getAttributeValue returns for it.
     */
    private static String parseDefaultSnapshotEncoding(XMLElement defSnVal) {
        if (defSnVal == null) {
            return "png";
        }
        return defSnVal.getAttributeValue("value");
    }
 
   /**
     * Find MMA configuration file from bin- or classes-folder; logs a fatal error
     * and returns null if none is found.
     */
    private static File findMMAConfig(String exe_dir){
        // Exceptions from the path checks are swallowed and treated like a missing file.
        try{
            // Check bin-folder
            File root = new File(exe_dir);
            // The bin copy wins when both exist, so in that case the classes copy is never read.
            File f = new File(root,BIN_TARGET);
            if(f.exists()){
                return f;
            }
            // Check classes-folder
            f = new File(root,CLASSES_TARGET);
            if(f.exists()){
                return f;
            }
        }catch(Exception e){};

        // If Log.fatal returns, null goes back to getConfig, where opening it fails and becomes
        // the RuntimeException.
        Log.fatal(new FileNotFoundException(),null,"findMMAConfig","MMA API : No mma_api.config found!");
        return null;
    }

}
