package com.nokia.phone.sdk.concept.deviceview;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Receives the device view's key and mouse events before they are mapped to
 * device events. A dispatcher that returns true consumes the event.
 */
public interface EventDispatcher {

    /**
     * Returning true consumes the event; later dispatchers and the device never see it.
     */
    boolean processKeyEvent(KeyEvent event);

    boolean processMouseEvent(MouseEvent event);
}
