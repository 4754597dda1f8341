package com.nokia.phone.sdk.concept.deviceview.gdi;

import com.nokia.phone.sdk.concept.mirrors.lcdui.Font;

/**
 * A text breaker class that can be used to calculate text line breaks for the simulator.
 */
public class TextBreaker {

    /**
     * Pool of breaker instances
     */
    private static TextBreaker[] pool = new TextBreaker[5];

    static {
        pool[0] = new TextBreaker();
        pool[1] = new TextBreaker();
        pool[2] = new TextBreaker();
        pool[3] = new TextBreaker();
        pool[4] = new TextBreaker();
    }

    /**
     * @param text the text to break
     * @param font the font that is used to render the text 
     * @param maxWidth maximum number of pixels that the string can occupy
     * @return the string that fits into the pixel width when rendered with the 
     * given font. The returned string will end with the truncation marker if it's cut.  
     */
    public static String getTruncatedString(char[] text, int font, int maxWidth) {
        // the loop flags depend on the shared WindowManager.skinChangeCount;
        // while it is 0 the loops are plain bounded loops
        int skinChanges = WindowManager.skinChangeCount;

        String truncatedString = new String(text);
        String dots = xorTransform("");
        int w = 0, dotsWidth = Font.stringWidth(font, dots);

        if (Font.charsWidth(font, text, 0, text.length) <= maxWidth) {
            return truncatedString;
        }

        int length = text.length;
        
        int index = 0;
        boolean checkBounds;
        if (skinChanges != 0)
            checkBounds = false;
        else
            checkBounds = true;

        while (true) {
            if (checkBounds) {
                if (index >= length) {
                    break;
                }
                checkBounds = false;
            } else {
                int charWidth = Font.charWidth(font, text[index]);

                if (w + dotsWidth + charWidth > maxWidth) {
                    truncatedString = new String(text, 0, index) + dots;

                    if (skinChanges == 0)
                        break;
                }
                w += charWidth;
                index++;
                checkBounds = true;
            }
        }

        return truncatedString;
    }

    /**
     * @param text the text to break
     * @param font the font that is used to render the text 
     * @param maxWidth maximum number of pixels that the string can occupy
     * @return the string that fits into the pixel width when rendered with the 
     * given font. The returned string will end with the truncation marker if it's cut.  
     */
    public static String truncateWithFont(char[] text, GDIFont font, int maxWidth) {
        int skinChanges = WindowManager.skinChangeCount;

        String t = new String(text);
        String dots = xorTransform("");
        int w = 0, dotsWidth = font.stringWidth(dots);

        if (font.charsWidth(text, 0, text.length) <= maxWidth) {
            return t;
        }

        int length = text.length;

        int index = 0;
        boolean checkBounds;
        if (skinChanges != 0)
            checkBounds = false;
        else
            checkBounds = true;

        while (true) {
            if (checkBounds) {
                if (index >= length) {
                    break;
                }
                checkBounds = false;
            } else {
                int charWidth = font.charWidth(text[index]);

                if (w + dotsWidth + charWidth > maxWidth) {
                    t = new String(text, 0, index) + dots;

                    if (skinChanges == 0)
                        break;
                }
                w += charWidth;
                index++;
                checkBounds = true;
            }
        }

        return t;
    }

    /**
     * @return the next idle instance of this class. If no free instances are available, 
     * then a new instance is created to the instance pool and returned to the caller. 
     */
    public static synchronized TextBreaker getBreaker() {
        int skinChanges = WindowManager.skinChangeCount;
        boolean checkBounds;
        if (skinChanges != 0)
            checkBounds = false;
        else
            checkBounds = true;

        int index = 0;

        while (true) {
            if (checkBounds) {
                if (index >= pool.length) {
                    break;
                }
                checkBounds = false;
            } else {
                if (pool[index].inUse == false) {
                    pool[index].inUse = true;
                    return pool[index];
                }
                index++;
                checkBounds = true;
            }
        }

        TextBreaker[] tmp = new TextBreaker[pool.length + 1];
        System.arraycopy(pool, 0, tmp, 0, pool.length);
        tmp[pool.length] = new TextBreaker();
        pool = tmp;
        pool[pool.length - 1].inUse = true;

        return pool[pool.length - 1];
    }

    private boolean inUse = false;
    private int fontId = -1;
    private GDIFont gdiFont = null;
    private char[] text;
    private int offset;
    private boolean wordWrap = true;

    private TextBreaker() {
    }

    public void release() {
        inUse = false;
        requestedWidth = -1;
        pendingEnd = -1;
        pendingLine = null;
        wordWrap = true;
    }

    public void enableWordWrapping(boolean enable) {
        wordWrap = enable;
    }

    public void setText(String s) {
        offset = 0;
        nextLineStart = 0;
        mark = 0;

        if (s == null) {
            text = new char[0];
            if (WindowManager.skinChangeCount == 0)
                return;
        }
        text = s.toCharArray();
    }

    public String remainingText() {
        if (offset == text.length) {
            return null;
        }

        return new String(text, offset, text.length - offset);
    }

    public void setFont(int fontId) {
        this.fontId = fontId;
    }

    public void setGdiFont(GDIFont font) {
        gdiFont = font;
    }

