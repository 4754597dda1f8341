/*
 * Loads audio, pixel-format and device-control settings from nokiaui_config.xml and answers
 * queries from cached static fields. Every public getter first calls init, which finds the file
 * under the exec home directory, parses it and passes the root element to parseConfig. parseConfig
 * resets all fields to defaults and then fills them from the audio_config, video_config and
 * device_config sections. A missing section only logs a warning and keeps the defaults, while a
 * failure to open or parse the file makes init throw a RuntimeException. reload clears the loaded
 * flag to force a fresh parse.
 */
package com.nokia.phone.sdk.concept.mirrors.mid;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

public class NokiaUIConfig {

    /**
     * Set by init only after the XML has parsed; while it is false, each getter's init call tries
     * the load again.
     */
    private static boolean loaded = false;

    private static String BIN_TARGET = "bin" +
                                       File.separator +
                                       "nokiaui_config.xml";

    private static String CLASSES_TARGET = "classes" +
                                           File.separator +
                                           "nokiaui_config.xml";

    private static FormatConfig[] audioFormats;

    private static FormatConfig[] videoFormats;

    private static boolean frqSupported;

    private static int defaultGain;

    /**
     * Index 0 becomes 1 when vibra is enabled and index 1 becomes 1 when lights are enabled;
     * otherwise both stay 0.
     */
    private static int[] devicecontrols = new int[2];

    public static int[] getSupportedAudioTypes() {
        // A failed load makes init throw, so this loop only runs after parseConfig has replaced
        // audioFormats with a non-null array.
        init();
        int[] types = new int[audioFormats.length];
        for (int i = 0; i < audioFormats.length; i++) {
            FormatConfig audioFormat = audioFormats[i];
            types[i] = audioFormat.typecode;
        }
        return types;
    }

    public static boolean isAudioSupported(int type) {
        init();
        if (audioFormats == null)
            return false;
        for (int i = 0; i < audioFormats.length; i++) {
            if (audioFormats[i].typecode == type) {
                return true;
            }
        }
        return false;
    }

    public static int[] getSupportedDeviceControls() {
        init();
        // Returns the stored array itself, so a caller's write changes what later calls see.
        return devicecontrols;
    }

    public static int[] getSupportedPixelFormats() {
        init();
        if (videoFormats == null)
            return new int[0];
        int[] types = new int[videoFormats.length];
        for (int i = 0; i < videoFormats.length; i++) {
            FormatConfig fc = videoFormats[i];
            types[i] = fc.typecode;
        }
        return types;
    }

    public static boolean isPixelFormatSupported(int type) {
        init();
        if (videoFormats == null)
            return false;
        for (int i = 0; i < videoFormats.length; i++) {
            if (videoFormats[i].typecode == type) {
                return true;
            }
        }
        return false;
    }

    public static int getDefaultGain() {
        init();
        return defaultGain;
    }

    public static boolean isFRQToneSupported() {
        init();
        return frqSupported;
    }

