package com.nokia.phone.sdk.concept.mirrors;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.deviceview.DeviceDisplay;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.config.SecurityConfiguration;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * <p>
 *
 * This class contains static methods to acquire the configuration information
 * for this SDK from the configuration file.</p>
 */
public class ConfigurationMirror implements Protection
{
    /** Common properties. */
    private static XMLElement[] commonElements = null;
    
    /** Networking properties. */
    private static XMLElement[] networkingElements = null;

    /** Extension properties. */
    private static XMLElement[] extensionElements = null;
    
    /**
     * Set only after the 'common' section has been read, so a configuration without 'device_info'
     * or 'common' is searched again on every later call.
     */
    private static boolean inited = false;
    
    /**
     * <p>
     *
     * Get configuration so that the first part of everything has been loaded from
     * the configuration file. This is called automatically if some of the other methods
     * want to have the information picked from here.</p>
     */
    static void init()
    {
        // Repeated calls return here once loading has succeeded, which makes init() cheap to call
        // before every lookup.
        if (inited == true)
            return;
        XMLElement deviceinfo = ConceptSimulator.getInstance().getConfigurationBase().getConfigRoot().getChild("device_info");
        if (deviceinfo == null)
        {
            // Not found!
            Log.fatal(ConfigurationMirror.class, "init()", "No 'device_info' found from configuration");
            // Returning here leaves commonElements null, so later lookups over common elements
            // fail with a NullPointerException instead of returning defaults.
            return;
        }
        // Get common info.
        XMLElement common = deviceinfo.getChild("common");
        // Must have common info. Otherwise, will fail fatally!
        if (common == null)
        {
            Log.fatal(ConfigurationMirror.class, "init()", "No 'common' device info found from configuration");
            return;
        }
        commonElements = common.getChildren();
        
        //Get extension info.
        XMLElement extension = deviceinfo.getChild("extension");
        // May not have 'extension' element
        if (extension != null)
        {
            // Left null when the section is absent; the extension lookups check for null and
            // return "" or an empty array.
            extensionElements = extension.getChildren();
        }
        // Get protocols info.
        XMLElement protocols = deviceinfo.getChild("protocols");
        // May not have protocols info
        if (protocols != null)
        {
            // Left null when absent, which getAvailableProtocols() reports as an empty array.
            networkingElements = protocols.getChildren();
        }
        // Successfully loaded. No need to do this again.
        inited = true;
    }
    
    /**
     * <p>
     *
     * Returns a specific set of display configuration data. This data
     * is used to initialize the display implementation. The array holds,
     * in order: display width, display height, erase color, pixel depth,
     * color flag, pointer, motion and repeat support flags, double
     * buffering flag, foreground color, background highlight, foreground
     * highlight, clipping width, clipping height and alpha levels.</p>
     *
     * @return a specific set of display configuration data.
     */
    public static int[] getDisplayConfiguration()
    {
        init();
        // Fifteen slots, indexes 0 to 14, in the order listed in the method comment above; callers
        // depend on these positions.
        int[] result = new int[15];
        DeviceDisplay display = ConceptSimulator.getInstance().getDeviceDisplay();
        // Width and height come from the device display, not from the 'common' section.
        int width = display.getWidth();
        int height = display.getHeight();
        result[0] = width;
        result[1] = height;
        // Force the alpha channel of the erase color to 0xff.
        result[2] = 0xff000000 | getIntProperty(commonElements, "erase_color");
        // The key is spelled "pixel_dept"; a configuration entry spelled "pixel_depth" would not
        // match and would give 0.
        result[3] = getIntProperty(commonElements, "pixel_dept");
        result[4] = getBooleanPropertyAsInt(commonElements, "is_color");
        result[5] = getBooleanPropertyAsInt(commonElements, "pointer_supported");
        result[6] = getBooleanPropertyAsInt(commonElements, "motion_supported"); 
        result[7] = getBooleanPropertyAsInt(commonElements, "repeat_supported");
        result[8] = getBooleanPropertyAsInt(commonElements, "double_buffered");
        // Force the alpha channel of the foreground_color, foreground_hilight and
        // background_hilight to 0xff.
        result[9] = 0xff000000 | getIntProperty(commonElements, "foreground_color");
        result[10] = 0xff000000 | getIntProperty(commonElements, "background_hilight");
        result[11] = 0xff000000 | getIntProperty(commonElements, "foreground_hilight");
        // The clipping size is always the full display size.
        result[12] = result[0];
        result[13] = result[1];
        result[14] = getIntProperty(commonElements, "alpha_levels");
        return result;
    }
    
