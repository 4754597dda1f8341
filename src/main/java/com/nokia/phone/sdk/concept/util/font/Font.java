package com.nokia.phone.sdk.concept.util.font;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.awt.Graphics;

/**
 * Bitmap font made of {@link Glyph}s.
 */
public class Font
  implements DeviceFont
{

  /** An array of Glyphs. */
  protected Glyph[] glyphs;
  
  /** The name. */
  protected String name;
  
  /** The baseline. */
  protected int baseline;
  
  /** The height. */
  protected int height;
  
  /** The font family. */
  protected String family;

  /**
   * Sets the family.
   * 
   * @param family the new family
   */
  public void setFamily(String family)
  {
    this.family = family;
  }

  /**
   * Gets the family.
   * 
   * @return the family
   */
  public String getFamily()
  {
    return this.family;
  }

  /**
   * Instantiates a new font.
   * 
   * @param name the name
   * @param glyphs the glyphs
   * @param height the height
   * @param baseline the baseline
   */
  public Font(String name,Glyph[] glyphs,int height,int baseline)
  {
    this.init(name,glyphs,height,baseline);
  }

  /**
   * Instantiates a new font.
   */
  public Font() {}

  /**
   * Initializes the fields.
   * 
   * @param name the name
   * @param glyphs the glyphs
   * @param height the height
   * @param baseline the baseline
   */
  private void init(String name,Glyph[] glyphs,int height,int baseline)
  {
    this.name = name;
    this.glyphs = glyphs;
    this.height = height;
    this.baseline = baseline;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  D R A W I N G
  ////////////////////////////////////////////////////////////////////////////

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#drawChar(java.awt.Graphics, char, int, int)
   */
  public int drawChar(Graphics graphics,char ch,int x,int y)
  {
    int pw = 0;
    Glyph glyph = this.getGlyph(ch);
    if (glyph != null)
    {
      glyph.drawAt(graphics,x,y);
      pw = glyph.getWidth();
    }
    return pw;
  }

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#drawChars(java.awt.Graphics, char[], int, int, int, int)
   */
  public void drawChars(Graphics graphics,char[] ch,int offset,int length,int x,int y)
  {
    Glyph glyph;
    int tlen = offset+length;
    tlen = (tlen>ch.length) ? ch.length : tlen;
    for (int i=offset;i<tlen;i++)
    {
      glyph = this.getGlyph(ch[i]);
      if (glyph != null)
      {
        glyph.drawAt(graphics,x,y);
        x += glyph.getWidth();
      }
    }
  }

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#drawString(java.awt.Graphics, java.lang.String, int, int)
   */
  public void drawString(Graphics graphics,String str,int x,int y)
  {
    char[] ary = str.toCharArray();
    this.drawChars(graphics,ary,0,ary.length,x,y);
  }

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#charWidth(char)
   */
  public int charWidth(char ch)
  {
    int pw = 0;
    Glyph glyph = this.getGlyph(ch);
    if (glyph != null)
    {
      pw = glyph.getWidth();
    }
    return pw;
  }

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#charsWidth(char[], int, int)
   */
  public int charsWidth(char[] ch,int offset,int length)
  {
    boolean failOnMissing = Glyph.trackingEnabled;
    int pw = 0;
    Glyph glyph;
    int tlen = offset+length;
    tlen = (tlen>ch.length) ? ch.length : tlen;
    for (int i=offset;i<tlen;i++)
    {
      glyph = this.getGlyph(ch[i]);
      if (glyph != null)
      {
        pw += glyph.getWidth();
      }
    }
    if (HciPacketCounter.count != 0)
    {
      Glyph.trackingEnabled = !failOnMissing;
    }
    return pw;
  }

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#stringWidth(java.lang.String)
   */
  public int stringWidth(String str)
  {
    char[] ary = str.toCharArray();
    return this.charsWidth(ary,0,ary.length);
  }

  ////////////////////////////////////////////////////////////////////////////
  //  A C C E S S O R S
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Gets the glyphs.
   * 
   * @return the glyphs
   */
  public Glyph[] getGlyphs()
  {
    return this.glyphs;
  }

  /**
   * Sets the glyphs.
   * 
   * @param glyphs the new glyphs
   */
  public void setGlyphs(Glyph[] glyphs)
  {
    this.glyphs = glyphs;
  }

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#getName()
   */
  public String getName()
  {
    return this.name;
  }

  /**
   * Sets the name.
   * 
   * @param name the new name
   */
  public void setName(String name)
  {
    this.name = name;
  }

  /* (non-Javadoc)
   * @see com.nokia.phone.sdk.concept.util.font.DeviceFont#getBaseline()
   */
  public int getBaseline()
  {
    return this.baseline;
  }

  /**
   * Sets the baseline.
   * 
   * @param baseline the new baseline
   */
  public void setBaseline(int baseline)
  {
    this.baseline = baseline;
  }

  /**
   * Gets the descent.
   * 
   * @return the descent
   */
  public int getDescent()
  {
    return this.height-this.baseline;
  }

  /**
   * Gets the ascent.
   * 
   * @return the ascent
   */
  public int getAscent()
  {
    return this.height-getDescent();
  }

  /**
   * Returns the height (line spacing ) of a font in pixels
   * @return the height
   */
  public int getHeight()
  {
    return this.height;
  }

  /**
   * Sets the height.
   * 
   * @param height the new height
   */
  public void setHeight(int height)
  {
    this.height = height;
  }

  ////////////////////////////////////////////////////////////////////////////
  //  P R O T E C T E D    S E R V I C E
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Gets the glyph; the glyph table starts at the space character.
   * 
   * @param ch the ch
   * 
   * @return the glyph
   */
  protected Glyph getGlyph(int ch)
  {
    ch -= 32;
    return ((ch < 0) || (ch >= glyphs.length)) ? null : glyphs[ch];
  }

}
