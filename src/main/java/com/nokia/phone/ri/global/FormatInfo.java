/*
 * Holds one locale's formatting settings as strings in an array indexed by the integer constants
 * below, plus four date separators. Callers read items with get and read separators either one at
 * a time through a range-checked getter or as a copy. getGroupLength converts one stored item to a
 * number.
 */
package com.nokia.phone.ri.global;

/**
 * A helper class for storing formatting information for particular locale.
 * Information can be stored and retrieved in String form.
 */
public class FormatInfo {
    /**
     * Each constant is an index into items, from 0 through 23, so their count must match
     * NUM_ITEMS.
     */
    public static final int SHORT_DATE_PATTERN	= 0;
    public static final int LONG_DATE_PATTERN	= 1;
    public static final int SHORT_TIME_PATTERN	= 2;
    public static final int LONG_TIME_PATTERN	= 3;

	public static final int DECIMAL_SEPARATOR			= 4;
    public static final int CURRENCY_DECIMAL_SEPARATOR	= 5;
    public static final int CURRENCY_SYMBOL				= 6;
    public static final int CURRENCY_SYMBOL_SEPARATOR	= 7;
    public static final int CURRENCY_SYMBOL_BEFORE		= 8;
    public static final int CURRENCY_DECIMALS			= 9;

	public static final int GROUPING_SEPARATOR	= 10;
    public static final int GROUPING_USED		= 11;
    public static final int GROUP_LENGTHS		= 12;

    public static final int CLOCK_12H				= 13;
    public static final int AM_SYMBOL				= 14;
    public static final int PM_SYMBOL				= 15;
    public static final int AM_PM_SEPARATOR			= 16;

    public static final int PERCENT_SYMBOL			= 17;
    public static final int PERCENT_SEPARATOR		= 18;

    public static final int NUM_DECIMALS			= 19;

    public static final int DATE_FIRST				= 20;
    public static final int DATETIME_SEPARATOR		= 21;

    public static final int NEGATIVE_PREFIX			= 22;
    public static final int NEGATIVE_SUFFIX			= 23;

	private static final int NUM_ITEMS = 24;
    private String locale;
    private String[] items;
    private String shortDatePattern;
    private String longDatePattern;
    private String shortTimePattern;
    private String longTimePattern;
    private String groupingSeparator;
    private String decimalSeparator;
    private String currencyDecimalSeparator;
    private String currencySymbolSeparator;
    private String currencySymbol;
    private boolean currencySymbolBefore;
    private boolean groupingUsed;
    private int groupLength;
    private boolean clock12h;
    private String amSymbol;
    private String pmSymbol;
    private String amPmSeparator;
    private String percentSymbol;
    private String percentSeparator;
    private boolean dateFirst;
    private String dateTimeSeparator;
    private String negativePrefix;
    private String negativeSuffix;
    private String[] dateSeparators;
    private int numDecimals;

    private static final boolean DEBUG = false;

    /**
     * Starts with all 24 items and all four separators null.
     */
    public FormatInfo(String locale) {
        this.locale = locale;
        items = new String[NUM_ITEMS];
        dateSeparators = new String[4];
    }

    public FormatInfo(String locale, String[] items, String[] separators) {
        this.locale = locale;
        dateSeparators = new String[4];
        // The copy takes the length of the given array, not NUM_ITEMS, so a shorter array makes
        // get throw for the missing indices.
        this.items = new String[items.length];
        System.arraycopy(items, 0, this.items, 0, items.length);
        // The separators are copied into a fixed array of four. More than four throws, and fewer
        // leave the remaining slots null.
        System.arraycopy(separators, 0, dateSeparators, 0, separators.length);
    }

    public String getLocale() {
        return locale;
    }

    public String get(int index) {
        // There is no range check, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return items[index];
    }

    public String getDateSeparator(int index) {
        // Valid indices are 0 through 3, because the array is always created with four slots.
        if (index < 0 || index >= dateSeparators.length) {
            throw new IllegalArgumentException("Index must be between 0 and " +
                      dateSeparators.length);
        }else {
            return dateSeparators[index];
        }
    }
    public String[] getDateSeparators() {
        // Returns a fresh array, so changes by the caller do not reach this object's separators.
        String[] cloneDateSeparators = new String[dateSeparators.length];
        for (int i = 0; i < cloneDateSeparators.length; i++) {
            cloneDateSeparators[i] = dateSeparators[i];
        }

        return cloneDateSeparators;
    }

    public int getGroupLength(){
        // Throws NumberFormatException when the GROUP_LENGTHS item is null or not a decimal
        // integer.
        return Integer.parseInt(get(GROUP_LENGTHS));
    }


}
