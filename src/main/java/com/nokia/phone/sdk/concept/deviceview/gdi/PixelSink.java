package com.nokia.phone.sdk.concept.deviceview.gdi;

/**
 * The receiver of the window manager's pixels (the screen the back buffer
 * is blitted to), as registered with {@link WindowManager#setListener}.
 */
public interface PixelSink {
}
