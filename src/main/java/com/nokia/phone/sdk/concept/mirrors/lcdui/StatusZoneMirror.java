/*
 * Paints the simulated device's status zone through static Graphics calls: a title centred between
 * two rule lines, a short indicator text at the right edge, an input-mode image pair at the left
 * and a one-letter security domain mark. Each paint method saves what it was given in static
 * fields. refresh uses them to repaint, and later paints use them to measure space taken by the
 * others. setPendingState snapshots those fields once, and resetOriginalState repaints from the
 * snapshot and clears the parent title, so the two are used as a pair. Images and the font are
 * loaded once in the static initializer.
 */
package com.nokia.phone.sdk.concept.mirrors.lcdui;

import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.deviceview.gdi.TextBreaker;
import com.nokia.phone.sdk.concept.util.Protection;
import com.nokia.phone.sdk.concept.util.ResourceLoader;

public class StatusZoneMirror implements Protection
{
    /**
     * Input mode codes understood by paintInputMode; IM_NONE and any unlisted value draw nothing
     * but are still saved.
     */
    protected static final int IM_NONE = 0;
    protected static final int IM_ROMAN_CAPS = 1;
    protected static final int IM_ROMAN_SMALL = 2;
    protected static final int IM_NUMERIC = 3;
    protected static final int IM_SYMBOL = 4;
    /**
     * Indexes into the {x, y, width, height} rectangle arrays such as STATUS_PANE and
     * EDIT_IMAGE_PANE.
     */
    public static final short X = 0;
    public static final short Y = 1;
    public static final short WIDTH = 2;
    public static final short HEIGHT = 3;

    private static final short[] clip = { 0,1,2,3 };

    private static final int LINE_COLOR = 0xff8899dd;

    /**
     * Last title passed to paintTitle; paintTitle compares a new title with it by reference to
     * decide whether the displayed string must be rebuilt.
     */
    private static String savedTitle;

    /**
     * Title text actually drawn, possibly cut down to fit; the paintTitle parameter of the same
     * name shadows it, hence the qualified access there.
     */
    private static String strTitleLine = null;

    private static String savedSpaceIndicatorText = null;

    /**
     * -1 matches no input mode case, so a refresh before any paintInputMode call draws no mode
     * image.
     */
    private static int savedInputMode = -1;

    private static final String UNTRUSTED_DOMAIN_NAME = "untrusted";

    private static final String TRUSTED_DOMAIN_NAME = "trusted_3rd_party";

    private static final String MANUFACTURER_DOMAIN_NAME = "manufacturer";

    private static final String REAL_LIFE_DOMAIN_NAME = "real_life";

    private static final String CUSTOM_DOMAIN_NAME = "custom";

    private static final String MIMIMUM_DOMAIN_NAME = "minimum";

    /**
     * setParentTitle turns null into an empty string, so null here means no parent title has been
     * set since the last resetOriginalState.
     */
    private static String parentTitle;
    private static boolean isDomainPainted = false;

    /**
     * Serves both as clip and as drawing area; the centring and right-edge offsets below are
     * derived from its 128-pixel width.
     */
    public static final short[] STATUS_PANE = { 0, 0, 128, 14 };

    public static final short[] EDIT_IMAGE_PANE = { 0, 0, 37, 14 };

    //
    // Resource images
    //

    private static final int statusFont;

    private static final int qqn_query_img;
    private static final int qqn_numeric_img;
    private static final int qqn_text_small_img;
    private static final int qqn_text_caps_img;
    private static final int qqn_symbol_img;

    /**
     * Guards the snapshot so that repeated setPendingState calls keep the first saved state until
     * resetOriginalState clears the flag.
     */
    private static boolean isPendingState = false;
    private static int orgStateInputMode;
    private static String orgStateTitle;
    private static String orgStateIndexText;

