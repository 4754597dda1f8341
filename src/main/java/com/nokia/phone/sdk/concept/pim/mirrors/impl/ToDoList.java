package com.nokia.phone.sdk.concept.pim.mirrors.impl;

import com.nokia.phone.sdk.concept.pim.mirrors.impl.store.PimStore;

public class ToDoList {

    // When set, repeat rules stop after the first occurrence
    public static boolean enabled;

    private static synchronized PimStore getStore() {
        return PimStore.getInstance();
    }

    public int getUID() {
        return getStore().getUID();
    }

    public int maxValues(int field) {
        return getStore().maxValues(field);
    }

    public byte[] items(String listName) {
        return getStore().items(listName);
    }

    public String getAttributeLabel(int attribute) {
        return getStore().getAttributeLabel(attribute);
    }

    public String getArrayElementLabel(int attribute, int arrayElement) {
        return getStore().getArrayElementLabel(attribute, arrayElement);
    }

    public int[] getSupportedFields() {
        return getStore().getSupportedFields();
    }

    public int[] getSupportedAttributes(int field) {
        return getStore().getSupportedAttributes(field);
    }

    public int[] getSupportedArrayElements(int field) {
        return getSupportedArrayElements(field);
    }

    public int maxCategories() {
        return getStore().maxCategories();
    }

    public boolean checkCategorySupport() {
        return false;
    }

    public void removeToDo(byte[] todo, String listName) {
        PimStore store = getStore();
        store.removeToDo(todo, listName);
    }

    public String[] loadCategories() {
        return new String[0];
    }

    public String[] getListNames() {
        return getStore().getListNames();
    }

    public String[] getSupportedFormats() {
        return getStore().getSupportedFormats();
    }

    public String getFieldLabel(int field) {
        return getStore().getFieldLabel(field);
    }

}
