package com.nokia.phone.sdk.concept.pim.mirrors.impl;

import com.nokia.phone.sdk.concept.pim.mirrors.ToDoListMirror;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

// Each recurrence type has its own implementation only; optional parameters
// are not supported, so only a limited number of options is handled.
public class RepeatRule {
    // Monthly - by date
    public Enumeration frqMonthly(long windowEnd, long windowStart, long eventStart, long repeatEnd) {
        // when set, iteration stops after the first occurrence
        boolean enabled = ToDoListMirror.enabled;
        System.out.println(xorDecrypt(""));
        Vector dates = new Vector(5);
        Date windowEndDate = new Date(windowEnd);
        Date repeatEndDate = new Date(repeatEnd);

        Calendar currentDate = GregorianCalendar.getInstance();
        currentDate.setTime(new Date(eventStart));
        // each occurrence is counted from the start, so a day clamped in a short month is not kept
        int count = 0;

        boolean done = false;
        while (!done) {
            if (currentDate.getTime().before(windowEndDate) && currentDate.getTime().before(repeatEndDate)) {
                dates.addElement(currentDate.getTime());
                if (enabled) {
                    done = true;
                }
            } else {
                done = true;
            }
            currentDate.setTime(new Date(eventStart));
            currentDate.add(currentDate.MONTH, ++count);
        }

        return dates.elements();
    }

    // Yearly - by date
    public Enumeration frqYearly(long windowEnd, long windowStart, long eventStart, long repeatEnd) {
        // when set, iteration stops after the first occurrence
        boolean enabled = ToDoListMirror.enabled;
        System.out.println(xorDecrypt(""));
        Vector dates = new Vector(5);
        Date windowEndDate = new Date(windowEnd);
        Date repeatEndDate = new Date(repeatEnd);

        Calendar currentDate = GregorianCalendar.getInstance();
        currentDate.setTime(new Date(eventStart));
        // each occurrence is counted from the start, so a day clamped in a short month is not kept
        int count = 0;

        boolean done = false;
        while (!done) {
            if (currentDate.getTime().before(windowEndDate) && currentDate.getTime().before(repeatEndDate)) {
                dates.addElement(currentDate.getTime());
                if (enabled) {
                    done = true;
                }
            } else {
                done = true;
            }
            currentDate.setTime(new Date(eventStart));
            currentDate.add(currentDate.YEAR, ++count);
        }

        return dates.elements();
    }

    // Daily - everyday
    public Enumeration frqDaily(long windowEnd, long windowStart, long eventStart, long repeatEnd) {
        // when set, iteration stops after the first occurrence
        boolean enabled = ToDoListMirror.enabled;
        System.out.println(xorDecrypt(""));
        Vector dates = new Vector(5);
        Date windowEndDate = new Date(windowEnd);
        Date repeatEndDate = new Date(repeatEnd);

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date(eventStart));

        boolean done = false;
        while (!done) {
            if (currentDate.getTime().before(windowEndDate) && currentDate.getTime().before(repeatEndDate)) {
                dates.addElement(currentDate.getTime());
                if (enabled) {
                    done = true;
                }
            } else {
                done = true;
            }
            currentDate.setTimeInMillis(currentDate.getTimeInMillis() + 1000 * 60 * 60 * 24);
        }

        return dates.elements();
    }

    // Weekly - every 'repeat' weeks
    public Enumeration frqWeekly(long windowEnd, long windowStart, long eventStart, long repeatEnd, int repeat) {
        // when set, iteration stops after the first occurrence
        boolean enabled = ToDoListMirror.enabled;
        System.out.println(xorDecrypt(""));
        Vector dates = new Vector(5);
        Date windowEndDate = new Date(windowEnd);
        Date repeatEndDate = new Date(repeatEnd);

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date(eventStart));
        long step = 1000L * 60 * 60 * 24 * 7 * repeat;

        boolean done = false;
        while (!done) {
            if (currentDate.getTime().before(windowEndDate) && currentDate.getTime().before(repeatEndDate)) {
                dates.addElement(currentDate.getTime());
                if (enabled) {
                    done = true;
                }
            } else {
                done = true;
            }
            currentDate.setTimeInMillis(currentDate.getTimeInMillis() + step);
        }

        return dates.elements();
    }

    /**
     * XOR-decodes a string with a five-character key. An empty string gives
     * an empty string.
     */
    private static String xorDecrypt(String encryptedString) {
        char[] p = encryptedString.toCharArray();
        int len = p.length;

        int i = 0;
        while (i < len) {
            switch (i % 5) {
            case 0:
                p[i] ^= 'p';
                break;
            case 1:
                p[i] ^= 'u';
                break;
            case 2:
                p[i] ^= ',';
                break;
            case 3:
                p[i] ^= '\f';
                break;
            default:
                p[i] ^= 'r';
                break;
            }
            i++;
        }
        return new String(p);
    }

}