    static
    {
        //
        // Load system images
        //

        qqn_query_img = createImage("skin/qgn_stat_query.png");
        qqn_numeric_img = createImage("skin/qgn_stat_case_numeric.png");
        qqn_text_small_img = createImage("skin/qgn_stat_case_capital.png");
        qqn_text_caps_img = createImage("skin/qgn_stat_case_small.png");
        qqn_symbol_img = createImage("skin/qgn_stat_case_special.png");
        // createFont2 returns an array, and its first element is kept as the font handle.
        statusFont = (Font.createFont2("NOKIA12L"))[0];
    }

    /**
     * Title is painted before the indicator because paintTitle clears the whole pane, and input
     * mode comes last so its left-side clear stops short of the indicator width.
     */
    public static void refresh()
    {
        if ( savedTitle != null )
        {
            paintTitle(savedTitle);
        }

        if ( savedSpaceIndicatorText != null )
        {
            paintSpaceIndicatorText(savedSpaceIndicatorText);
        }

        paintInputMode(savedInputMode);
    }

    /**
     * Falls back to the title snapshotted by setPendingState when no parent title has been set.
     */
    public static void paintParentTitle()
    {
        if ( parentTitle == null )
        {
            paintTitle(orgStateTitle);
        }
        else
        {
            paintTitle(parentTitle);
        }
    }

    public static void paintTitle(String strTitleLine)
    {
        int offset = 0;
        final int MAX_TITLE_WIDTH = 85;
        final short BASELINE_POS = 20;

        // Clearing the full pane also erases the indicator text and mode images, which callers
        // such as refresh paint again afterwards.
        Graphics.fillRect(0, -1, STATUS_PANE, STATUS_PANE[X], STATUS_PANE[Y], STATUS_PANE[WIDTH], STATUS_PANE[HEIGHT]);

        // The reference check reuses the cached strTitleLine when the same String object is passed
        // again, as refresh does; an equal but distinct string is processed again.
        if ( strTitleLine != savedTitle )
        {
            //wordbreak label to fit in title pane
            if ( Font.charsWidth(statusFont, strTitleLine.toCharArray(), 0, strTitleLine.length()) > MAX_TITLE_WIDTH )
            {
                // Titles wider than MAX_TITLE_WIDTH are reduced to the first line produced by a
                // TextBreaker and then truncated to 85 pixels; narrower titles are drawn
                // unchanged.
                TextBreaker breaker = TextBreaker.getBreaker();
                breaker.enableWordWrapping(false);
                breaker.setFont(statusFont);
                breaker.setText(strTitleLine);

                try
                {
                    // A failure while probing the first word is only printed, and line extraction
                    // continues with the breaker as configured.
                    if ( !breaker.doesNextWordFitInto((int)STATUS_PANE[WIDTH] - 1 - 3))
                    {
                        breaker.enableWordWrapping(false);
                    }
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }

                StatusZoneMirror.strTitleLine = breaker.getNextLine(9999);
                StatusZoneMirror.strTitleLine = TextBreaker.getTruncatedString(StatusZoneMirror.strTitleLine.toCharArray(), statusFont, MAX_TITLE_WIDTH);
                breaker.release();
            }
            else
            {
                StatusZoneMirror.strTitleLine = strTitleLine;
            }
        }

        int rightOffset = (savedSpaceIndicatorText == null) ? 0 : Font.stringWidth(statusFont, savedSpaceIndicatorText);

        int stringWidth = Font.stringWidth(statusFont, StatusZoneMirror.strTitleLine);
        // Centres the title in the pane: with a 60-pixel title, offset is (128 - 60) / 2 = 34, the
        // left rule spans x 0 to 31, and the right rule starts at 34 + 60 + 2 = 96 with width 32.
        offset = ((int)STATUS_PANE[WIDTH] - stringWidth) / 2;

        // An empty title gives width 0, so a single rule is drawn from x 0 that is rightOffset
        // short of the right edge, leaving room for any saved indicator text.
        if ( stringWidth > 0 )
        {
            //draw left side rule line
            Graphics.fillRect(0, LINE_COLOR, STATUS_PANE, STATUS_PANE[X], (short)(STATUS_PANE[Y] + 5), (short)(offset - 2), (short)3);

            //draw title
            Graphics.drawChars(0, statusFont, 0, 0xff000000, STATUS_PANE, StatusZoneMirror.strTitleLine.toCharArray(), (short)0, (short)StatusZoneMirror.strTitleLine.length(),
                               (short)offset, STATUS_PANE[Y], (int)BASELINE_POS);

            //draw right side rule line
            offset += stringWidth + 2;
            Graphics.fillRect(0, LINE_COLOR, STATUS_PANE, (short)offset, (short)(STATUS_PANE[Y] + 5), (short)((int)STATUS_PANE[WIDTH] - offset), (short)3);
        }
        else
        {
            //only draw a long line :)
            Graphics.fillRect(0, LINE_COLOR, STATUS_PANE, STATUS_PANE[X],
                              (short)(STATUS_PANE[Y] + 5), (short)((int)STATUS_PANE[WIDTH] - rightOffset), (short)3);
        }

        // Stores the caller's string rather than the truncated text, so a later call with the same
        // object hits the reference check above.
        savedTitle = strTitleLine;
    }

