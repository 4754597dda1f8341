package com.nokia.phone.sdk.concept.util.image.winbmp.data;

import com.nokia.phone.sdk.concept.util.image.winbmp.MSDataInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents the data of a BMP file (Header + Info + Palette + Picture).
 */
public class WBMPData
{
  //----------------------------------------------------------------------------
  //  Fields
  //----------------------------------------------------------------------------

  /**
   * BMP header.
   */
  public WBMPHeader header;

  /**
   * Image informations.
   */
  public WBMPInfo info;

  /**
   * The palette.
   */
  public WBMPPalette palette;

  /**
   * The picture bytes, from the data offset given by the header to the end.
   */
  public byte[] data;

  //----------------------------------------------------------------------------
  // Public Methods
  //----------------------------------------------------------------------------

  /** Default constructor. */
  public WBMPData()
  {
    header = new WBMPHeader();
    info = new WBMPInfo();
    palette = new WBMPPalette();
  }
  
  /**
   * Reads all data from a stream input.
   *
   * @param in the data stream.
   * @throws IOException
   */
  public void read(MSDataInputStream in) throws IOException
  {
    header.read(in);

    info.read(in);

    palette.read(in, info.bitCount, info.colorsUsed);

    readData(in);
  }

  /**
   * Reads the picture bytes.
   */
  public void readData(MSDataInputStream in) throws IOException
  {
    int pos = in.getPosition();
    int count = header.dataOffset - pos;

    if (count < 0)
    {
      throw new IOException("Data offset " + header.dataOffset
                            + " lies before position " + pos);
    }

    in.skipFully(count);

    // the buffer grows with the bytes actually present in the stream
    ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf, 0, buf.length)) > 0;)
    {
      out.write(buf, 0, n);
    }

    data = out.toByteArray();
  }

  //----------------------------------------------------------------------------
  //  Public Methods
  //----------------------------------------------------------------------------
  /** Human readable information of the BMP file. */
  public String toString()
  {
    String s = xorString("");

    s += header.toString() + "\n";
    s += info.toString() + "\n";
    s += palette.toString() + "\n";
    s += xorString("") + data.length;

    return s;
  }

  //----------------------------------------------------------------------------
  // Private Methods
  //----------------------------------------------------------------------------
  private static String xorString(String a_Data)
  {
    char[] d = a_Data.toCharArray();
    char c[] = { 126, 115, 46, 115, 38 };
    int ln = d.length;

    for (int i=0; i<ln; i++)
    {
      d[i] = (char)(d[i] ^ c[i % 5]);
    }
    return new String(d);
  }

}
