/*
 * Reads NMEA sentences one line at a time on a background thread, from a serial port or from a log
 * file when one is configured, and turns them into location, orientation and provider-state
 * updates. Each pass of the run loop reads a line, feeds it to NmeaParser, and uses the HDOP check
 * and three timeouts to move state between AVAILABLE, TEMPORARILY_UNAVAILABLE and OUT_OF_SERVICE.
 * At the listener interval it pushes a location to ProviderDelegate and the listener. getLocation
 * instead polls NmeaParser.lastReadTime until a fix appears or its timeout passes. restartUpdating
 * starts a fresh thread once the loop has ended through inactivity.
 */
package com.nokia.phone.ri.location;

import com.nokia.phone.sdk.concept.event.LocationEventHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.Orientation;

public class GpsLocationProvider extends LocationProvider implements Runnable {

    protected static GpsLocationProvider instance = null;

    protected LocationListener listener = null;
    /**
     * Starts as TEMPORARILY_UNAVAILABLE and becomes AVAILABLE only once a parsed line passes
     * checkHDOPs.
     */
    protected int state = TEMPORARILY_UNAVAILABLE;
    /**
     * When not AVAILABLE, this value overrides state in getState, and the run loop skips reading.
     */
    protected int emulatedState = AVAILABLE;

    /** utc time of when the last time an update was made */
    protected long lastUpdate;

    /** time when was considered as the {@link #AVAILABLE} state last time */
    protected long lastAvailableTime;

    /**
     * A line whose HDOP is above this value, or missing, does not count as a good fix; the
     * MAX_HDOP_ALLOWED property can override it.
     */
    protected float MAX_HDOP_ALLOWED = 4.0f;

    /**
     * A finished Thread cannot be started again, so restartUpdating replaces this field with a new
     * Thread on each restart.
     */
    protected Thread updatingThread = new Thread(this);

    /** time of the last call to the provider API */
    protected long lastCall = 0L;

    /**
     * Set by the run loop when it ends; volatile because restartUpdating reads it before taking
     * readLock.
     */
    protected volatile boolean isUpdatingEnded = false;
    protected boolean isUpdatingStarted = false;

    /** if true, a running or next {@link #getLocation(int)} call is interrupted */
    protected boolean isReset = false;

    /** minimum delay between updates to the listener */
    protected final int DEFAULT_INTERVAL = 2; // 2 sec
    /**
     * Listener interval in milliseconds; when it is 0 the run loop never sends timed location
     * updates.
     */
    protected long interval = DEFAULT_INTERVAL * 1000L; // convert to msec

    /**
     * Seconds getLocation waits when its timeout argument is -1.
     */
    protected final int DEFAULT_TIMEOUT = 2; // 2 sec

    /* Reading from Port. */
    protected InputConnection port;
    /**
     * Stream that readLine reads from: the port's stream or a FileDataInputStream; null when
     * nothing is open or a non-looping file has ended.
     */
    protected InputStream is;
    /**
     * Line buffer of 128 bytes, allocated when a source opens and set to null by releaseResources;
     * while null, every pass counts as having no data.
     */
    byte[] buf = null;
    /**
     * Number of bytes stored in buf by the last readLine call.
     */
    int bufcount = 0;
    /**
     * True only after readLine completes a line; the run loop clears it at the end of each pass.
     */
    boolean isBufValid = false;

    /** 
     * timeout before changing to TEMPORARILY_UNAVAILABLE from the AVAILABLE state (in seconds)
     */
    int poorSignalAvailableTimeout = 3;

    /** 
     * timeout before changing to OUT_OF_SERVICE state (in seconds)
     */
    int poorSignalTimeout = 60;

    /** 
     * timeout before changing from TEMPORARILY_UNAVAILABLE to OUT_OF_SERVICE state
     * when no data is received (in seconds)
     */
    int noSignalTimeout = 1;

    /** inactivity timeout for automatic updatingThread shutdown */
    int shutdownTimeout = 10;

    boolean debugEnabled = true;

    /**
     * When set, the file replaces the serial port as the source, and readLine may reopen it at end
     * of file.
     */
    protected String logfilename = null;
    protected boolean logfileLoop = false;
    /**
     * While false, the run loop skips reading, and setApiEnabled holds state at OUT_OF_SERVICE.
     */
    protected boolean apiEnabled = true; // whether the location API is enabled

