package com.nokia.phone.sdk;

/**
 * UEIEmulator class executes command for the emulator runtime starting from the
 * UEI user interface.
 * 
 */
public class UEIEmulator {

    /**
     * Started from UEI.
     * 
     * @param args
     *                Emulator initialization arguments
     */
    public static void main(String[] args) {

        // Starts the Emulator.
        Emulator emulator = new Emulator();

        // Runs the emulator in UEI mode and exits with its result code.
        System.exit(emulator.runFromUEI(args));
    }
}
