/*
 * Defines the control bit flags, each a distinct power of two from 0x1 to 0x800, which
 * SimulatorPlayer uses as control ids when it builds and caches controls; the class also holds
 * static protocol names, a polyphony value and a map.
 */
package com.nokia.mmedia;

import java.util.Hashtable;

public class MediaPrefs
{
  public static final int CTRL_VOLUME = 0x1;
  public static final int CTRL_STOP_TIME = 0x2;
  public static final int CTRL_TEMPO = 0x4;
  public static final int CTRL_MIDI = 0x8;
  public static final int CTRL_PITCH = 0x10;
  public static final int CTRL_TONE = 0x20;
  public static final int CTRL_VIDEO = 0x40;
  public static final int CTRL_FRAME_POSITIONING = 0x80;
  public static final int CTRL_METADATA = 0x100;
  public static final int CTRL_RATE = 0x200;
  public static final int CTRL_RECORD = 0x400;
  public static final int CTRL_GUI = 0x800;
  
  //protocols
  private static String[] protocols={"http", "capture", "device", "resource", "rms"};

  static int polyphony;
  
  private static Hashtable map;
}