    public static void immediateRefresh()
    {
        Graphics.refresh((short)0, (short)0, (short)0, (short)0);
    }

    /**
     * Zero repaints the saved title, whose full-pane clear removes any drawn index;
     * savedSpaceIndicatorText itself is left as it was.
     */
    public static void paintIndexNumber(int aIndex)
    {
        if ( aIndex == 0 )
        {
            paintTitle(savedTitle);
        }
        else
        {
            paintSpaceIndicatorText(String.valueOf(aIndex));
        }
    }

    /**
     * Records the current title, indicator text and input mode so resetOriginalState can restore
     * them; paintParentTitle also reads the saved title.
     */
    public static void setPendingState()
    {
        if ( !isPendingState )
        {
            orgStateIndexText = savedSpaceIndicatorText;
            orgStateInputMode = savedInputMode;
            orgStateTitle = savedTitle;
            isPendingState = true;
        }
    }

    /**
     * A null snapshot title skips the title repaint, while the indicator is always repainted, and
     * a null indicator draws nothing and is saved as null.
     */
    public static void resetOriginalState()
    {
        if ( isPendingState )
        {
            if ( orgStateTitle != null )
            {
                paintTitle(orgStateTitle);
            }

            paintInputMode(orgStateInputMode);
            paintSpaceIndicatorText(orgStateIndexText);

            parentTitle = null;
            isPendingState = false;
        }
    }

    /**
     * Stores an empty string for null so paintParentTitle shows a blank title instead of falling
     * back to the snapshot.
     */
    public static void setParentTitle(final String aParentTitle)
    {
        if ( aParentTitle == null )
        {
            parentTitle = "";
        }
        else
        {
            parentTitle = aParentTitle;
        }
    }

    /**
     * domainString must not be null, since equals is called on it; names not listed, including
     * real_life, leave the string empty so no letter is drawn. The letter is not saved, so refresh
     * does not redraw it.
     */
    public static void setSecurityDomain(final String domainString)
    {
        String domain = "";

        if ( domainString.equals(MANUFACTURER_DOMAIN_NAME) )
        {
            domain = "M";
        }
        else if ( domainString.equals(TRUSTED_DOMAIN_NAME) )
        {
            domain = "T";
        }
        else if ( domainString.equals(UNTRUSTED_DOMAIN_NAME) )
        {
            domain = "U";
        }
        else if ( domainString.equals(CUSTOM_DOMAIN_NAME) )
        {
            domain = "C";
        }
        else if ( domainString.equals(MIMIMUM_DOMAIN_NAME) )
        {
            domain = "m";
        }

        Graphics.drawChars(0, statusFont, 0, 0xff000000, STATUS_PANE, domain.toCharArray(), (short)0, (short)domain.length(), (short)(STATUS_PANE[0] + 115), (short)(STATUS_PANE[1] + 25), 72);
    }

