/*
 * Decides whether a push connection protocol is supported in the simulator. Protocol strings not
 * starting with "btl2cap" or "btspp" are accepted at once. Bluetooth ones depend on the
 * "bluetooth.pushregistry" property in a bluetooth.xml file under the execution home directory.
 * The file is looked for first under "bin", then under "classes". Once found, it is parsed, and
 * the name/value children of its "api_properties" element give the answer.
 */
package com.nokia.phone.sdk.concept.mirrors;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;

/**
 * <p>
 *
 * The implementation of push registry mirror in the Concept SDK.
 *
 */
public class PushRegistryMirror implements Protection
{
    public static boolean isPushProtocolSupported(String aProtocol)
    {
        if(!aProtocol.startsWith("btl2cap") && !aProtocol.startsWith("btspp"))
            return true;

        String currentDirectory = ConceptSimulator.getInstance().getConfiguration().getExecHomeDir();
        File workingDirectory = new File(currentDirectory);

        File bluetoothXML = null;
        try
        {
            // The "bin" location wins over "classes" when both hold a bluetooth.xml.
            bluetoothXML = new File(workingDirectory, "bin" + File.separator + "bluetooth.xml");
            if(!bluetoothXML.exists())
            {
                bluetoothXML = new File(workingDirectory, "classes" + File.separator + "bluetooth.xml");
                if(!bluetoothXML.exists())
                {
                    bluetoothXML = null;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        XMLElement root = null;
        XMLParser parser = new XMLParser();
        java.io.FileInputStream in = null;
        try
        {
            in = new java.io.FileInputStream(bluetoothXML);
            root = parser.parseXMLData(in);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // A null root, from no file being found or from a parse failure caught above, falls
        // through to the final false.
        if(root != null)
        {
            XMLElement api_properties = root.getChild("api_properties");
            XMLElement[] api_property_list = api_properties.getChildren();
            for(int i=0; i < api_property_list.length; i++)
            {
                String PROPERTY_NAME;

                if((PROPERTY_NAME = api_property_list[i].getAttributeValue("name")) != null)
                {
                    final String BLUETHOOTH_PUSHREGISTRY = "bluetooth.pushregistry";
                    if(PROPERTY_NAME.equals(BLUETHOOTH_PUSHREGISTRY))
                    {
                        String value = api_property_list[i].getAttributeValue("value");
                        // A value other than "true" or "false" is skipped and the scan moves to
                        // the next element; if no element decides, false is returned.
                        if(value.equals("true"))
                        {
                            return true;
                        }else if(value.equals("false"))
                        {
                            return false;
                        }
                    }
                }
            }
            return false;
        }else
        {
            // Something went wrong
            System.out.println("bluetooth.xml was not found");
        }


        return false;
    }
}
