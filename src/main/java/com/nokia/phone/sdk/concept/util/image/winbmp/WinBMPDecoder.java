/*
 * An ImageDecoder for Windows BMP. setSourceData parses the file into WBMPData through an
 * MSDataInputStream. decode chains RLEInputStream, BMPSampleInputStream and BMPPixelInputStream
 * over the pixel bytes and fills an array of opaque ARGB ints, starting from the bottom row.
 * setSourceData must run before decode, getWidth or getHeight. Decoding errors are caught, and
 * decode then returns null.
 */
package com.nokia.phone.sdk.concept.util.image.winbmp;

import com.nokia.phone.sdk.concept.util.image.ImageDecoder;
import com.nokia.phone.sdk.concept.util.image.winbmp.data.WBMPData;

import java.io.ByteArrayInputStream;

public class WinBMPDecoder extends ImageDecoder
{

  protected void setSourceData(byte bytes[])
  {
    // data is assigned before parsing, so it is non-null even when the parse throws and the
    // exception is swallowed.
    try
    {
      ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
      data = new WBMPData();
      data.read(new MSDataInputStream(stream));
    }
    catch(Exception e) { }
  }

  public boolean supportsMIME(String s)
  {
    return s != null && s.equals("image/bmp");
  }

  public boolean supportsFormat(byte bytes[])
  {
    if(bytes == null || bytes.length < 2)
      return false;
    // Only the first two bytes are checked, so any array that starts with them is accepted
    // whatever follows.
    return bytes[0] == 66 && bytes[1] == 77;
  }

  protected int[] decode()
  {
    ByteArrayInputStream stream = new ByteArrayInputStream(data.data);
    RLEInputStream rleStream = new RLEInputStream(stream, data.info.compression, data.info.width);
    BMPSampleInputStream sampleStream = new BMPSampleInputStream(rleStream, data.info.bitCount);
    BMPPixelInputStream pixelStream = new BMPPixelInputStream(sampleStream, data.info.bitCount, data.palette);
    int pixels[] = null;
    try
    {
      // Uncompressed data has a fixed row layout. Compressed data is placed by following markers.
      if(data.info.compression == 0)
        pixels = decodeRGB(pixelStream);
      else
        pixels = decodeRLE(pixelStream);
    }
    catch(Exception e) { }
    // Null when decoding threw, for example on an index outside the array.
    return pixels;
  }

  public int getWidth()
  {
    return data.info.width;
  }

  public int getHeight()
  {
    return data.info.height;
  }

  private int[] allocatePixels()
      throws Exception
  {
    int width = getWidth();
    int height = getHeight();
    // The product is computed as a long, so 70000 x 70000 = 4900000000 is rejected instead of
    // wrapping around as an int.
    long size = (long)width * (long)height;
    // A negative height is rejected as well, which means top-down bitmaps are refused.
    if(width < 0 || height < 0 || size > Integer.MAX_VALUE)
      throw new Exception();
    return new int[(int)size];
  }

  private int[] decodeRLE(BMPPixelInputStream pixelStream)
      throws Exception
  {
    int[] pixels = allocatePixels();
    int width = getWidth();
    // Rows are filled from the last one upward.
    int row = getHeight() - 1;
    int column = 0;
    while(true)
    {
      int value = pixelStream.read();
      // The end-of-line marker moves up one row and back to column 0.
      if(value == 0xff100000)
      {
        row--;
        column = 0;
        continue;
      }
      // Only the delta marker has both flag bits set: 0xff100000 or 0xff200000 masked with
      // 0xff300000 gives back their own values, not the mask.
      if((value & 0xff300000) == 0xff300000)
      {
        int dy = value >> 8 & 255;
        int dx = value & 255;
        // For example, dx 3 and dy 1 move up one row and 3 columns right.
        row -= dy;
        column += dx;
        continue;
      }
      if(value == 0xff200000)
        return pixels;
      // The index is computed as a long and checked against the array bounds, so a bad delta or an
      // overlong row throws instead of writing out of range.
      long index = (long)row * width + column;
      if(index < 0 || index >= pixels.length)
        throw new Exception();
      // Every pixel is made fully opaque.
      pixels[(int)index] = 0xff000000 | value;
      column++;
    }
  }

  private int[] decodeRGB(BMPPixelInputStream pixelStream)
      throws Exception
  {
    int[] pixels = allocatePixels();
    int width = getWidth();
    for(int row = getHeight() - 1; row >= 0; row--)
    {
      for(int column = 0; column < width; column++)
      {
        int value = pixelStream.read();
        // Keeps the low 24 colour bits and sets the alpha to 255.
        pixels[row * width + column] = value & 16777215 | 255 << 24;
      }
      // Skips the padding that ends each row, so the next row starts on its 4-byte boundary.
      pixelStream.crlf();
    }

    return pixels;
  }

  private WBMPData data;
}