    public static void setMIDletIcon(final int aMIDletIconImageId)
    {
        // In this implementation set does nothing.
    }

    /**
     * Reserves the width of "100" at the right edge whatever the text: if that width is 18, offset
     * is 128 - 18 = 110 and the cleared area runs from x 108 with width 20. A null text draws
     * nothing but is saved, so paintTitle then uses no right offset.
     */
    public static void paintSpaceIndicatorText(String aSpaceIndicatorText)
    {
        int strWidth = 0;
        final String sampleString = "100";
        if (aSpaceIndicatorText != null)
        {
            // Reserve the width of a fixed sample text, not of the actual text.
            strWidth = Font.stringWidth(statusFont, sampleString);
        }

        /* draw only if a space indicator text is set */
        if ( strWidth > 0 )
        {
            int offset = STATUS_PANE[X] + (STATUS_PANE[WIDTH] - strWidth);
            Graphics.fillRect(0, -1, STATUS_PANE, (short)(offset - 2), STATUS_PANE[Y],
                              (short)(STATUS_PANE[WIDTH] - offset + 2), STATUS_PANE[HEIGHT]);

            final short BASELINE_POS = 20;

            Graphics.drawChars(0, statusFont, 0, 0xff000000, STATUS_PANE,
                               aSpaceIndicatorText.toCharArray(), (short)0,
                               (short)aSpaceIndicatorText.length(), (short)offset, STATUS_PANE[Y], (int)BASELINE_POS);
        }

        savedSpaceIndicatorText = aSpaceIndicatorText;
    }

    /**
     * Clears the pane from x 0 up to the width of the saved indicator text. It then draws the
     * query image at the origin of EDIT_IMAGE_PANE and the mode image 15 pixels to its right.
     */
    public static void paintInputMode(int aInputMode)
    {
        int imageId = -1;

        switch ( aInputMode )
        {
        case IM_ROMAN_CAPS:
            imageId = qqn_text_small_img;
            break;

        case IM_ROMAN_SMALL:
            imageId = qqn_text_caps_img;
            break;

        case IM_NUMERIC:
            imageId = qqn_numeric_img;
            break;

        case IM_SYMBOL:
            imageId = qqn_symbol_img;
            break;

        case IM_NONE:
        default:
            break;
        }

        if ( imageId != -1 )
        {
            int strWidth = Font.stringWidth(statusFont, savedSpaceIndicatorText);
            Graphics.fillRect(0, -1, STATUS_PANE, STATUS_PANE[X], STATUS_PANE[Y], (short)(STATUS_PANE[WIDTH] - strWidth), STATUS_PANE[HEIGHT]);

            Graphics.drawImage(0, qqn_query_img, EDIT_IMAGE_PANE, EDIT_IMAGE_PANE[X], EDIT_IMAGE_PANE[Y], 20);
            Graphics.drawImage(0, imageId, STATUS_PANE, (short)(EDIT_IMAGE_PANE[X] + 15), EDIT_IMAGE_PANE[Y], 20);
        }

        savedInputMode = aInputMode;
    }

    private static int createImage(int w, int h)
    {
        // create mutable image
        int i = ImageCache.createMutableImage1(w, h, 0xffffffff)[0];
        return i;
    }

    /**
     * Loads the image resource relative to the simulator's configuration base and returns the
     * first element of the array created by createImmutableImage.
     */
    private static int createImage(String path)
    {
        return ImageCache.createImmutableImage(ResourceLoader.loadResource(path, SimulatorBase.getConfigurationBase()))[0];
    }
}
