/*
 * Starts an in-process phone simulator on its own daemon thread and waits for its configuration.
 * It then starts the gateway, connects to the simulator's command port and runs a reader thread
 * that routes each length-prefixed event to registered handlers. With that in place, startApp
 * exercises the location API and its listeners for a set time. main then stops the router, closes
 * the sockets and exits with 0, or with 1 if startApp threw.
 */
package com.nokia.phone.ri.location.example;

import com.nokia.phone.sdk.concept.ConceptSimulator;
import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.event.LocationEventHandler;
import com.nokia.phone.sdk.concept.gateway.GatewayService;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.Orientation;
import javax.microedition.location.ProximityListener;
import javax.microedition.location.QualifiedCoordinates;

import midp.EventRouter;

/**
 * Short example of the location API as a MIDlet uses it. Like the device VM, it first hosts the
 * phone simulator (window mode 0, or 1 for the Preferences dialog only) with its mirror gateway and
 * routes the simulator's location events (slot 9) to the device's LocationEventHandler. Then the
 * MIDlet part: a provider for criteria, two fixes, the orientation, a location listener and a
 * proximity listener, which keep printing for the given seconds (change the data file in the
 * Preferences' location tab meanwhile and the fixes follow it).
 *
 * Usage: LocationExample <emulator home> [seconds=20] [mode=1]
 */
