package com.nokia.phone.sdk.concept.mirrors.bluetooth.impl;

import com.nokia.phone.sdk.concept.bluetooth.BluetoothEventDispatcher;
import com.nokia.phone.sdk.concept.bluetooth.DefaultBluetoothHost;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCIGateway;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;
import com.nokia.phone.sdk.concept.util.Log;

import java.lang.reflect.Constructor;

/**
 * HostController
 */
public class HostController 
extends DefaultBluetoothHost
{
  /*
   * (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.bluetooth.DefaultBluetoothHost#getBlueToothEventDispatcher()
   */
  public BluetoothEventDispatcher getBlueToothEventDispatcher()
  {
    return eventListener;
  }

  public void setBluetoothEventDispatcher(BluetoothEventDispatcher d)
  {
    this.eventListener = d;
  }

  private static HostController instance;

  private BTConfig config = new BTConfig();

  static Class cachedClass = null;

  private HostController()
  {
    eventListener = new HCIEventAdapter();
    L2CAPRegistry.getInstance().setDataListener(new L2CAPDataListener());
    RFCOMMRegistry.getInstance().setDataListener(new RFCOMMDataListener());
  }

  public static synchronized HostController getInstance()
  {
    if (instance == null)
    {
      instance = new HostController();
    }
    return instance;
  }

  public void setDiscoverable(int val)
  {
    if (val == 0)
    {
      getDriver().writeCurrentIACLAP(0x01, new int[] { val });
      getDriver().writeScanEnable(0);
    }
    else
    {
      getDriver().writeScanEnable(3);
      getDriver().writeCurrentIACLAP(0x01, new int[] { val });
    }
  }

  public int getDiscoverable()
  {
    int iacLapPresent = getDriver().readScanEnable();
    if (iacLapPresent == 0)
    {
      return 0;
    }
    int[] iacLapPtr = getDriver().readCurrentIACLAP();
    if (iacLapPtr == null || iacLapPtr.length == 0)
    {
      return 0;
    }
    return iacLapPtr[0];
  }

  public BTConfig getConfig()
  {
    return config;
  }

  public void initialize()
  {
    Log.info(decrypt(""));
    config.load();
    openTransport();
    Log.info(decrypt(""));
    readLocalInformation();
    onHostReady();
    StringBuffer buffer=new StringBuffer(decrypt(""));
    buffer.append(getLocalHostInfo());
    String result=buffer.toString();
    HCILog.info(result);
  }

  public void openTransport()
  {
    HCILog.info(decrypt(""));
    String className = config.getGatewayClass();
    String targetSpecifier = config.getGatewayTarget();
    Class hciGatewayIFClass;
    Constructor constr;
    try
    {
      hciGatewayIFClass = Class.forName(className);
      Class someClass = cachedClass == null ? (cachedClass = loadClass(decrypt(""))) : cachedClass;
      constr = hciGatewayIFClass.getConstructor(someClass);
      gateway = (HCIGateway) constr.newInstance(targetSpecifier);
    }
    catch (Exception e)
    {
      Log.fatal(e, this, decrypt(""), decrypt(""));
      throw new IllegalStateException();
    }
    HCILog.info(decrypt(""));
    gateway.init();
    HCILog.info(decrypt(""));
    driver.setGateway(gateway);
    gateway.setListener(driver);
    gateway.start2();
    HCILog.info(decrypt(""));
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void onHostReady()
  {
    getDriver().setEventMask(0xff, 0xff, 0xff, 0xff);
    getDriver().writeAuthenticationEnable(config.getDefaultAuthEnable());
    getDriver().writeClassOfDevice(config.getDeviceCoD());
    getDriver().writeScanEnable(config.getDefaultScanMode());
    getDriver().writeCurrentIACLAP(0x01, new int[] { 0x9e8b33 });
    String fname = config.getDeviceFriendlyName();
    if (fname != null)
    {
      getDriver().readLocalName();
      localHostInfo.setFriendlyName(fname);
    }
  }

  public void stop()
  {
    Log.info(decrypt(""));
  }

  // Decodes an obfuscated string literal
  private static String decrypt(String s)
  {
    char[] buf = s.toCharArray();
    int i = 0;
    int l = buf.length;
    do
    {
      buf[i] ^= "}u2d\031".charAt(i % 5);
      i++;
    }
    while (i < l);
    return new String(buf);
  }
}
