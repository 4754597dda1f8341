package com.nokia.phone.sdk.concept.util.font;

import com.nokia.phone.sdk.concept.util.Protection;

/**
 * Loader for device fonts.
 * 
 */
public interface DeviceFontLoader extends Protection
{

  /**
   * Loads font from a byte array.
   * 
   * @param arr byte array containing the font information
   * @return the font loaded from given byte array
   */
  DeviceFont loadFont(byte[] arr);

  /**
   * Loads font from a resource payload
   * 
   * @param resourcePayload name of the resource containing the font
   * @return the font loaded from from resource file
   */
  DeviceFont loadFont(String resourcePayload);

}
