package com.nokia.phone.sdk;

import com.nokia.phone.sdk.util.JAD;

import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for jad/jar checks
 */
abstract class JADJARCheck {

	final static int PASS = 0;
	final static int FAIL = 1;
	final static int JAR_SIZE_INVALID = 2;
	final static int JAR_TOO_LARGE = 3;
	final static int DATA_TOO_LARGE = 5;
	final static int MISSING_MANIFEST = 4;


	
	/**
	 * Perform the check
	 * @param jad - JAD file to check.
	 * @return - exit code, one of PASS, FAIL or specific exit code
	 */
	abstract int check(JAD jad);
	
	/** 
	 * Perform all necessary checks, stopping at the first one that does not pass
	 * @param jad - the JAD object.
	 * @param checks - the list of checks (null = empty list)
	 * @return - PASS, the result of the first failing check, or FAIL on exception.
	 */
	static int performChecks(JAD jad, List checks) {
		// Checks run in list order and stop at the first result other than PASS; a null list
		// passes.
		int result = PASS;
		if (checks == null)
			result = PASS;
		else
		{
			try {
				Iterator i = checks.iterator();
				while (result == PASS && i.hasNext())
					result = ((JADJARCheck)(i.next())).check(jad);
			}
			catch(Exception e) {
				// An exception thrown by any check, including a list element that is not a
				// JADJARCheck, is reported as FAIL.
				result = FAIL;
			}
		}
		return result;
	}
	
	
}
