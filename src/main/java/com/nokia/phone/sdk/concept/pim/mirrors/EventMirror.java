package com.nokia.phone.sdk.concept.pim.mirrors;

import com.nokia.phone.sdk.concept.pim.mirrors.impl.store.PimStore;

import java.io.IOException;

import javax.microedition.pim.PIM;

/**
 * Simulator side of a event: the device's Event_Stub calls these methods
 * by name through the mirror gateway.
 */
public class EventMirror {

    /** Stores the item (PIMItem_Impl bytes) in the named list, replacing the one with its UID. */
    public static void commit(byte[] item, String listName) throws IOException {
        // The event store is the single PimStore instance for PIM.EVENT_LIST.
        PimStore.getInstance(PIM.EVENT_LIST).commit(item, listName);
    }

    /**
     * Always 0: the store keeps no categories.
     */
    public static int maxCategories() {
        return PimStore.getInstance(PIM.EVENT_LIST).maxCategories();
    }
}
