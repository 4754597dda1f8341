/*
 * Loads wma_config.xml once and serves its settings through static getters, each of which calls
 * init first if the load has not run. init finds the file under the execution home directory and
 * parses it. It reads the phone number, the ask_before_sending flag and the protocol children that
 * name the reader, writer and SMS listener classes and the message delay. It passes the created
 * reader and writer to WMAConnectionMirror, then starts a WTKWMAClient and registers it there.
 * overrideMessageDelayToXML writes the parsed tree back to the file it came from.
 */
package com.nokia.phone.sdk.concept.mirrors.wma;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageReader;
import com.nokia.phone.sdk.concept.mirrors.wma.io.MessageWriter;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;
import com.nokia.phone.sdk.concept.util.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class WMAConfigMirror {

    private static String BIN_TARGET = "bin" + File.separator
            + "wma_config.xml";

    private static String CLASSES_TARGET = "classes" + File.separator
            + "wma_config.xml";

    private static String CURDIR_TARGET = "." + File.separator
            + "wma_config.xml";

    private static String RESOURCES_TARGET = "resources" + File.separator
            + "wma_config.xml";

    /**
     * Whole parsed document, kept so overrideMessageDelayToXML can write all of it back, not just
     * the changed attribute.
     */
    static XMLElement root;

    private static XMLElement[] networkElements;

    /**
     * Children of the protocol element. The getters search them in document order, and
     * overrideMessageDelayToXML edits them in place.
     */
    private static XMLElement[] protocolElements;

    private static boolean askBeforeSending;

    private static String phoneNumber = "";

    private static String mbrSMSEventListenerClassname;

    /**
     * Milliseconds. Stays 0 unless a message element holds a parsable delay or a setter changes
     * it.
     */
    private static int messageDelayMS = 0;

    private static File xmlFile;
    private static WTKWMAClient wtkClient;

    /**
     * Set on success and on failure alike, so a failed load is not retried. Fields that init did
     * not reach keep their starting values.
     */
    private static boolean initDone = false;

    public static boolean askBeforeSending() {
        if (!initDone) {
            init();
        }

        return WMAConfigMirror.askBeforeSending;
    }

    public static String getPhoneNumber() {
        if (!initDone) {
            init();
        }

        return phoneNumber;
    }

    /**
     * Returns the attribute value of the first protocol child, in document order, that has an
     * attribute named param. If none has it, throws NullPointerException.
     */
    public static String getProtocolParam(String param) {
        if (!initDone) {
            init();
        }

        for (int i = 0; i < protocolElements.length; i++) {
            if (protocolElements[i].containsAttribute(param)) {
                return protocolElements[i].getAttributeValue(param);
            }
        }

        throw new NullPointerException("parameter " + param + " not found");
    }

    /**
     * Does the same lookup as getProtocolParam and has the same not-found behaviour.
     */
    public static String getConfirmation(String param) {
        if (!initDone) {
            init();
        }

        for (int i = 0; i < protocolElements.length; i++) {
            if (protocolElements[i].containsAttribute(param)) {
                return protocolElements[i].getAttributeValue(param);
            }
        }

        throw new NullPointerException("parameter " + param + " not found");
    }

    public static int getMessageDelay() {
        if (!initDone) {
            init();
        }

        return messageDelayMS;
    }

    public static String getSMSEventListenerClassName() {
        if (!initDone) {
            init();
        }

        return mbrSMSEventListenerClassname;
    }

    /**
     * Reads wma_config.xml, creates the configured reader and writer and
     * starts the WTK client.
     */
    static synchronized void init() {
        // init is synchronized, so this check stops a thread that waited on the lock from loading
        // a second time.
        if (initDone) {
            return;
        }

        String setting = "";

        String execHomeDir = SimulatorBase.getConfigurationBase()
                .getExecHomeDir();

        FileInputStream is = null;

        try {

            XMLParser parser = new XMLParser();

            // findWMAConfig returns null when no candidate exists; opening null then throws, and
            // the catch below handles it.
            xmlFile = WMAConfigMirror.findWMAConfig(execHomeDir);
            is = new FileInputStream(xmlFile);

            root = parser.parseXMLData(is);
            String askSetting = root.getChild("network").getAttributeValue(
                    "ask_before_sending");

            // defaults to system property
            setting = System.getProperty("phone.number", null);

            // A phone.number system property, when set, takes the place of the general element's
            // phone_number attribute.
            if (setting == null) {
                // already parsed..
                phoneNumber = root.getChild("general").getAttributeValue(
                        "phone_number");
            } else {
                phoneNumber = setting;
            }

            // Only the text "true", in any case, gives true; a missing attribute gives false.
            askBeforeSending = Boolean.valueOf(askSetting).booleanValue();

            protocolElements = root.getChild("protocol").getChildren();

            String readerClassName = null;
            String writerClassName = null;
            String delay = null;
            // If several children share a name, the last one wins, because each match overwrites
            // the earlier value.
            for (int i = 0; i < protocolElements.length; i++) {
                if (protocolElements[i].getName().equals("reader")) {
                    readerClassName = protocolElements[i]
                            .getAttributeValue("classname");
                }

                if (protocolElements[i].getName().equals("writer")) {
                    writerClassName = protocolElements[i]
                            .getAttributeValue("classname");
                }

                if (protocolElements[i].getName().equals("smsEventListener")) {
                    mbrSMSEventListenerClassname = protocolElements[i]
                            .getAttributeValue("classname");
                }

                if (protocolElements[i].getName().equals("message")) {
                    delay = protocolElements[i].getAttributeValue("delay");
                }
            }

            // An unparsable delay is printed and leaves messageDelayMS at its earlier value.
            if (delay != null) {
                try {
                    messageDelayMS = Integer.parseInt(delay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            MessageReader reader = null;
            MessageWriter writer = null;

            // The class is loaded by name and needs a public no-argument constructor. A failure
            // here skips every later step, so WMAConnectionMirror gets no reader or writer and no
            // WTK client starts.
            if (readerClassName != null) {
                reader = (MessageReader) Class.forName(readerClassName)
                        .newInstance();
            }

            if (writerClassName != null) {
                writer = (MessageWriter) Class.forName(writerClassName)
                        .newInstance();
            }

            // Reader and writer are installed first; the client is registered only after
            // startService, so send reaches it only once it is set up.
            WMAConnectionMirror.init(reader, writer);
            wtkClient = new WTKWMAClient();
            wtkClient.startService();
            WMAConnectionMirror.setWTKClient(wtkClient);

            initDone = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.warning("Error while loading WMA configuration");
            initDone = true;
        } finally {
            try {
                // is stays null when lookup or opening failed; the exception that close then
                // throws is swallowed here.
                is.close();
            } catch (Exception ignoreMe) {

            }
        }
    }

    /**
     * Tries bin, classes, the current directory and resources under location, in that order, and
     * returns the first file that exists. If none exists, it logs a fatal error and returns null.
     */
    private static File findWMAConfig(String location) {
        try {
            File temp = null;

            temp = new File(new File(location), BIN_TARGET);
            if (temp.exists()) {
                return temp;
            }

            temp = new File(new File(location), CLASSES_TARGET);
            if (temp.exists()) {
                return temp;
            }

            temp = new File(new File(location), CURDIR_TARGET);
            if (temp.exists()) {
                return temp;
            }

            temp = new File(new File(location), RESOURCES_TARGET);
            if (temp.exists()) {
                return temp;
            }
        } catch (Exception e) {
            // ignore. Error is reported by method below
        }

        Log.fatal(new FileNotFoundException(), null, "findWMAConfig",
                "WMA API : No wma_config.xml found!");
        return null;
    }

    /**
     * Changes only the in-memory value; the configuration file is left as it is.
     */
    public static void setMessageDelay(int delayMS) {
        messageDelayMS = delayMS;
    }

    /*
     * Sets the delay and writes it back into the configuration file.
     */
    public static void overrideMessageDelayToXML(int delayMS) {
        messageDelayMS = delayMS;

        // Needs a completed load. Before that, or after a failed one, only the in-memory delay
        // changes.
        if (xmlFile != null && protocolElements != null) {
            try {
                // Opening the stream truncates the file before the tree is written back.
                FileOutputStream os = new FileOutputStream(xmlFile);
                String delay = Integer.toString(delayMS);

                // Updates every message element, not only the first one.
                for (int i = 0; i < protocolElements.length; i++) {
                    if (protocolElements[i].getName().equals("message")) {
                        protocolElements[i].setAttribute("delay", delay);
                    }
                }

                new XMLWriter().writeXMLFile(root, os);
                os.close();
            } catch (Exception e) {
                System.out.println("Failed to update XML:\n");
            }
        }
    }
}
