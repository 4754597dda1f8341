/*
 * Unpacks samples of bitsPerSample bits from container bytes supplied by an RLEInputStream. A
 * container is one byte for depths up to 8, otherwise as many bytes as the depth. Sub-byte samples
 * are taken from the most significant bits first. After each sample it calls endRun so the
 * run-length stream can count down, and it counts every byte it reads so row padding can be
 * skipped at endLine.
 */
package com.nokia.phone.sdk.concept.util.image.winbmp;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.io.IOException;
import java.io.InputStream;

public class BMPSampleInputStream extends InputStream
{

  public BMPSampleInputStream(RLEInputStream rleStream, int bitsPerSample)
  {
    boolean toggled = MSDataInputStream.toggled;
    this.rleStream = rleStream;
    this.bitsPerSample = bitsPerSample;
    // Depths below 8 still read a full byte, so containerBits is at least 8: a depth of 4 gives 8
    // and a depth of 24 gives 24.
    containerBits = this.bitsPerSample > 8 ? this.bitsPerSample : 8;
    // a 32-bit pixel is a 24-bit blue, green, red sample in its first three bytes
    if(this.bitsPerSample == 32)
      this.bitsPerSample = 24;
    // A negative offset makes the next read refill the buffer.
    bitOffset = -1;
    // For a depth of 4 this is 2^4 - 1 = 15, which keeps only the low 4 bits after the shift.
    mask = (int)(Math.pow(2D, this.bitsPerSample) - 1.0D);
    if(toggled)
      HciPacketCounter.count++;
  }

  /**
   * Drops any unused bits of the current byte, then lets the RLE stream skip padding to the 4-byte
   * row boundary.
   */
  public void endLine()
      throws IOException
  {
    resetBits();
    rleStream.alignRow();
  }

  public void resetBits()
      throws IOException
  {
    bitOffset = -1;
  }

  public int read()
      throws IOException
  {
    if(bitOffset < 0)
    {
      fillBuffer();
      // a negative value is a run-length marker, which a 32-bit sample never is
      if(buffer < 0 && containerBits < 32)
        return buffer;
      // For a depth of 4 the offset becomes 4, so the high nibble is returned first, then the low
      // nibble at offset 0. The offset then reaches -4, which forces a refill.
      bitOffset = containerBits - bitsPerSample;
    }
    int sample = buffer >> bitOffset;
    sample &= mask;
    bitOffset -= bitsPerSample;
    rleStream.endRun();
    return sample;
  }

  private void fillBuffer()
      throws IOException
  {
    buffer = 0;
    // Reads containerBits / 8 bytes, with the first byte ending up most significant. A marker read
    // into an 8-bit container comes through whole, because the buffer is zero before the OR.
    for(int i = 0; i < containerBits; i += 8)
    {
      buffer <<= 8;
      buffer |= rleStream.read();
      rleStream.countByte();
    }

  }

  private RLEInputStream rleStream;
  private int bitsPerSample;
  private int bitOffset;
  private int mask;
  private int containerBits;
  private int buffer;
}
