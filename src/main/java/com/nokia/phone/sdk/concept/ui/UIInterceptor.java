package com.nokia.phone.sdk.concept.ui;

/**
 * Device-side hook that shows a video control's frames inside an lcdui target (an Item or a
 * Canvas) and follows its visibility and full-screen size.
 */
public interface UIInterceptor {

    /** The target the frames are drawn into changed (an Item or a Canvas). */
    public void notifyTargetChange(Object targetUI);

    /**
     * Follows the target's visibility, so frames are shown or hidden with it.
     */
    public void setVisible(boolean visible);

    /** Returns {x, y, width, height} of the full-screen area. */
    public int[] getFullScreenCoords();
}
