/*
 * Echoes log data sent over TCP to standard output, taking the port from the first argument. It
 * serves one client at a time: each byte read is printed until that client closes, and then the
 * next connection is accepted. On an IOException it prints the exception, closes both sockets and
 * binds the port again in the outer loop, so it runs until the process is killed.
 */
package com.nokia.phone.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

class LogServer {

    void usage() {
        System.out.println("Usage:\n "+getClass().toString()+" <port number>\n"
                +"\n"
                +"   <port number>\n"
                +"   TCP/IP port from where to read the log data.\n"
                );
    }

    public static void main(String[] args) {
        new LogServer().go(args);
    }

    public void go(String[] args) {
        if (args.length<1) {
            usage();
            return;
        }
        int portNo = 0;
        try {
            // A non-numeric argument such as "abc" throws here, so usage is printed and the server
            // never starts.
            portNo = Integer.parseInt(args[0]);
        } catch (Exception e) {
            usage();
            return;
        }

        ServerSocket server = null;
        Socket clientSocket = null;

        System.out.println("Starting server...");

        while (true) {
			try {
			    server = new ServerSocket (portNo);
			    while (true) {
		            clientSocket = server.accept();
		            System.out.println("Connection accepted.");
		            InputStream is = clientSocket.getInputStream();
		            int ch;
		            // Each byte is printed as the char with the same value, so multi-byte
		            // characters are not reassembled.
		            while ((ch = is.read())!=-1) {
		                System.out.print((char)ch);
		            }
			    }
			} catch (IOException e) {
			    System.out.println ("Exception:" + e);

			    // Closing the server socket releases the port so the next pass of the outer loop
			    // can bind it again.
			    try {
			        if (clientSocket!=null)
			            clientSocket.close();
			        if (server!=null)
			           server.close();
			    } catch (Exception e2) {
			    }
			}

        }

    }
}
