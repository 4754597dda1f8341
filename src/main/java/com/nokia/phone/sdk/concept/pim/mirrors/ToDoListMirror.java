/*
 * Answers to-do-list requests by delegating to the to-do PimStore instance, which holds the stored
 * items and what the list supports. Category support is answered here instead: none, and an empty
 * category list.
 */
package com.nokia.phone.sdk.concept.pim.mirrors;

import com.nokia.phone.sdk.concept.pim.mirrors.impl.store.PimStore;

import javax.microedition.pim.PIM;

public class ToDoListMirror {

    // When set, repeat rules stop after the first occurrence
    public static boolean enabled;

    /**
     * Synchronized on the class; PimStore.getInstance is itself synchronized and returns the one
     * to-do store.
     */
    private static synchronized PimStore getStore() {
        return PimStore.getInstance(PIM.TODO_LIST);
    }

    public static int getUID() {
        return getStore().getUID();
    }

    public static int maxValues(int field) {
        return getStore().maxValues(field);
    }

    public static byte[] items(String listName) {
        return getStore().items(listName);
    }

    public static String getAttributeLabel(int attribute) {
        return getStore().getAttributeLabel(attribute);
    }

    public static String getArrayElementLabel(int attribute, int arrayElement) {
        return getStore().getArrayElementLabel(attribute, arrayElement);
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

    public static int maxCategories() {
        return getStore().maxCategories();
    }

    /**
     * Always false, without asking the store.
     */
    public static boolean checkCategorySupport() {
        return false;
    }

    /**
     * Declares no IOException: PimStore.removeToDo rethrows a failed save of the list file as a
     * RuntimeException.
     */
    public static void removeToDo(byte[] todo, String listName) {
        PimStore store = getStore();
        store.removeToDo(todo, listName);
    }

    public static String[] loadCategories() {
        return new String[0];
    }

    public static String[] getListNames() {
        return getStore().getListNames();
    }

    public static String[] getSupportedFormats() {
        return getStore().getSupportedFormats();
    }

    public static String getFieldLabel(int field) {
        return getStore().getFieldLabel(field);
    }

}
