/*
 * Reports local Bluetooth device properties from HostController and reads and updates service
 * records in the shared SDP database. updateRecord decodes a serialized JSR record, converts it to
 * the internal form, and merges its fields into the registered record with the same handle.
 * getRecord finds a record through an RFCOMM server or an L2CAP notifier ID and serializes it with
 * the local address filled in.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecordField;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.ServiceRecordImpl;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPNotifier;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.rfcomm.RFCOMMRegistry;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HCI2JSRConverter;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HostController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class BTM_LocalDevice implements BTM_AccessBase
{
  private static int discModeTMP = 10390323;

  /**
   * A null address is returned as an empty string.
   */
  public static String getBluetoothAddress()
  {
    String t = HostController.getInstance().getLocalHostInfo().getBD_ADDRAsString();
    return t == null ? "" : t;
  }

  /**
   * The incoming record must carry a handle matching a record already in the SDP database, or an
   * IllegalArgumentException is thrown. Fields are merged one by one in the incoming order, and a
   * failure stops the loop, leaving earlier fields updated; it is printed, not thrown.
   */
  public static void updateRecord(byte[] rec)
  {
    ServiceRecordImpl jsrrec = new ServiceRecordImpl(rec);
    ServiceRecord hcirec = HCI2JSRConverter.convert(jsrrec);

    ServiceRecordField serviceRecordHandle = hcirec.getServiceRecordHandle();
    if (serviceRecordHandle == null) {
      throw new IllegalArgumentException("Missing record handle");
    }
    int handle = serviceRecordHandle.getAttributeValue().getIntValue().intValue();
    ServiceRecord existingrec = SDPRegistry.getInstance().getSDDP().getRecord(handle);
    if (existingrec == null) {
      throw new IllegalArgumentException("No record (handle=" + handle + ")");
    }
    Vector fields = hcirec.getFields();
    try {
      for (int i = 0; i < fields.size(); i++)
        existingrec.updateField((ServiceRecordField)fields.elementAt(i));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static String getFriendlyName() {
    return HostController.getInstance().getLocalHostInfo().getName();
  }

  public static int getDiscoverable()
  {
    return HostController.getInstance().getDiscoverable();
  }

  /**
   * Returns 1 regardless of what HostController does with the mode.
   */
  public static int setDiscoverable(int mode) {
    HostController.getInstance().setDiscoverable(mode);
    return 1;
  }

  public static int getDeviceClass()
  {
    return HostController.getInstance().getLocalHostInfo().getClassOfDevice();
  }

  /**
   * An absent property is returned as an empty string.
   */
  public static String getProperty(String property) {
    String s = HostController.getInstance().getConfig().getAPIProperty(property);
    return s == null ? "" : s;
  }

  /**
   * The ID is treated as an RFCOMM server ID or an L2CAP notifier ID depending on isRfcomm; in
   * both cases the record is found through the handle stored on that object.
   */
  public static byte[] getRecord(int conID, boolean isRfcomm)
  {
    ServiceRecord rec = null;

    if (isRfcomm) {
      int record_stamp = RFCOMMRegistry.getInstance().getServerByID(conID).getServiceRecordHandle();
      rec = SDPRegistry.getInstance().getSDDP().getRecord(record_stamp);
    }
    else {
      L2CAPNotifier notifier = L2CAPRegistry.getInstance().getNotifierByID(conID);
      int record_stamp = notifier.getRecordHandle();
      rec = SDPRegistry.getInstance().getSDDP().getRecord(record_stamp);
    }

    // A missing record gives an empty array.
    if (rec == null) return new byte[0];

    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bs);
    try
    {
      ServiceRecordImpl jsrrec = HCI2JSRConverter.convert(rec);
      // The host address and the local-device flag are set on the converted copy only, just before
      // it is written.
      jsrrec.setHostAddress(HostController.getInstance().getLocalHostInfo().getBD_ADDRAsString());
      jsrrec.setLocalDevPopulated(true);
      jsrrec.write(os);
      os.flush();
    } catch (Exception e) {
    }
    // Serialization errors are ignored, so the result holds whatever bytes were written before the
    // failure.
    return bs.toByteArray();
  }
}
