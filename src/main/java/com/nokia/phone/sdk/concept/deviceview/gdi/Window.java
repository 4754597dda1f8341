/*
 * A rectangle on the LCD that a WindowManager paints and routes input to. Its bounds are its
 * position in LCD coordinates. Bounds and visibility changes are reported to the manager set
 * through setManager, and key and pointer event codes are turned into calls to overridable hooks,
 * each of which returns false unless a subclass overrides it.
 */
package com.nokia.phone.sdk.concept.deviceview.gdi;

import java.awt.Rectangle;

/**
 * A java swing like windowing system implementation for the concept phone simulator. 
 * The windows are positioned on the LCD using coordinates that are relative to the 
 * top left corner of the LCD (0,0).  
 */
public class Window extends Rectangle {

    protected boolean visible;
    /**
     * WindowManager reads this flag. A top window that accepts input takes every pointer press and
     * cannot be pushed aside by a press on another window.
     */
    protected boolean acceptsInput = true;
    /**
     * When the top window has this set, WindowManager.paintRegion draws a translucent overlay over
     * the windows beneath it.
     */
    protected boolean backgroundFaded = true;
    /**
     * paintRegion leaves the top window's owner without the fade overlay.
     */
    protected Window owner;

    public Window getOwner() {
        return owner;
    }

    public void setOwner(Window owner) {
        this.owner = owner;
    }

    public boolean isAcceptsInput() {
        return acceptsInput;
    }

    public void setAcceptsInput(boolean acceptsInput) {
        this.acceptsInput = acceptsInput;
    }

    public boolean isBackgroundFaded() {
        return backgroundFaded;
    }

    public void setOpacity(int value) {
    }

    public int getPriority() {
        return 0;
    }

    public void setBackgroundFaded(boolean backgroundFaded) {
        this.backgroundFaded = backgroundFaded;
    }

    /**
     * Keeps the current size and goes through setBounds, so a move is also reported as dirty.
     */
    public void setLocation(int x, int y) {
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        // Unchanged bounds return early, so no repaint is requested.
        if (this.x == x && this.y == y && this.width == width && this.height == height) {
            return;
        }

        // The union is taken before super.setBounds, while this still holds the old bounds, so
        // both the vacated and the new area get repainted. For example, a 10x10 window moved from
        // (0,0) to (5,0) marks (0,0,15,10).
        Rectangle previousAndNewBounds = new Rectangle(x, y, width, height).union(this);
        super.setBounds(x, y, width, height);

        // Windows that are hidden or have no manager update their bounds silently.
        if (manager != null && isVisible()) {
            manager.markDirty(previousAndNewBounds);
        }
    }

    /**
     * WindowManager sets this when a window is added or registered as the background, and clears
     * it to null on removal.
     */
    void setManager(WindowManager m) {
        manager = m;
    }

    WindowManager manager;

    public void paint(GDIGraphics g) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean v) {
        // Without a manager only the flag is stored, and nothing is notified.
        if (manager == null) {
            visible = v;
            return;
        }

        boolean change = (visible != v);
        visible = v;

        // The manager is told only on a real change, so setting the same value twice does not
        // repaint.
        if (change) {
            manager.onVisibilityChanged(this, v);
        }
    }

    public void repaint() {
        markDirty(this);
    }

    public void markDirty(Rectangle area) {
        WindowManager mgr = manager;
        if (mgr != null) {
            mgr.markDirty(area);
        }
    }

    /**
     * Maps event type codes to hooks. Codes 1 and 3 both go to onKeyPressed, 2 goes to
     * onKeyRepeated and 4 to onKeyReleased. Any other code reports the event as not handled.
     */
    public boolean handleKeyEvent(int keyCode, int keyEventType) {
        boolean result = false;
        switch (keyEventType) {
        case 1:
            result = onKeyPressed(keyCode);
            break;
        case 2:
            result = onKeyRepeated(keyCode);
            break;
        case 3:
            result = onKeyPressed(keyCode);
            break;
        case 4:
            result = onKeyReleased(keyCode);
            break;
        }
        return result;
    }

    public boolean handleCommand(int command) {
        return false;
    }

    public void windowForegroundNotify() {
    }

    public void windowBackgroundNotify() {
    }

    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    public boolean onKeyRepeated(int keyCode) {
        return false;
    }

    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    public boolean onPointerPressed(int x, int y) {
        return false;
    }

    public boolean onPointerDragged(int x, int y) {
        return false;
    }

    public boolean onPointerReleased(int x, int y) {
        return false;
    }

    /**
     * Codes 1, 2 and 3 go to the press, drag and release hooks. An exception from a hook is caught
     * and reported as not handled.
     */
    public boolean handlePointerEvent(int eventType, int localX, int localY) {
        try {
            boolean result = false;
            switch (eventType) {
            case 1:
                result = onPointerPressed(localX, localY);
                break;

            case 2:
                result = onPointerDragged(localX, localY);
                break;

            case 3:
                result = onPointerReleased(localX, localY);
                break;
            }

            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean handleText(String data) {
        return false;
    }
}
