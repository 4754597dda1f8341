package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.JAD;
import com.nokia.phone.sdk.util.ManifestParser;

import java.util.jar.JarFile;
import java.util.jar.Manifest;

/** Checks that such attribute exists in both files as a pair and their values are identical. */
class JADandJARattribute extends JADJARCheck {

	private String attribute;
	private boolean jad_mandatory = true;
	private boolean jar_mandatory = true;

	JADandJARattribute(String attributeName) {
		init(attributeName, true, true); // both mandatory
	}
	JADandJARattribute(String attributeName, boolean both_mandatory) {
		init(attributeName, both_mandatory, both_mandatory); // rule is "both or nothing"
	}
	JADandJARattribute(String attributeName, boolean jad_mandatory, boolean jar_mandatory) {
		init(attributeName, jad_mandatory, jar_mandatory);
	}

	private void init(String a, boolean jm, boolean rm) {
		attribute = a;
		jad_mandatory = jm;
		jar_mandatory = rm;
	}
	
	/**
	 * Perform the check.
	 * @return PASS, FAIL or MISSING_MANIFEST
	 */
	int check(JAD jad) {
		String jadAttribute = jad.getAttribute(attribute);

		// A missing JAD attribute fails only when the JAD is required; when neither file requires
		// it, the JAR is not opened at all.
		if ( jadAttribute == null  ) {
			if ( jad_mandatory ) {
				System.out.println( "WARNING: JAD file doesn't define required attribute " + attribute );
				return FAIL ;
			}
			else
				if ( !jar_mandatory )
					return PASS; // if neither jar nor jad mandatory, exit here
		}
		try {
			String filename = jad.resolveJAR();
			// The JAR is opened without signature verification, since only the manifest is read.
			JarFile jfile = new JarFile(filename, false);
			Manifest manifest = jfile.getManifest();
			if ( manifest == null ) {
				System.out.println("WARNING: JAR file is missing manifest file.");
				return MISSING_MANIFEST;
			}
			String jarAttribute = (new ManifestParser(manifest)).getAttribute(attribute);
			if ( jar_mandatory && jarAttribute == null ) {
				System.out.println( "WARNING: JAR file doesn't define required attribute " + attribute );
				return FAIL ;
			}
			// values are only compared when both files define the attribute
			if ( jarAttribute != null && jadAttribute != null ) {
				if ( !jadAttribute.equals(jarAttribute) ) {
					System.out.println( "WARNING: JAD file and JAR manifest have differing values for attribute " + attribute );
					return FAIL ;
				}
			}
			return PASS;
		}
		catch(Exception je) {
			return FAIL;
		}
	}
}
