package com.nokia.example.nfc.app.test.manual.ui;

import javax.microedition.lcdui.Display;

/**
 * This class provides the display's system colors,
 * so the UI matches the colors of the platform.
 */
public class DisplayColors {
    
    /**
     * Stays null until initialize() is called, and getColor fails before then.
     */
    private static Display display;

    public final static void initialize(Display display) {
        DisplayColors.display = display;
    }

    /**
     * Returns the color value for a color specifier.
     * 
     * Selections:
     *   0: Normal background
     *   1: Normal foreground
     *   2: Highlighted background
     *   3: Highlighted foreground
     * 
     * @param specifier one of predefined color specifiers.
     * @return the actual selected color value.
     */
    public final static int getColor(int specifier) {
        // The specifier is passed straight to Display.getColor.
        return display.getColor(specifier);
    }
}
