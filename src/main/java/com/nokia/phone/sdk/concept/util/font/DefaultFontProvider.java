/*
 * Supplies DeviceFont instances by name, built once from an XML font configuration found under the
 * simulator's exec home directory. The constructor parses that file and instantiates the loader
 * class named by one element. It then loads each font element's file through that loader, sharing
 * one instance per file, and registers the result in fontsByName. With no parsable configuration
 * it falls back to AWTDeviceFontLoader, and getFont then loads and caches fonts on demand. Element
 * and attribute names pass through transformText at each use.
 */
package com.nokia.phone.sdk.concept.util.font;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Hashtable;

public class DefaultFontProvider
 implements DeviceFontProvider
{
    /**
     * Relative path resolved against the exec home in findConfigFile; computed once at class load,
     * and secondaryFileName is tried only when this one does not exist.
     */
    private static String primaryFileName =
        new StringBuffer().append(transformText(""))
            .append(File.separator).append(
            transformText("")).toString();
    private static String secondaryFileName =
        new StringBuffer().append(transformText(""))
            .append(File.separator).append(
            transformText(""))
            .toString();
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINE = 4;
    public static final int STYLE_STRIKETHROUGH = 8;
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_SUPERSCRIPT = 16;
    public static final int STYLE_NONE = 0;
    public static final int STYLE_SMALL_CAPS = 32;
    public static final int STYLE_OUTLINE = 64;
    /**
     * Stays null until a loader element is processed, and font elements seen before then are
     * skipped, so the loader element must come first in the document.
     */
    private DeviceFontLoader loader;
    private Hashtable fontsByName;
    /**
     * One font per file name, so several names pointing at the same file share one instance.
     */
    private Hashtable fontsByFile;

    /**
     * Constructor
     *
     */
    public DefaultFontProvider()
    {
        this.fontsByName = new Hashtable();
        this.fontsByFile = new Hashtable();
        XMLParser xmlParser = new XMLParser();
        // Any failure opening or parsing, including a null file from findConfigFile, is swallowed
        // and leaves topElement null.
        File configFile = findConfigFile();
        XMLElement topElement = null;
        try
        {
            topElement = xmlParser.parseStream(new FileInputStream(configFile));
        }
        catch (Exception exception)
        {
            // ignore
        }

        // The font configuration's names are hidden; with no configuration read, fonts are
        // loaded by name on request through the AWT loader.
        if (topElement == null)
        {
            this.loader = new AWTDeviceFontLoader();
            return;
        }
        XMLElement[] xmlElements = topElement.getChildren();
        for (int i = 0; i < xmlElements.length; i++)
        {
            if (xmlElements[i].getName().equals(transformText("")))
            {
                try
                {
                    // The class is created through its no-arg constructor; on failure the stack
                    // trace is printed and loader keeps its previous value, so later font elements
                    // may be skipped.
                    this.loader =
                        (DeviceFontLoader)Class.forName(
                            xmlElements[i].getAttributeValue(
                                transformText(""))).newInstance();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                continue;
            }
            // Needs a font element with its file attribute and a loader already set.
            if (!xmlElements[i].getName().equals(transformText(""))
                || !xmlElements[i].containsAttribute(transformText(""))
                || this.loader == null)
            {
                continue;
            }
            DeviceFont loadedFont = null;
            String deviceFontKey = "";
            if (this.loader != null)
            {
                String fileName =
                    xmlElements[i].getAttributeValue(transformText(""));
                if (fontsByFile.containsKey(fileName))
                {
                    loadedFont = (DeviceFont)fontsByFile.get(fileName);
                }
                else
                {
                    loadedFont = loader.loadFont(fileName);
                    if (loadedFont != null)
                    {
                        fontsByFile.put(fileName, loadedFont);
                    }
                    else
                    {
                        // A file that fails to load registers no name at all for this element.
                        continue;
                    }
                }
            }
            // When all three attributes are present the key is built from their values in order;
            // otherwise a single name attribute is used, if any.
            if (xmlElements[i]
                    .containsAttribute(transformText(""))
                && xmlElements[i].containsAttribute(transformText(""))
                && xmlElements[i].containsAttribute(transformText("")))
            {
                deviceFontKey =
                    new StringBuffer()
                        .append(
                            xmlElements[i].getAttributeValue(transformText("")))
                        .append("").append(
                            xmlElements[i].getAttributeValue(transformText("")))
                        .append("").append(
                            xmlElements[i].getAttributeValue(transformText("")))
                        .toString();
                deviceFontKey =
                    new StringBuffer()
                        .append(
                            xmlElements[i].getAttributeValue(transformText("")))
                        .append("").append(
                            xmlElements[i].getAttributeValue(transformText("")))
                        .append("").append(
                            xmlElements[i].getAttributeValue(transformText("")))
                        .toString();
                // Hashtable.put overwrites, so a later element with the same key wins.
                this.fontsByName.put(deviceFontKey, loadedFont);
            }
            else
            {
                if (xmlElements[i].containsAttribute(transformText("")))
                {
                    this.fontsByName.put(xmlElements[i]
                        .getAttributeValue(transformText("")), loadedFont);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.nokia.phone.sdk.concept.util.font.DeviceFontProvider#getFont(java.lang.String)
     */
    public DeviceFont getFont(String name)
    {
        if (fontsByName.containsKey(name))
        {
            return (DeviceFont)fontsByName.get(name);
        }
        // Only the AWT fallback loads unknown names; it caches them so later calls hit the table.
        // With a configured loader, unknown names return null.
        if (loader instanceof AWTDeviceFontLoader && loader.loadFont(name) != null)
        {
            fontsByName.put(name, loader.loadFont(name));
            return (DeviceFont)fontsByName.get(name);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.nokia.phone.sdk.concept.util.font.DeviceFontProvider#cleanAll()
     */
    public void cleanAll()
    {
        // Both tables are nulled, so the provider must not be used after this.
        fontsByName.clear();
        fontsByFile.clear();
        fontsByName = null;
        fontsByFile = null;
    }

    /**
     * Search the configuration file 
     *  
     * @return File the file which is searched
     */
    private static File findConfigFile()
    {
        try
        {
            // Any exception here, such as a missing configuration base, falls through to the fatal
            // log below.
            File simulatorHome =
                new File(SimulatorBase.getConfigurationBase().getExecHomeDir());
            File configFile = new File(simulatorHome, primaryFileName);
            if (configFile.exists())
            {
                return configFile;
            }
            configFile = new File(simulatorHome, secondaryFileName);
            if (configFile.exists())
            {
                return configFile;
            }
        }
        catch (Exception exception)
        {
            // ignore
        }
        // Reached when neither file exists; the null return makes the constructor's open fail and
        // triggers the AWT fallback.
        Log.fatal(
            new FileNotFoundException(),
            null,
            transformText(""),
            transformText(""));
        return null;
    }

    /**
     * Decodes a string masked with a repeating five-value XOR key.
     */
    private static String transformText(String text)
    {
        char[] data = text.toCharArray();
        int len;
        int ind;

        len = data.length;
        for (ind = 0; ind < len; ind++)
        {
            int key;
            // The key cycles through five values by position; for example, index 7 gives 7 % 5 =
            // 2, so key 65. XOR is its own inverse, so applying the method twice restores the
            // input.
            switch (ind % 5)
            {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 39;
                    break;
            }
            data[ind] ^= key;
        }
        // The char array was changed in place, so a new String is built; the argument string is
        // left as it was.
        text = new String(data);
        return text;
    }
}
