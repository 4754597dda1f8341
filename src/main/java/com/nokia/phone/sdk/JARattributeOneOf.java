/*
 * Checks that a JAR's manifest gives an allowed value for one attribute, as one of the checks run
 * over a JAD and its JAR. check resolves the JAR through the JAD, reads the attribute from its
 * manifest and compares it with the allowed list, where a null entry accepts an absent attribute.
 */
package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.JAD;
import com.nokia.phone.sdk.util.ManifestParser;

import java.util.jar.JarFile;
import java.util.jar.Manifest;

class JARattributeOneOf extends
        JADJARCheck
{
    private String attribute;
    private String[] values;

    JARattributeOneOf (String attribute, String[] values)
    {
        this.attribute = attribute;
        this.values = values;
    }

    int check (JAD jad)
    {
        try {
            JarFile jarfile = new JarFile(jad.resolveJAR(), false);
            Manifest mf = jarfile.getManifest();

            if(mf == null) {
                System.out.println("WARNING: JAR file is missing manifest file.");
                // A JAR with no manifest returns 4, unlike the 1 returned for an unsupported
                // value.
                return 4;
            }

            String value = new ManifestParser(mf).getAttribute(attribute);

            for (int i = 0; i < values.length; i++)
            {
                if (values[i] == null && value == null)
                {
                    return 0;
                }
                else if (values[i] != null && value != null &&
                         value.equals(values[i]))
                {
                    return 0;
                }
            }

            System.out.println("WARNING: Attribute value for " + attribute + " " +
                               "defined in JAR manifest is not supported.");
            return 1;
        }
        catch (Exception e)
        {
            // Any failure opening or reading the JAR also returns 1, but prints no warning.
            return 1;
        }
    }
}
