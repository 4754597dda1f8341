/*
 * Serializes all entries of the phonebook singleton into one byte array through
 * PhonebookEntry.entryArray2Bytes.
 */
package com.nokia.phone.sdk.concept.mirrors.phonebook;

import com.nokia.phone.sdk.concept.phonebook.Phonebook;
import com.nokia.phone.sdk.concept.phonebook.PhonebookEntry;
import com.nokia.phone.sdk.concept.util.Protection;

public class PhonebookMirror implements Protection {

    public static byte[] getPhonebookEntries() {
        return PhonebookEntry.entryArray2Bytes(Phonebook.getInstance()
                .getEntries());
    }
}
