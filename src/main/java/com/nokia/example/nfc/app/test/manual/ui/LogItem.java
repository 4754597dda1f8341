/*
 * Draws the newest log lines from the back buffer inside a rounded background tinted with the
 * display's colors. The item repaints whenever a log line is added, and its Open command pushes a
 * full LogView. The item's size is fixed at construction from the font height and tailLength. The
 * background is built lazily, once, from two PNGs recolored into four images that all instances
 * share. Focus traversal toggles selected, which switches between normal and highlighted colors
 * for both background and text.
 */
package com.nokia.example.nfc.app.test.manual.ui;

import com.nokia.example.nfc.app.util.Log;
import com.nokia.example.nfc.app.util.LogLevel;
import com.nokia.example.nfc.app.util.LogListener;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.game.Sprite;

/**
 * This class provides a real-time log view with custom
 * background.
 */
public class LogItem extends CustomItem implements LogListener, ItemCommandListener {
    
    /**
     * The constructor rejects any tailLength outside MIN_TAIL_LENGTH..MAX_TAIL_LENGTH.
     */
    public final static int MIN_TAIL_LENGTH = 1;
    public final static int MAX_TAIL_LENGTH = 10;
    
    /**
     * These images are created on first paint by initializeImages and shared by all instances.
     * hilightedBlock being null marks them as not yet loaded.
     */
    private static Image hilightedCorner;
    private static Image hilightedBlock;
    private static Image block;
    private static Image corner;
    
    /**
     * Padding on every side; it is subtracted twice from width and height to get the text area.
     */
    private final static int MARGIN = 5;
    
    private Command openLogCmd = new Command("Open", Command.OK, 1);
    private int tailLength;
    private int height;
    private final int width;
    private Font font;
    private boolean selected;
    private boolean wrapping;
    
    public LogItem(int tailLength, int width) {
        super("Log");
        this.tailLength = tailLength;
        if(tailLength < MIN_TAIL_LENGTH || tailLength > MAX_TAIL_LENGTH) {
            throw new IllegalArgumentException("Invalid tailLength");
        }
        this.wrapping = true;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // For example, a font height of 14 with tailLength 3 gives 14*3 + 5*2 = 52 pixels.
        this.height = font.getHeight() * tailLength + MARGIN*2;
        this.width = width;
        this.selected = false;
        setItemCommandListener(this);
        addCommand(openLogCmd);
    }

    /**
     * Handle log view open.
     */
    public void commandAction(Command c, Item item) {
        if(c == openLogCmd) {
            ViewHandler.getInstance().display(new LogView());
        }
    }
    
    /**
     * Tries to show new log lines.
     */
    public void lineAdded(String line) {
        // The line itself is ignored. paint re-reads the back buffer's tail.
        repaint();
    }

    /**
     * Tries to take focus, so scrolling works against custom items.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        // The first traverse call takes focus and returns true. Later calls return false so
        // traversal moves past the item, until traverseOut clears selected.
        if(selected) {
            return false;
        } else {
            selected = true;
            return true;
        }
    }
    
    /**
     * Release focus.
     */
    protected void traverseOut() {
        selected = false;
    }
    
    protected int getMinContentHeight() {
        return height;
    }

    protected int getMinContentWidth() {
        return width;
    }

    protected int getPrefContentHeight(int width) {
        return height;
    }
    
    protected int getPrefContentWidth(int height) {
        return width;
    }
    
