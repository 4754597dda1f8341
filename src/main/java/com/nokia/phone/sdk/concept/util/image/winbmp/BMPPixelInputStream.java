/*
 * Turns raw samples from a BMPSampleInputStream into colour ints. Samples wider than 8 bits have
 * their byte order reversed, and narrower ones are used as palette indexes. Negative values, which
 * are run-length markers, pass through unchanged so the decoder can act on them. crlf ends a row
 * by passing endLine to the sample stream.
 */
package com.nokia.phone.sdk.concept.util.image.winbmp;

import com.nokia.phone.sdk.concept.util.image.winbmp.data.WBMPData;
import com.nokia.phone.sdk.concept.util.image.winbmp.data.WBMPPalette;

import java.io.IOException;
import java.io.InputStream;

public class BMPPixelInputStream extends InputStream
{

  public BMPPixelInputStream(BMPSampleInputStream sampleStream, int bitCount, WBMPPalette palette)
  {
    data = null;
    this.sampleStream = sampleStream;
    this.bitCount = bitCount;
    this.palette = palette;
  }

  public void crlf()
      throws IOException
  {
    sampleStream.endLine();
  }

  public int read()
      throws IOException
  {
    int sample = sampleStream.read();
    // A negative value is returned unchanged, so the row, delta and end markers from
    // RLEInputStream reach WinBMPDecoder untouched.
    if(sample < 0)
      return sample;
    if(bitCount > 8)
    {
      // swap the BGR byte order to RGB
      int low = sample & 255;
      int mid = sample & 65280;
      int high = sample & 16711680;
      // For example, sample 0x112233 gives low 0x33, mid 0x2200 and high 0x110000, and the result
      // is 0x332211.
      return low << 16 | mid | high >> 16;
    } else
    {
      // The sample serves as the palette index.
      return palette.getColor(sample);
    }
  }

  private BMPSampleInputStream sampleStream;
  private WBMPData data;
  private int bitCount;
  private WBMPPalette palette;
}
