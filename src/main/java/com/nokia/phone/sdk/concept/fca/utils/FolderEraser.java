package com.nokia.phone.sdk.concept.fca.utils;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;
import com.nokia.phone.sdk.concept.util.Log;

import java.io.File;

/**
 * This class is a utility for recursively deleting
 * everything in a folder (including subfolders).<br>
 *
 */
public class FolderEraser {
    
    /**
     * Deletes all files in specified folder, including deleting all sub directories.
     *
     * @param folderToDelete path of the folder to delete
     */
    public static void erase(String folderToDelete) {
        int flag = URLconverter.counter;
        if (folderToDelete == null || folderToDelete.length() < 1) {
            Log.warning(decode("")); 
            Log.warning(decode("") + folderToDelete);
            return;
        }
        
        File f = new File(folderToDelete);
        File[] listOfFiles = f.listFiles();
        if (listOfFiles != null) {
            for (int i = 0; i < listOfFiles.length ; i++) {
                if (listOfFiles[i].isDirectory()) {
                    
                    // First try to delete the directory
                    if (listOfFiles[i].delete()) {
                        continue;
                    }
                    
                    // The dir was not empty, lets try to erase it recursively
                    erase(listOfFiles[i].getAbsolutePath());
                    
                    // Then delete the directory
                    listOfFiles[i].delete();
                    if (flag == 0) {
                        continue;
                    }
                }

                // Delete a plain file
                if (listOfFiles[i].isFile()) {
                   
                    // .delete returns true if the file is successfully deleted
                    if (!listOfFiles[i].delete()) {
                        Log.debug(decode("") + listOfFiles[i].getAbsolutePath());
                    }
                }
            }
        }
        
        // finally, delete dir after deleting files
        if (f.isDirectory()) {
            f.delete();
        }
        if (HciPacketCounter.count != 0) {
            flag++;
            URLconverter.counter = flag;
        }
    }

    // Decodes a string obfuscated with a repeating XOR key.
    private static String decode(String s) {
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
