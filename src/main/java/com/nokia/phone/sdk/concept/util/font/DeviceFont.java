package com.nokia.phone.sdk.concept.util.font;

import java.awt.Graphics;

/**
 * Logical representation of a device font.
 */
public interface DeviceFont
{

  /**
   * Returns the name of the font.
   * 
   * @return name of the font
   */
  String getName();

  /**
   * Returns the baseline offset in pixels.
   * 
   * @return baseline offset in pixels
   */
  int getBaseline();

  /**
   * Returns the descent height of a line of text in pixels.
   * 
   * @return descent height of a line of text in pixels
   */
  int getDescent();

  /**
   * Returns the ascent height of a line of text in pixels.
   * 
   * @return ascent height of a line of text in pixels
   */
  int getAscent();

  /**
   * Returns the height of a line of text in pixels.
   * 
   * @return height of a line of text in pixels
   */
  int getHeight();

  /**
   * Returns the width of the given character in pixels.
   * 
   * @param ch character to measure
   * @return width of the given character in pixels
   */
  int charWidth(char ch);

  /**
   * Returns the width of a given number of characters in array taken from start
   * offset in pixels.
   * 
   * @param ch array containing given characters
   * @param offset start offset
   * @param length number of characters to measure
   * @return width of the given number of characters from given start offset in pixels
   */
  int charsWidth(char[] ch, int offset, int length);

  /**
   * Returns the width of the given string in pixels.
   * 
   * @param str string to measure
   * @return width of the given string in pixels
   */
  int stringWidth(String str);

  /**
   * Draws the given character into given graphics object at <code>(x, y)</code>.
   * 
   * @param graphics graphics object to use for drawing
   * @param ch character to draw
   * @param x x-coordinate
   * @param y y-coordinate
   * @return Returns the width of the character.
   */
  int drawChar(Graphics graphics,char ch,int x, int y);

  /**
   * Draws a part of the given number of characters of the given character array into given graphics
   * object to <code>(x, y)</code>.
   * 
   * @param graphics graphics object to use for drawing
   * @param ch character array containing characters to draw
   * @param offset start offset in the character array
   * @param length number of characters to be rendered
   * @param x x-coordinate
   * @param y y-coordinate
   */
  void drawChars(Graphics graphics,char[] ch,int offset, int length,int x, int y);

  /**
   * Draws the given string into the given graphics object at <code>(x, y)</code>.
   * 
   * @param graphics graphics object to use for drawing
   * @param str string to draw
   * @param x x-coordinate
   * @param y y-coordinate
   */
  void drawString(Graphics graphics,String str,int x, int y);

}
