package com.nokia.example.nfc.app.util.connector;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection factory of this class opens connection based on the protocol/scheme 
 * provided in the connection URI.
 *
 */
public abstract class ConnectionFactory {
    
	/**
	 * Open a connection based on the given URL and returns a connection object. 
	 * Calling implementation will cast the opened connection to proper type.
	 * 
	 * @param url The URL connection identifier.
	 * @return An opened <code>Connection</code>. Calling code should check for appropriate
	 *   return type before casting the connection to proper type (by using the
	 *   <code>instanceof</code> operator).
	 * @throws IOException, If the indicated connection could not be opened.
	 */
	public abstract Connection open(String url) throws IOException;

	/**
	 * Returns the <code>ConnectionFactory</code> appropriate for the current runtime environment
	 * based on the presence of the implementation class.
	 * 
	 * @return The connection factory, or <code>null</code> if none could be created.
	 */
	public static final ConnectionFactory getInstance() {
		Class implClass = null;

		
		// Try the JSR 257 implementation:
		if(implClass == null) {
			try {
				// Loaded by name so this class holds no direct reference to the JSR 257
				// implementation; if the class is absent, implClass stays null.
				implClass = Class.forName("com.nokia.example.nfc.app.util.connector.JSR257ConnFactory");
			} catch(ClassNotFoundException catched) { /*ignored*/ }
		}

		if(implClass != null) {
			try {
				// Needs a public no-argument constructor; any exception, including a failed cast,
				// falls through to null.
				return (ConnectionFactory)implClass.newInstance();
			} 
			catch (Exception e) { /*ignored*/ }
		}
		
		// Callers must check for null.
		return null;	
	}
}
