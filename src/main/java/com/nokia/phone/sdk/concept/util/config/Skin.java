/*
 * Builds one device skin from an XML element. The constructor loads, in order, the name, the title
 * and its icon, the background image, the key list and the display rectangle. Skin is a Component
 * so that it can serve as the MediaTracker's component while its images load. The key list becomes
 * two hashtables, key code to game action and game action to default key code. getGameAction and
 * getKeyCode answer from these tables, while getKeyName and hasKey scan the key array.
 */
package com.nokia.phone.sdk.concept.util.config;

import com.nokia.phone.sdk.concept.deviceview.SkinKey;
import com.nokia.phone.sdk.concept.mirrors.lcdui.ImageCache;
import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.ResourceLoader;
import com.nokia.phone.sdk.concept.util.TypeConverter;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

public class Skin extends Component {
  private String name = "";
  private String title = "";
  private Image image = null;
  private Image titleIcon = null;
  private SkinKey[] keyMappings;
  private Rectangle displayArea;
  private MediaTracker mediaTracker;
  /**
   * Holds the action of every key that has one, keyed by primary code. The reverse table holds
   * default keys only.
   */
  private Hashtable keyCodeToAction = new Hashtable();
  private Hashtable actionToKeyCode = new Hashtable();
  private XMLElement element;


  public Skin(XMLElement elem) {
    element = elem;
    name = elem.getAttributeValue(decode(""));
    // Created before the loaders, because both image loaders register images with it.
    mediaTracker = new MediaTracker(this);
    loadTitleIcon();
    loadImage();
    loadKeys();
    loadDisplayArea();
  }

  public String getName() {
    return name;
  }

  protected void loadTitleIcon() {
    // Any exception here, for example from a missing title child, is logged with the skin name.
    // The title then stays empty and the icon null.
    try {
      XMLElement titleNode = element.getChild(decode(""));
      title = titleNode.getAttributeValue(decode(""));
      String skinImageFilepath = titleNode.getAttributeValue(decode(""));
      if (skinImageFilepath != null) {
        byte[] bytes = ResourceLoader.loadResource(skinImageFilepath, this);
        if (bytes != null) {
          Image img = Toolkit.getDefaultToolkit().createImage(bytes);
          mediaTracker.addImage(img, 0);
          try {
            // Blocks until the image has fully loaded; an interruption is ignored.
            mediaTracker.waitForAll();
          } catch (Exception e) {
          }
          titleIcon = img;
        }
      }
    } catch (Exception ex) {
      Log.warning(decode("") + name);
    }
  }

  public String getTitle() {
    return title;
  }

  public Image getTitleIcon() {
    return titleIcon;
  }

  private void loadDisplayArea() {
    XMLElement displayNode = element.getChild(decode(""));
    if (displayNode != null) {
      String coords = displayNode.getAttributeValue(decode(""));
      if (coords != null) {
        // The four values become x, y, width and height. Fewer than four values would throw an
        // index exception.
        int[] c = (int[]) TypeConverter.convert(coords, int.class);
        displayArea = new Rectangle(c[0], c[1], c[2], c[3]);
      }
    } else {
      // In this branch displayArea is not assigned and keeps its null value.
      Log.fatal(this, decode(""), decode("") + name);
    }
  }

  public Rectangle getDisplayArea() {
    return displayArea;
  }

  public int getSkinIndex() {
    try {
      // A missing or non-numeric attribute ends in the catch and gives -1.
      return Integer.parseInt(element.getAttributeValue(decode("")));
    } catch (Exception ex) {
    }
    return -1;
  }

  protected void loadImage() {
    String skinImageFilepath = element.getAttributeValue(decode(""));
    if (skinImageFilepath != null) {
      byte[] bytes = ResourceLoader.loadResource(skinImageFilepath, this, true);
      if (bytes != null) {
        // The bytes become an immutable image through ImageCache, and the AWT Image is taken from
        // its first result.
        Image img = ImageCache.getImage(ImageCache.createImmutableImage(bytes)[0]).getImage();
        mediaTracker.addImage(img, 0);
        try {
          mediaTracker.waitForAll();
        } catch (Exception e) {
        }
        image = img;
      }
    }
  }

