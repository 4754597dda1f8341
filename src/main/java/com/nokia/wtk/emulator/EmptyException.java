/*
 * A checked exception that declares no members, so only the implicit no-argument constructor
 * exists.
 */
package com.nokia.wtk.emulator;

public class EmptyException extends Exception {
   }