public class LocationExample implements LocationListener, ProximityListener {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: LocationExample <emulator home> [seconds] [mode 0/1]");
            System.exit(2);
        }
        int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 20;
        String mode = args.length > 2 ? args[2] : "1";
        // Bound to an ephemeral port only so that its number can be passed to the simulator as the
        // last argument; it is closed just before exit.
        final ServerSocket parent = new ServerSocket(0);
        // Both ports go to the simulator; the example later connects to the command port as a
        // client.
        int mirrorPort = freePort();
        int commandPort = freePort();
        System.setProperty("system.use_gui", "true");
        final String[] simulatorArgs = {args[0], String.valueOf(mirrorPort), String.valueOf(commandPort), mode,
                String.valueOf(parent.getLocalPort())};
        // mode 1 shows a modal dialog from main, so the simulator gets a thread of its own
        Thread simulator = new Thread("simulator") {
            public void run() {
                ConceptSimulator.main(simulatorArgs);
            }
        };
        // Daemon threads let System.exit end the process without joining them.
        simulator.setDaemon(true);
        simulator.start();
        // Polls every 50 ms, with no timeout, until the simulator has built its configuration, and
        // only then starts the gateway.
        while (SimulatorBase.getConfigurationBase() == null) {
            Thread.sleep(50);
        }
        new GatewayService().startService();
        System.setProperty("mirrorPort", String.valueOf(mirrorPort));
        Socket commands = null;
        // Retries every 100 ms while the simulator's listener is not up. The failure at i = 101 is
        // rethrown, so there are 102 attempts with about 10 seconds of sleeps between them.
        for (int i = 0; commands == null; i++) {
            try {
                commands = new Socket("localhost", commandPort);
            } catch (IOException e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        // Registered before the reader starts, so the first location event already has a handler.
        EventRouter.register(LocationEventHandler.LOCATION_EVENT_HANDLER_SLOT, new LocationEventHandler());
        final DataInputStream events = new DataInputStream(commands.getInputStream());
        Thread reader = new Thread("device events") {
            public void run() {
                try {
                    while (true) {
                        // Each event is a 4-byte big-endian length followed by that many bytes,
                        // and readFully blocks until the whole frame has arrived.
                        byte[] event = new byte[events.readInt()];
                        events.readFully(event);
                        if (!EventRouter.route(event)) {
                            System.out.println("device: event of " + event.length + " bytes for no handler");
                        }
                    }
                } catch (IOException e) {
                    // channel closed
                }
            }
        };
        reader.setDaemon(true);
        reader.start();

        int status = 0;
        try {
            new LocationExample().startApp(seconds * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }
        // Stopping the router and closing the command socket makes the reader's blocked read fail,
        // which ends that thread.
        EventRouter.stopAll();
        commands.close();
        parent.close();
        System.exit(status);
    }

    /** What the MIDlet does. */
    void startApp(long runFor) throws Exception {
        // Asks for a provider that reports altitude, speed and course with a horizontal accuracy
        // of 50 m or better.
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(true);
        criteria.setSpeedAndCourseRequired(true);
        criteria.setHorizontalAccuracy(50);
        LocationProvider provider = LocationProvider.getInstance(criteria);
        // getInstance returns null when no provider meets the criteria.
        if (provider == null) {
            System.out.println("no provider (location API disabled or none in service)");
            return;
        }
        System.out.println("provider " + provider.getClass().getName() + ", state " + provider.getState());
        for (int i = 1; i <= 2; i++) {
            // Each getLocation waits up to 10 seconds; a LocationException from it ends startApp
            // and makes main exit with status 1.
            print("fix " + i, provider.getLocation(10));
        }
        Orientation o = Orientation.getOrientation();
        if (o != null) {
            System.out.println("orientation: azimuth " + o.getCompassAzimuth() + (o.isOrientationMagnetic() ? " (magnetic)" : ""));
        }
        // Delivers updates every 1 second; -1 selects the provider's default timeout and maximum
        // age.
        provider.setLocationListener(this, 1, -1, -1);
        // a point about 50 m further along the shipped track
        Coordinates here = provider.getLocation(10).getQualifiedCoordinates();
        // Adds 0.0004 degrees to both latitude and longitude. 0.0004 degrees of latitude is about
        // 44 m, and the longitude step covers less ground the farther the point is from the
        // equator.
        Coordinates ahead = new Coordinates(here.getLatitude() + 0.0004, here.getLongitude() + 0.0004, 0f);
        System.out.println("proximity: watching " + Coordinates.convert(ahead.getLatitude(), Coordinates.FORMAT_DEGREES_MINUTES)
                + " " + Coordinates.convert(ahead.getLongitude(), Coordinates.FORMAT_DEGREES_MINUTES) + ", "
                + Math.round(here.distance(ahead)) + " m away, azimuth " + Math.round(here.azimuthTo(ahead)));
        // proximityEvent fires once the terminal comes within 25 m of that point.
        LocationProvider.addProximityListener(this, ahead, 25f);
        Thread.sleep(runFor);
        // A null listener stops the periodic updates before the final print.
        provider.setLocationListener(null, -1, -1, -1);
        LocationProvider.removeProximityListener(this);
        print("last known", LocationProvider.getLastKnownLocation());
    }

    public void locationUpdated(LocationProvider provider, Location location) {
        print("update", location);
    }

    public void providerStateChanged(LocationProvider provider, int newState) {
        System.out.println("provider state " + newState);
    }

    public void proximityEvent(Coordinates coordinates, Location location) {
        print("proximity event", location);
    }

    public void monitoringStateChanged(boolean isMonitoringActive) {
        System.out.println("proximity monitoring " + (isMonitoringActive ? "active" : "inactive"));
    }

    private static void print(String what, Location l) {
        // A null or invalid location, such as getLastKnownLocation gives before any fix, prints
        // "no fix" instead.
        if (l == null || !l.isValid()) {
            System.out.println(what + ": no fix");
            return;
        }
        QualifiedCoordinates c = l.getQualifiedCoordinates();
        AddressInfo a = l.getAddressInfo();
        System.out.println(what + ": lat " + round(c.getLatitude()) + " lon " + round(c.getLongitude()) + " alt "
                + c.getAltitude() + " m, speed " + round(l.getSpeed()) + " m/s, course " + l.getCourse()
                + (a != null ? ", " + a.getField(AddressInfo.CITY) : ""));
    }

    private static double round(double v) {
        // Keeps five decimals: 60.1698765 becomes 6016987.65, rounds to 6016988 and divides back
        // to 60.16988.
        return Math.round(v * 100000.0) / 100000.0;
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        // The socket is closed right away, so the number names a port that was free at that
        // moment.
        s.close();
        return port;
    }
}
