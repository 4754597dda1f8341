package com.nokia.phone.sdk.concept.util.image.winbmp.data;

import com.nokia.phone.sdk.concept.util.image.winbmp.MSDataInputStream;

import java.io.IOException;

/**
 * The 14-byte BMP file header: the "BM" type, the file size, two reserved
 * words and the offset of the picture bytes.
 */
public class WBMPHeader
{
  /** The file type, read big-endian ("BM" is 0x424D). */
  public int type;

  /** The size of the file in bytes. */
  public int fileSize;

  /** The offset of the picture bytes from the start of the file. */
  public int dataOffset;

  /** Reads the header from a stream input. */
  public void read(MSDataInputStream in) throws IOException
  {
    // Read big-endian so that "BM" reads as 0x424D. The rest of the header is little-endian.
    type = in.readShortBE();
    fileSize = in.readIntLE();
    // The two reserved words are read and dropped so that the next read lands on the data offset.
    in.readShortLE();
    in.readShortLE();
    // The fields add up to 2+4+2+2+4 = 14 bytes.
    dataOffset = in.readIntLE();
  }

  /** Human readable information of the BMP header. */
  public String toString()
  {
    return "type: 0x" + Integer.toHexString(type) + "\nfile size: " + fileSize
        + "\ndata offset: " + dataOffset + "\n";
  }
}
