/*
 * Full-screen canvas that draws the /splash.png resource centered on screen. When that image
 * cannot be loaded, it fills the screen with a solid color and centers a loading message instead.
 * The image is loaded again on every paint.
 */
package com.nokia.example.nfc.app.util;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas
{
    private static final String SPLASH_RES_IMG = "/splash.png";
    private static final int NO_IMG_BG_COLOR = 0x34578c;
    private static final int NO_IMG_FG_COLOR = 0xffffff;
    private static final String NO_IMG_TEXT = "Loading..";
    private static final Font NO_IMG_FONT = Font.getFont(Font.FACE_PROPORTIONAL,
                                                         Font.STYLE_BOLD,
                                                         Font.SIZE_SMALL);
    
    public SplashScreen()
    {
        setFullScreenMode(true);
    }
    
    protected void paint(Graphics g)
    {
        Image splashImg = loadSplashImage();
        int w = getWidth();
        int h = getHeight();
        if (splashImg == null)
        {
            g.setColor(NO_IMG_BG_COLOR);
            g.fillRect(0, 0, w, h);
            int strW = NO_IMG_FONT.stringWidth(NO_IMG_TEXT);
            int strH = NO_IMG_FONT.getHeight();
            g.setColor(NO_IMG_FG_COLOR);
            g.setFont(NO_IMG_FONT);
            // Centering with top-left anchoring subtracts the text size from the screen size and
            // halves it; e.g. a 240-pixel-wide screen and 60-pixel-wide text give x = 90.
            g.drawString(NO_IMG_TEXT, (w-strW)/2, (h-strH)/2, Graphics.TOP|Graphics.LEFT);
        }
        else g.drawImage(splashImg, (w-splashImg.getWidth())/2, (h-splashImg.getHeight())/2, Graphics.TOP|Graphics.LEFT);
    }
    
    private static final Image loadSplashImage()
    {
        try
        {
            return Image.createImage(SPLASH_RES_IMG);
        }
        catch (IOException ioe)
        {
            // Only IOException is caught here, and the null return makes paint draw the text
            // instead.
            if (LogLevel.level >= 2) Log.log("Could not load splash image", ioe);
            return null;
        }
    }
}
