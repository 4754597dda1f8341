package com.nokia.phone.sdk.concept.deviceview;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.deviceview.gdi.WindowManager;
import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;
import com.nokia.phone.sdk.concept.util.config.Skin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * The device's screen. The device draws into the video buffer (an int raster
 * the size of the skin's display area, 240x320 when no skin is loaded) and
 * asks for refreshes; the window system's windows and image are painted over
 * it. With the backlight off the screen is shown dimmed.
 */
public class DeviceDisplay extends JComponent {

    /** Screen size used when no skin gives a display area. */
    public static final int DEFAULT_WIDTH = 240;
    public static final int DEFAULT_HEIGHT = 320;

    private BufferedImage videoBuffer;
    private Graphics2D displayGraphics;
    private boolean showingTextBox;
    private boolean backLightOn = true;
    private Image windowSystemImage;

    public DeviceDisplay() {
        setDoubleBuffered(true);
        skinChanged();
    }

    /** Places the display in the current skin's display area and sizes the video buffer to it. */
    public void skinChanged() {
        Rectangle area = null;
        ConfigurationBase config = SimulatorBase.getConfigurationBase();
        Skin skin = config == null ? null : config.getCurrentSkin();
        if (skin != null) {
            area = skin.getDisplayArea();
        }
        if (area == null) {
            area = new Rectangle(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        // The buffer is replaced only when the size changes, so a skin change that keeps the
        // display size keeps the device's raster and its contents.
        if (videoBuffer == null || videoBuffer.getWidth() != area.width || videoBuffer.getHeight() != area.height) {
            BufferedImage old = videoBuffer;
            videoBuffer = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_RGB);
            // displayGraphics is replaced together with the buffer; a Graphics taken earlier from
            // getDisplayGraphics still draws into the old buffer.
            displayGraphics = videoBuffer.createGraphics();
            displayGraphics.setColor(Color.white);
            displayGraphics.fillRect(0, 0, area.width, area.height);
            // The old picture is copied at the top-left corner: a larger screen shows white beyond
            // it, a smaller one crops it.
            if (old != null) {
                displayGraphics.drawImage(old, 0, 0, null);
            }
        }
        // The bounds carry the area's position, so the display sits at the display area's offset
        // within the device view.
        setBounds(area);
        setPreferredSize(area.getSize());
        repaint();
    }

    public Graphics getDisplayGraphics() {
        return displayGraphics;
    }

    public BufferedImage getVideoBuffer() {
        return videoBuffer;
    }

    /** Repaints the given part of the screen. */
    public void refresh(int x, int y, int width, int height) {
        repaint(x, y, width, height);
    }

    public void showTextBox(boolean isShowing) {
        showingTextBox = isShowing;
        repaint();
    }

    public boolean isShowingTextBox() {
        return showingTextBox;
    }

    public void setBackLightOn(boolean on) {
        backLightOn = on;
        repaint();
    }

    public boolean isBackLightOn() {
        return backLightOn;
    }

    /** Sets the image the window system shows over the screen; null removes it. */
    public void setWindowSystemImage(Image image) {
        windowSystemImage = image;
        repaint();
    }

    /**
     * Paint order matters: video buffer, window system image, windows, then the dimming last so it
     * covers everything below.
     */
    protected void paintComponent(Graphics g) {
        g.drawImage(videoBuffer, 0, 0, null);
        if (windowSystemImage != null) {
            g.drawImage(windowSystemImage, 0, 0, null);
        }
        WindowManager.getInstance().paint(g);
        if (!backLightOn) {
            // Black at alpha 128 of 255 roughly halves the brightness of the whole screen.
            g.setColor(new Color(0, 0, 0, 128));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
