/*
 * Opens outgoing L2CAP client connections from btl2cap URLs and runs per-connection operations
 * keyed by the channel identifier that createWithURL returns. createWithURL checks the MTUs, the
 * PSM and the security flags, then asks L2CAPRegistry for a connection up to three times. It then
 * applies the security flags to the remote host and ACL link, waits, and requires state 4. The
 * other methods look the identifier up in L2CAPRegistry again. On state 5 or 6 they unregister the
 * connection and throw IOException, so a later call with that identifier finds no connection.
 */
package com.nokia.phone.sdk.concept.mirrors.bluetooth;

import com.nokia.phone.sdk.concept.bluetooth.HCIHostInfo;
import com.nokia.phone.sdk.concept.bluetooth.hci.HCILog;
import com.nokia.phone.sdk.concept.bluetooth.jsrio.BluetoothURL;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPConnection;
import com.nokia.phone.sdk.concept.bluetooth.l2cap.L2CAPRegistry;
import com.nokia.phone.sdk.concept.mirrors.bluetooth.impl.HostController;

import java.io.IOException;

public class BTM_L2CAPConnection implements BTM_AccessBase
{
  /**
   * createWithURL reports failures with these codes instead of throwing: -1 when the connection
   * cannot be opened, -2 when the security combination is rejected.
   */
  public static final int RETVAL_THROW_IOEXCEPTION = -1;
  public static final int RETVAL_THROW_BLUETOOTHCONNECTIONEXCEPTION = -2;

  public static int createWithURL(String url)
  {
    try
    {
      HCILog.l2cap_io("Java Connector: Opening to :" + url);

      BluetoothURL btURL = new BluetoothURL(url, BluetoothURL.VALID_L2CAP_CLIENT_PARAMS, "btl2cap");
      // Without a ReceiveMTU parameter the configured receive MTU is used, and the transmit MTU
      // defaults to 48.
      int actReceiveMTU = HostController.getInstance().getConfig().getL2CAPReceiveMTU();
      int actTransmitMTU = 48;
      if (btURL.getParameter("ReceiveMTU") != null)
      {
        actReceiveMTU = toInt(btURL.getParameter("ReceiveMTU"));
        if (actReceiveMTU > getL2CAPRecvMTUMax()) {
          throw new IllegalArgumentException("ReceiveMTU exceeds maximum");
        }
      }
      if (btURL.getParameter("TransmitMTU") != null) {
        actTransmitMTU = toInt(btURL.getParameter("TransmitMTU"));
      }
      // Runs after both sources are settled, so the configured default must also be at least 48.
      if (actReceiveMTU < 48) {
        throw new IllegalArgumentException("ReceiveMTU < 48");
      }
      if (actTransmitMTU <= 0) {
        throw new IllegalArgumentException("transmitMTU<=0");
      }

      // The target specifier is parsed as hex, so "1001" gives 4097, the lowest value accepted.
      // The low byte must be odd and the second byte even: 0x1001 passes, 0x1002 fails the odd
      // check, and 0x1101 fails because 0x11 is odd.
      int actPSM = hexStrToInt(btURL.getTargetSpecifier());
      if (actPSM > 65535) {
        throw new IllegalArgumentException("PSM > 0xFFFF");
      }
      if (actPSM < 4097) {
        throw new IllegalArgumentException("PSM < 0x1001");
      }
      if (actPSM % 2 == 0) {
        throw new IllegalArgumentException("LSB in PSM must be ODD");
      }
      if (((actPSM >>> 8 & 0xFF) % 2 != 0)) {
        throw new IllegalArgumentException("MSB in PSM must be EVEN");
      }

      boolean authenticated = false;
      boolean encrypt = false;
      boolean authorize = false;
      boolean[] param = parseSecurityParameters(btURL);

      // A null result means encrypt or authorize was requested while authenticate was explicitly
      // false.
      if (param == null) return -2;
      authenticated = param[0];
      encrypt = param[1];
      authorize = param[2];

      byte[] BD_ADDR = HCIHostInfo.String2BD_ADDR(btURL.getHost());
      L2CAPConnection con = null;

      // Makes three attempts with a 1 s pause after each null result; an interrupted sleep lands
      // in the generic catch and gives -1.
      for (int i = 0; i < 3; i++)
      {
        con = L2CAPRegistry.getInstance().openConnection(BD_ADDR, actPSM, actReceiveMTU, actTransmitMTU);
        if (con != null)
          break;
        Thread.sleep(1000L);
      }

      if (con != null)
      {
        con.getTargetHost();

        // Authorization is set on the remote host, while authentication and encryption (mode 1)
        // are set on the ACL link to it.
        if (authorize) {
          con.getTargetHost().setAuthorized(authorize);
        }
        if (authenticated) {
          con.getTargetACLConnection().setAuthenticated(authenticated);
        }
        if (encrypt)
        {
          con.getTargetACLConnection().setEncryptionMode(1);
        }

        // After a fixed 1.5 s pause, the connection must be in state 4 or the call returns -1.
        try {
          Thread.sleep(1500L);
        } 
        catch (Exception e)
        {
        }
        if (con.getState() != 4) return -1;

        HCILog.l2cap_io("Java Connector: Open Succeed to :" + url);
        // This channel identifier is the connID that every other method in this class takes.
        return con.getChannelIdentifier();
      }
    }
    catch (IllegalArgumentException iae) {
      HCILog.l2cap_io("Java Connector: IAEx when connecting to:" + url);
      throw iae;
    }
    catch (Exception e) {
      HCILog.l2cap_io("Java Connector: UnexpectedEx when connecting to:" + url);
      e.printStackTrace();
    }

    // Also reached when all three open attempts returned null.
    return -1;
  }

