package com.nokia.phone.sdk.concept.deviceview;

import com.nokia.phone.sdk.concept.util.TypeConverter;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;

/**
 * One key of a skin, read from its key element: the device key code and
 * name, an optional secondary code and name, the game action (-10001 for
 * none), whether it is the default key of its game action, the PC keyboard
 * key that presses it and its hit area on the skin image ("x,y,w,h").
 */
public class SkinKey {

    /** Game action value of a key that has none. */
    public static final int NO_GAME_ACTION = -10001;

    private int keyCode;
    private String keyName;
    private int secondaryKeyCode;
    private String secondaryKeyName;
    /**
     * Stays NO_GAME_ACTION unless the element has a gameaction attribute.
     */
    private int gameAction = NO_GAME_ACTION;
    private boolean defaultKey;
    /**
     * Stays VK_UNDEFINED when the element has no pc_key attribute.
     */
    private int pcKeyCode = KeyEvent.VK_UNDEFINED;
    private Rectangle area;

    public SkinKey(XMLElement elem) {
        // A missing keycode or secondary_keycode reads as 0.
        keyCode = elem.containsAttribute("keycode") ? elem.getIntAttribute("keycode") : 0;
        keyName = elem.getAttributeValue("name");
        secondaryKeyCode = elem.containsAttribute("secondary_keycode") ? elem.getIntAttribute("secondary_keycode") : 0;
        secondaryKeyName = elem.getAttributeValue("secondary_name");
        if (elem.containsAttribute("gameaction")) {
            gameAction = elem.getIntAttribute("gameaction");
        }
        defaultKey = elem.getBooleanAttribute("default");
        String pcKey = elem.getAttributeValue("pc_key");
        if (pcKey != null) {
            // One character is taken as that key, so "5" means the 5 key, not key code 5; longer
            // values are read as a numeric AWT key code.
            pcKeyCode = pcKey.length() == 1 ? KeyEvent.getExtendedKeyCodeForChar(pcKey.charAt(0))
                    : elem.getIntAttribute("pc_key");
        }
        String coords = elem.getAttributeValue("area");
        if (coords != null) {
            // "10,400,60,30" gives a 60x30 rectangle at (10,400); at least four values are needed.
            // Without an area the key cannot be clicked.
            int[] c = (int[]) TypeConverter.convert(coords, int.class);
            area = new Rectangle(c[0], c[1], c[2], c[3]);
        }
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getKeyName() {
        return keyName;
    }

    public int getSecondaryKeyCode() {
        return secondaryKeyCode;
    }

    public String getSecondaryKeyName() {
        return secondaryKeyName;
    }

    public int getGameAction() {
        return gameAction;
    }

    public boolean isDefaultKey() {
        return defaultKey;
    }

    /** The AWT key code of the PC keyboard key for this key. */
    public int getPcKeyCode() {
        return pcKeyCode;
    }

    /** Whether the point (skin image coordinates) is inside the key. */
    public boolean contains(int x, int y) {
        return area != null && area.contains(x, y);
    }
}