    /**
     * <p>
     *
     * Returns the names of all of the protocols supported by this device.</p>
     *
     * @return the names of all of the protocols supported by this device.
     */
    public static String[] getAvailableProtocols()
    {
        // This does not call init(), so it returns an empty array until another method has loaded
        // the configuration.
        if (networkingElements == null)
            return new String[0];
        String[] result = new String[networkingElements.length];
        for (int iter = 0; iter < result.length; iter++)
        {
            result[iter] = networkingElements[iter].getAttributeValue("name");
        }
        return result;
    }
    
    /**
     * <p>
     *
     * Returns a common property. A common property is a
     * property that is always stored in the 'common' section
     * of the configuration file.
     *
     * @param aPropertyName the name of the common property to find.
     * @return the value as string or "" if not found.
     * @see #getExtensionProperty(String)
     */
    public static String getCommonProperty(String aPropertyName)
    {
        init();
        String element;
        String result = "";
        // Elements without a name attribute are skipped, not treated as a mismatch.
        for (int iter = 0; iter < commonElements.length; iter++)
        {
            element = commonElements[iter].getAttributeValue("name");
            if (element == null)
                continue;
            else
                if (element.equals(aPropertyName))
                {
                    // The first element whose name matches wins, and a matching element with no
                    // value attribute gives whatever getAttributeValue returns for it.
                    result = commonElements[iter].getAttributeValue("value");
                    break;
                }
        }
        return result;
    }
    
    /**
     * <p>
     *
     * Returns an extended property. An extended property is a
     * property that is always stored in the 'extension'
     * section of the configuration file.
     *
     * @param aPropertyName the name of the extension property to find.
     * @return the value as string or "" if not found.
     * @see #getCommonProperty(String)
     */
    public static String getExtensionProperty(String aPropertyName)
    {
        init();
        String element;
        String result = "";
        // The 'extension' section is optional.
        if (extensionElements == null)
            return result;
        for (int iter = 0; iter < extensionElements.length; iter++)
        {
            element = extensionElements[iter].getAttributeValue("name");
            if (element == null)
                continue;
            else
                if (element.equals(aPropertyName))
                {
                    result = extensionElements[iter].getAttributeValue("value");
                    break;
                }
        }
        return result;
    }
    
    /**
     * <p>
     *
     * Returns all the extension properties defined in the
     * configuration file. Every extension property's value
     * occupies the next index of the array after the name.</p>
     *
     * @return all the extension properties defined in the
     * configuration file.
     * @see #getExtensionProperty(String)
     */
    public static String[] getAllExtensionProperties()
    {
        init();
        String element;
        String value;        
        if (extensionElements == null)
            return new String[0];
        // Start with capacity for 5 entries.
        Vector temp = new Vector(5);
        for (int iter = 0; iter < extensionElements.length; iter++)
        {
            element = extensionElements[iter].getAttributeValue("name");
            value = extensionElements[iter].getAttributeValue("value");
            // Name and value are added as a pair or not at all, so the result always has an even
            // length, with names at even indexes.
            if (element == null || value == null)
                continue;
            temp.addElement(element);
            temp.addElement(value);
        }
        String[] result = new String[temp.size()];
        // For example, entries a=1 and b=2 give {"a", "1", "b", "2"}.
        temp.copyInto(result);
        return result;
    }