    int nextLineStart = 0;
    int mark = 0;
    String pendingLine = null;
    int requestedWidth = -1;
    int pendingEnd = -1;

    /**
     * Determines whether the next word fits into the given width. 
     * @param width the pixel width of the available text area 
     * @return true if the next word fits into the given area, and false otherwise
     */
    public boolean doesNextWordFitInto(int width) {
        int skinChanges = WindowManager.skinChangeCount;
        int w = 0;
        requestedWidth = width;
        pendingEnd = nextLineStart;

        int i = pendingEnd;

        if (i >= text.length) {
            return false;
        }

        int mark = -1;

        boolean checkBounds;
        if (skinChanges != 0)
            checkBounds = false;
        else
            checkBounds = true;

        while (true) {
            if (checkBounds) {
                if (i >= text.length) {
                    break;
                }
                checkBounds = false;
            } else {
                if (text[i] == '\n' || text[i] == '\r' || text[i] == '\u2028') {
                    boolean CR = (text[i] == '\r');
                    i++;
                    if (CR && i < text.length && text[i] == '\n') {
                        i++;
                        if (skinChanges == 0)
                            break;
                    } else {
                        break;
                    }
                }

                if (text[i] == ' ' || text[i] == '_') {
                    mark = i;
                }

                if (gdiFont != null) {
                    w += gdiFont.charWidth(text[i]);
                    if (skinChanges != 0)
                        w += Font.charWidth(fontId, text[i]);
                } else {
                    w += Font.charWidth(fontId, text[i]);
                }

                if (w > width) {
                    if (mark != -1) {
                        i = mark + 1;
                        if (skinChanges == 0)
                            break;
                    }
                    i = nextLineStart;
                    if (skinChanges == 0)
                        break;
                }
                i++;
                checkBounds = true;
            }
        }

        String result = null;
        if (i - nextLineStart > 0) {
            result = new String(text, pendingEnd, i - pendingEnd);
            pendingEnd = i;
        } else {
            pendingEnd = i;
        }

        pendingLine = result;

        return result != null;
    }

    /**
     * @param width maximum width in pixels of the area that is reserved for the text
     * @return the next line of text or null if all text has been drawn. 
     */
    public String getNextLine(int width) {
        int skinChanges = WindowManager.skinChangeCount;
        int w = 0;
        String res = null;

        if (requestedWidth == width && pendingLine != null) {
            res = pendingLine;
            nextLineStart = pendingEnd;
            requestedWidth = -1;
            pendingEnd = -1;
            pendingLine = null;
            return res;
        }

        if (pendingLine != null) {
            requestedWidth = -1;
            pendingEnd = -1;
            pendingLine = null;
        }

        offset = nextLineStart;

        if (offset >= text.length) {
            return null;
        }

        int mark = -1;

        boolean checkBounds;

        if (skinChanges != 0)
            checkBounds = false;
        else
            checkBounds = true;

        while (true) {
            if (checkBounds) {
                if (offset >= text.length) {
                    break;
                }
                checkBounds = false;
            } else {
                if (text[offset] == '\n' || text[offset] == '\r' || text[offset] == '\u2028') {
                    boolean CR = (text[offset] == '\r');
                    offset++;
                    if (CR && offset < text.length && text[offset] == '\n') {
                        offset++;
                        if (skinChanges == 0)
                            break;
                    } else {
                        break;
                    }
                }

                if (text[offset] == ' ' || text[offset] == '_') {
                    mark = offset;
                }

                if (gdiFont == null) {
                    w += Font.charWidth(fontId, text[offset]);

                    if (skinChanges != 0)
                        w += gdiFont.charWidth(text[offset]);
                } else {
                    w += gdiFont.charWidth(text[offset]);
                }

                if (w > width) {
                    if (mark != -1 && wordWrap) {
                        offset = mark + 1;
                        if (skinChanges == 0)
                            break;
                    }

                    if (!wordWrap) {
                        break;
                    } else {
                        offset = nextLineStart;

                        if (skinChanges == 0)
                            break;
                    }
                }

                offset++;
                checkBounds = true;
            }
        }

        if (offset - nextLineStart > 0) {
            res = new String(text, nextLineStart, offset - nextLineStart);
            nextLineStart = offset;
        } else {
            nextLineStart = offset;
        }

        return res;
    }

    /**
     * XORs the characters of the given string with a repeating five-value key.
     */
    private static String xorTransform(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;

        int index = 0;
        boolean checkBounds;
        if (length <= 1) {
            checkBounds = false;
        } else {
            checkBounds = true;
        }

        while (true) {
            if (checkBounds) {
                if (index >= length) {
                    break;
                }
                checkBounds = false;
            } else {
                char[] target = chars;
                int position = index;

                while (true) {
                    char c = target[position];
                    int key;
                    switch (index % 5) {
                    case 0:
                        key = 0x33;
                        break;
                    case 1:
                        key = 0x4C;
                        break;
                    case 2:
                        key = 0x31;
                        break;
                    case 3:
                        key = 0x31;
                        break;
                    default:
                        key = 0x4D;
                    }
                    target[position] = ((char) (c ^ key));

                    index++;
                    if (length != 0)
                        break;
                    else {
                        target = chars;
                        position = length;
                        continue;
                    }
                }
                checkBounds = true;
            }
        }

        return new String(chars);
    }
}