  public Image getImage2() {
    return image;
  }

  protected void loadKeys() {
    XMLElement keysNode = element.getChild(decode(""));
    Vector keyVector = new Vector(15);
    if (keysNode != null) {
      int keyCount = keysNode.countChildren(decode(""));
      for (int i = 0; i < keyCount; i++) {
        // Children are fetched by index up to the counted total. The capacity of 15 is only a
        // starting size.
        XMLElement key = keysNode.getNthChild(decode(""), i);
        keyVector.addElement(new SkinKey(key));
      }
    }
    keyVector.trimToSize();
    // The vector is copied into an array of exact size. Without a keys node the array is empty,
    // and every lookup finds nothing.
    keyMappings = new SkinKey[keyVector.size()];
    keyVector.copyInto(keyMappings);
    buildKeyMaps();
  }

  protected void buildKeyMaps() {
    for (int i = 0; i < keyMappings.length; i++) {
      // -10001 marks a key without a game action
      if (keyMappings[i].getGameAction() != -10001) {
        // With a duplicate key code, the later entry overwrites the earlier one. Likewise, the
        // last default key for an action wins.
        keyCodeToAction.put(new Integer(keyMappings[i].getKeyCode()), new Integer(keyMappings[i].getGameAction()));
        if (keyMappings[i].isDefaultKey()) {
          actionToKeyCode.put(new Integer(keyMappings[i].getGameAction()), new Integer(keyMappings[i].getKeyCode()));
        }
      }
    }
  }

  /**
   * There are three outcomes: -1 for an unknown code, the mapped action for a primary code, and 0
   * for a known code with no entry. A code that matches only as a secondary code gives 0, because
   * the table is keyed by primary codes.
   */
  public int getGameAction(int keycode) {
    if (hasKey(keycode) == false) {
      return -1 ;
    }

    Integer gamekey = (Integer) keyCodeToAction.get(new Integer(keycode));
    if (gamekey != null) {
      return gamekey.intValue();
    }

    return 0;
  }

  /**
   * Throws unless some default key mapped this action in buildKeyMaps.
   */
  public int getKeyCode(int gameAction) {
    final Integer integer = (Integer) actionToKeyCode.get(new Integer(gameAction));
    if (integer != null) {
      return integer.intValue();
    }
    throw new IllegalArgumentException();
  }

  public String getKeyName(int keyCode) {
    // Entries are checked in array order, and within each entry the primary code comes before the
    // secondary one. An unmatched code throws.
    for (int i = 0; i < keyMappings.length; i++) {
      if (keyMappings[i].getKeyCode() == keyCode) {
        return keyMappings[i].getKeyName();
      }
      if (keyMappings[i].getSecondaryKeyCode() == keyCode) {
        return keyMappings[i].getSecondaryKeyName();
      }
    }
    throw new IllegalArgumentException();
  }

  public SkinKey[] getKeys() {
    return keyMappings;
  }

  public boolean hasKey(int keyCode) {
    boolean b = false;
    // Scans every entry without stopping early. The result is still true exactly when some primary
    // or secondary code matches.
    for (int i = 0; i < keyMappings.length; i++) {
      if (keyMappings[i].getKeyCode() == keyCode || keyMappings[i].getSecondaryKeyCode() == keyCode) {
        b = true;
      }
    }
    return b;
  }

  // Embedded strings are XOR-masked with a repeating five-value key.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    // As in the other decoder, position i % 5 picks the mask; index 12, for instance, uses the
    // third one, since 12 % 5 = 2.
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 73;
          break;
        case 1:
          mask = 61;
          break;
        case 2:
          mask = 68;
          break;
        case 3:
          mask = 13;
          break;
        default:
          mask = 85;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars);
  }
}
