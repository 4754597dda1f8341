/*
 * Concrete factory that ConnectionFactory.getInstance loads by class name; each open call is
 * passed straight to Connector.
 */
package com.nokia.example.nfc.app.util.connector;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Keep the implicit public no-argument constructor, because getInstance creates this class by
 * reflection.
 */
public class JSR257ConnFactory extends ConnectionFactory {
	public Connection open(String url) throws IOException {
		return Connector.open(url);
	}	
}
