/*
 * Scrolls a single line of ticker text from right to left across a fixed pane below the status
 * zone. setTicker stores the text and starts a java.util.Timer that calls updateTicker through
 * TickerUpdateTask every 50 milliseconds. Each tick moves the text one pixel left, redraws it into
 * an offscreen image through GDIGraphics and copies that image to the display. removeTicker
 * cancels the timer, and a later setTicker starts a new one. The text, position and width are
 * static fields shared between callers and the timer thread.
 */
package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.deviceview.gdi.GDIFont;
import com.nokia.phone.sdk.concept.deviceview.gdi.GDIGraphics;
import com.nokia.phone.sdk.concept.deviceview.gdi.WindowManager;
import com.nokia.phone.sdk.concept.util.Protection;

import java.awt.Rectangle;
import java.util.Timer;
import java.util.TimerTask;

public class TickerMirror implements Protection
{
    private final static int tickerbuffer;
    private final static GDIGraphics gdiTicker;
    private static final GDIFont                    tickerFont;

    /**
     * Declared above the static block because static initializers run in text order, and the block
     * reads this array to size the buffer.
     */
    public static final short[] TICKER_PANE = { 0, 14, 128, 14 };
    private static boolean tickerActive = false;

    private static String ticker_msg = null;
    /**
     * X position of the text's left edge inside the buffer; it decreases by one on each tick.
     */
    private static short ticker_msg_loc = 175;
    private static short ticker_msg_width = 0;

    private static Timer tickerTimer;

    //Defines

    public static final short X             =  0;
    public static final short Y             =  1;
    public static final short WIDTH         =  2;
    public static final short HEIGHT        =  3;

    private static int bgColor = 0xffbbccee;
    private static int fgColor = 0xff000000;

    static
    {
        tickerbuffer = TickerMirror.createImage(TICKER_PANE[WIDTH], TICKER_PANE[HEIGHT]);

        gdiTicker = new GDIGraphics(ImageCache.getBufferedGraphics(tickerbuffer),
                                    0, 0, TICKER_PANE[WIDTH], TICKER_PANE[HEIGHT]);

        tickerFont         = new GDIFont("NOKIA12L");
    }

    public static void setTicker(String strTickerText)
    {
        tickerActive     = true;
        ticker_msg       = strTickerText;
        // Starts the text just beyond the right edge so it scrolls in from the right.
        ticker_msg_loc   = TickerMirror.TICKER_PANE[WIDTH];
        ticker_msg_width = (short)tickerFont.stringWidth(ticker_msg);
        TickerUpdateTask tut = new TickerUpdateTask();

        // A timer already running keeps its own task, which picks up the new text and position on
        // its next tick; the task created above is then never scheduled.
        if ( tickerTimer == null )
        {
            tickerTimer = new Timer();
            // scroll the ticker every 50 milliseconds
            tickerTimer.schedule(tut, 0L, 50L);
        }
    }

    public static void removeTicker()
    {
        tickerActive = false;
        if ( tickerTimer != null )
        {
            tickerTimer.cancel();
            // A cancelled Timer cannot be scheduled again, so clearing it lets the next setTicker
            // create a fresh one.
            tickerTimer = null;
        }
    }

    public static void updateTicker()
    {
        // Wraps once the text has fully left the pane: a 40-pixel text runs from 128 down to -40,
        // which takes 168 ticks, or about 8.4 seconds at 50 milliseconds each.
        if ( --TickerMirror.ticker_msg_loc <= -TickerMirror.ticker_msg_width )
        {
            ticker_msg_loc = TICKER_PANE[WIDTH];
        }

        gdiTicker.setColor(bgColor);
        gdiTicker.fillRect(0,0,
                           TickerMirror.TICKER_PANE[WIDTH],
                           TickerMirror.TICKER_PANE[HEIGHT] );
        gdiTicker.setFont(tickerFont);
        gdiTicker.setColor(fgColor);
        // Clips to one pixel inside the buffer so the text never covers the pane's outer border
        // pixels.
        gdiTicker.setClip(1,1, TICKER_PANE[WIDTH]-2, TICKER_PANE[HEIGHT]-2);
        gdiTicker.drawChars(ticker_msg.toCharArray(), 0, ticker_msg.length(), ticker_msg_loc, 1, 20);
        Graphics.drawImage(0, tickerbuffer, TICKER_PANE, TICKER_PANE[X], TICKER_PANE[Y], 0);
        // When windows are visible the pane is marked dirty for the WindowManager to repaint;
        // otherwise the display area is refreshed directly.
        if ( WindowManager.getInstance().hasVisibleWindows() )
        {
            WindowManager.getInstance().markDirty(new Rectangle(TICKER_PANE[X], TICKER_PANE[Y], TICKER_PANE[WIDTH], TICKER_PANE[HEIGHT]));
        }
        else
        {
            Graphics.refresh( TICKER_PANE[X], TICKER_PANE[Y], TICKER_PANE[WIDTH], TICKER_PANE[HEIGHT]);
        }
    }

    private static int createImage(int w, int h)
    {
        // create mutable image
        int i = ImageCache.createMutableImage1(w, h, 0xffffffff)[0];
        return i;
    }

    private static class TickerUpdateTask extends TimerTask
    {
        public void run()
        {
            try
            {
                // Catches exceptions because an exception thrown out of a TimerTask would end the
                // Timer's thread and stop all later ticks.
                updateTicker();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }
}
