package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.font.DefaultFontProvider;
import com.nokia.phone.sdk.concept.util.font.DeviceFont;
import com.nokia.phone.sdk.concept.util.font.DeviceFontProvider;

import java.util.Hashtable;

/**
 *Font domain class, to manage the fonts
 */
public class Font implements Protection {
    /**
     * Style values are bit flags that may be combined. Size and face values are matched as whole
     * values, and SIZE_MEDIUM and FACE_SYSTEM are both 0.
     */
    public static final int STYLE_PLAIN         =  0;
    public static final int STYLE_BOLD          =  1;
    public static final int STYLE_ITALIC        =  2;
    public static final int STYLE_UNDERLINED    =  4;

    public static final int SIZE_SMALL          =  8;
    public static final int SIZE_MEDIUM         =  0;
    public static final int SIZE_LARGE          = 16;

    public static final int FACE_SYSTEM         =  0;
    public static final int FACE_MONOSPACE      = 32;
    public static final int FACE_PROPORTIONAL  = 64;
    
    private static DeviceFontProvider fontProvider = new DefaultFontProvider();
    /**
     * Maps an Integer font id to its DeviceFont. Only cleanAll removes entries.
     */
    private static Hashtable fontTable = new Hashtable();  //collect all fonts in it
    private static int nextFontID; // ID for the next font
    
    public static DeviceFont getNamedDeviceFont(String fontName) {
        return fontProvider.getFont(fontName);
    }
	
	/**
	 * Afterwards the table is empty and a fresh provider is in place, so later font calls work.
	 */
	public static void cleanAll() {
		fontTable.clear();
		fontProvider.cleanAll();
		
		fontProvider = new DefaultFontProvider();
	}
    
    public static DeviceFont getStyledDeviceFont(int face, int style, int size) {
        // An unknown face or size keeps its decimal form in the name; for example, face 7 gives
        // "7:plain:medium".
        String faceName =String.valueOf(face), styleName = String.valueOf(style), sizeName = String.valueOf(size);
        if (face == FACE_SYSTEM) {
            faceName = "system";
        }
        else if (face == FACE_MONOSPACE) {
            faceName = "monospace";
        }
        else if (face == FACE_PROPORTIONAL) {
            faceName = "proportional";
        }
        
        // STYLE_UNDERLINED does not affect the name, so an underlined font resolves to the same
        // font as its plain, bold or italic form.
        if ((style & STYLE_ITALIC) > 0 && (style & STYLE_BOLD) > 0) {
            styleName = "bold_italic";
        }
        else if ((style & STYLE_ITALIC) > 0) {
            styleName = "italic";
        }
        else if ((style & STYLE_BOLD) > 0) {
            styleName = "bold";
        }
        else {
            styleName = "plain";
        }
        
        if (size == SIZE_LARGE) {
            sizeName = "large";
        }
        else if (size == SIZE_MEDIUM) {
            sizeName = "medium";
        }
        else if (size == SIZE_SMALL) {
            sizeName = "small";
        }
        
        // This builds names such as "proportional:bold_italic:large" for the provider lookup.
        String fontName = faceName + ":" + styleName + ":" + sizeName;
        return fontProvider.getFont(fontName);
    }
	
	/**
	 * Create a system font according to the specified font face, style and size.
	 * @param face Font face.
	 * @param style Font style.
	 * @param size Font size.
	 * @return Font id, baseline and height.
	 */
	public static int[] createFont1(int face, int style, int size) {      

        // An id is used up even when no font is found, and such an id is never stored.
        int fontID = getNextID();
        DeviceFont df = getStyledDeviceFont(face, style, size);
       
        // if ok, save the font in table
        if(df != null) {
            fontTable.put(new Integer(fontID), df);
        } else {
            return null;
        }
       
        // get params of the font and return them as int[]
        int baseLine = df.getBaseline();
        int fontHeight = df.getHeight();
       
        // The result layout is {id, baseline, height}.
        int[] fontDesc = {fontID, baseLine, fontHeight};

        return fontDesc;
	}
	
    /**
     * Create a font by the font name
     * @param name Font Name
     * @return the font desc
     */   
	public static int[] createFont2(String name)
	{       
	    int fontID = getNextID();
        DeviceFont df = fontProvider.getFont(name);
       
        // if ok, save the font in table
        if(df != null) {
            fontTable.put(new Integer(fontID), df);
        } else {
            return null;
        }
       
        // get params of the font and return them as int[]
        int baseLine = df.getBaseline();
        int fontHeight = df.getHeight();
       
        int[] fontDesc = {fontID, baseLine, fontHeight};
        return fontDesc;
	}
	
	/**
	 * Get the font by font id.
	 * @param fontId Font id.
	 * @return Font object.
	 */
	public static DeviceFont getFont(int fontId) {
		// An unknown id returns null, so the width methods below throw NullPointerException for
		// it.
		return (DeviceFont) fontTable.get(new Integer(fontId));
	}
	
	public static int charWidth(int fontId, char c) {
        DeviceFont aDeviceFont = getFont(fontId);
        return aDeviceFont.charWidth(c);
    }

	public static int charsWidth(int fontId, char[] c, int begin, int length) {
	    DeviceFont aDeviceFont = getFont(fontId);
	    return aDeviceFont.charsWidth(c, begin, length);
	}

	public static int stringWidth(int fontId, String s) {
	    DeviceFont aDeviceFont = getFont(fontId);
		return aDeviceFont.stringWidth(s);
	}

	public static int substringWidth(int fontId, String s, int begin, int length) {
		// begin and length follow substring rules; for example, begin 2 and length 3 measures
		// characters 2 to 4.
		return stringWidth(fontId, s.substring(begin, begin + length));
	}
	
	/**
	 * Synchronized so concurrent callers never get the same id. Ids start at 0, only increase, and
	 * are never reused.
	 */
	private static synchronized int getNextID() {
        return nextFontID++;
    }
}
