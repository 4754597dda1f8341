package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.JAD;

import java.io.File;

/**
 * Checks JAR size and the actual file size to match.
 * Enforces the size of the jar file to be under defined limit
 */
class JARSizeCheck extends JADJARCheck {

	private long max = 0x00000000L;

	JARSizeCheck(long maxByteSize) {
		max = maxByteSize; 
	}

	/**
	 * Perform the check 
	 * @return See PASS, FAIL, JAR_SIZE_INVALID and JAR_TOO_LARGE
	 */
	int check(JAD jad) {
		try {
			String sizeInString = jad.getAttribute("MIDlet-Jar-Size");
			// The declared size is parsed as an int; a missing or non-numeric value gives
			// JAR_SIZE_INVALID.
			long jadJarSize = Integer.parseInt(sizeInString);
			String jar = jad.resolveJAR();
			long jarsize = (new File(jar)).length();
			// The declared size is compared before the limit, so a mismatch is reported even when
			// the JAR is also too large.
			if (jarsize != jadJarSize) {
				System.out.println("WARNING: Jar size defined in JAD file doesn't match actual jar filesize.");
				return JAR_SIZE_INVALID;
			}
			if (jarsize > max) {
				System.out.println("WARNING: Jar file is too large to run on actual device.");
				return JAR_TOO_LARGE;
			}
			return PASS;
		} catch(NumberFormatException nfe) {
			return JAR_SIZE_INVALID;
		} catch(Exception e) {
			return FAIL;
		}
	}
}