    /**
     * <p>
     *
     * Saves the record store files to the disk.</p>
     */
    public static void saveRecordStoreFiles()
    {
        ConceptSimulator.getInstance().saveRecordStorageFiles();
    }

    /**
     * <p>
     *
     * Sets the current input mode.</p>
     *
     * @param aInputMode the current input mode.
     */
    public static void setInputMode(int aInputMode)
    {
        ConceptSimulator.getInstance().getConfiguration().setInputMode(aInputMode);
    }

    /**
     * <p>
     *
     * Sets the input chars.</p>
     *
     * @param aInputChars a char-array containing all the supported input chars.
     */
    public static void setInputCharacters(char[] aInputChars)
    {
        ConceptSimulator.getInstance().getConfiguration().setInputCharacters(aInputChars);
    }

    /**
     * <p>
     *
     * Translates a specific keycode to the game action.</p>
     *
     * @param aKeyCode to be translated to a game action
     * @return the game action that the keycode is mapped to
     */
    public static int getGameAction(int aKeyCode)
    {
        return ConceptSimulator.getInstance().getConfiguration().getGameAction(aKeyCode);
    }

    /**
     * <p>
     *
     * Translates a specific game action to a key code.</p>
     *
     * @param aGameAction to be translated to a keycode
     * @return the keycode that the game action is mapped to
     */
    public static int getKeyCode(int aGameAction)
    {
        return ConceptSimulator.getInstance().getConfiguration().getKeyCode(aGameAction);
    }

    /**
     * <p>
     *
     * Returns the name of the specified virtual key code.</p>
     *
     * @param aKeyCode to be translated to a key name
     * @return the name of the specified virtual key code.
     */
    public static String getKeyName(int aKeyCode)
    {
        return ConceptSimulator.getInstance().getConfiguration().getKeyName(aKeyCode);
    }

    /**
     * <p>
     *
     * Returns the supported protocols in the network simulation.</p>
     *
     * @return the supported protocols in the network simulation.
     */
    public static String[] getSupportedProtocols()
    {
        return ConceptSimulator.getInstance().getConfigurationBase().getSupportedProtocols();
    }

    /**
     * <p>
     *
     * Returns the network restrictions for each supported protocol
     * implementation.</p>
     *
     * @return the network restrictions for each supported protocol
     * implementation.
     */
    public static int[] getNetworkRestriction()
    {
        return ConceptSimulator.getInstance().getConfigurationBase().getNetworkRestriction();
    }

    /**
     * <p>
     *
     * Returns the memory allocation limit of the heap memory.</p>
     *
     * @return the memory allocation limit of the heap memory.
     */
    public static int getMemoryLimit()
    {
        return ConceptSimulator.getInstance().getConfigurationBase().getMemoryLimit();
    }

    /**
     * <p>
     *
     * Returns the maximum JAR size from the configuration files.</p>
     *
     * @return the maximum JAR size from the configuration files.
     */
    public static int getJARSizeLimit()
    {
        return ConceptSimulator.getInstance().getConfigurationBase().getJARSizeLimit();
    }
    
    /**
     * <p>
     *
     * Returns the contents of a resource file as a byte array.</p> 
     *
     * @param aFileName the path to resource file
     * @return the resource data as byte array
     */
    public static byte[] getResourceFile(String aFileName)
    {
        return ConceptSimulator.getInstance().getConfiguration().getResourceFile(aFileName);
    }

