package com.nokia.phone.sdk.concept.util.font;

/**
 * Provider for device fonts.
 */
public interface DeviceFontProvider
{

  /**
   * Returns a device font with the given name.
   *  
   * @param name the unique font name
   * @return a device font with the given name
   */
  DeviceFont getFont(String name);

  /**
   * Releases all existing fonts.
   */
  void cleanAll();

}
