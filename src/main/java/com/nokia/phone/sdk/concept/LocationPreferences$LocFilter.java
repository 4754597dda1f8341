/*
 * Decides which files the location data-file chooser lists. Directories always pass so the user
 * can move between folders. A regular file passes only when its name has an extension, the shared
 * SimulatorBase.mode is 0, and the lowercased extension equals a decoded constant. The chooser's
 * description text comes from the same decode routine.
 */
package com.nokia.phone.sdk.concept;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class LocationPreferences$LocFilter extends FileFilter
{

    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }
        String extension = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // A dot at index 0 or as the last character yields no extension, so names such as ".x" or
        // "x." are rejected.
        if (i > 0 && i < s.length() - 1)
            extension = s.substring(i + 1).toLowerCase();
        if (extension != null && SimulatorBase.mode == 0)
            if (extension.equals(decode("")))
                return true;
            else
                return false;
        else
            return false;
    }

    public String getDescription()
    {
        return decode("");
    }

    private final LocationPreferences preferences;

    private LocationPreferences$LocFilter(LocationPreferences preferences)
    {
        this.preferences = preferences;
    }

    /**
     * The second argument is ignored; the panel passes null and only the preferences reference is
     * kept.
     */
    LocationPreferences$LocFilter(LocationPreferences preferences, LocationPreferences$EnabledListener panel)
    {
        this(preferences);
    }

    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0;
        // XOR each character with a five-value rolling key (an empty text stays empty)
        while (i < length)
        {
            int key;
            // The key repeats every five characters: index 0 and index 5 share the first key, and
            // index 7 takes the case-2 key because 7 % 5 is 2.
            switch (i % 5)
            {
            case 0:
                key = 51;
                break;

            case 1:
                key = 58;
                break;

            case 2:
                key = 25;
                break;

            case 3:
                key = 75;
                break;

            default:
                key = 105;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