    /**
     * Paints the background and the last log lines,
     * newest line at the bottom.
     */
    protected void paint(Graphics g, int w, int h) {
        drawBackground(g, w, h);
        
        String[] lines = Log.getBackBuffer().tail(tailLength);
        g.setFont(font);
        // Specifier 3 is the highlighted foreground and 1 the normal foreground, matching the
        // highlighted or normal background.
        g.setColor(DisplayColors.getColor(selected ? 3 : 1));
        // Lines are drawn bottom-anchored, from the bottom margin upward, newest first.
        int y = h - MARGIN;
        int x = MARGIN;
        int textW = width - MARGIN*2;
        int textH = height - MARGIN*2;
        int anchor = Graphics.BOTTOM | Graphics.LEFT;
        
        g.setClip(x, MARGIN, textW, textH); // Keep text inside the margins

        if(wrapping) {
            lines = wrapLines(lines, textW, font);
        } else {
            lines = removeNulls(lines);
        }
        // With fewer lines than tailLength, the block is raised so it starts at the top. For
        // example, tailLength 4, 2 lines and font height 12 raise y by 24 pixels. Wrapping can
        // yield more lines than tailLength; the loop then stops at the top margin, dropping the
        // oldest.
        if(lines.length < tailLength) {
            // Move start y so our log won't start from bottom
            // if there are not enough lines.
            y -= (tailLength - lines.length) * font.getHeight();
        }
        
        for(int i=lines.length-1; i>=0; i--) {
            if(y <= MARGIN) {
                // No need to paint, isn't shown
                return;
            }
            g.drawString(lines[i], x, y, anchor);
            y -= font.getHeight();
        }
    }
    
    /**
     * Returns the run from the first to the last non-null entry, so only leading and trailing
     * nulls are dropped.
     */
    private final static String[] removeNulls(String[] lines) {
        int first = -1;
        int last = -1;
        for(int i=0; i<lines.length; i++) {
            if(lines[i] != null) {
                if(first == -1) {
                    first = i;
                }
                last = i;
            }
        }
        int len = last - first + 1;
        String[] ret = null;
        ret = new String[len];
        System.arraycopy(lines, first, ret, 0, len);
        return ret;
    }
    
    /**
     * Null lines are skipped. A line wider than w is split by growing each piece one character at
     * a time until it no longer fits, then backing off by one. A piece is never shorter than one
     * character, so the loop always makes progress. Once the end of the line is reached, the piece
     * takes the rest of the line.
     */
    private final static String[] wrapLines(String[] lines, int w, Font font) {
        Vector newLines = new Vector();
        int len;
        int offset;
        for(int i=0; i<lines.length; i++) {
            offset = 0;
            String line = lines[i];
            if(line == null) {
                continue;
            }
            if(font.stringWidth(line) > w) {
                char[] chars = line.toCharArray();
                int remaining = chars.length;
                while(remaining > 0) {
                    // Find the longest piece from offset that fits to width:
                    len = 1;
                    while(offset+len < chars.length) {
                        if(font.charsWidth(chars, offset, len) > w) {
                            if(len > 1) {
                                len--;
                            }
                            break;
                        }
                        len++;
                    }
                    newLines.addElement(line.substring(offset, offset+len));
                    offset += len;
                    remaining -= len;
                }
            } else {
                newLines.addElement(line);
            }
        }
        String[] ret = new String[newLines.size()];
        newLines.copyInto(ret);
        return ret;
    }
    
