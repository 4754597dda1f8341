package com.nokia.phone.sdk.concept.util.io.bridge;

import com.nokia.phone.sdk.concept.SimulatorBase;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides a duplex byte stream bridge backed by a pair of native handles.
 * The native library is loaded from the execution home directory.
 */
public class Bridge
{

  //----------------------------------------------------------------------------
  // Static Initialization
  //----------------------------------------------------------------------------
  static
  {
    try
    {
      String s = xorString("");
      String libName = System.mapLibraryName(s);
      String mapped = SimulatorBase.getConfigurationBase().getExecHomeDir().
                                        concat(File.separator + libName);
      try
      {
        System.load(mapped);
      }
      catch (Throwable ex)
      {
        System.out.println(xorString(""));
        ex.printStackTrace();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  //----------------------------------------------------------------------------
  // Private Instance Fields
  //----------------------------------------------------------------------------
  private int writeHandle;
  private int readHandle;
  private InputStream inputStream;
  private OutputStream outputStream;

  public static int libraryLoaded;

  //----------------------------------------------------------------------------
  // Constructor
  //----------------------------------------------------------------------------
  /**
   * Constructor taking pair of native handles.
   *
   * @param writeHandle Write native handle.
   * @param readHandle Read native handle.
   */
  public Bridge(int writeHandle, int readHandle)
  {
    this.writeHandle = writeHandle;
    this.readHandle = readHandle;
  }

  //----------------------------------------------------------------------------
  // Public Methods
  //----------------------------------------------------------------------------
  /**
   * Invalidates both native handles.
   */
  public void invalidate()
  {
    writeHandle = -1;
    readHandle = -1;
  }

  /**
   * Return shared input stream.
   *
   * @return Returns the shared BridgeInputStream of this bridge.
   */
  public InputStream getInputStream()
  {
    if (inputStream == null)
    {
      inputStream = new BridgeInputStream(this);
    }
    return inputStream;
  }

  /**
   * Return shared output stream.
   *
   * @return Returns the shared BridgeOutputStream of this bridge.
   */
  public OutputStream getOutputStream()
  {
    if (outputStream == null)
    {
      outputStream = new BridgeOutputStream(this);
    }
    return outputStream;
  }

  //----------------------------------------------------------------------------
  // Private Methods
  //----------------------------------------------------------------------------
  /**
   * Returns a byte array containing all characters of the string with the last
   * byte being 0 (null).
   */
  private byte[] toNullTerminatedBytes(String src)
  {
    char[] in = src.toCharArray();
    byte[] out = new byte[in.length + 1];
    int i = 0;
    // when the flag is set the first character is copied before the length check
    if (libraryLoaded != 0 || i < in.length)
    {
      do
      {
        out[i] = (byte)(in[i] & 0xFF);
        i++;
      }
      while (i < in.length);
    }
    out[out.length - 1] = 0;
    return out;
  }

  //----------------------------------------------------------------------------
  // Native Methods
  //----------------------------------------------------------------------------
  native int write0(int writeHandle, byte[] buf, int length);
  native int read0(int readHandle, byte[] buf, int length);

  //----------------------------------------------------------------------------
  // Package Access Methods
  //----------------------------------------------------------------------------
  static int getReadHandle(Bridge bridge)
  {
    return bridge.readHandle;
  }

  static int getWriteHandle(Bridge bridge)
  {
    return bridge.writeHandle;
  }
  //----------------------------------------------------------------------------
  // Private Methods
  //----------------------------------------------------------------------------
  private static String xorString(String a_Data)
  {
    char[] d = a_Data.toCharArray();
    char c[] = { 110, 63, 79, 87, 100 };
    int ln = d.length;

    for (int i=0; i<ln; i++)
    {
      d[i] = (char)(d[i] ^ c[i % 5]);
    }
    return new String(d);
  }

}
