package com.nokia.mmedia.control;

/**
 * Handle a video control gives the display side (frame image, frame item, interceptor) when it
 * has them made; it carries nothing of its own.
 */
public class SVideoMgmtProxy {

    /**
     * It has no state, so instances differ only by their identity.
     */
    public SVideoMgmtProxy() {
    }
}
