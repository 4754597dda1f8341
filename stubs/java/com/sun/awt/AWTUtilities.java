/*
 * Stand-in for com.sun.awt.AWTUtilities, which is gone from this JDK; not the real thing.
 * Window.setShape does the same work since Java 7.
 */
package com.sun.awt;

import java.awt.Shape;
import java.awt.Window;

public final class AWTUtilities {

    private AWTUtilities() {
    }

    public static void setWindowShape(Window window, Shape shape) {
        window.setShape(shape);
    }
}