  /**
   * Returns -1 for an unknown connID and does not check the connection state.
   */
  public static int getTransmitMTU(int connID)
    throws Exception
  {
    L2CAPConnection con = L2CAPRegistry.getInstance().getConnection(connID);
    if (con == null) return -1;
    return con.getTransmitMTU();
  }

  /**
   * Returns -1 for an unknown connID; a connection in state 5 or 6 is unregistered and reported as
   * closed.
   */
  public static int getReceiveMTU(int connID) throws Exception {
    L2CAPConnection con = L2CAPRegistry.getInstance().getConnection(connID);
    if (con == null) return -1;
    if ((con.getState() == 6) || (con.getState() == 5))
    {
      L2CAPRegistry.getInstance().unregisterConnection(connID);
      throw new IOException("Connection closed");
    }
    return con.getReceiveMTU();
  }

  /**
   * Unlike getReceiveMTU, an unknown connID throws. The closed-state check only runs when nothing
   * is available, so buffered data is still reported as ready on a closing connection.
   */
  public static boolean ready(int connID) throws Exception {
    L2CAPConnection con = L2CAPRegistry.getInstance().getConnection(connID);
    if (con == null) throw new IOException("Connection closed");
    boolean ready = con.available();
    if (!ready)
    {
      if ((con.getState() == 6) || (con.getState() == 5)) {
        L2CAPRegistry.getInstance().unregisterConnection(connID);
        throw new IOException("Connection closed");
      }
    }

    return ready;
  }

  /**
   * Returns false for an unknown connID and true after handing the whole array to the connection.
   */
  public static boolean send(int connID, byte[] data) throws Exception {
    L2CAPConnection con = L2CAPRegistry.getInstance().getConnection(connID);
    if (con == null) return false;

    if ((con.getState() == 6) || (con.getState() == 5))
    {
      L2CAPRegistry.getInstance().unregisterConnection(connID);
      throw new IOException("Connection closed");
    }

    con.send(data, 0, data.length);
    return true;
  }

  public static byte[] receive(int connID) throws Exception {
    L2CAPConnection con = L2CAPRegistry.getInstance().getConnection(connID);
    if (con == null) {
      HCILog.warning("L2CAP.receive(). No connection for CID " + connID);
      throw new IOException("Connection closed");
    }

    // As in ready, closure is only reported once no data is left, so pending data can still be
    // read.
    if (!con.available())
    {
      if ((con.getState() == 6) || (con.getState() == 5)) {
        L2CAPRegistry.getInstance().unregisterConnection(connID);
        throw new IOException("Connection closed");
      }
    }

    byte[] data = con.receive();

    // A null from the connection is returned as an empty array, so callers always get a non-null
    // result.
    if (data == null) {
      data = new byte[0];
    }
    return data;
  }

  /**
   * The connection is unregistered even if close throws, and failures in either step are ignored.
   */
  public static void close(int connID) {
    L2CAPConnection con = L2CAPRegistry.getInstance().getConnection(connID);
    if (con == null) return;
    try
    {
      con.close();
    } catch (Exception e) {
    }
    try {
      L2CAPRegistry.getInstance().unregisterConnection(connID);
    } catch (Exception e) {
    }
  }

  /**
   * Any parse failure, including a null string, becomes an IllegalArgumentException without a
   * message.
   */
  private static final int hexStrToInt(String hexString) {
    try {
      return Integer.parseInt(hexString, 16);
    }
    catch (Exception e) {
    }throw new IllegalArgumentException();
  }

  private static final int toInt(String intString)
  {
    try {
      return Integer.parseInt(intString);
    }
    catch (Exception e) {
    }throw new IllegalArgumentException();
  }

  /**
   * Only "true", in any letter case, gives true; the caller has already restricted the value to
   * true or false.
   */
  private static final boolean toBoolean(String boolString) {
    return new Boolean(boolString).booleanValue();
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
   * Returns {authenticate, encrypt, authorize}. For example, encrypt=true alone gives {true, true,
   * false}; authenticate=false;encrypt=true gives null; an unparsable value throws.
   */
  private static boolean[] parseSecurityParameters(BluetoothURL btURL)
  {
    // true while "authenticate" was not given in the URL
    boolean authenticationMode = true;
    boolean masterMode = false;
    boolean encryptionMode = false;
    boolean authorizeMode = false;

    // Each security parameter must be true or false, ignoring case, or an IllegalArgumentException
    // is thrown.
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
    // Rejects encrypt=true or authorize=true only when authenticate was explicitly set to false.
    if ((encryptionMode) && (!masterMode) && (!authenticationMode)) {
      return null;
    }
    if ((authorizeMode) && (!masterMode) && (!authenticationMode)) {
      return null;
    }

    // without an explicit "authenticate", encryption or authorization implies it
    if (authenticationMode) {
      masterMode = encryptionMode || authorizeMode;
    }
    boolean[] res = { masterMode, encryptionMode, authorizeMode };
    return res;
  }
}
