package com.nokia.phone.sdk.concept.mirrors.wma.io.file;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The key=value lines of an SMS file. A line is split at its first '=', so keys may hold
 * spaces ("Destination address=...") and values may hold '='. Lines without '=' are skipped.
 */
public class SMSFile {

    private Hashtable properties = new Hashtable();

    public void load(InputStream in) throws IOException {
        // The reader decodes with the platform's default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq >= 0) {
                // A repeated key keeps its last value. Spaces around '=' are kept, so "a = b"
                // gives key "a ".
                properties.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    public void setProperty(String key, String value) {
        // Hashtable throws NullPointerException for a null key or value.
        properties.put(key, value);
    }
}
