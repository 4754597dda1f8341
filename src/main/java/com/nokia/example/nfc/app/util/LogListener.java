/*
 * Callback that receives a single added log line as a String.
 */
package com.nokia.example.nfc.app.util;

public interface LogListener
{
    void lineAdded(String line);
}