    /**
     * Synchronized so that concurrent first callers parse the file once; a later caller finds
     * loaded already true.
     */
    public static synchronized void init() {
        if (loaded) {
            return;
        }

        String homeDir = ConceptSimulator.getInstance()
                                         .getConfiguration()
                                         .getExecHomeDir();

        FileInputStream in = null;
        boolean error = false;
        try {
            XMLParser parser = new XMLParser();
            // If neither candidate file exists and Log.fatal returns, file is null and the
            // FileInputStream constructor throws a NullPointerException, which the catch turns
            // into the RuntimeException below.
            File file = findNokiaUIConfig(homeDir);
            in = new FileInputStream(file);
            XMLElement conf = parser.parseXMLData(in);
            // The flag is set before parseConfig runs, so an exception inside parseConfig still
            // leaves loaded true and later calls return without reparsing.
            loaded = true;
            parseConfig(conf);
        } catch (Exception e) {
            Log.warning("Error while loading NokiaUI configuration");
            error = true;
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        // Thrown after the finally block, so closing the stream is attempted first.
        if (error) {
            throw new RuntimeException("Nokia UI API: Error during configuration parsing");
        }
    }

    private static void parseConfig(XMLElement conf) {
        // The reset runs first so that a reload never keeps formats or flags from the previous
        // file when a section is now missing.
        reset();
        XMLElement audio = conf.getChild("audio_config");
        XMLElement video = conf.getChild("video_config");
        XMLElement device_conf = conf.getChild("device_config");
        parseAudio(audio);
        parseVideo(video);
        parseDevice(device_conf);
    }

    private static void reset() {
        frqSupported = false;
        // Value kept when the audio_config or default_gain element is missing.
        defaultGain = 195;
        audioFormats = new FormatConfig[0];
        videoFormats = new FormatConfig[0];
        devicecontrols[0] = 0;
        devicecontrols[1] = 0;
    }

    private static void parseDevice(XMLElement conf) {
        if (conf == null) {
            // Each missing element logs a warning and leaves the reset defaults, so both device
            // controls then stay 0.
            Log.warning(new RuntimeException(), "No 'device_config' element found from nokiaui_config.xml");
            return;
        }

        XMLElement vibra = conf.getChild("vibra");
        if (vibra != null) {
            if (vibra.getBooleanAttribute("enabled")) {
                devicecontrols[0] = 1;
            }
        } else {
            Log.warning(new RuntimeException(), "No 'vibra' element found from nokiaui_config.xml/device_config");
        }

        XMLElement lights = conf.getChild("lights");
        if (lights != null) {
            if (lights.getBooleanAttribute("enabled")) {
                devicecontrols[1] = 1;
            }
        } else {
            Log.warning(new RuntimeException(), "No 'lights' element found from nokiaui_config.xml/device_config");
        }
    }

    private static void parseAudio(XMLElement conf) {
        if (conf == null) {
            Log.warning(new RuntimeException(), "No 'audio_config' element found from nokiaui_config.xml");
            return;
        }

        XMLElement frq = conf.getChild("frqaudio");
        if (frq != null) {
            frqSupported = frq.getBooleanAttribute("enabled");
        } else {
            Log.warning(new RuntimeException(), "No 'frqaudio' element found from nokiaui_config.xml/audio_config");
        }

        XMLElement dgain = conf.getChild("default_gain");
        if (dgain != null) {
            defaultGain = dgain.getIntAttribute("enabled");
        } else {
            Log.warning(new RuntimeException(), "No 'default_gain' element found from nokiaui_config.xml/audio_config");
        }

        XMLElement formats = conf.getChild("supported_formats");
        if (formats == null) {
            Log.warning(new RuntimeException(), "No 'supported_formats' element found from nokiaui_config.xml/audio_config");
            // Without supported_formats, the audio list stays the empty array from reset, so
            // isAudioSupported returns false for every type.
            return;
        }

        audioFormats = parseChildFormats(formats.getChildren());
    }

    private static void parseVideo(XMLElement conf) {
        if (conf == null) {
            Log.warning(new RuntimeException(), "No 'video_config' element found from nokiaui_config.xml");
            return;
        }

        XMLElement formats = conf.getChild("pixel_formats");
        if (formats == null) {
            Log.warning(new RuntimeException(), "No 'video_config' element found from nokiaui_config.xml/video_config");
            return;
        }

        videoFormats = parseChildFormats(formats.getChildren());
    }

    /**
     * Keeps only children named format whose enabled attribute is true, in document order. For
     * children format(enabled, typecode 1), other, format(disabled), the result holds one entry
     * with typecode 1.
     */
    private static FormatConfig[] parseChildFormats(XMLElement[] children) {
        Vector formatVector = new Vector(10);

        for (int i = 0; i < children.length; i++) {
            if (children[i] == null)
                continue;
            String name = "";
            int typecode = -1;
            if (children[i].getName().equals("format")) {
                boolean enabled = children[i].getBooleanAttribute("enabled");
                if (enabled) {
                    name = children[i].getAttributeValue("name");
                    typecode = children[i].getIntAttribute("typecode");
                    Log.info("NokiaUI API: Registering format "
                                             + name);

                    formatVector.addElement(new FormatConfig(name, typecode));
                }
            }
        }
        // copyInto fills an array sized to the kept entries, so an all-disabled list yields an
        // empty array rather than null.
        FormatConfig[] fc = new FormatConfig[formatVector.size()];
        formatVector.copyInto(fc);
        return fc;
    }

    public static synchronized void reload() {
        loaded = false;
        init();
    }

    /**
     * Looks in bin first, then in classes; the first existing file wins, so a copy in bin hides
     * one in classes.
     */
    private static File findNokiaUIConfig(String homeDir) {
        try {
            File home = new File(homeDir);
            File res;
            res = new File(home, BIN_TARGET);
            if (res.exists())
                return res;
            res = new File(home, CLASSES_TARGET);
            if (res.exists())
                return res;
        } catch (Exception ex) {
        }
        Log.fatal(new FileNotFoundException(), null, "findNokiaUIConfig",
            "Nokia UI API : No nokiaui_config.xml found!");
        return null;
    }

}
