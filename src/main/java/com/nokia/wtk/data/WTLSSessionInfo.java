/*
 * Serializable WTLS session record returning stored session ID, version, class type, key refresh,
 * sequence numbering mode and handshake type.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceWIM;
import com.nokia.wtk.device.DeviceWTLSListener;

import java.io.Serializable;

public class WTLSSessionInfo implements Serializable, DeviceWTLSListener.SessionInfo  {

  public int getSessionID () {return sessionID; }

  /**
   * Every index gives null here, and the certificate lookup below does the same, while getKeySize
   * gives -1.
   */
  public String getAlgorithm(int index) { return null; }

  public int getKeySize(int index) { return -1;}

  public DeviceWIM.Certificate getCertificate(int index) { return null;}

  public int getVersion() { return version;}

  public int getClassType() { return classType;}
  public int getKeyRefresh() { return keyRefresh;}
  public int getSequenceNumberingMode() { return sequenceNumberingMode;}
  public int getHandshakeType() { return handshakeType;}

  private int sessionID;
  private int version;
  private int classType;
  private int keyRefresh;
  private int sequenceNumberingMode;
  private int handshakeType;
}
