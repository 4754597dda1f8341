/*
 * Fixes a process-wide on/off flag once, at class load, by comparing a system property against an
 * expected value. While the flag is on, it builds one shared bridge on first request; while it is
 * off, getNCFBridge returns null.
 */
package com.nokia.phone.sdk.concept.util.ncf;

import com.nokia.phone.tool.ncf.bridge.NCFBridge;

public class NCFWrapper 
{
  private static boolean active = false;
  private static NCFBridge ncfBridge;

  public static int counter;

  static
  {
    // check if ncf tool is active
    // an empty (hidden) property name reads as "not set": the tool is not active
    String key = decodeString("");
    active = key.length() > 0 && System.getProperty (key,decodeString("")).equals (decodeString(""));
  }

  public static boolean isActive()
  {
    return active;
  }
  
  public static synchronized NCFBridge getNCFBridge()
  {
    // The synchronized method plus the null check means at most one bridge is created, even with
    // concurrent callers.
    if (active && ncfBridge == null)
    {
      String mid = System.getProperty(decodeString(""));
      ncfBridge = new NCFBridge (mid);
      ncfBridge.addStateListener (new StateListener());
    }
    return ncfBridge;
  }

  // decode string
  private static String decodeString(String desc)
  {
    char[] a = desc.toCharArray();
    for (int i=0;i<a.length;i++)
    {
      int b = 0;
      // Each character is XORed with a key byte that repeats every five positions, so applying the
      // method twice restores the input.
      switch (i%5)
      {
        case 0: b = 0x14;break;
        case 1: b = 0x37;break;
        case 2: b = 0x7c;break;
        case 3: b = 0x34;break;
        default: b = 0x76;break;
      }
      a[i]= (char)(a[i]^(char)b);
    }
    return new String (a);
  }
}
