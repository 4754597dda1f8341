/*
 * A single shared manager owns an ARGB back buffer sized from the configured window area or the
 * skin, a stack of windows with the top at index 0, and a separate background window painted
 * beneath them. Window changes are merged into one dirty rectangle under dirtyLock. repaintDirty
 * takes and clears that rectangle, then paintRegion repaints it from the bottom window upward,
 * applying the fade overlay. Key, text and command input goes to the top visible window. A pointer
 * press picks a target window, which later pointer events reuse.
 */
package com.nokia.phone.sdk.concept.deviceview.gdi;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.util.config.Configuration;
import com.nokia.phone.sdk.concept.util.config.Skin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * A java swing like windowing system implementation for the concept phone simulator. 
 * The windows are positioned on the LCD using coordinates that are relative to the 
 * top left corner of the LCD (0,0).
 *  
 * WindowManager holds the LCD back buffer that the windows are painted into 
 * through the {@link GDIGraphics} class.
 * 
 * Multiple windows can be added to the window manager using the addWindow() method. New windows are 
 * added on top of the previous window. Only the top window receives key events.
 * However, windows can have an owner. The owner of the top window is not faded 
 * when the top window fades the background. 
 */
public class WindowManager {

    /**
     * Lazily created; the synchronized accessor gives concurrent callers the same instance.
     */
    private static WindowManager instance;

    public static synchronized WindowManager getInstance() {
        if (instance == null) {
            instance = new WindowManager();
        }
        return instance;
    }

    /**
     * Index 0 is the top window. addWindow inserts at 0, and paintRegion walks from the last index
     * to the first.
     */
    private Vector windows;
    private Rectangle dirtyRegion;
    private BufferedImage backBuffer;
    private Window backgroundWindow;
    private GDIGraphics graphics;
    private int screenWidth;
    private int screenHeight;

    private Thread repaintThread;
    
    /**
     * The colour that fades the windows behind the top window when the top 
     * window has a faded background.  
     */
    private int backgroundArgb = 0xa0ffffff;
    
    private boolean running;
    private PixelSink listener;
    /**
     * Guards dirtyRegion. repaintDirty takes paintLock first and then this lock, while markDirty
     * takes only this one.
     */
    private Object dirtyLock = new Object();
    /**
     * Serializes paintRegion against paint, so the back buffer is never copied out while it is
     * half repainted.
     */
    private Object paintLock = new Object();

    /**
     * The screen size comes from the configured window area when one is set. Otherwise it is the
     * device display size when there is no skin, and the skin's display area when there is one.
     * The new buffer is then filled with 0xffffff, the same value paintRegion uses for an unfaded
     * background.
     */
    private WindowManager() {
        windows = new Vector(10);
        dirtyRegion = new Rectangle();

        Configuration config = ConceptSimulator.getInstance().getConfiguration();
        Skin skin = config.getCurrentSkin();
        Rectangle area = config.getWindowArea();

        if (area != null) {
            screenWidth = area.width;
            screenHeight = area.height;

            // A nonzero skinChangeCount lets the skin's display area override the configured
            // window area.
            if (skinChangeCount != 0) {
                screenWidth = skin.getDisplayArea().width;
                screenHeight = skin.getDisplayArea().height;
            }
        } else if (skin == null) {
            screenWidth = ConceptSimulator.getInstance().getDeviceDisplay().getWidth();
            screenHeight = ConceptSimulator.getInstance().getDeviceDisplay().getHeight();
        } else {
            screenWidth = skin.getDisplayArea().width;
            screenHeight = skin.getDisplayArea().height;
        }

        backBuffer = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_ARGB_PRE);
        graphics = new GDIGraphics((Graphics2D) backBuffer.getGraphics(), 0, 0, screenWidth, screenHeight);

        backgroundColor = new Color(backgroundArgb, true);

