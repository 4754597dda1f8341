// Stand-in for the JSR-75 class javax.microedition.pim.RepeatRule (not the real thing): the
// spec's constants and the members this tree calls (int and date fields of a rule).
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The JSR-75 class also expands a rule into occurrence dates and holds except dates; this stub
 * only stores int fields and the END date, so those members are absent.
 */
public class RepeatRule {

    public static final int FREQUENCY = 0;
    public static final int DAY_IN_MONTH = 1;
    public static final int DAY_IN_WEEK = 2;
    public static final int DAY_IN_YEAR = 4;
    public static final int MONTH_IN_YEAR = 8;
    public static final int WEEK_IN_MONTH = 16;
    public static final int COUNT = 32;
    public static final int END = 64;
    public static final int INTERVAL = 128;

    public static final int DAILY = 0x10;
    public static final int WEEKLY = 0x11;
    public static final int MONTHLY = 0x12;
    public static final int YEARLY = 0x13;

    public static final int FIRST = 0x1;
    public static final int SECOND = 0x2;
    public static final int THIRD = 0x4;
    public static final int FOURTH = 0x8;
    public static final int FIFTH = 0x10;
    public static final int LAST = 0x20;
    public static final int SECONDLAST = 0x40;
    public static final int THIRDLAST = 0x80;
    public static final int FOURTHLAST = 0x100;
    public static final int FIFTHLAST = 0x200;

    public static final int SATURDAY = 0x400;
    public static final int FRIDAY = 0x800;
    public static final int THURSDAY = 0x1000;
    public static final int WEDNESDAY = 0x2000;
    public static final int TUESDAY = 0x4000;
    public static final int MONDAY = 0x8000;
    public static final int SUNDAY = 0x10000;

    public static final int JANUARY = 0x20000;
    public static final int FEBRUARY = 0x40000;
    public static final int MARCH = 0x80000;
    public static final int APRIL = 0x100000;
    public static final int MAY = 0x200000;
    public static final int JUNE = 0x400000;
    public static final int JULY = 0x800000;
    public static final int AUGUST = 0x1000000;
    public static final int SEPTEMBER = 0x2000000;
    public static final int OCTOBER = 0x4000000;
    public static final int NOVEMBER = 0x8000000;
    public static final int DECEMBER = 0x10000000;

    private final Hashtable values = new Hashtable();

    public RepeatRule() {
    }

    public int getInt(int field) {
        checkIntField(field);
        Object value = values.get(new Integer(field));
        if (value == null) {
            throw new FieldEmptyException("Field " + field + " not set", field);
        }
        return ((Integer) value).intValue();
    }

    public void setInt(int field, int value) {
        checkIntField(field);
        // Only FREQUENCY values are range-checked here, from DAILY to YEARLY; JSR-75 also rejects
        // values that are not valid for the other int fields.
        if (field == FREQUENCY && (value < DAILY || value > YEARLY)) {
            throw new IllegalArgumentException("Frequency " + value + " not valid");
        }
        values.put(new Integer(field), new Integer(value));
    }

    public long getDate(int field) {
        if (field != END) {
            throw new IllegalArgumentException("Field " + field + " is not a date field");
        }
        Object value = values.get(new Integer(field));
        if (value == null) {
            throw new FieldEmptyException("Field " + field + " not set", field);
        }
        return ((Long) value).longValue();
    }

    public void setDate(int field, long value) {
        if (field != END) {
            throw new IllegalArgumentException("Field " + field + " is not a date field");
        }
        values.put(new Integer(field), new Long(value));
    }

    public int[] getFields() {
        int[] fields = new int[values.size()];
        int i = 0;
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            fields[i++] = ((Integer) e.nextElement()).intValue();
        }
        return fields;
    }

    public boolean equals(Object obj) {
        return obj instanceof RepeatRule && values.equals(((RepeatRule) obj).values);
    }

    public int hashCode() {
        return values.hashCode();
    }

    private static void checkIntField(int field) {
        switch (field) {
        case FREQUENCY:
        case DAY_IN_MONTH:
        case DAY_IN_WEEK:
        case DAY_IN_YEAR:
        case MONTH_IN_YEAR:
        case WEEK_IN_MONTH:
        case COUNT:
        case INTERVAL:
            return;
        default:
            throw new IllegalArgumentException("Field " + field + " is not an int field");
        }
    }
}
