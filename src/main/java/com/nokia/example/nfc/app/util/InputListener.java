/*
 * Callback that receives one input line together with its source.
 */
package com.nokia.example.nfc.app.util;

public interface InputListener
{
    void notifyInput(String input, Object source);
}