    /**
     * Draws the background using the re-used images.
     * 
     * @param g the graphics context to draw to UI
     * @param w width to be drawn
     * @param h hight to be drawn
     */
    private final void drawBackground(Graphics g, int w, int h) {
        // The one corner image is drawn at all four corners, rotated by 0, 90, 180 and 270 degrees
        // and anchored to the matching edges.
        initializeImages();
        Image corner;
        Image block;
        if(selected) {
            corner = hilightedCorner;
            block = hilightedBlock;
        } else {
            corner = LogItem.corner;
            block = LogItem.block;
        }
        int cWidth = corner.getWidth();
        int cHeight = corner.getHeight();
        int bWidth = block.getWidth();
        int bHeight = block.getHeight();
        
        // Draw corners:
        g.drawRegion(corner, 0, 0, cWidth, cHeight, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(corner, 0, 0, cWidth, cHeight, Sprite.TRANS_ROT90, w-1, 0, Graphics.TOP | Graphics.RIGHT);
        g.drawRegion(corner, 0, 0, cWidth, cHeight, Sprite.TRANS_ROT180, w-1, h-1, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawRegion(corner, 0, 0, cWidth, cHeight, Sprite.TRANS_ROT270, 0, h-1, Graphics.BOTTOM | Graphics.LEFT);
        
        // Fill the area with repeat of the pattern until we run out of space:
        int x = cWidth; // Left edge has corner
        int y = 0; // Start from top
        int drawHeight = bHeight; // Normal height initially
        int remainingHeight = h;
        
        int remainingWidth;
        int drawWidth;
        boolean cornerfulRow;
        while(remainingHeight > 0) {
            
            // If we're drawing top/bottom row, leave corners to edges:
            remainingWidth = w;
            cornerfulRow = false;
            // Only the top row and the row that starts cHeight above the bottom leave cWidth free
            // at each end for the corners. Every other row starts at x = 0.
            if(y == 0 || y == h - cHeight) {
                // Top or bottom row has corners:
                x = cWidth;
                remainingWidth -= cWidth*2;
                cornerfulRow = true;
            } else {
                x = 0;
            }
            
            drawWidth = bWidth; // Normal width initially
            while(remainingWidth > 0) {
                g.drawRegion(block, 0, 0, drawWidth, drawHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                remainingWidth -= drawWidth;
                x += drawWidth;
                // In corner rows the last tile is cut to the width that is left. For example, w =
                // 50, cWidth = 5 and bWidth = 16 leave 40, drawn as 16, 16 and then 8.
                if(cornerfulRow) {
                    // We're drawing with corners, and block at edge won't fit on screen,
                    // shorten it down:
                    if(remainingWidth < drawWidth) {
                        drawWidth = remainingWidth;
                    }
                }
            }
            
            remainingHeight -= drawHeight;
            y += drawHeight;
            // Once less than a full block plus a corner height remains, the next row is cut to
            // remainingHeight - cHeight.
            if(remainingHeight < drawHeight + cHeight) {
                // We're getting near end, so leave a corner:
                drawHeight = remainingHeight - cHeight;
            } else {
                // Keep drawing normal size blocks.
                if(drawHeight < bHeight) {
                    drawHeight = bHeight;
                }
            }
        }
    }
    
    /**
     * Synchronized so that concurrent first paints load the images only once. On IOException the
     * images stay null and the failure is logged.
     */
    private final synchronized void initializeImages() {
        if(hilightedBlock == null) {
            try {
                Image origBlock = Image.createImage("/block.png");
                Image origCorner = Image.createImage("/corner.png");
                int[] origBlockRGB = new int[origBlock.getWidth() * origBlock.getHeight()];
                int[] origCornerRGB = new int[origCorner.getWidth() * origCorner.getHeight()];
                origBlock.getRGB(origBlockRGB, 0, origBlock.getWidth(), 0, 0, origBlock.getWidth(), origBlock.getHeight());
                origCorner.getRGB(origCornerRGB, 0, origCorner.getWidth(), 0, 0, origCorner.getWidth(), origCorner.getHeight());
                // colorRGB overwrites the array it is given, but it keeps every pixel's alpha.
                // Reusing origBlockRGB and origCornerRGB for the highlighted copies therefore
                // still yields the original shapes.
                block = colorRGB(origBlockRGB, DisplayColors.getColor(0), origBlock.getWidth(), origBlock.getHeight());
                corner = colorRGB(origCornerRGB, DisplayColors.getColor(0), origCorner.getWidth(), origCorner.getHeight());
                hilightedBlock = colorRGB(origBlockRGB, DisplayColors.getColor(2), origBlock.getWidth(), origBlock.getHeight());
                hilightedCorner = colorRGB(origCornerRGB, DisplayColors.getColor(2), origCorner.getWidth(), origCorner.getHeight());
            }
            catch(IOException ioe) {
                // Log level check included so the message is only built when needed
                if(LogLevel.level >= 2) {
                    Log.log("Failed to load LogItem images", ioe);
                }
            }
        }
    }
    
    /**
     * Keeps each pixel's alpha and replaces its RGB with the color's. For example, 0x80123456 with
     * color 0x00FFFFFF becomes 0x80FFFFFF. The src array is modified in place.
     */
    private final static Image colorRGB(int[] src, int color, int width, int height) {
        for(int i=0; i<src.length; i++) {
            int alpha = src[i] & 0xff000000;
            src[i] = alpha | (color & 0x00ffffff);
        }
        return Image.createRGBImage(src, width, height, true);
    }
}
