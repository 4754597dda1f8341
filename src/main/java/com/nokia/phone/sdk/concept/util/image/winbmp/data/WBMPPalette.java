package com.nokia.phone.sdk.concept.util.image.winbmp.data;

import com.nokia.phone.sdk.concept.util.image.winbmp.MSDataInputStream;

import java.io.IOException;

/**
 * Reads the palette of BMP file.
 */
public class WBMPPalette
{
  //----------------------------------------------------------------------------
  //  Public Static Fields
  //----------------------------------------------------------------------------
  public static boolean debug;

  //----------------------------------------------------------------------------
  //  Fields
  //----------------------------------------------------------------------------
  /**
   * Don't use this field.
   * Access it by the {@link #getColor(int)} method.
   */
  public int[] colors;

  //----------------------------------------------------------------------------
  //  Public Methods
  //----------------------------------------------------------------------------
  /**
   * Gets the color at the given palette index.
   *
   * @param index the palette index.
   * @return the color (24bits) or zero if the index is out of range.
   */
  public int getColor(int index)
  {
    if (index < 0)
    {
      System.out.println(xorString(""));
      return 0;
    }

    if (index >= colors.length)
    {
      System.out.println(xorString(""));
      return 0;
    }

    return colors[index];
  }

  /**
   * Reads the palette from a stream.
   *
   * @param in the data input stream.
   * @param bitCount The color depth.
   * @param colorsUsed The number of colors used.
   * @throws IOException
   */
  public void read(MSDataInputStream in, int bitCount, int colorsUsed) throws IOException
  {
    if (bitCount == 24 || bitCount == 32)
    {
      // the palette is not needed
      return;
    }

    if (colorsUsed < 0)
    {
      throw new IOException("Invalid number of colors: " + colorsUsed);
    }

    // a color table size of 0 means the full table for the color depth, at most 256 entries
    int count = colorsUsed == 0 ? 1 << Math.min(bitCount, 8) : colorsUsed;

    // the table grows with the entries actually present in the stream
    int[] table = new int[Math.min(count, 256)];

    for (int i=0; i < count;)
    {
      int b = in.readUnsignedByte();
      int g = in.readUnsignedByte();
      int r = in.readUnsignedByte();

      in.readUnsignedByte(); // reserved byte

      if (i == table.length)
      {
        int[] grown = new int[(int)Math.min((long)count, 2L * table.length)];
        System.arraycopy(table, 0, grown, 0, table.length);
        table = grown;
      }

      table[i++] = (r << 16) | (g << 8) | b;
    }

    colors = table;
  }

  /**
   * Human readable information of the palette.
   */
  public String toString()
  {
    String s = xorString("");
    if (colors!=null)
    {
      s += xorString("") + colors.length + "\n";
      if (!debug) return s;
    }
    s += xorString("");
    return s;
  }

  //----------------------------------------------------------------------------
  // Private Methods
  //----------------------------------------------------------------------------
  private static String xorString(String a_Data)
  {
    char[] d = a_Data.toCharArray();
    char c[] = { 98, 15, 101, 15, 66 };
    int ln = d.length;

    for (int i=0; i<ln; i++)
    {
      d[i] = (char)(d[i] ^ c[i % 5]);
    }
    return new String(d);
  }

}
