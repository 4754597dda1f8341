/*
 * Loads an optional API class and its constants class from a jar through reflection and exposes
 * register, unregister, query and shutdown-delay calls on one instance of that API. The
 * constructor resolves every method and field once. Each later call checks the active flag first
 * and returns false, null or nothing while it is unset. A rejected or failed registration clears
 * the flag, so every call after it does nothing until a new wrapper is built.
 */
package com.nokia.phone.sdk.util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * This wrapper allows the NCF to be optional (or even just included in the
 * build for a platform/phone type). It uses reflection to invoke with the NCF
 * classes if available. If it can't find the classes or fails to initialise
 * correctly it doesn't throw exceptions, just sets the active flag to false
 */

public class NCFInitWrapper {

	/**
	 * The single API object that every reflective call is invoked on, created through its
	 * no-argument constructor.
	 */
	Object instance;

	Field registeredValueField;

	Field phoneNumberField;

	Field instanceIdField;

	Method setShutdownDelayMethod;

	Method queryMethod;

	Method unregisterMethod;

	Method registerMethod;

	private boolean active;

	/**
	 * Any Throwable leaves active false, including a missing jar or the NoClassDefFoundError
	 * raised by classForName. Callers must therefore check isNcfActive instead of catching
	 * anything.
	 */
	public NCFInitWrapper(String jarLocation) {
		try {
			String filename = jarLocation + File.separator
					+ decodeNcfString("") + File.separator + decodeNcfString("")
					+ File.separator + decodeNcfString("");
			File jarFile = new File(filename);
			// The parent loader is the loader of this class, so classes it can already see resolve
			// through the parent before the jar is searched.
			URLClassLoader urlcl = new URLClassLoader(new URL[] { jarFile
					.toURL() }, this.getClass().getClassLoader());

			Class apiClass = urlcl.loadClass(decodeNcfString(""));
			Class constantsClass = urlcl.loadClass(decodeNcfString(""));
			instance = apiClass.newInstance();

			// The String-typed parameter class is resolved once into the static stringClass cache,
			// and the query method lookup reuses it.
			registerMethod = apiClass.getMethod(decodeNcfString(""),
					new Class[] { stringClass != null ? stringClass
							: (stringClass = classForName(decodeNcfString(""))) });
			unregisterMethod = apiClass.getMethod(decodeNcfString(""),
					new Class[] {});
			queryMethod = apiClass.getMethod(decodeNcfString(""), new Class[] {
					stringClass != null ? stringClass
							: (stringClass = classForName(decodeNcfString(""))) });
			setShutdownDelayMethod = apiClass.getMethod(decodeNcfString(""),
					new Class[] { Integer.TYPE });
			// These static fields are read later with a null target. One holds the success code
			// for register, and the other two are keys passed to the query method.
			registeredValueField = constantsClass.getField(decodeNcfString("")); //$NON-NLS-1$
			phoneNumberField = constantsClass.getField(decodeNcfString("")); //$NON-NLS-1$
			instanceIdField = constantsClass.getField(decodeNcfString("")); //$NON-NLS-1$
			active = true;
		} catch (Throwable t) {
			active = false;
		}
	}

	public boolean isNcfActive() {
		return active;
	}

	/**
	 * Returns true only when the API returns an Integer equal to the registered constant. A null
	 * or different result, or any exception, deactivates the wrapper.
	 */
	public boolean register(String ncfFile) {
		if (!active){
			return false;
		}
		try {
			// Passes the absolute path when it can be resolved, otherwise the name as given.
			File ncf = new File(ncfFile);
			ncfFile = ncf.getAbsolutePath();
		} catch (Exception e1) {
		}
		try {
			Integer result = (Integer) registerMethod.invoke(instance,
					new Object[] { ncfFile });
			if (result != null
					&& result.intValue() == registeredValueField.getInt(null)) {
				return true;
			}
		} catch (Exception e) {
		}
		active = false;
		return false;
	}

	public void unregister() {
		if (!active){
			return;
		}
		try {
			unregisterMethod.invoke(instance, new Object[] {});
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike register, a failed query returns null but leaves the wrapper active.
	 */
	public String getPhoneNumber() {
		if (!active){
			return null;
		}
		String phoneNum = null;
		try {
			phoneNum = (String) queryMethod.invoke(instance,
					new Object[] { phoneNumberField.get(null) });
		} catch (Exception e) {
		}
		return phoneNum;
	}

	public String getInstanceID() {
		if (!active){
			return null;
		}
		String instId = null;
		try {
			instId = (String) queryMethod.invoke(instance,
					new Object[] { instanceIdField.get(null) });
		} catch (Exception e) {
		}
		return instId;
	}

	public void setShutdownDelay(int delay) {
		if (!active){
			return;
		}
		try {
			// The int is boxed because the method was looked up with Integer.TYPE and
			// Method.invoke takes objects.
			setShutdownDelayMethod.invoke(instance,
					new Object[] { new Integer(delay) });
		} catch (Exception e) {
		}
	}

	static Class stringClass;

	/**
	 * Rethrows a missing class as NoClassDefFoundError, which the constructor's Throwable catch
	 * turns into an inactive wrapper.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

	}
	 /**
	  * XORs each character with one of five masks chosen by its index modulo 5, so index 5 reuses
	  * the first mask. Applying it twice returns the input.
	  */
	 private static String decodeNcfString(String s)
     {
           char[] data=s.toCharArray();
           int i=0, size=data.length;
           while(i<size)
           {
                 int mask = 0;
                 switch(i%5)
                 {
                 case 0 : mask = 0x6c;break;
                 case 1 : mask = 0x7c;break;
                 case 2 : mask = 0x7e;break;
                 case 3 : mask = 0x73;break;
                 case 4 : mask = 0x26;break;
                 }
                 data[i]^=mask;
                 ++i;
           }
           return new String(data);
     }
}
