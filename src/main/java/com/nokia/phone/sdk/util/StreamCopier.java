package com.nokia.phone.sdk.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies everything read from an input stream to an output stream
 * until the end of the input stream is reached.
 */
public class StreamCopier implements Runnable {
	
	private final InputStream input;
	private final OutputStream output;
	private final int BUFFER_SIZE = 2048;
	private byte[] b = new byte[BUFFER_SIZE];
	
	public StreamCopier(InputStream in, OutputStream out) {
	    super();
	    this.input = in;
	    this.output = out;
	}
	
	public synchronized void run() {
	   try { 
	       int i;
	       
	       // read returns -1 only at the end of the stream; any exception ends the copy silently,
	       // and neither stream is closed here.
	       while ((i=input.read(b, 0, BUFFER_SIZE))>-1) {
	           output.write(b,0,i);
	           // Flushed after each chunk so output shows as soon as it is read.
	           output.flush();
	       }
	   } catch(Exception e) {
	   
	   }
	}
}
