package com.nokia.phone.sdk.concept.util.font;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Abstract representation of character glyph. The glyph has the following features:
 * 
 * <ul>
 * <li>Width</li>
 * <li>Height</li>
 * <li>Offset, Bearing Y</li>
 * <li>Color</li>
 * </ul>
 */
public class Glyph
{

  /** When set, glyph lookups are used without a null check. */
  static public boolean trackingEnabled = false;

  /** Width of the glyph. */
  int width = 0;
  
  /** Height of the glyph. */
  int height = 0;
  
  /** Top Y offsetting a glyph from the baseline origin. */
  int bearingY = 0;
  
  /** Colour currently applied to the glyph pixels. */
  int color = 0xFF000000;
  
  /** Buffered image to render. */
  private BufferedImage image;
  
  /** The pixels. */
  int[] pixels;

  /**
   * Creates an empty instance of Glyph.
   */
  public Glyph()
  {
  }

  /**
   * Creates an instance of Glyph.
   * 
   * @param width the width
   * @param height the height
   * @param bearingY the bearing y
   * @param data the data
   */
  public Glyph(int width,int height,int bearingY,int[] data)
  {
    this.width = width;
    this.height = height;
    this.bearingY = bearingY;
    pixels = data;

    if ((this.width != 0) && (this.height != 0))
    {
      image = new BufferedImage(this.width,this.height,BufferedImage.TYPE_INT_ARGB);
      image.setRGB(0,0,this.width,this.height,this.pixels,0,this.width);
      
      if (trackingEnabled) HciPacketCounter.count++;
    }
  }

  /**
   * Gets the bearing y.
   * 
   * @return the bearing y
   */
  public int getBearingY()
  {
    return bearingY;
  }

  /**
   * Gets the width.
   * 
   * @return the width
   */
  public int getWidth()
  {
    return width;
  }

  /**
   * Gets the height.
   * 
   * @return the height
   */
  public int getHeight()
  {
    return height;
  }

  /**
   * Returns the associated AWT image.
   * 
   * @return the image
   */
  public Image getImage()
  {
    return image;
  }

  /**
   * Draw the glyph image onto given absolute coordinates. The y-offset will be adjusted to the
   * glyph's vertical bearing.
   * 
   * Only ARGB color mode is supported.
   * 
   * @param graphics the graphics
   * @param x absolute x-coordinate
   * @param y absolute y-coordinate
   */
  public void drawAt(Graphics graphics,int x,int y)
  {
    if (this.image == null) return;
    int colour = graphics.getColor().getRGB();
    if (this.color != colour) this.recolor(colour);
    
    y -= this.bearingY;
    graphics.drawImage(this.image,x,y,null);
  }

  /**
   * Re-colour glyph image: every pixel of the current colour gets the new one.
   * 
   * @param newcolour the newcolour
   */
  private synchronized void recolor(int newcolour)
  {
    int len = this.pixels.length;
    int[] ary = this.pixels;
    int row;
    for (int i=0;i<len;i++)
    {
      if (ary[i] == this.color)
      {
        ary[i] = newcolour;
        row = i/this.width;
        this.image.setRGB(i-(row*this.width),row,newcolour);
      }
    }
    this.color = newcolour;
  }

}
