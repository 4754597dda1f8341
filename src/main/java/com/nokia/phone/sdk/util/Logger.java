/*
 * Offers static print and println methods whose bodies are empty, so every call returns without
 * output.
 */
package com.nokia.phone.sdk.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

public class Logger {
    static Socket socket = null;
    static OutputStream os = null;
    static PrintStream out = null;

    public static void print(String str) {
    }    

    public static void println(String str) {
    }
}
