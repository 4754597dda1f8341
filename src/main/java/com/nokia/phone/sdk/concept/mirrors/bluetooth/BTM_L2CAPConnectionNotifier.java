/*
 * Creates L2CAP server notifiers from btl2cap URLs and manages their SDP service records.
 * createNotifier validates security and MTUs, reserves a PSM, builds an L2CAPNotifier and an
 * L2CAPServiceRecord for that PSM, and links them through the record handle. It registers the
 * notifier in L2CAPRegistry and the record in the SDP database, then returns the notifier ID. The
 * other methods take that ID, find the notifier, and reach its record through the stored handle.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.DataElement;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.ServiceRecordField;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp.UUID;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.BluetoothURL;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.ServiceRecordImpl;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPNotifier;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPServiceRecord;
import com.nokia.phone.sdk.concept.bluetooth.sdp.SDPRegistry;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HCI2JSRConverter;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HostController;

public class BTM_L2CAPConnectionNotifier
{
  public static final int RETVAL_THROW_IOEXCEPTION = -1;
  public static final int RETVAL_THROW_BLUETOOTHCONNECTIONEXCEPTION = -2;

  /**
   * Returns the notifier ID, -2 for a rejected security combination, or -1 on other failures; the
   * parsed security flags are applied to each connection the notifier accepts.
   */
  public static int createNotifier(String url)
  {
    try
    {
      // Parsed against the server parameter set rather than the client set.
      BluetoothURL btURL = new BluetoothURL(url, BluetoothURL.VALID_L2CAP_SERVER_PARAMS, "btl2cap");

      boolean[] params = parseSecurityParameters(btURL);
      if (params == null) return -2;

      HCILog.info("Creating new L2CAP Service entry, with url:" + btURL);

      String UUID_String = btURL.getTargetSpecifier();
      // On the server side the target specifier is the service UUID, not a PSM.
      UUID uuid = new UUID(UUID_String);

      // The receive MTU defaults to the maximum. A given ReceiveMTU must lie between 48 and that
      // maximum, so with a maximum of 672, ReceiveMTU=1000 throws.
      int actReceiveMTU = getL2CAPRecvMTUMax();
      int actTransmitMTU = 48;

      if (btURL.getParameter("ReceiveMTU") != null)
      {
        actReceiveMTU = toInt(btURL.getParameter("ReceiveMTU"));
        if (actReceiveMTU < 48) {
          throw new IllegalArgumentException("ReceiveMTU < 48");
        }
        if (actReceiveMTU > getL2CAPRecvMTUMax()) {
          throw new IllegalArgumentException("ReceiveMTU exceeds maximum");
        }
      }

      // TransmitMTU defaults to 48 and is only range-checked when given.
      if (btURL.getParameter("TransmitMTU") != null) {
        actTransmitMTU = toInt(btURL.getParameter("TransmitMTU"));
        if (actTransmitMTU <= 0) {
          throw new IllegalArgumentException("transmitMTU<=0");
        }
      }

      // Null when the URL has no name parameter.
      String name = btURL.getParameter("name");

      // The PSM comes from SDPRegistry and is used for both the notifier and the service record,
      // so clients resolving the record reach this notifier.
      int psm = SDPRegistry.getInstance().reservePSM();
      L2CAPNotifier notifier = new L2CAPNotifier(psm);
      notifier.setReceiveMTU(actReceiveMTU);
      notifier.setTransmitMTU(actTransmitMTU);
      notifier.setSecurity(params);

      L2CAPServiceRecord rec = new L2CAPServiceRecord(uuid, 0, psm, name);
      // The record handle stored here is the key that getServiceRecord, acceptAndOpen and
      // BTM_LocalDevice.getRecord use to find the record.
      notifier.setRecordHandle(rec.getServiceRecordHandle().getAttributeValue().getIntValue().intValue());

      L2CAPRegistry.getInstance().registerNotifier(notifier);
      SDPRegistry.getInstance().getSDDP().addRecord(rec);

      // The local address is set on the record after it has been added to the SDP database.
      rec.setTargetHostAddress(L2CAPRegistry.getInstance().getTargetHost().getLocalHostInfo().getBD_ADDR());

      HCILog.l2cap_io("L2CAP Service entry initialized. Server id :" + notifier.getID());

      return notifier.getID();
    } catch (IllegalArgumentException iae) {
      throw iae;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * Returns an empty array when the notifier or its record is missing; otherwise the record is
   * converted to its JSR form and serialized.
   */
  public static byte[] getServiceRecord(int serverID)
  {
    L2CAPNotifier notifier = L2CAPRegistry.getInstance().getNotifierByID(serverID);
    if (notifier == null) return new byte[0];
    int record_stamp = notifier.getRecordHandle();
    ServiceRecord rec = SDPRegistry.getInstance().getSDDP().getRecord(record_stamp);
    if (rec == null) {
      HCILog.warning("No record for connection : " + serverID);
      return new byte[0];
    }
    ServiceRecordImpl jsrrec = null;
    jsrrec = HCI2JSRConverter.convert(rec);

    return jsrrec.toByteArray();
  }

  /**
   * An unknown ID is ignored.
   */
  public static void closeNotifier(int id)
  {
    L2CAPNotifier notifier = L2CAPRegistry.getInstance().getNotifierByID(id);
    if (notifier == null) return;
    notifier.close();
  }

  /**
   * Silently does nothing if the notifier, its record or field 8 of the record is missing.
   * Otherwise it writes a new data element into field 8 and only then marks the notifier
   * available.
   */
  public static void acceptAndOpen(int id)
  {
    L2CAPNotifier notifier = L2CAPRegistry.getInstance().getNotifierByID(id);
    if (notifier == null) return;
    ServiceRecord rec = SDPRegistry.getInstance().getSDDP().getRecord(notifier.getRecordHandle());
    if (rec == null) return;
    ServiceRecordField srf = rec.getField(8);
    if (srf == null) return;

    srf.setAttributeValue(new DataElement(255, false, 0));
    notifier.setAvailable(true);
  }

  /**
   * Any parse failure, including null, becomes an IllegalArgumentException.
   */
  private static final int toInt(String intString) {
    try {
      return Integer.parseInt(intString);
    }
    catch (Exception e) {
    }throw new IllegalArgumentException();
  }

  /**
   * Falls back to 672 if reading the configuration throws.
   */
  private static int getL2CAPRecvMTUMax()
  {
    int val = 672;
    try
    {
      val = HostController.getInstance().getConfig().getL2CAPReceiveMTU();
    }
    catch (Exception e)
    {
    }
    return val;
  }

  /**
   * Uses the same rules as the client side: returns {authenticate, encrypt, authorize}, with
   * authentication implied unless explicitly set to false. Returns null when encrypt or authorize
   * is true while authenticate is explicitly false.
   */
  private static boolean[] parseSecurityParameters(BluetoothURL btURL)
  {
    // true while "authenticate" was not given in the URL
    boolean authenticationMode = true;
    boolean masterMode = false;
    boolean encryptionMode = false;
    boolean authorizeMode = false;

    if (btURL.getParameter("encrypt") != null) {
      String tmp = btURL.getParameter("encrypt");
      if ((tmp.equalsIgnoreCase("true")) || (tmp.equalsIgnoreCase("false")))
      {
        encryptionMode = toBoolean(tmp);
      } else {
        throw new IllegalArgumentException("Incorrect value for encrypt");
      }
    }
    if (btURL.getParameter("authenticate") != null)
    {
      String tmp2 = btURL.getParameter("authenticate");
      if ((tmp2.equalsIgnoreCase("true")) || (tmp2.equalsIgnoreCase("false")))
      {
        masterMode = toBoolean(tmp2);
        authenticationMode = false;
      } else {
        throw new IllegalArgumentException("Incorrect value for authenticate");
      }
    }
    if (btURL.getParameter("authorize") != null)
    {
      String tmp3 = btURL.getParameter("authorize");
      if ((tmp3.equalsIgnoreCase("true")) || (tmp3.equalsIgnoreCase("false")))
      {
        authorizeMode = toBoolean(tmp3);
      } else {
        throw new IllegalArgumentException("Incorrect value for authorize");
      }
    }
    if ((encryptionMode) && (!masterMode) && (!authenticationMode)) return null;
    if ((authorizeMode) && (!masterMode) && (!authenticationMode)) return null;
    // without an explicit "authenticate", encryption or authorization implies it
    if (authenticationMode) {
      masterMode = encryptionMode || authorizeMode;
    }
    boolean[] res = { masterMode, encryptionMode, authorizeMode };
    return res;
  }

  private static final boolean toBoolean(String boolString) {
    return new Boolean(boolString).booleanValue();
  }
}
