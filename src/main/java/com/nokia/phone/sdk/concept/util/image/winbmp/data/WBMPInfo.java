package com.nokia.phone.sdk.concept.util.image.winbmp.data;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.util.image.winbmp.MSDataInputStream;

import java.io.IOException;

/**
 * Provides some information of a BMP.
 */
public class WBMPInfo
{
  //----------------------------------------------------------------------------
  //  Fields
  //----------------------------------------------------------------------------

  /** Compression type: none. */
  public static final int COMPRESSION_RGB = 0;

  /** Compression type: RLE 8 bits. */
  public static final int COMPRESSION_RLE8 = 1;

  /** Compression type: RLE 4 bits. */
  public static final int COMPRESSION_RLE4 = 2;

  /**
   * The number of bytes required by the structure.
   */
  public int headerSize;

  /** The image width. */
  public int width;

  /** The image height. */
  public int height;

  /** The number of planes for the target device. */
  public int planes;

  /** The number of bits per pixel. */
  public int bitCount;

  /** The type of compression for a compressed bottom-up bitmap. */
  public int compression;

  /** The size in bytes of the image. */
  public int imageSize;

  /** The horizontal resolution, in pixels-per-meter, of the target device
      for the bitmap. */
  public int xPixelsPerMeter;

  /** The vertical resolution, in pixels-per-meter, of the target device for
      the bitmap. */
  public int yPixelsPerMeter;

  /**
   * The number of colors in the color table (0 means 256 entries).
   */
  public int colorsUsed;

  /** The number of important colors. */
  public int colorsImportant;

  //----------------------------------------------------------------------------
  // Public Methods
  //----------------------------------------------------------------------------
  /**
   * Reads the data information header.
   *
   * @param in the data stream.
   * @throws IOException
   */
  public void read(MSDataInputStream in) throws IOException
  {
    headerSize = in.readIntLE();
    width = in.readIntLE();
    height = in.readIntLE();
    planes = in.readShortLE();
    bitCount = in.readShortLE();
    compression = in.readIntLE();
    imageSize = in.readIntLE();
    xPixelsPerMeter = in.readIntLE();
    yPixelsPerMeter = in.readIntLE();
    colorsUsed = in.readIntLE();
    colorsImportant = in.readIntLE();
    // a larger (version 4 or 5) header holds more fields before the palette
    in.skipFully(headerSize - 40);
  }

  /** Human readable information of the BMP format.*/
  public String toString()
  {
    boolean debug = WBMPPalette.debug;

    String s = xorString("");

    if(debug) HciPacketCounter.count++;
    s += xorString("")+ headerSize + "\n";
    s += xorString("")+ width + "\n";
    s += xorString("")+ height + "\n";
    s += xorString("")+ planes + "\n";
    s += xorString("")+ bitCount + "\n";
    s += xorString("")+ compression + "\n";
    s += xorString("")+ imageSize + "\n";
    s += xorString("")+ xPixelsPerMeter + "\n";
    s += xorString("")+ yPixelsPerMeter + "\n";
    s += xorString("")+ colorsUsed + "\n";
    s += xorString("")+ colorsImportant + "\n";

    return s;
  }

  //----------------------------------------------------------------------------
  // Private Methods
  //----------------------------------------------------------------------------
  private static String xorString(String a_Data)
  {
    char[] d = a_Data.toCharArray();
    char c[] = { 66, 33, 108, 120, 105 };
    int ln = d.length;

    for (int i=0; i<ln; i++)
    {
      d[i] = (char)(d[i] ^ c[i % 5]);
    }
    return new String(d);
  }

}
