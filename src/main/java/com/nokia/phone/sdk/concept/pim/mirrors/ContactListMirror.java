/*
 * Answers contact-list requests by passing each one to the contact-list PimStore instance, so
 * every list, item and capability answer comes from that one store. The static methods share no
 * state of their own; only checkCategorySupport and loadCategories work out their answer here.
 */
package com.nokia.phone.sdk.concept.pim.mirrors;

import com.nokia.phone.sdk.concept.pim.mirrors.impl.store.PimStore;

import java.io.IOException;

import javax.microedition.pim.PIM;

/**
 * Simulator side of the contact lists: the device's PIM_Stub and
 * ContactList_Stub call these methods by name through the mirror gateway.
 */
public class ContactListMirror {

    /**
     * Looked up on every call; PimStore.getInstance creates the contact store the first time and
     * returns that same store afterwards.
     */
    private static PimStore getStore() {
        return PimStore.getInstance(PIM.CONTACT_LIST);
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

    /**
     * The store finds the stored contact by its UID, or by equal bytes when the item has no UID,
     * and changes nothing if no item matches.
     */
    public static void removeContact(byte[] contact, String listName) throws IOException {
        getStore().remove(contact, listName);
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

    public static int stringArraySize(int field) {
        return getStore().stringArraySize(field);
    }

    public static int maxValues(int field) {
        return getStore().maxValues(field);
    }

    public static int maxCategories() {
        return getStore().maxCategories();
    }

    /**
     * True only when the store allows categories; PimStore.maxCategories returns 0, so this answer
     * is false.
     */
    public static boolean checkCategorySupport() {
        return getStore().maxCategories() != 0;
    }

    /**
     * Always empty, matching a store that keeps no categories.
     */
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
