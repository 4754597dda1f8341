/*
 * Times 100 reads of one record through four RmsConnection implementations and shows the results
 * on a form. The Run command starts a thread that calls execute: init clears the form and, only
 * when no record stores exist, writes the same string through each connection; test then opens
 * each connection, reads and checks the data 100 times, closes it and reports the elapsed
 * milliseconds. The Delete command starts a thread that removes every record store and the file
 * held by the file-based connection. startTiming, stopTiming and getTime share two time fields, so
 * they must be called in that order.
 */
package com.nokia.example;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import javax.microedition.rms.RecordStore;

/**
 * Compares the read times of several RmsConnection implementations: a plain RecordStore,
 * a badly used one, a cached one and a file based one.
 */
public class RmsMidlet extends MIDlet implements CommandListener {
    private Command exit;
    private Command run;
    private Command delete;
    private Form form;

    private RmsConnection basicRms = new BasicRms();
    private RmsConnection badRms = new BadRms();
    private RmsConnection cacheRms = new CacheRms();
    private RmsConnection fileRms = new FileRms();
    /**
     * Written by populateStore and expected by every read in test, so both sides must use this
     * same string.
     */
    private final String recordData = "some dummy data for record";

    public RmsMidlet() {

        form = new Form("RMS");
        exit = new Command("Exit", Command.EXIT, 1);
        run = new Command("Run", Command.SCREEN, 1);
        delete = new Command("Delete", Command.SCREEN, 1);
        form.addCommand(exit);
        form.addCommand(run);
        form.addCommand(delete);
        form.setCommandListener(this);
    }

    public void startApp() { Display.getDisplay(this).setCurrent(form); }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            destroyApp(true);
            notifyDestroyed();
        }
        else if (c == run) {
            // The work runs on its own thread so that this callback returns at once.
            new Thread(new Runnable() { public void run() { execute();}}).start();
        }
        else if (c == delete) {
            new Thread(new Runnable() { public void run() { reset();}}).start();
        }
    }

    private void log(String s) {
        form.append(s + "\n");
    }

    private void clear() {
        form.deleteAll();
    }

    private void execute() {
        init();
        log("Starting test...");

        String s1 = test(basicRms);
        log("Basic RecordStore:\n" + s1);

        String s2 = test(badRms);
        log("Bad RecordStore:\n" + s2);

        String s3 = test(cacheRms);
        log("Cache RecordStore:\n" + s3);

        String s4 = test(fileRms);
        log("File RecordStore:\n" + s4);

        log("Test done");
    }

    private void init() {        clear();
        String[] s = RecordStore.listRecordStores();
        // A null list means this suite has no stores yet. If even one store exists, none of the
        // four is written, so Delete is needed before stores are filled again.
        if (s == null) {
            log("Populating recordstores...");

            populateStore(basicRms);
            populateStore(badRms);
            populateStore(cacheRms);
            populateStore(fileRms);

            log("Populating recordstores done");
        }
    }

    /**
     * To create and populate the recordstores for the test
     */
    private void populateStore(RmsConnection rms) {
        try {
            rms.open();
            rms.set(recordData.getBytes());
        }
        catch (Exception e) {
            log("Can not populate recordstores with the " + rms.getClass() +"!");
        }
        finally {
            // This runs even when open or set failed.
            rms.close();
        }
    }

    /**
     * To delete the recordstores
     */
    private void reset() {
        clear();
        log("Deleting recordstores...");

        String[] s = RecordStore.listRecordStores();
        // The null check skips the loop when there are no stores to delete.
        for (int i = 0; s != null && i < s.length; i++) {
            try {
                RecordStore.deleteRecordStore(s[i]);
            }
            catch (Exception e) {
                log("Deleting of the recordstore " + s[i] + " failed!");
            }
        }
        // The cast depends on fileRms having been created as a FileRms.
        try {
            ((FileRms)fileRms).delete();
        }
        catch (Exception e) {
            log("Deleting of the recordstore FileRms failed!");
        }

        log("Deleting recordstores done");
    }

    private String test(RmsConnection rms) {
        String rtn = "";
        try {
            // The timed span includes open and close as well as the reads, so for CacheRms the
            // only real record read falls inside open.
            startTiming();
            rms.open();
            for (int i = 0; i < 100; i++) {
                byte[] b = rms.get();
                // getBytes in populateStore and this constructor both use the platform default
                // encoding, which keeps the round trip equal. A null record throws here and is
                // reported as a general error.
                String s = new String(b);
                checkEquals(recordData, s);
            }
            rms.close();
            stopTiming();
            rtn = getTime();
        }
        catch (SecurityException e) { rtn = "Not allowed to test"; }
        catch (DataMatchException m) { rtn = "Tested data does not match"; }
        catch (Exception e) { rtn = "Error in running the test"; }
        finally { rms.close(); }
        return rtn;
    }

    /**
     * Unchecked, so it passes out of checkEquals without a throws clause and is caught in test to
     * report a mismatch.
     */
    private static class DataMatchException extends RuntimeException {
        private final RmsMidlet midlet;
        private DataMatchException(RmsMidlet midlet) {
            this.midlet = midlet;
        }
    }

    private void checkEquals(String expected, String actual) {
        // compareTo gives 0 only for equal strings.
        if (expected.compareTo(actual) != 0) {
            throw new DataMatchException(this);
        }
    }

    private long startTime;
    private long stopTime;
    private void startTiming() { startTime = System.currentTimeMillis();}
    private void stopTiming() { stopTime = System.currentTimeMillis();}
    /**
     * With a start of 1000 and a stop of 1250, this returns "250 ms".
     */
    private String getTime() { return (new Long(stopTime - startTime)).toString() + " ms"; }
}
