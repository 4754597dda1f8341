package com.nokia.phone.sdk.concept.pim.mirrors;

import com.nokia.phone.sdk.concept.pim.mirrors.impl.store.PimStore;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.pim.PIM;

/**
 * Simulator side of the event lists: the device's PIM_Stub and EventList_Stub
 * call these methods by name through the mirror gateway. The event searches
 * get the start or end dates of the device's events (-1 where an event has
 * none) and answer with the indexes of the events that match.
 */
public class EventListMirror {

    private static PimStore getStore() {
        return PimStore.getInstance(PIM.EVENT_LIST);
    }

    public static String[] getListNames() {
        return getStore().getListNames();
    }

    public static String[] getSupportedFormats() {
        return getStore().getSupportedFormats();
    }

    public static int getUID() {
        return getStore().getUID();
    }

    public static byte[] items(String listName) {
        return getStore().items(listName);
    }

    public static void removeEvent(byte[] event, String listName) throws IOException {
        getStore().remove(event, listName);
    }

    /** Indexes of the events that start within [start, end]. */
    public static int[] findEventsStarting(long start, long end, boolean canOccurOutside, long[] starts) {
        return within(start, end, starts);
    }

    /** Indexes of the events that end within [start, end]. */
    public static int[] findEventsEnding(long start, long end, boolean canOccurOutside, long[] ends) {
        return within(start, end, ends);
    }

    /**
     * Indexes of the events that take place during [start, end]: any overlap when
     * canOccurOutside is set, else only events wholly inside the range. An event
     * without an end lasts from its start to its start, and the other way round.
     */
    public static int[] findEventsOccuring(long start, long end, boolean canOccurOutside, long[] ends,
            long[] starts) {
        // ends and starts are indexed together, so ends must be at least as long as starts.
        Vector hits = new Vector();
        for (int i = 0; i < starts.length; i++) {
            // Substituting the other date turns an open-ended event into a single instant.
            long from = starts[i] == -1 ? ends[i] : starts[i];
            long to = ends[i] == -1 ? starts[i] : ends[i];
            // Neither date is set, so the event cannot be placed in time.
            if (from == -1) {
                continue;
            }
            boolean hit = canOccurOutside ? (from <= end && to >= start) : (from >= start && to <= end);
            if (hit) {
                hits.addElement(new Integer(i));
            }
        }
        return toArray(hits);
    }

    /**
     * Indexes into dates of values in [start, end]; -1 marks a missing date and is skipped.
     */
    private static int[] within(long start, long end, long[] dates) {
        Vector hits = new Vector();
        for (int i = 0; i < dates.length; i++) {
            if (dates[i] != -1 && dates[i] >= start && dates[i] <= end) {
                hits.addElement(new Integer(i));
            }
        }
        return toArray(hits);
    }

    /**
     * Keeps the order in which hits were added, so indexes come out ascending.
     */
    private static int[] toArray(Vector hits) {
        int[] result = new int[hits.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) hits.elementAt(i)).intValue();
        }
        return result;
    }

    public static int[] getSupportedFields() {
        return getStore().getSupportedFields();
    }

    public static int[] getSupportedAttributes(int field) {
        return getStore().getSupportedAttributes(field);
    }

    public static int[] getSupportedArrayElements(int field) {
        return getStore().getSupportedArrayElements(field);
    }

    public static int maxValues(int field) {
        return getStore().maxValues(field);
    }

    public static int maxCategories() {
        return getStore().maxCategories();
    }

    /**
     * Always false, as the store's maxCategories is 0.
     */
    public static boolean checkCategorySupport() {
        return getStore().maxCategories() != 0;
    }

    public static String[] loadCategories() {
        return new String[0];
    }

    public static String getFieldLabel(int field) {
        return getStore().getFieldLabel(field);
    }

    public static String getAttributeLabel(int attribute) {
        return getStore().getAttributeLabel(attribute);
    }

    public static String getArrayElementLabel(int field, int arrayElement) {
        return getStore().getArrayElementLabel(field, arrayElement);
    }
}
