/*
 * Loads Bluetooth settings from a bluetooth.xml file under the executable home directory and
 * serves them through getters. load() parses the file once. Every entry of api_properties goes
 * into a Properties table that getAPIProperty reads. Entries of instance_properties set the
 * gateway class and target, the class of device, the friendly name, the default scan mode and the
 * authentication setting. Until load() succeeds, the getters return 0 or null; a failed load is
 * only logged as a warning. The friendly name can be overridden at read time by the system
 * property instance.friendlyname.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth.impl;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;
import com.nokia.phone.sdk.concept.util.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

/**
 * BT configuration
 */
public class BTConfig
  implements Protection
{
  /**
   * Holds only api_properties entries that have both a name and a value; a repeated name replaces
   * the earlier value.
   */
  private Properties api_properties = new Properties();
  /**
   * This and the following instance fields keep 0 or null when the matching instance_properties
   * entry is absent or load() fails.
   */
  private int deviceCoD;
  private String deviceFriendlyName;
  private String gatewayClass;
  private String gatewayTarget;
  private int defaultScanMode;
  private int defaultAuthEnable;

  /**
   * Both paths are relative to the executable home directory; findConfig checks the bin path
   * before the classes path.
   */
  private static String BIN_TARGET = "bin" + File.separator + "bluetooth.xml";
  private static String CLASSES_TARGET = "classes" + File.separator + "bluetooth.xml" ;

  /**
   * @return Maximum L2 CAP receive MTU
   */
  public int getL2CAPReceiveMTU()
  {
    // Stays 0 when the property is missing, since parseInt(null) throws, or when it is not a
    // decimal number: "672" gives 672 and "abc" gives 0.
    int result = 0;
    String mtu = getAPIProperty("bluetooth.l2cap.receiveMTU.max");
    try
    {
      result = Integer.parseInt(mtu);
    }
    catch (Exception e)
    {
    }
    return result;
  }

  /**
   * @return Maximum L2 CAP transmit MTU
   */
  public int getL2CAPTransmitMTU()
  {
    // Transmit and receive share the one receiveMTU.max property, so both read the same value.
    return getL2CAPReceiveMTU();
  }

  /**
   * Load configuration
   */
  public void load()
  {
    // Needs the ConceptSimulator instance and its configuration to be set up before load() is
    // called.
    String execHomeDir = ConceptSimulator.getInstance().getConfiguration().getExecHomeDir();
    FileInputStream fi = null;
    try
    {
      XMLParser parser = new XMLParser();
      File file = findConfig(execHomeDir);
      // When findConfig returns null, getAbsolutePath throws here, and the catch below reports it
      // as a warning while every field keeps its old value.
      Log.info("Bluetooth <init>: loading configuration from " + file.getAbsolutePath());
      InputStream is = (fi = new FileInputStream(file));
      XMLElement xml = parser.parseXMLData(is);
      // API properties are read before instance properties, so an exception in the first step
      // skips the second step entirely.
      parseAPIProperties(xml);
      parseInstanceProperties(xml);
    }
    catch (Exception e)
    {
      Log.warning("Bluetooth: Error while loading Bluetooth configuration");
    }
    finally
    {
      // fi is still null if the failure came before the stream opened; the exception that close()
      // then raises is swallowed here.
      try
      {
        fi.close();
      }
      catch (Exception ire)
      {
      }
    }
  }

  /**
   * @param key
   * @return API property from the configuration
   */
  public String getAPIProperty(String key)
  {
    return api_properties.getProperty(key);
  }

  /**
   * @return Class of device appointed to the host
   */
  public int getDeviceCoD()
  {
    return deviceCoD;
  }

  /**
   * @return user friendly device name of this device
   */
  public String getDeviceFriendlyName()
  {
    String result;

    // Check if over-ridden any system property
    String sysProp = System.getProperty("instance.friendlyname");
    if (sysProp != null)
    {
      result = sysProp;
    }
    else
    {
      result = deviceFriendlyName;
    }
    return result;
  }

  /**
   * Returns the bin file if it exists, otherwise the classes file, otherwise logs a fatal error
   * and returns null; exceptions raised while checking also fall through to that log.
   */
  private static File findConfig(String execHomeDir)
  {
    try
    {
      File toolkitDir = new File(execHomeDir);
      File binTargetFile = new File(toolkitDir, BIN_TARGET);
      if (binTargetFile.exists())
      {
        return binTargetFile;
      }
      File classesFile = new File(toolkitDir, CLASSES_TARGET);
      if (classesFile.exists())
      {
        return classesFile;
      }
    }
    catch (Exception e)
    {
    }
    Log.fatal(new FileNotFoundException(), null, "BTDeviceController.findConfig",
      "Bluetooth API : No bluetooth_config.xml found!");
    return null;
  }

  private void parseAPIProperties(XMLElement xml)
    throws Exception
  {
    XMLElement apiPropertiesXml = xml.getChild("api_properties");
    XMLElement[] properties = apiPropertiesXml.getChildren();
    for (int i = 0; i < properties.length; i++)
    {
      String name = properties[i].getAttributeValue("name");
      String value = properties[i].getAttributeValue("value");
      // Entries missing either attribute are skipped; a null value could not be stored anyway,
      // because Properties rejects null values.
      if ((name == null) || (value == null))
      {
        continue;
      }
      api_properties.put(name, value);
    }
  }

  private void parseInstanceProperties(XMLElement xml)
    throws Exception
  {
    // Names match case-insensitively and unknown names are ignored. An entry with no name
    // attribute makes equalsIgnoreCase throw, which ends the loop and reaches load()'s warning.
    XMLElement apiPropertiesXml = xml.getChild("instance_properties");
    XMLElement[] properties = apiPropertiesXml.getChildren();
    for (int i = 0; i < properties.length; i++)
    {
      String name = properties[i].getAttributeValue("name");
      if (name.equalsIgnoreCase("gateway.class"))
      {
        gatewayClass = properties[i].getAttributeValue("value");
      }
      else if (name.equalsIgnoreCase("gateway.targetspecifier"))
      {
        gatewayTarget = properties[i].getAttributeValue("value");
      }
      else if (name.equalsIgnoreCase("instance.device.CoD"))
      {
        deviceCoD = properties[i].getIntAttribute("value");
      }
      else if (name.equalsIgnoreCase("instance.friendlyname"))
      {
        deviceFriendlyName = properties[i].getAttributeValue("value");
      }
      else if (name.equalsIgnoreCase("instance.default.scanmode"))
      {
        defaultScanMode = properties[i].getIntAttribute("value");
      }
      else if (name.equalsIgnoreCase("instance.default.auth.enable"))
      {
        defaultAuthEnable = properties[i].getIntAttribute("value");
      }
    }
  }

  /**
   * @return Default authentication enable setting
   */
  public int getDefaultAuthEnable()
  {
    return defaultAuthEnable;
  }

  /**
   * @return Default device scanning parameter
   */
  public int getDefaultScanMode()
  {
    return defaultScanMode;
  }

  /**
   * @return HCI Gateway class
   */
  public String getGatewayClass()
  {
    return gatewayClass;
  }

  /**
   * @return HCI Gateway Target specifier
   */
  public String getGatewayTarget()
  {
    return gatewayTarget;
  }
}
