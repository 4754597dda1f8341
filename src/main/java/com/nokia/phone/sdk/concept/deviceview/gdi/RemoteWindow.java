package com.nokia.phone.sdk.concept.deviceview.gdi;

import com.nokia.phone.sdk.concept.util.config.Skin;

import java.awt.Rectangle;

/**
 * A window whose content is drawn by the device; as the background window it
 * covers the skin's display area and follows skin changes.
 */
public class RemoteWindow extends Window {

    public void onSkinChanged(Skin skin) {
        Rectangle area = skin.getDisplayArea();
        // A skin without a display area keeps the old size; the window is repainted either way.
        if (area != null) {
            setBounds(0, 0, area.width, area.height);
        }
        repaint();
    }
}
