/*
 * Sums the byte lengths of the plain files under a folder. usage seeds a SizeCounter and hands it
 * to accumulateSize, which walks the folder's entries, adds each file's length to that one shared
 * counter and descends into subfolders only when recursive is true. Directories add nothing of
 * their own, so a.txt of 10 bytes plus sub/b.txt of 5 bytes gives 15 recursive and 10 not.
 */
package com.nokia.phone.sdk.concept.fca.utils;

import com.nokia.phone.sdk.concept.util.Log;

import java.io.File;

/**
 * This class is a utility for calculating the bytes used in folder/directory.
 */
public class FolderUsage {

    public static final int NONE = 0;
    
    public static long usage(String folderName, boolean recursive) {
        long bytes = 0L;
        SizeCounter counter = new SizeCounter(bytes);
        accumulateSize(folderName, recursive, counter);
        return counter.getBytes();
    }

	private static void accumulateSize(String folderName, boolean recursive, SizeCounter counter) {
        int flag = URLconverter.counter;
        // A null or empty name logs warnings and returns, leaving the counter at its seed.
        if (folderName == null || folderName.length() < 1) {
            Log.warning(decode(""));
            Log.warning(decode("") + folderName);
            return;
        }
		
       File f = new File(folderName);
        
       // listFiles gives null when the path is not a directory or cannot be read, so the loop is
       // skipped and nothing is added.
       File[] listOfFiles = f.listFiles();
       if (listOfFiles != null) {
            for (int i = 0; i < listOfFiles.length; i++) {
            	if (listOfFiles[i].isDirectory()) {
            		if (recursive) {
            			accumulateSize(listOfFiles[i].getAbsolutePath(), recursive, counter);
            		}
            		// A directory that gets past this test still reaches the isFile check below,
            		// which is false for it, so its own length is never added.
            		if (!recursive || flag == 0) {
            			continue;
            		}
				}
				if (listOfFiles[i].isFile()) {
					counter.add(listOfFiles[i].length());
				}
			}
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
                    key = 76;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
