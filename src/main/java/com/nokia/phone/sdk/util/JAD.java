package com.nokia.phone.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

/**
 * A Java Application Descriptor read from a file: "Name: value" lines.
 * A null path means no descriptor; every attribute is then absent.
 */
public class JAD {

    private final String m_path;
    private final Properties m_attributes = new Properties();

    public JAD(String path) {
        m_path = path;
        // With no path, the descriptor stays empty and every attribute is absent.
        if (path == null)
            return;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // The split is at the first colon only, so values may contain colons, such as
                    // URLs. Lines without a name are skipped, and a repeated name keeps its last
                    // value.
                    if (colon > 0)
                        m_attributes.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A read failure is only logged. Attributes read before it are kept.
            System.err.println("Emulator: Cannot read JAD file " + path + ".");
        }
    }

    /** @return the attribute's value, or null when the descriptor lacks it. */
    public String getAttribute(String name) {
        return m_attributes.getProperty(name);
    }

    /**
     * @return the path of the JAR named by MIDlet-Jar-URL: a relative URL resolves against the
     *         JAD's folder, a file URL gives its path; null when there is no descriptor or URL.
     */
    public String resolveJAR() {
        String url = getAttribute("MIDlet-Jar-URL");
        if (m_path == null || url == null || url.length() == 0)
            return null;
        if (url.startsWith("file:")) {
            try {
                return new File(new URL(url).getPath()).getAbsolutePath();
            } catch (Exception e) {
                // For a malformed file URL, the text after "file:" is used as the path.
                return url.substring("file:".length());
            }
        }
        // URLs with another scheme and absolute paths are returned unchanged.
        if (url.indexOf("://") > 0 || new File(url).isAbsolute())
            return url;
        File folder = new File(m_path).getAbsoluteFile().getParentFile();
        // Relative URLs resolve against the JAD's folder, so /a/b/app.jad with "app.jar" gives
        // /a/b/app.jar.
        return new File(folder, url).getAbsolutePath();
    }
}