        fillImage(backBuffer, 0, 0, screenWidth, screenHeight, 0xffffff);
    }
    
    /**
     * Reallocates the back buffer and its graphics at the size of the new skin, using the same
     * size rules as the constructor, and draws the previous buffer into the new one at (0,0). A
     * background window that is a RemoteWindow is told about the skin.
     */
    public void applySkin(Skin skin) {
        int counter = skinChangeCount;

        BufferedImage temp = backBuffer;

        Rectangle area = ConceptSimulator.getInstance().getConfiguration().getWindowArea();

        if (area != null) {
            screenWidth = area.width;
            screenHeight = area.height;

            if (counter != 0) {
                screenWidth = skin.getDisplayArea().width;
                screenHeight = skin.getDisplayArea().height;
            }
        } else {
            screenWidth = skin.getDisplayArea().width;
            screenHeight = skin.getDisplayArea().height;
        }

        backBuffer = new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_ARGB_PRE);
        graphics = new GDIGraphics((Graphics2D) backBuffer.getGraphics(), 0, 0, screenWidth, screenHeight);

        graphics.drawAnchoredImage(temp, 0, 0, 20);

        if (backgroundWindow instanceof RemoteWindow) {
            ((RemoteWindow) backgroundWindow).onSkinChanged(skin);
        }

        // skinChangeCount is raised only while HciPacketCounter.count is nonzero, and fillImage
        // raises that count only while skinChangeCount is nonzero.
        if (HciPacketCounter.count != 0) {
            counter++;
            skinChangeCount = counter;
        }
    }
    
    

    /**
     * Shared counter that TextBreaker also reads. While it is 0, the early returns in this class
     * that test it take effect.
     */
    public static int skinChangeCount = 0;

    /**
     * Sets the window that is painted below all other windows.
     */
    public void registerBackgroundWindow(Window screenBackgroundWindow) {

        Rectangle dirtyBounds = (backgroundWindow == null) ? screenBackgroundWindow.getBounds() : backgroundWindow
                .union(screenBackgroundWindow);
        // The top window is read before the swap, so the new background gets
        // windowForegroundNotify only when nothing at all was visible, the old background
        // included.
        Window topWindow = getTopWindow();
        backgroundWindow = screenBackgroundWindow;
        // Registering the manager lets the background's own repaint and bounds changes reach this
        // manager.
        backgroundWindow.setManager(this);

        if (backgroundWindow.isVisible()) {
            if (topWindow == null) {
                backgroundWindow.windowForegroundNotify();
            }

            markAllDirty();
        }
    }

    /**
     * Called by Window when it's visibility changes. 
     */
    public void onVisibilityChanged(Window window, boolean isVisible) {
        // Excluding the changed window gives whichever window is topmost apart from it, with the
        // background as a fallback.
        Window topWindow = getTopVisibleWindow(window);

        // Hiding a window hands the foreground to the topmost remaining window and repaints
        // everything, because the fade may change.
        if (!isVisible) {
            if (topWindow != null) {
                topWindow.windowForegroundNotify();
            }
            // as for a removed window: what lay below it, faded or not, is painted again
            markAllDirty();
            return;
        } else if (topWindow == null) {
            markAllDirty();
            window.windowForegroundNotify();
            return;
        } else {
            // The background window gets index size+1, so it always compares as below every listed
            // window.
            int topIndex = getWindowIndex(topWindow);
            int thisIndex = getWindowIndex(window);

            // A smaller index is higher in the stack. A newly shown window above the previous top
            // takes over the foreground, and the whole screen is repainted because the fade
            // overlay shifts.
            if (thisIndex < topIndex) {
                topWindow.windowBackgroundNotify();
                window.windowForegroundNotify();
                markAllDirty();
                if (skinChangeCount == 0)
                    return;
            }
        }

        // A window shown beneath the current top needs only its own area repainted.
        markDirty(window);
    }

    public void markAllDirty() {
        markDirty(new Rectangle(0, 0, screenWidth, screenHeight));
    }

    public void setListener(PixelSink blitter) {
        this.listener = blitter;
    }

    public PixelSink getListener() {
        return listener;
    }

    /**
     * Grows the pending region by union. For example, (0,0,10,10) followed by (20,0,5,5) gives
     * (0,0,25,10). The gateway event is sent only when the region was null, which happens after
     * repaintDirty has taken it; the constructor starts with a non-null empty rectangle.
     */
    public void markDirty(Rectangle dirtyArea) {
        synchronized (dirtyLock) {
            boolean firstTime = (dirtyRegion == null);
            dirtyRegion = (firstTime) ? dirtyArea : dirtyRegion.union(dirtyArea);

            if (firstTime) {
                DeviceGateway.getInstance().sendEvent(-2, -100, 0, 0);
            }
        }
    }

    public void addWindow(Window window) {
        if (window == null)
            return;

        // The top window is read before insertion, so the window that was top gets
        // windowBackgroundNotify.
        Window topVisibleWindow = getTopWindow();

        synchronized (windows) {
            // Adding a window that is already present does nothing.
            if (windows.contains(window)) {
                return;
            }

            windows.insertElementAt(window, 0);
            window.setManager(this);
        }

        if (window.isVisible()) {
            if (topVisibleWindow != null) {
                topVisibleWindow.windowBackgroundNotify();
            }

            window.windowForegroundNotify();

            // A window that fades the background changes how every window beneath it looks, so the
            // whole screen is repainted rather than just its own bounds.
            if (window.isBackgroundFaded()) {
                markAllDirty();
                if (skinChangeCount == 0)
                    return;
            }

            markDirty(window);
        }
    }

    public void removeWindow(Window window) {
        if (window == null)
            return;

        synchronized (windows) {
            if (!windows.contains(window)) {
                return;
            }

            // The manager is cleared inside the lock, so later changes to the removed window no
            // longer mark this manager dirty.
            windows.removeElement(window);
            window.setManager(null);
        }

        if (window.isVisible()) {
            window.windowBackgroundNotify();
            markAllDirty();
        }

        // The new top window is notified even if the removed window was hidden.
        Window topWindow = getTopWindow();
        if (topWindow != null) {
            topWindow.windowForegroundNotify();
        }
    }

    public boolean hasVisibleWindows() {
        return getTopWindow() != null;
    }

    public Window getTopWindow() {
        return getTopVisibleWindow(null);
    }

    /**
     * Scans from the top down for the first visible window that is not mustNotMatch, then falls
     * back to the background window, and returns null when nothing qualifies.
     */
    public Window getTopVisibleWindow(Window mustNotMatch) {
        synchronized (windows) {
            for (int i = 0, n = windows.size(); i < n; i++) {
                Window window = (Window) windows.elementAt(i);
                if (window.isVisible() && window != mustNotMatch)
                    return window;
            }
        }

        if (backgroundWindow != null && backgroundWindow.isVisible() && backgroundWindow != mustNotMatch)
            return backgroundWindow;

        return null;
    }

    /**
     * Returns the first window from the top whose bounds contain the point, whether visible or
     * not. The background window is never returned.
     */
    public Window getWindowAt(int x, int y) {
        synchronized (windows) {
            for (int i = 0, n = windows.size(); i < n; i++) {
                Window w = (Window) windows.elementAt(i);
                if (w.contains(x, y))
                    return w;
            }
        }

        return null;
    }

    public void setWindowZOrder(Window window, int index) {
        int counter = skinChangeCount;
        if (window == backgroundWindow)
            return;

        // The requested index is clamped to the range 0 to size.
        if (index > windows.size())
            index = windows.size();

        if (index < 0)
            index = 0;

        int previousIndex = getWindowIndex(window);

        synchronized (windows) {
            Window topWindow = getTopWindow();

            // A request for index 0 while the top window accepts input returns unchanged when
            // skinChangeCount is 0. Otherwise the window is moved to the front, the old top goes
            // to the background, and a full repaint is marked.
            if (index == 0) {
                if (topWindow.acceptsInput) {
                    index = (windows.size() == 0 ? 0 : 1);
                    if (counter == 0)
                        return;
                }

                windows.removeElementAt(previousIndex);
                windows.insertElementAt(window, index);

                topWindow.windowBackgroundNotify();
                window.windowForegroundNotify();
                markAllDirty();
                if (counter == 0)
                    return;
            }

            // Removing the window first shifts later entries up by one. For example, in [A,B,C,D],
            // moving B to 3 removes it and inserts it at 2, giving [A,C,B,D].
            if (index > previousIndex) {
                index--;
            }

            windows.removeElementAt(previousIndex);
            windows.insertElementAt(window, index);
        }
    }

    /**
     * Returns -1 for a window that is neither listed nor the background.
     */
    public int getWindowIndex(Window window) {
        if (window == backgroundWindow)
            return windows.size() + 1;

        return windows.indexOf(window);
    }

    public void paint(Graphics g) {
        synchronized (paintLock) {
            // Nothing is copied to the screen while no window is visible.
            if (hasVisibleWindows()) {
                g.drawImage(backBuffer, 0, 0, null);
            }
        }
    }

    public void repaintDirty() {
        synchronized (paintLock) {
            if (dirtyRegion != null) {
                Rectangle imageWithDirtyRegion = null;

                // The region is swapped out under dirtyLock, so marks made during painting start a
                // fresh region, and a new gateway event fires for them.
                synchronized (dirtyLock) {
                    imageWithDirtyRegion = dirtyRegion;
                    dirtyRegion = null;
                }

                paintRegion(imageWithDirtyRegion);
            }
        }
    }

    public boolean handleKeyEvent(int keyCode, int keyEventType) {
        // Only the top visible window receives keys; this is the background window when nothing
        // else is visible.
        Window topWindow = getTopWindow();
        if (topWindow != null)
            return topWindow.handleKeyEvent(keyCode, keyEventType);

        return false;
    }

    /** A key press from the device gateway. */
    public boolean handleKey(int keyCode) {
        // Code 1 is the type that Window.handleKeyEvent routes to onKeyPressed.
        return handleKeyEvent(keyCode, 1);
    }

    /** A pointer press from the device gateway at (x, y). */
    public boolean handlePointer(int x, int y) {
        return handlePointerEvent(1, x, y);
    }

    /** A values event (type, state, axis) from the device gateway; windows take none. */
    public boolean handleValues(int type, int state, int axis) {
        return false;
    }

    /**
     * Set by a pointer press. Type 2 delivers to this window and then clears it, while type 3
     * delivers and keeps it.
     */
    private Window pointerTarget;
    private int pointerX;
    private int pointerY;

    public boolean handlePointerEvent(int pointerEventType, int screenX, int screenY) {
        if (pointerEventType == 1) {
            Window topWindow = getTopWindow();

            // A top window that accepts input takes the press wherever it lands. The coordinates
            // are passed on unchanged.
            if (topWindow != null && topWindow.isAcceptsInput()) {
                boolean result = topWindow.handlePointerEvent(pointerEventType, screenX, screenY);
                pointerTarget = topWindow;
                pointerX = screenX;
                pointerY = screenY;
                return result;
            }

            // Scanning a copy lets the window handlers and setWindowZOrder change the window list
            // during the scan without holding its lock.
            Vector localWindows = (Vector) windows.clone();

            int index = 0;
            boolean checkBounds = true;

            while (true) {
                if (checkBounds) {
                    if (index >= localWindows.size()) {
                        break;
                    }
                    checkBounds = false;
                } else {
                    Window candidateWindow = (Window) localWindows.elementAt(index);
                    if (candidateWindow.isVisible() && candidateWindow.contains(screenX, screenY)) {
                        boolean result = candidateWindow.handlePointerEvent(pointerEventType, screenX, screenY);
                        pointerX = screenX;
                        pointerY = screenY;
                        pointerTarget = candidateWindow;
                        // The pressed window is brought forward, and the result is ORed with
                        // acceptsInput, so a window that accepts input reports the press as
                        // handled.
                        setWindowZOrder(candidateWindow, 0);
                        markAllDirty();
                        return result | candidateWindow.isAcceptsInput();
                    }
                    index++;
                    checkBounds = true;
                }
            }
        } else if (pointerEventType == 2) {
            if (pointerTarget != null) {
                boolean result = pointerTarget.handlePointerEvent(pointerEventType, screenX, screenY) | pointerTarget.isAcceptsInput();
                pointerTarget = null;
                pointerX = -1;
                pointerY = -1;
                return result;
            }
        } else if (pointerEventType == 3) {
            if (pointerTarget != null) {
                boolean result = pointerTarget.handlePointerEvent(pointerEventType, screenX, screenY) | pointerTarget.isAcceptsInput();
                return result;
            }
        }

        // Returns false for a press that hits no window, and for a type 2 or 3 event when there is
        // no target.
        return false;
    }

    public boolean handleText(String string) {
        Window topWindow = getTopWindow();
        if (topWindow != null) {
            return topWindow.handleText(string);
        }

        return false;
    }

    public boolean handleCommand(int commandType) {
        Window topWindow = getTopWindow();

        if (topWindow != null) {
            // The window's own result is discarded; this method always returns false.
            topWindow.handleCommand(commandType);
        }

        return false;
    }

    private void paintRegion(Rectangle region) {
        synchronized (paintLock) {
            Window topWindow = getTopWindow();
            int backgroundArgb = 0xffffff;

            // The translucent colour is used only when a window other than the background is on
            // top and fades its background. For example, with only the background visible, the
            // region is cleared with 0xffffff.
            boolean backgroundFaded = (topWindow != null && topWindow != backgroundWindow && topWindow.isBackgroundFaded());
            if (backgroundFaded) {
                backgroundArgb = this.backgroundArgb;
            }

            fillImage(backBuffer, region.x, region.y, region.width, region.height, backgroundArgb);

            graphics.setBounds(region.x, region.y, region.width, region.height);

            // The background is painted clipped to its own bounds and, when faded, overlaid with
            // the translucent colour.
            if (backgroundWindow != null && backgroundWindow.isVisible()) {
                graphics.setClipRect(backgroundWindow);
                backgroundWindow.paint(graphics);

                if (backgroundWindow != topWindow && backgroundFaded) {
                    graphics.setColor(backgroundArgb);
                    graphics.fillRect(backgroundWindow.x, backgroundWindow.y, backgroundWindow.width, backgroundWindow.height);
                }
            }

            // Windows are painted from the bottom of the stack to the top, so higher windows
            // overwrite lower ones. Windows outside the region or hidden are skipped.
            int index = windows.size() - 1;

            boolean checkBounds = true;

            while (true) {
                if (checkBounds) {
                    if (index < 0)
                        return;
                    checkBounds = false;
                } else {
                    Window window = (Window) windows.elementAt(index);
                    if (window.intersects(region) && window.isVisible()) {
                        graphics.setClipRect(window);
                        window.paint(graphics);

                        // backgroundFaded implies topWindow is non-null. Every window except the
                        // top and its owner gets the overlay.
                        if (window != topWindow && backgroundFaded && window != topWindow.getOwner()) {
                            graphics.setColor(backgroundArgb);
                            graphics.fillRect(window.x, window.y, window.width, window.height);
                        }
                    }
                    index--;
                    checkBounds = true;
                }
            }
        }
    }

    /**
     * Clamps the rectangle into the image, then sets each pixel with setRGB. left and top are kept
     * within 0 to size-1, and width and height are kept non-negative and not past the edge. For
     * example, on a 100x50 image, (-5, 40, 20, 30) becomes left 0, top 40, width 20, height 10.
     */
    void fillImage(BufferedImage image, int x, int y, int width, int height, int argb) {
        int counter = skinChangeCount;

        BufferedImage target = image;
        int imageWidth = target.getWidth();
        int imageHeight = target.getHeight();

        int left = x;
        int top = y;
        int fillWidth = width;
        int fillHeight = height;

        left = (left < 0) ? 0 : left;
        left = (left >= imageWidth) ? imageWidth - 1 : left;
        top = (top < 0) ? 0 : top;
        top = (top >= imageHeight) ? imageHeight - 1 : top;
        fillWidth = (fillWidth < 0) ? 0 : fillWidth;
        fillWidth = (left + fillWidth > imageWidth) ? imageWidth - left : fillWidth;
        fillHeight = (fillHeight < 0) ? 0 : fillHeight;
        fillHeight = (top + fillHeight > imageHeight) ? imageHeight - top : fillHeight;

        int row = top;

        boolean checkRow;
        if (counter != 0) {
            HciPacketCounter.count++;
            checkRow = false;
        } else {
            checkRow = true;
        }

        while (true) {
            if (checkRow) {
                if (row >= top + fillHeight) {
                    break;
                }
                checkRow = false;
            } else {
                int column = left;
                boolean checkColumn;
                if (counter != 0)
                    checkColumn = false;
                else
                    checkColumn = true;

                while (true) {
                    if (checkColumn) {
                        if (column >= left + fillWidth) {
                            break;
                        }
                        checkColumn = false;
                    } else {
                        target.setRGB(column, row, argb);
                        column++;
                        checkColumn = true;
                    }
                }
                row++;
                checkRow = true;
            }
        }
    }

    private Color backgroundColor;
}