    /**
     * <p>
     *
     * Reads manifest data from the specified JAR-file.</p>
     *
     * @param aJarFilename the JAR file to be read.
     * @return the manifest data or <tt>null</tt> if cannot be read.
     */
    public static byte[] readManifest(String aJarFilename)
    {
        byte[] result = null;
        try
        {
            // The streams are never closed, including when reading the manifest fails.
            FileInputStream in = new FileInputStream(aJarFilename);
            JarInputStream jin = new JarInputStream(in);
            Manifest manifest = jin.getManifest();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A JAR without a manifest makes getManifest() return null, in which case null is
            // returned.
            if (manifest == null)
                return null;
            manifest.write(baos);
            result = baos.toByteArray();
        }
        catch(IOException ioe){result = null;};
        return result;
    }

    /**
     * <p>
     *
     * Returns whether Secure Sockets Layer certification is enabled or not.</p>
     *
     * @return true if SSL certification is enabled, false otherwise.
     */
    public static boolean isCertificationEnabled()
    {
        return SecurityConfiguration.getInstance().isSLLcertificationEnabled();
    }

    /**
     * <p>
     *
     * Returns the security domain that was read from the configuration XML.</p>
     *
     * @return Returns the security domain that was read from the configuration XML.</p>
     */
    public static String getSecurityDomain()
    {
        return SecurityConfiguration.getInstance().getSecurityDomain();
    }

    /**
     * <p>
     *
     * Returns the names of the security domains that have been configured 
     * for this device.</p>
     *
     * @return The names of the security domains that have been configured.
     */
    public static String[] getDomainNames()
    {
        return SecurityConfiguration.getInstance().getDomainNames();
    }

    /** 
     * <p>
     *
     * Returns the names of the function groups from a security domain configuration that
     * is read from a configuration file.</p>
     *
     * @return the names of the function groups from a security domain configuration.
     *
     * @see #getDomainNames()
     */
    public static String[] getFunctionGroups()
    {
        return SecurityConfiguration.getInstance().getFunctionGroups();
    }

    /** 
     * <p>
     *
     * Returns a list of API names for the given function group read from
     * the configuration directory.</p>
     * 
     * @param aFunctionGroupName the name of the function group.
     * @return a list of API names for the given function group.
     */
    public static String[] getApiNames(String aFunctionGroupName)
    {
        return SecurityConfiguration.getInstance().getApiNames(aFunctionGroupName);
    }

    /**
     * <p>
     *
     * Returns a list of API modes for the given function group.</p>
     *
     * @param aFunctionGroupName the name of the function group whose modes have to be listed.
     * @return an integer array of API mode values for the given function group.
     */
    public static int[] getFunctionGroupModes(String aFunctionGroupName)
    {
        return SecurityConfiguration.getInstance().getFunctionGroupModes(aFunctionGroupName);
    }

    /**
     * Reads a boolean value attribute and presents the value as an <tt>int</tt>
     * as required by the concept SDK system.
     */
    private static int getBooleanPropertyAsInt(XMLElement[] aElements, String aName)
    {
        // result is unused; a missing name gives 0.
        int result = 0;
        String element;
        for (int iter = 0; iter < aElements.length; iter++)
        {
            element = aElements[iter].getAttributeValue("name");
            if (element == null)
                continue;
            else
            if (element.equals(aName))
            {
                // Only the first element with a matching name is used, even if later elements
                // repeat the name.
                return aElements[iter].getBooleanAttribute("value") ? 1 : 0;
            }
        }
        return 0;
    }

    /**
     * <p>
     *
     * Helper to retrieve an <tt>int</tt> property.</p>
     *
     * @param aElements the array of elements to consider.
     * @param aName the name of the target element.
     */
    private static int getIntProperty(XMLElement[] aElements, String aName)
    {
        int result = 0;
        String element;
        for (int iter = 0; iter < aElements.length; iter++)
        {
            element = aElements[iter].getAttributeValue("name");
            if (element == null)
                continue;
            else
            if (element.equals(aName))
            {
                // A missing property gives 0; for a color this becomes opaque black once the alpha
                // bits are OR-ed in.
                return aElements[iter].getIntAttribute("value");
            }
        }
        return 0;
    }
}
