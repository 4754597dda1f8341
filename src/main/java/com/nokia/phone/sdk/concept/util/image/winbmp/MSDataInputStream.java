/*
 * Wraps an InputStream, counts every byte read in position, and builds little-endian and
 * big-endian readers on top of read(). skipFully is the only method that turns end of stream into
 * an exception. The static toggled flag is shared with RLEInputStream and BMPSampleInputStream,
 * and each readIntLE call can flip it, so the number of int reads affects how those classes
 * behave.
 */
package com.nokia.phone.sdk.concept.util.image.winbmp;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class MSDataInputStream extends InputStream
{

  public MSDataInputStream(InputStream in)
  {
    this.in = in;
  }

  public int getPosition()
  {
    return position;
  }

  public int readShortBE()
      throws IOException
  {
    // Java evaluates the left operand first, so the first byte becomes the high byte: bytes 0x12
    // and 0x34 give 0x1234.
    return read() << 8 | read();
  }

  public int read()
      throws IOException
  {
    int value = in.read();
    // position is incremented even when the read returns -1 at end of stream.
    position++;
    return value;
  }

  public int readIntLE()
      throws IOException
  {
    boolean wasToggled = toggled;
    int b0 = read();
    int b1 = read();
    int b2 = read();
    int b3 = read();
    // Bytes 0x78, 0x56, 0x34 and 0x12 give 0x12345678.
    int value = b3 << 24 | b2 << 16 | b1 << 8 | b0;
    // Flips the shared flag only when HciPacketCounter.count is nonzero.
    if(HciPacketCounter.count != 0)
      toggled = !wasToggled;
    return value;
  }

  public int readShortLE()
      throws IOException
  {
    int low = read();
    int high = read();
    // Bytes 0x34 and 0x12 give 0x1234.
    int value = high << 8 | low;
    return value;
  }

  public int readUnsignedByte()
      throws IOException
  {
    return read();
  }

  /**
   * Reads and drops count bytes; a stream that ends first throws EOFException.
   */
  public void skipFully(int count)
      throws IOException
  {
    for(int i = 0; i < count; i++)
    {
      if(read() < 0)
        throw new EOFException();
    }
  }

  private InputStream in;
  private int position;
    public static boolean toggled = false;

}
