/*
 * Extends the base configuration with settings read from nested elements under the config root,
 * and forwards key-name and key-code queries to the current skin. The file and stream constructors
 * set the input mode to MODE_1 and load the MIDI soundbank at once. The soundbank is cached after
 * the first successful load. save first passes the graphics latency to the graphics layer, then
 * lets the base class write.
 */
package com.nokia.phone.sdk.concept.util.config;

import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.io.File;
import java.io.InputStream;

public class Configuration extends ConfigurationBase {
  /**
   * Current input mode; setInputMode stores any int without checking it against the MODE
   * constants.
   */
  private int inputMode;

  
  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  public static final int MODE_3 = 3;
  public static final int MODE_4 = 4;
  public static final int MODE_5 = 5;
  
  /**
   * Stays null until a load succeeds, so loadSoundbank tries again on each call after a failure.
   */
  private javax.sound.midi.Soundbank soundbank;


  public Configuration(String configurationFile) {
    super(configurationFile);
    inputMode = Configuration.MODE_1;
    loadSoundbank();
  }

  public Configuration(InputStream configurationAsStream) {
    super(configurationAsStream);
    inputMode = Configuration.MODE_1;
    loadSoundbank();
  }

  public Configuration(byte[] configurationAsByteArray) {
    super(configurationAsByteArray);
  }

  public void save() {
    try {
      // The latency goes to the graphics layer before the base class saves. An exception from
      // either step is reported through Log.fatal and is not thrown on to the caller.
      com.nokia.phone.sdk.concept.mirrors.lcdui.Graphics.gfxLatencyChange(getGraphicsLatency());
      super.save();
    } catch (Exception e) {
      Log.fatal(this, decode(""), decode("") + e);
    }
  }

  public String getKeyName(int keyCode) {
    return getCurrentSkin().getKeyName(keyCode);
  }

  public int getGameAction(int keyCode) {
    return getCurrentSkin().getGameAction(keyCode);
  }

  public int getKeyCode(int gameAction) {
    return getCurrentSkin().getKeyCode(gameAction);
  }

  public long getGraphicsLatency() {
    // Defaults to 0. The value is read only when both nested elements exist, the enabling
    // attribute is true and the value attribute is present.
    long graphicsLatency = 0L;
    XMLElement section = configRoot.getChild(decode(""));

    if (section != null) {

      final XMLElement settings = section.getChild(decode(""));

      if (settings != null) {

        if (settings.getBooleanAttribute(decode("")) == true &&
            settings.containsAttribute(decode(""))) {
          graphicsLatency = settings.getIntAttribute(decode(""));
        }
      }
    }
    return graphicsLatency;
  }

  public boolean getBooleanSetting(String key) {
    // False covers a null or empty key, a missing element, a missing attribute and any exception
    // during lookup. Only a present attribute gives its own boolean value.
    if (key == null || key.equals("")) return false;
    try {
      XMLElement section = configRoot.getChild(decode(""));

      if (section == null) {
        return false;
      }

      final XMLElement configRoot = section.getChild(decode(""));

      if (configRoot == null) {
        return false;
      }

      if (configRoot.containsAttribute(key)) {
        return configRoot.getBooleanAttribute(key);
      }
    } catch (Exception e) {
    }
    return false;
  }

  public byte[] getResourceFile(String filepath) {
    // A null path or a file that does not exist gives an empty array, not null, so callers can
    // test the length.
    if (filepath != null) {
      File file = new File(filepath);
      if (file.exists()) {
        return com.nokia.phone.sdk.concept.util.ResourceLoader.loadResourceFromFile(file);
      }
    }
    return new byte[0];
  }

  public javax.sound.midi.Soundbank loadSoundbank() {
    // Four nested elements are walked in turn. If any is missing, the still-null field is returned
    // and nothing is cached.
    if (soundbank == null) {
      String filepath = "";
      try {
        XMLElement root = getConfigRoot();
        XMLElement firstLevel = root.getChild(decode(""));
        XMLElement secondLevel = firstLevel == null ? null : firstLevel.getChild(decode(""));
        XMLElement thirdLevel = secondLevel == null ? null : secondLevel.getChild(decode(""));
        XMLElement soundbankElm = thirdLevel == null ? null : thirdLevel.getChild(decode(""));
        if (soundbankElm == null) {
          return soundbank;
        }

        filepath = soundbankElm.getAttributeValue(decode(""));
        // The resource bytes are wrapped in a stream for MidiSystem. A failure is printed and
        // leaves the field null.
        soundbank = javax.sound.midi.MidiSystem.getSoundbank(
            new java.io.ByteArrayInputStream(
            com.nokia.phone.sdk.concept.util.ResourceLoader.loadResource(filepath, this, true)));

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return soundbank;
  }

  public void setInputCharacters(char[] chars) {
  }

  public int getInputMode() {
    return inputMode;
  }

  public void setInputMode(int inputMode) {
    this.inputMode = inputMode;
  }

  // Embedded strings are XOR-masked with a repeating five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    // The mask is chosen by i % 5; for example, index 7 uses the third mask because 7 % 5 = 2. XOR
    // undoes itself, so applying the routine twice returns the input.
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 65;
          break;
        case 1:
          mask = 13;
          break;
        case 2:
          mask = 91;
          break;
        case 3:
          mask = 87;
          break;
        default:
          mask = 47;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars);
  }
}
