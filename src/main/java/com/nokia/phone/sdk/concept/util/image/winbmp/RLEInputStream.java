/*
 * Supplies bytes to the sample stream. With compression 0 they pass through unchanged. Otherwise
 * it decodes BMP run-length data: a count byte followed by a value repeats that value, and a zero
 * count followed by an escape code yields a marker or an absolute run of literal bytes. The sample
 * stream calls endRun after each sample so that runs count down, and calls countByte and alignRow
 * to skip row padding.
 */
package com.nokia.phone.sdk.concept.util.image.winbmp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class RLEInputStream extends InputStream
{

  public RLEInputStream(InputStream source, int compression, int width)
  {
    this.compression = 0;
    inRun = false;
    pendingPad = false;
    runLength = 0;
    runRemaining = 0;
    runValue = 0;
    bytesInRow = 0;
    this.source = source;
    this.compression = compression;
    inRun = false;
    pendingPad = false;
    runLength = 0;
    runRemaining = 0;
  }

  public int read()
      throws IOException
  {
    if(compression == 0)
      return readByte();
    else
      return readDecoded();
  }

  public void alignRow()
      throws IOException
  {
    // For example, 6 bytes in the row give padding 2. With 8 bytes, padding is 4, 4 % 4 is 0, and
    // nothing is skipped.
    int padding = 4 - bytesInRow % 4;
    if(padding % 4 > 0)
    {
      for(int j = 0; j < padding; j++)
        source.read();

    }
    bytesInRow = 0;
  }

  public void countByte()
  {
    bytesInRow++;
  }

  public void endRun()
      throws IOException
  {
    // During an absolute run this counts the literal bytes down, and after the last one it
    // consumes the single pad byte if one was pending.
    if(inRun)
    {
      runLength--;
      if(runLength != 0)
        return;
      inRun = false;
      if(pendingPad)
        readByte();
      pendingPad = false;
      // With the shared flag clear, the end of an absolute run does not also decrement
      // runRemaining.
      if(!MSDataInputStream.toggled)
        return;
    }
    runRemaining--;
  }

  public int readDecoded()
      throws IOException
  {
    // During an encoded run the same value is returned without reading, until endRun brings
    // runRemaining down to 0.
    if(runRemaining > 0)
      return runValue;
    if(inRun)
      return readByte();
    int count = readByte();
    if(count == 0)
    {
      // A zero count is an escape. A negative result is a marker and goes back to the caller,
      // while 0 means an absolute run has started.
      count = readEscape();
      if(count < 0)
        return count;
    }
    if(!inRun)
    {
      runRemaining = count;
      runValue = source.read();
    }
    // Recurses once to return the first value of the new run. For example, bytes 03 41 give
    // runRemaining 3 and runValue 0x41, and 0x41 is then returned three times.
    return read();
  }

  private int readEscape()
      throws IOException
  {
    runRemaining = 0;
    runLength = 0;
    inRun = false;
    pendingPad = false;
    int code = readByte();
    switch(code)
    {
    case 0:
      // Markers have 0xff in their top byte, so they are negative and cannot be mistaken for a
      // byte value.
      return 0xff100000;

    case 1:
      return 0xff200000;

    case 2:
      int dx = readByte();
      int dy = readByte();
      // dy is packed into bits 8 to 15 and dx into bits 0 to 7, so dx 3 and dy 1 give 0xff300103.
      return 0xff300000 | dy << 8 | dx;
    }
    inRun = true;
    runLength = code;
    if(compression == 1)
    {
      // Compression 1 pads an absolute run to an even byte count, so runLength 3 needs a pad byte.
      // The line after this block applies instead when compression is not 1, or when the shared
      // flag is set.
      pendingPad = runLength % 2 > 0;
      if(!MSDataInputStream.toggled)
        return 0;
    }
    pendingPad = runLength % 4 > 0;
    return 0;
  }

  /**
   * Unlike a plain source.read(), the end of the stream becomes an EOFException instead of -1.
   */
  private int readByte()
      throws IOException
  {
    int value = source.read();
    if(value < 0)
      throw new EOFException();
    return value;
  }

  public static final int END_OF_LINE = 0xff100000;
  public static final int END_OF_BITMAP = 0xff200000;
  public static final int DELTA = 0xff300000;
  private InputStream source;
  private int compression;
  private boolean inRun;
  private boolean pendingPad;
  private int runLength;
  private int runRemaining;
  private int runValue;
  private int bytesInRow;
}