    /**
     * Held by the run loop for a whole pass, including its sleep, so restartUpdating cannot swap
     * threads in the middle of a pass.
     */
    protected Object readLock = new Object();

    /**
     * Handled by the run loop before its next read: it closes the current source and opens
     * logfilename.
     */
    protected boolean dataUpdatePending; // set when a new log file should be opened

    /**
     * State saved when the API is disabled; on re-enabling, only AVAILABLE is restored.
     */
    protected int lastState; // last state before location API was disabled

    /**
     * Ends the run loop after its current pass and keeps restartUpdating from starting a thread
     * until startProvider clears it.
     */
    protected boolean providerStopped = false;

    /** used in the reading state machine */
    private static final String SEARCHING_LINE = "SEARCHING_LINE";

    /**
     * readLine compares its state with these constants by reference, which holds because that
     * variable is only ever assigned these three objects.
     */
    private static final String READING_LINE = "READING_LINE ";

    private static final String COMPLETED_LINE = "COMPLETED_LINE";

    /**
     * Construction loads the configuration and then starts the update thread through init.
     */
    public GpsLocationProvider() {
        init();
    }

    /**
     * Each property is read in its own try block, so a missing or malformed value keeps its
     * default and is only logged. Several values go into static NmeaParser fields that every
     * instance shares.
     */
    protected void init() {
        final String className = GpsLocationProvider.class.getName();
        try {
            // Read first so later failures can be logged; only the exact value "true" enables
            // logging, and any exception disables it.
            String value = Configuration.getProperty(className, "debugEnabled");
            if ((value != null) && value.equals("true")) {
                debugEnabled = true;
                NmeaParser.debugEnabled = true;
            } else {
                debugEnabled = false;
                NmeaParser.debugEnabled = false;
            }
        } catch (Exception ex) {
            debugEnabled = false;
            NmeaParser.debugEnabled = false;
        }

        // Starts the inactivity timer at construction, so with no listener and no calls the thread
        // ends after shutdownTimeout seconds.
        lastCall = System.currentTimeMillis();
        try {
            String value = Configuration.getProperty(className, "poorSignalAvailableTimeout");
            if (value != null) {
                poorSignalAvailableTimeout = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex
                    + " Couldn't read poorSignalAvailableTimeout from file");
        }

        try {
            String value = Configuration.getProperty(className, "poorSignalTimeout");
            if (value != null) {
                poorSignalTimeout = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read poorSignalTimeout from file");
        }

        try {
            String value = Configuration.getProperty(className, "noSignalTimeout");
            if (value != null) {
                noSignalTimeout = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read noSignalTimeout from file");
        }
        try {
            String value = Configuration.getProperty(className, "shutdownTimeout");
            if (value != null) {
                shutdownTimeout = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read shutdownTimeout from file");
        }

        try {
            String value = Configuration.getProperty(className, "horizontalAccuracy");
            if (value != null) {
                NmeaParser.horizontalAccuracy = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read horizontal accuracy from file");
        }
        try {
            String value = Configuration.getProperty(className, "verticalAccuracy");
            if (value != null) {
                NmeaParser.verticalAccuracy = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read vertical accuracy from file");
        }
        try {
            String value = Configuration.getProperty(className, "bestHorizontalAccuracy");
            if (value != null) {
                NmeaParser.NOMINAL_HOR_ACCURACY = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read bestHorizontalAccuracy from file");
        }

        try {
            String value = Configuration.getProperty(className, "bestVerticalAccuracy");
            if (value != null) {
                NmeaParser.NOMINAL_VER_ACCURACY = Integer.parseInt(value);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read bestVerticalAccuracy from configuration");
        }

        try {
            String value = Configuration.getProperty(className, "logfile");
            if (value != null) {
                logfilename = value;
                debug("logfilename set to " + logfilename);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read property logfile from file");
        }

        try {
            String value = Configuration.getProperty(className, "logfileLoop");
            if (value != null) {
                logfileLoop = "true".equals(value);
                debug("logfileLoop set to " + logfileLoop);
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read property logfileLoop from file");
        }

        try {
            String value = Configuration.getProperty(className, "MAX_HDOP_ALLOWED");
            if (value != null) {
                // A malformed number throws NumberFormatException, which is caught below, and the
                // limit stays at 4.0.
                MAX_HDOP_ALLOWED = Float.valueOf(value).floatValue();
            }
        } catch (Exception ex) {
            debug(ex + " Couldn't read MAX_HDOP_ALLOWED from file");
        }

        // Started last so the run loop sees the configured log file and timeouts.
        if (!updatingThread.isAlive()) {
            updatingThread.start();
            debug("updatingThread started");
        }
    }

    /**
     * Replaces the line buffer under the object lock; readLine writes into whichever array is
     * current.
     */
    protected void setBuffer(byte[] bytes) {
        synchronized (this) {
            buf = bytes;
        }
    }

    /**
     * Get the provider state
     */
    public int getState() {
        // Every call counts as activity for the inactivity shutdown, including the run loop's own
        // calls.
        lastCall = System.currentTimeMillis();
        synchronized (this) {
            // The emulated state wins whenever it is not AVAILABLE; for example, emulated
            // OUT_OF_SERVICE with real AVAILABLE returns OUT_OF_SERVICE.
            if (emulatedState != AVAILABLE) {
                return emulatedState;
            }
            return state;
        }
    }

    /**
     * A file event swaps the log file and flags the run loop to reopen its source; a comm port
     * event changes nothing.
     */
    protected synchronized void dataChanged(int type, String logfilename) {
        if (type == LocationEventHandler.DATA_EVENT_TYPE_VALUE_FILE) {
            this.logfilename = logfilename;
            dataUpdatePending = true;
        } else if (type == LocationEventHandler.DATA_EVENT_TYPE_VALUE_COMM_PORT) {
        }
    }

    /**
     * Notifies the listener, with the emulated value, only when that value changes; the real state
     * is left as it is.
     */
    protected synchronized void setEmulatedState(int newState) {
        int previousState = emulatedState;
        emulatedState = newState;

        if (previousState != emulatedState && listener != null) {
            listener.providerStateChanged(this, emulatedState);
        }
    }

    /**
     * Setting the same value does nothing, so the listener hears only real transitions; 1 and 2 in
     * the log text are AVAILABLE and TEMPORARILY_UNAVAILABLE.
     */
    protected synchronized void setState(int newState) {
        if (state != newState) {
            debug("setState called with newState = "
                    + ((newState == 1) ? "AVAILABLE"
                            : (newState == 2) ? "TEMPORARILY_UNAVAILABLE"
                                    : "OUT_OF_SERVICE"));
            state = newState;

            if (listener != null) {
                listener.providerStateChanged(this, state);
            }
        }
    }

    /**
     * Disabling saves getState, which may be the emulated value, and forces OUT_OF_SERVICE.
     * Re-enabling restores the saved state only if it was AVAILABLE; otherwise the run loop must
     * see a good fix first. Example: AVAILABLE, disable → lastState 1, state 3; enable → state 1.
     */
    protected synchronized void setApiEnabled(boolean aApiEnabled) {
        if (apiEnabled == aApiEnabled) {
            return;
        }
        if ((lastState == -1) || !aApiEnabled) {
            lastState = getState();
        }
        apiEnabled = aApiEnabled;
        if (!apiEnabled) {
            setState(LocationProvider.OUT_OF_SERVICE);
        } else if (lastState == LocationProvider.AVAILABLE) {
            setState(lastState);
        }
    }

    /**
     * Clears the stop flag first; otherwise restartUpdating would refuse to start a new thread.
     */
    public void startProvider() {
        providerStopped = false;
        restartUpdating();
    }

    public void stopProvider() {
        // The run loop ends after its current pass and sets OUT_OF_SERVICE without notifying the
        // listener.
        providerStopped = true;
    }

    public boolean isApiEnabled() {
        return apiEnabled;
    }

    /** Resets the provider */
    public void reset() {
        isReset = true;
    }

    /**
     * Checks permission, counts the call as activity, and restarts the loop if it has ended. It
     * then rejects a timeout of 0 or below -1, and fails at once when OUT_OF_SERVICE. It returns
     * the first location parsed after the call, or throws LocationException once the timeout
     * passes; -1 means DEFAULT_TIMEOUT.
     */
    public Location getLocation(int timeout) throws LocationException, InterruptedException {
        debug("getLocation() called");
        int state = this.getState();
        debug("state is "+ ((state == 1) ? "AVAILABLE" : (state == 2) ? "TEMPORARILY_UNAVAILABLE" : "OUT_OF_SERVICE"));

        // To ensure Security Requirement
        SecurityHandler.checkPermission(31);

        lastCall = System.currentTimeMillis();
        long now = lastCall;
        restartUpdating();

        // check timeout param
        if ((timeout == 0) || (timeout < -1)) {
            throw new IllegalArgumentException();
        } else if (this.getState() == OUT_OF_SERVICE) {
            throw new LocationException();
        }

        boolean isFixed = false;
        boolean hasTimedOut = false;
        Location targetLocation = null;

        // set the timeout to default one if requested (-1)
        if (timeout == -1) {
            timeout = DEFAULT_TIMEOUT;
        }

        // Only a parse after this snapshot counts as new data; any different value qualifies, not
        // just a later one.
        long nParsed = NmeaParser.lastReadTime;
        // For example, timeout 5 gives 5000 ms.
        long ttl = (timeout > 0) ? timeout * 1000L : 0L;

        // With no new parse the loop checks again at once. It sleeps 100 ms only after a new parse
        // that yields no location, and in that state each pass queries the parser again, since
        // nParsed is not updated.
        while (!isFixed && !hasTimedOut) {
            // check timeout
            if (System.currentTimeMillis() - now > ttl) {
                // Once set, the update check below is skipped, so the loop exits after this pass;
                // for example, with ttl 2000 this happens once more than 2000 ms have passed.
                hasTimedOut = true;
            }

            // Once reset() is called, this call throws and isReset is cleared, so later calls
            // work again.
            if (isReset) { // handle provider restart
                isReset = false;
                throw new InterruptedException();
            }

            // check for position update; any other epoch time counts, as a looping or newly chosen
            // log file starts again at an earlier time of day
            if (!hasTimedOut && (NmeaParser.lastReadTime != nParsed)) {
                // Can be null when the parsed data holds no fix; polling then continues until the
                // timeout.
                targetLocation = NmeaParser.getLocation();

                if (targetLocation != null) {
                    isFixed = true;
                }
                try {
                    if (!isFixed) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException ex) {
                }
            }
        }

        if (isFixed) {
            // Publishes the fix to ProviderDelegate, as the run loop does for timed updates.
            ProviderDelegate.setLocation(targetLocation);
            return targetLocation;
        } else {
            throw new LocationException();
        }
    }

    /**
     * This is a method to set listener.
     */
    public void setLocationListener(LocationListener aListener, int interval, int timeout,
            int maxAge) throws IllegalArgumentException {
        // A null listener is removed without any permission or argument check. Registering the
        // same listener again leaves the old interval in place.
        debug("setLocationListener() called. Interval = " + interval+ " s");
        //listener should be removed
        if (aListener == null) {
            listener = null;
            debug("Setting listener to null");
            return;
        }

        // An interval of 0 means state changes only, so no permission is requested.
        if (interval == 0) {
            debug("Setting interval to 0. Only status updates available.");
            interval = 0;
        } else {
			try {
				SecurityHandler.checkPermission(31);
			} catch (InterruptedException ie) {
				// An interrupted permission prompt is reported as a SecurityException.
				throw new SecurityException(
						"Interrupted while trying to ask the user permission");
			}
		}

        // illegal param value
        if ((interval != -1) && (interval < 1) && (interval != 0)) {
            // Reached for intervals below -1, such as -5.
            debug("Illegal interval argument " + interval + " given for setLocationListener!");
            throw new IllegalArgumentException();
        } else if ((interval != -1) && ((timeout > interval) || (maxAge > interval)
                || ((timeout < 1) && (timeout != -1)) || ((maxAge < 1) && (maxAge != -1)))) {
            // Reached when timeout or maxAge exceeds the interval, or is neither -1 nor at least
            // 1. Examples: interval 5 with timeout 6; interval 0 with timeout 1. An interval of -1
            // skips these checks.
            throw new IllegalArgumentException();
        }

        // all ok, set the interval
        restartUpdating();
        // For example, interval 3 gives 3000 ms, and -1 gives 2000 ms.
        if (listener != aListener) {
            if (interval == -1) {
                this.interval = DEFAULT_INTERVAL * 1000;
            } else {
                this.interval = interval * 1000;
            }

            debug("Setting listener " + aListener + " with interval = " + this.interval + " ms");
            listener = aListener;
        }
    }

    public void run() {
        debug("run(): isUpdatingStarted=" + isUpdatingStarted);

        // Opens the log file if one is configured, otherwise the serial port; on failure is stays
        // null and each pass counts as having no data.
        openPortConnection();
        lastUpdate = System.currentTimeMillis();
        lastAvailableTime = lastUpdate;

        Location targetLocation = null;
        // Read once per thread start; later changes arrive through setEmulatedState.
        emulatedState = ProviderDelegate.getProviderState();
        while (!isUpdatingEnded && !providerStopped) {
            synchronized (readLock) { //should not be interrupted while reading connection
                if (apiEnabled && !providerStopped
                        && (emulatedState == AVAILABLE)) {
                    // Switches source before reading, so the next line comes from the newly chosen
                    // file.
                    if (dataUpdatePending) {
                        releaseResources();
                        openFileConnection();
                        dataUpdatePending = false;
                    }
                    // Can take up to about two seconds while it waits for a complete line.
                    readLine();
                    if ((buf != null) && isBufValid) {
                        String text = new String(buf, 0, bufcount);
                        debug("nmea[" + bufcount + "]>" + text);
                        NmeaParser.parse(text);
                        Orientation o = NmeaParser.getOrientation();
                        if (o != null) {
                            ProviderDelegate.setOrientation(o);
                        }

                        // A good fix sets AVAILABLE from any state, including OUT_OF_SERVICE, and
                        // restarts the timers below.
                        if (checkHDOPs()) //we have got a valid fix for sure
                        { //we must be in AVAILABLE state at this moment
                            setState(AVAILABLE);

                            lastAvailableTime = System.currentTimeMillis();
                        }
                        int s = getState();

                        // With defaults: lines keep arriving but none passes the HDOP check. After
                        // more than 3000 ms, AVAILABLE drops to TEMPORARILY_UNAVAILABLE and the
                        // timer resets. After more than 60000 ms more, the state becomes
                        // OUT_OF_SERVICE. A timeout of 0 or less disables its step.
                        if (s == TEMPORARILY_UNAVAILABLE) {
                            if ((poorSignalTimeout > 0)
                                    &&
                                    // last time we managed to get AVAILABLE state is longer than poorSignalTimeout seconds ago
                                    (System.currentTimeMillis() > lastAvailableTime
                                            + poorSignalTimeout * 1000)) {
                                setState(OUT_OF_SERVICE);
                            }

                        } else if (s == AVAILABLE) {
                            if ((poorSignalAvailableTimeout > 0)
                                    && (System.currentTimeMillis() > lastAvailableTime
                                            + poorSignalAvailableTimeout * 1000)) {
                                setState(TEMPORARILY_UNAVAILABLE);
                                // Restarts the timer so poorSignalTimeout counts from this drop.
                                lastAvailableTime = System.currentTimeMillis();
                            }
                        }
                    } else if ((buf == null) || ((buf != null) && !isBufValid)) {
                        // With no complete line, AVAILABLE drops at once. TEMPORARILY_UNAVAILABLE
                        // becomes OUT_OF_SERVICE after noSignalTimeout seconds, 1 by default,
                        // measured from the last good fix or drop.
                        int s = getState();

                        if (s == AVAILABLE) {
                            setState(TEMPORARILY_UNAVAILABLE);
                            lastAvailableTime = System.currentTimeMillis();

                        } else if (s == TEMPORARILY_UNAVAILABLE) {
                            if ((noSignalTimeout > 0)
                                    && (System.currentTimeMillis() > lastAvailableTime
                                            + noSignalTimeout * 1000)) {
                                setState(OUT_OF_SERVICE);
                            }
                        }
                    }
                }

                long now = System.currentTimeMillis();

                // timer interval was reached
                if (!providerStopped
                        && ((interval != 0) && (now - lastUpdate > interval))) {
                    lastUpdate = now;

                    // location data is only used when a valid line was read
                    // and the provider is available
                    if ((buf != null) && isBufValid && getState() == AVAILABLE) {
                        targetLocation = NmeaParser.getLocation();

                        if (targetLocation != null) {
                            ProviderDelegate.setLocation(targetLocation);
                            if (listener != null) {
                                listener.locationUpdated(GpsLocationProvider.this, targetLocation);
                            }
                        } else {
                            // we have no location data at the moment
                            if (listener != null) {
                                // A placeholder with null coordinates and NaN speed and course, so
                                // its isValid is false; the listener still gets a timed update.
                                LocationData loc = new LocationData(
                                        now, null, Float.NaN, Float.NaN, Location.MTE_SATELLITE,
                                        null, null);
                                listener.locationUpdated(GpsLocationProvider.this, loc);
                            }
                        }
                    } else {
                        if (listener != null) {
                            LocationData loc = new LocationData(
                                    now, null, Float.NaN, Float.NaN, Location.MTE_SATELLITE, null,
                                    null);
                            listener.locationUpdated(GpsLocationProvider.this, loc);
                        }
                    }
                }

                // Cleared so a later pass never reuses a line it did not read itself.
                isBufValid = false;
                //Take rest for yourelf!
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }

                if (providerStopped) {
                    debug("run(): Stopping update due to MIDlet shutdown.");
                    isUpdatingEnded = true;
                } else {
                    // check inactivity
                    long nowms = System.currentTimeMillis();
                    // Applies only with no listener; for example, shutdownTimeout 10 ends the loop
                    // once more than 10000 ms pass since lastCall.
                    if ((listener == null) && (lastCall != 0L)
                            && (nowms - lastCall > (shutdownTimeout * 1000))) {
                        debug("run(): Stopping update due to inactivity for " + shutdownTimeout
                                + "s");
                        isUpdatingEnded = true;
                    }
                }
            }
        }
        // After stopProvider the state is written directly, so the listener is not notified;
        // otherwise setState notifies it of OUT_OF_SERVICE.
        if (!providerStopped) {
            setState(OUT_OF_SERVICE);
        } else {
            this.state = LocationProvider.OUT_OF_SERVICE;
        }
        // The next thread reopens a source through openPortConnection.
        releaseResources();
    }

    private void restartUpdating() {
        // The update loop holds readLock for nearly all its time, so the lock is taken only once
        // the loop has ended.
        if (!isUpdatingEnded) {
            return;
        }
        // Checked again under the lock, so two callers cannot both start a thread.
        synchronized (readLock) {
            if (isUpdatingEnded && !providerStopped) {
                // Joining its own thread would wait forever, so the update thread skips the join.
                if (Thread.currentThread() != updatingThread) {
                    try {
                        updatingThread.join();
                    } catch (InterruptedException ex) {
                    }
                }
                isUpdatingEnded = false;
                updatingThread = new Thread(this);
                updatingThread.start();
            }
        }
    }

    /**
     * With buf null, each run loop pass counts as having no data until an open allocates a new
     * buffer. Close failures are ignored, and the fields are cleared anyway.
     */
    private void releaseResources() {

        buf = null;

        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
        is = null;

        try {
            if (port != null) {
                port.close();
            }
        } catch (IOException e) {
        }
        port = null;
    }

    /**
     * Skips bytes until '$', then copies bytes into buf until CR, LF or end of stream, never
     * storing the terminator. Each round reads only as many bytes as available() reports. If a
     * round ends before a terminator, the next round continues filling the same line. The wait is
     * about 2000 ms before giving up. Example: 30 bytes available holding "\n$GPGGA,...\r" give a
     * line that starts with '$' and a completed state.
     */
    protected void readLine() {
        long targettime = System.currentTimeMillis();
        boolean TIMEOUT = false;
        String state = SEARCHING_LINE;
        int bufIdx = 0;
        if (is != null) {
            int av = 0;
            try {
                isBufValid = false;
                int b = 0;

                while (((isBufValid == false) && (TIMEOUT == false) && (state != COMPLETED_LINE))) {
                    if (System.currentTimeMillis() - targettime > 2000L) {
                        TIMEOUT = true;
                    }
                    av = is.available();
                    if (av > 0) {
                        int avi = 0;

                        // skip to the start of a sentence
                        while ((state == SEARCHING_LINE)
                                && (b != (int) '$')
                                && (avi < av)) {
                            b = is.read();
                            avi++;
                        }
                        // Set even when the skip loop ran out of bytes before finding '$', so the
                        // next round copies from whatever byte was last read.
                        state = READING_LINE;
                        while ((b != (int) '\n') && (b != (int) '\r') && (b != -1)
                                && (avi < av) && (TIMEOUT == false)) {
                            if (System.currentTimeMillis() - targettime > 2000L) {
                                TIMEOUT = true;
                            }
                            buf[bufIdx] = (byte) b;
                            b = is.read();
                            bufIdx++;
                            avi++;
                        }
                        // A terminator was found within the bytes available this round, so the
                        // line is complete.
                        if (TIMEOUT == false && avi < av) {
                            state = COMPLETED_LINE;
                        }
                        if ((logfilename != null) && !(avi < av) && ((b != (int) '\n')
                                && (b != (int) '\r') && (b != -1))) {
                            b = is.read();
                        }
                        // End of stream closes the source and completes the line, partial or not,
                        // so the run loop still parses it. With looping on, the file is reopened
                        // for the next call.
                        if (b == -1) {
                            debug("END OF FILE reached!");
                            try {
                                is.close();
                            } catch (IOException ioe) {
                                debug("error when closing file!");
                            }
                            is = null;
                            state = COMPLETED_LINE;

                            if ((logfilename != null) && logfileLoop) {
                                try {
                                    System.gc();
                                    is = new FileDataInputStream(logfilename);
                                    state = COMPLETED_LINE;
                                } catch (Exception exc1) {
                                    debug("error when resetting file");
                                }
                                debug("file reset!");
                            }
                        }

                        // The count covers only bytes stored during this call.
                        bufcount = bufIdx;
                        if (state == COMPLETED_LINE) {
                            isBufValid = true;
                        } else {
                            isBufValid = false;
                        }
                    } else {
                        // Reached when nothing is available and the last byte read was a line
                        // feed, as at the tail of a log file. With looping on, the file is
                        // reopened and the search starts over, or the call ends if the new stream
                        // is empty.
                        if ((b == '\n') && (logfilename != null) && logfileLoop) {
                            try {
                                is = null;
                                System.gc();
                                is = new FileDataInputStream(logfilename);
                            } catch (Exception exc1) {
                                debug("error when resetting file");
                            }
                            debug("file reset!");
                            if ((is == null) || (is.available() <= 0))
                            {
                                state = COMPLETED_LINE;
                            } else {
                                state = SEARCHING_LINE;
                            }
                        }
                        isBufValid = false;
                    }
                }
            } catch (IOException ioe) {
                debug("IOException thrown when reading from port");
                // Any failure, such as a null buf or stream or a line longer than buf's 128 bytes,
                // marks the pass as having no data.
                isBufValid = false;
            } catch (NullPointerException npe) {
                debug("NullPointerException thrown when reading from port");
                isBufValid = false;
            } catch (Exception exc) {
                debug("Unknown exception thrown when reading from port");
                isBufValid = false;
            }
        } else {
            isBufValid = false;
        }
    }

    /**
     * No HDOP (NaN) or a value above MAX_HDOP_ALLOWED fails; with the default 4.0, an HDOP of 3.2
     * passes and 4.5 fails.
     */
    protected boolean checkHDOPs() {
        float hdop = NmeaParser.getHDOP();

        if (Float.isNaN(hdop) || (hdop > MAX_HDOP_ALLOWED)) {
            debug("GPS: hdop = " + hdop + " is > " + MAX_HDOP_ALLOWED);
            return false;
        }

        else if (!Float.isNaN(hdop) && (hdop <= MAX_HDOP_ALLOWED)) {
            debug("GPS: hdop = " + hdop + " is OK");
            return true;
        }

        return true;
    }

    /**
     * A configured log file takes precedence. Otherwise the serial port is opened at 4800 baud, 8
     * data bits, 1 stop bit, no parity, and a 128-byte buffer is allocated. A failure is only
     * logged and leaves is null.
     */
    protected synchronized void openPortConnection() {
        if (logfilename != null) {
            openFileConnection();
            return;
        }
        if (port == null) {
            try {
                //Opening the connection
                port = (InputConnection) Connector
                        .open("comm:0;baudrate=4800;bitsperchar=8;stopbits=1;parity=none");
                debug("comm:0 open");
                is = port.openInputStream();
                buf = new byte[128]; // this should be enough to store all parsed bytes
            } catch (IOException ioe) {
                debug("Can't open Comm:0. " + ioe.getMessage());
            }
        }
    }

    /**
     * Opens only when no stream is held, so callers that change files must release resources
     * first. A failure is only logged and leaves is null.
     */
    protected synchronized void openFileConnection() {
        if (is == null) {
            try {
                debug("port " + logfilename + " open");
                is = new FileDataInputStream(logfilename);
                buf = new byte[128]; // this should be enough to store all parsed bytes
            } catch (Exception ioe) {
                debug("Can't open file " + logfilename + ". " + ioe.getMessage());
            }
        }
    }

    /**
     * Prints to standard output, with a "GPS: " prefix, only while debugEnabled is set.
     */
    void debug(String string) {
        if (debugEnabled) {
            System.out.println("GPS: " + string);
        }
    }
}
