/*
 * Turns the desktop's keyboard and mouse input into device key and pointer events, and sizes the
 * view around the skin. Every handler first offers the event to the dispatchers, then looks the
 * key up in the current skin's key list and sends it through the gateway. skinChanged lays out the
 * display before the view, because the view's size comes from the display's new bounds. Held keys
 * and the mouse-pressed key are tracked so that each press is matched by a release.
 */
package com.nokia.phone.sdk.concept.deviceview;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.deviceview.gdi.WindowManager;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;
import com.nokia.phone.sdk.concept.util.config.Skin;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The phone: paints the current skin and places the device display in the
 * skin's display area. PC keys and mouse clicks on the skin's keys become key
 * events for the device (DeviceGateway.sendEvent(type, 3, keyCode) with type 1
 * pressed, 2 repeated, 4 released); clicks on the display become pointer
 * events. Registered event dispatchers see every event first and may consume
 * it. The view releases the start signal once when it is built and once when
 * it is first painted, so the device starts when the phone is on screen.
 */
public class DeviceView extends JComponent implements KeyListener, MouseListener {

    public static final int KEY_PRESSED = 1;
    public static final int KEY_REPEATED = 2;
    public static final int KEY_RELEASED = 4;

    private DeviceDisplay display;
    private Vector dispatchers = new Vector();
    /**
     * PC key codes (as Integer) currently held down; a code already present means the next
     * keyPressed is auto-repeat.
     */
    private Vector pressedKeys = new Vector();
    /**
     * Skin key pressed with the mouse, kept so the release goes to it wherever the mouse is let
     * go.
     */
    private SkinKey mouseKey;
    private boolean painted;

    public DeviceView(DeviceDisplay display) {
        this.display = display;
        addMouseListener(this);
        SimulatorBase.releaseStart();
    }

    public void addEventDispatcher(EventDispatcher dispatcher) {
        dispatchers.addElement(dispatcher);
    }

    public void removeEventDispatcher(EventDispatcher dispatcher) {
        dispatchers.removeElement(dispatcher);
    }

    private Skin getSkin() {
        ConfigurationBase config = SimulatorBase.getConfigurationBase();
        return config == null ? null : config.getCurrentSkin();
    }

    /** Lays the view out for the current skin. */
    public void skinChanged() {
        // Must run first: the display's bounds read next are only updated by this call.
        display.skinChanged();
        Skin skin = getSkin();
        Rectangle area = display.getBounds();
        // Covers the display area from the view origin, e.g. an area at (20,40) sized 240x320
        // gives 260x360, then widened to the skin image if that is larger.
        Dimension size = new Dimension(area.x + area.width, area.y + area.height);
        if (skin != null) {
            WindowManager.getInstance().applySkin(skin);
            Image image = skin.getImage2();
            if (image != null) {
                size = new Dimension(Math.max(size.width, image.getWidth(null)),
                        Math.max(size.height, image.getHeight(null)));
            }
        }
        setPreferredSize(size);
        revalidate();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        Skin skin = getSkin();
        if (skin != null && skin.getImage2() != null) {
            g.drawImage(skin.getImage2(), 0, 0, null);
        }
        // The paint-time release happens only on the first paint, so later repaints don't release
        // the start signal again.
        if (!painted) {
            painted = true;
            SimulatorBase.releaseStart();
        }
    }

    private SkinKey findKey(int pcKeyCode) {
        Skin skin = getSkin();
        SkinKey[] keys = skin == null ? new SkinKey[0] : skin.getKeys();
        // The first key in skin order wins when several keys share a PC key code; with no skin the
        // empty array makes this return null.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].getPcKeyCode() == pcKeyCode) {
                return keys[i];
            }
        }
        return null;
    }

    private SkinKey findKeyAt(int x, int y) {
        Skin skin = getSkin();
        SkinKey[] keys = skin == null ? new SkinKey[0] : skin.getKeys();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].contains(x, y)) {
                return keys[i];
            }
        }
        return null;
    }

    private void sendKey(int type, SkinKey key) {
        // Every key event goes out with 3 as its second argument.
        DeviceGateway.getInstance().sendEvent(type, 3, key.getKeyCode());
    }

    private boolean dispatch(KeyEvent e) {
        for (int i = 0; i < dispatchers.size(); i++) {
            // Dispatchers are asked in the order they were added; the first to return true stops
            // the rest and the default handling.
            if (((EventDispatcher) dispatchers.elementAt(i)).processKeyEvent(e)) {
                return true;
            }
        }
        return false;
    }

    private boolean dispatch(MouseEvent e) {
        for (int i = 0; i < dispatchers.size(); i++) {
            if (((EventDispatcher) dispatchers.elementAt(i)).processMouseEvent(e)) {
                return true;
            }
        }
        return false;
    }

    public void keyPressed(KeyEvent e) {
        if (dispatch(e)) {
            return;
        }
        SkinKey key = findKey(e.getKeyCode());
        if (key != null) {
            Integer code = new Integer(e.getKeyCode());
            // Holding a key gives 1 on the first press, then 2 on each repeat, until keyReleased
            // drops the code.
            sendKey(pressedKeys.contains(code) ? KEY_REPEATED : KEY_PRESSED, key);
            if (!pressedKeys.contains(code)) {
                pressedKeys.addElement(code);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        if (dispatch(e)) {
            return;
        }
        // The code is dropped even when no skin key matches, so a later press counts as a first
        // press.
        pressedKeys.removeElement(new Integer(e.getKeyCode()));
        SkinKey key = findKey(e.getKeyCode());
        if (key != null) {
            sendKey(KEY_RELEASED, key);
        }
    }

    public void keyTyped(KeyEvent e) {
        // Typed keys only reach the dispatchers; nothing is sent to the device for them.
        dispatch(e);
    }

    public void mousePressed(MouseEvent e) {
        if (dispatch(e)) {
            return;
        }
        Rectangle area = display.getBounds();
        // Display clicks win over skin keys; coordinates are made display-relative, e.g. (50,100)
        // with the area at (20,40) becomes (30,60).
        if (area.contains(e.getX(), e.getY())) {
            DeviceGateway.getInstance().sendPointerEvent(e.getX() - area.x, e.getY() - area.y);
            return;
        }
        mouseKey = findKeyAt(e.getX(), e.getY());
        if (mouseKey != null) {
            sendKey(KEY_PRESSED, mouseKey);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (dispatch(e)) {
            return;
        }
        if (mouseKey != null) {
            sendKey(KEY_RELEASED, mouseKey);
            // Cleared so a second mouse release sends no extra release event.
            mouseKey = null;
        }
    }

    public void mouseClicked(MouseEvent e) {
        dispatch(e);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
