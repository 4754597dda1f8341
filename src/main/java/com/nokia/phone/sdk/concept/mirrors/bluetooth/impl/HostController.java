/*
 * A singleton Bluetooth host, extending DefaultBluetoothHost, that configures the local device
 * from BTConfig and forwards stack events to the device's event queue. initialize() runs in a
 * fixed order. It loads the configuration, then opens the transport by reflectively building the
 * configured HCI gateway and linking it to the driver. It then reads local information and applies
 * the configured settings in onHostReady. The constructor installs nested listeners that turn
 * inquiry and L2CAP or RFCOMM connection callbacks into messages. Through sendEvent, each message
 * carries the handler slot, an event tag and int values.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth.impl;

import com.nokia.phone.sdk.concept.bluetooth.BluetoothEventDispatcher;
import com.nokia.phone.sdk.concept.bluetooth.DefaultBluetoothHost;
import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCIGateway;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPListener;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMListener;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.BTM_AccessBase;
import com.nokia.phone.sdk.concept.mirrors.lcdui.EventQueue;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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

  /**
   * Replaces the HCIEventAdapter that the constructor installs, so inquiry callbacks go to the new
   * dispatcher.
   */
  public void setBluetoothEventDispatcher(BluetoothEventDispatcher d)
  {
    this.eventListener = d;
  }

  private static HostController instance;

  private BTConfig config = new BTConfig();

  /**
   * Loaded at most once and reused by later openTransport calls.
   */
  static Class cachedClass = null;

  /**
   * Runs only from getInstance; it registers the L2CAP and RFCOMM data listeners with their
   * registries on first use.
   */
  private HostController()
  {
    eventListener = new HCIEventAdapter();
    L2CAPRegistry.getInstance().setDataListener(new L2CAPDataListener());
    RFCOMMRegistry.getInstance().setDataListener(new RFCOMMDataListener());
  }

  /**
   * Synchronized so that concurrent first callers share one instance and the listeners are
   * registered only once.
   */
  public static synchronized HostController getInstance()
  {
    if (instance == null)
    {
      instance = new HostController();
    }
    return instance;
  }

  /**
   * val is written as the current IAC LAP. For 0, the LAP is written and then scanning is turned
   * off. Otherwise scan enable 3, inquiry and page scan, is set before the LAP is written.
   */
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
    // A scan enable of 0 or an empty LAP list reports 0; otherwise the first current LAP is
    // returned.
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

  /**
   * The configuration must load before openTransport reads the gateway class and target. A
   * transport failure throws IllegalStateException, which ends the sequence before the host is
   * configured.
   */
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
      String argClassName = decrypt("");
      // the constructor's parameter type name is not set: take the type of the argument
      Class someClass = argClassName.length() == 0 ? targetSpecifier.getClass()
          : cachedClass == null ? (cachedClass = loadClass(argClassName)) : cachedClass;
      // Needs a public constructor whose parameter type matches exactly; any reflection failure is
      // logged as fatal and rethrown as IllegalStateException.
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
    // The driver and the gateway each get a reference to the other before start(), so the driver
    // is registered as listener by the time the gateway runs.
    driver.setGateway(gateway);
    gateway.setListener(driver);
    gateway.start();
    HCILog.info(decrypt(""));
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, which passes the
   * catch (Exception) blocks in openTransport and in BluetoothService's start thread.
   */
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
    // Sets every bit in the four event mask bytes passed.
    getDriver().setEventMask(0xff, 0xff, 0xff, 0xff);
    getDriver().writeAuthenticationEnable(config.getDefaultAuthEnable());
    getDriver().writeClassOfDevice(config.getDeviceCoD());
    // The class of device is read back from the driver, not taken from the configuration value.
    localHostInfo.setClassOfDevice(getDriver().getClassOfDevice());
    getDriver().writeScanEnable(config.getDefaultScanMode());
    // 0x9e8b33 is the General Inquiry Access Code LAP.
    getDriver().writeCurrentIACLAP(0x01, new int[] { 0x9e8b33 });
    String fname = config.getDeviceFriendlyName();
    // The name is written only when configured or overridden by the system property.
    if (fname != null)
    {
      getDriver().writeLocalName(fname);
      getDriver().readLocalName();
      localHostInfo.setName(fname);
    }
  }

  public void stop()
  {
    Log.info(decrypt(""));
  }

  /**
   * Sends a Bluetooth event to the device: slot 7, the event tag, then the ints given.
   */
  static void sendEvent(int tag, int[] values)
  {
    // DataOutputStream writes each int as four big-endian bytes: tag 18 with {5} enqueues 12 bytes
    // for the slot, 18 and 5. A write failure is logged, not rethrown.
    try
    {
      ByteArrayOutputStream bs = new ByteArrayOutputStream();
      DataOutputStream os = new DataOutputStream(bs);
      os.writeInt(BTM_AccessBase.BT_EVENT_HANDLER_SLOT);
      os.writeInt(tag);
      for (int i = 0; i < values.length; i++)
      {
        os.writeInt(values[i]);
      }
      EventQueue.getInstance().enqueue(bs.toByteArray());
    }
    catch (IOException e)
    {
      HCILog.warning("Bluetooth event " + tag + " not sent: " + e);
    }
  }

  /**
   * Inquiry events for the device: started (22), hosts found (20: count, then address and class
   * of device of each), completed (21), terminated (23).
   */
  static class HCIEventAdapter implements BluetoothEventDispatcher, BTM_AccessBase
  {
    public void onStart()
    {
      sendEvent(BT_EVENT_INQUIRY_STARTED, new int[0]);
    }

    /**
     * Each address is written with writeUTF, a two-byte length then the bytes, so entries vary in
     * length; an empty array still sends a count of 0.
     */
    public void onHostsDiscovered(HCIHostInfo[] foundHosts)
    {
      try
      {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bs);
        os.writeInt(BT_EVENT_HANDLER_SLOT);
        os.writeInt(BT_EVENT_INQUIRY_RESULT);
        os.writeInt(foundHosts.length);
        for (int i = 0; i < foundHosts.length; i++)
        {
          os.writeUTF(foundHosts[i].getBD_ADDRAsString());
          os.writeInt(foundHosts[i].getClassOfDevice());
        }
        EventQueue.getInstance().enqueue(bs.toByteArray());
      }
      catch (IOException e)
      {
        HCILog.warning("Inquiry result not sent: " + e);
      }
    }

    public void onStop()
    {
      sendEvent(BT_EVENT_INQUIRY_COMPLETED, new int[0]);
    }

    public void onError()
    {
      sendEvent(BT_EVENT_INQUIRY_TERMINATED, new int[0]);
    }
  }

  /** L2CAP server connection accepted (16: notifier ID, connection ID) and closed (18: connection ID). */
  static class L2CAPDataListener implements L2CAPListener, BTM_AccessBase
  {
    public void connectionAccepted(int notifierID, int connectionID)
    {
      sendEvent(BT_EVENT_ACCEPTED_LCAP, new int[] { notifierID, connectionID });
    }

    public void connectionClosed(int connectionID)
    {
      sendEvent(BT_EVENT_CLOSED_LCAP, new int[] { connectionID });
    }
  }

  /** SPP server connection accepted (17: server ID, connection ID) and closed (19: connection ID). */
  static class RFCOMMDataListener implements RFCOMMListener, BTM_AccessBase
  {
    public void connectionAccepted(int serverID, int connectionID)
    {
      sendEvent(BT_EVENT_ACCEPTED_SPP, new int[] { serverID, connectionID });
    }

    public void connectionClosed(int connectionID)
    {
      sendEvent(BT_EVENT_CLOSED_SPP, new int[] { connectionID });
    }
  }

  // Decodes an obfuscated string literal
  private static String decrypt(String s)
  {
    char[] buf = s.toCharArray();
    int i = 0;
    int l = buf.length;
    while (i < l)
    {
      buf[i] ^= "}u2d\031".charAt(i % 5);
      i++;
    }
    return new String(buf);
  }
}
