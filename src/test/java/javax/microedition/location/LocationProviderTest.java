/*
 * Builds, once per class, a temporary home whose bin folder holds copies of the shipped
 * configuration and NMEA logs plus a generated location_config.xml, installs that configuration
 * and opens the device gateway on two free loopback ports. It then connects a command socket whose
 * reader thread hands each incoming event to EventRouter. All three tests share that one simulator
 * side, and nothing in the teardown restores the data file that the second test switches. The
 * first test's expectations rest on the provider order and values written into the generated XML.
 */
package javax.microedition.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.phone.ri.location.GpsLocationProvider;
import com.nokia.phone.sdk.concept.SimulatorBase;
import com.nokia.phone.sdk.concept.event.LocationEventHandler;
import com.nokia.phone.sdk.concept.gateway.DeviceGateway;
import com.nokia.phone.sdk.concept.mirrors.location.LocationConfigMirror;
import com.nokia.phone.sdk.concept.util.config.Configuration;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import midp.EventRouter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The location API against the simulator's location mirrors over the mirror gateway (both in this
 * JVM, loopback): provider choice from the configured properties, NMEA fixes, the proximity rule and
 * a data file change in the simulator reaching the provider through the slot-9 event.
 */
public class LocationProviderTest {
    /**
     * Temporary home directory; the configuration's exec home points here, and the second test
     * builds the path of the alternate NMEA file from it.
     */
    private static File home;
    /**
     * Client end of the command port; its input carries length-prefixed events, and closing it in
     * stop ends the reader thread.
     */
    private static Socket commands;

    @BeforeClass
    public static void startSimulatorSide() throws Exception {
        home = Files.createTempDirectory("lochome").toFile();
        File bin = new File(home, "bin");
        bin.mkdirs();
        // Copied from src/main/home/bin relative to the working directory, so the tests need the
        // project root as their working directory.
        String[] copy = {"concept_config.xml", "security_config.xml", "location.nmea", "location_alt.nmea"};
        for (int i = 0; i < copy.length; i++) {
            Files.copy(new File("src/main/home/bin", copy[i]).toPath(), new File(bin, copy[i]).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The provider list names an unloadable class first, then ConfiguredProvider (cost true,
        // 500 m accuracy), then the GPS provider (cost false, 10 m, altitude, speed and course,
        // looping over bin/location.nmea).
        FileWriter w = new FileWriter(new File(bin, "location_config.xml"));
        w.write("<?xml version=\"1.0\"?>\n<location_config>\n<api enabled=\"true\" state=\"0\"/>\n"
                + "<proximity supported=\"true\"/>\n<orientation supported=\"true\"/>\n"
                + "<providers classname=\"no.such.Provider,javax.microedition.location.ConfiguredProvider,"
                + "com.nokia.phone.ri.location.GpsLocationProvider\"/>\n"
                + "<provider active=\"com.nokia.phone.ri.location.GpsLocationProvider\"/>\n"
                + "<ConfiguredProvider><cost value=\"true\"/><horizontalAccuracy value=\"500\"/></ConfiguredProvider>\n"
                + "<GpsLocationProvider><logfile value=\"bin/location.nmea\"/><logfileLoop value=\"true\"/>"
                + "<cost value=\"false\"/><altitude value=\"true\"/><speedAndCourse value=\"true\"/>"
                + "<horizontalAccuracy value=\"10\"/></GpsLocationProvider>\n</location_config>\n");
        w.close();
        Configuration config = new Configuration(new FileInputStream(new File(bin, "concept_config.xml")));
        // The exec home is the temp dir, the base for the relative path bin/location.nmea in the
        // generated file.
        config.setExecHomeDir(home.getAbsolutePath());
        SimulatorBase.setConfiguration(config);

        // Both ports come from freePort, which binds port 0 and closes the socket, so each number
        // was free at that moment.
        int commandPort = freePort();
        int mirrorPort = freePort();
        DeviceGateway.getInstance().init(commandPort, mirrorPort);
        // Published as the system property mirrorPort so it can be looked up by that name.
        System.setProperty("mirrorPort", String.valueOf(mirrorPort));
        commands = new Socket("localhost", commandPort);
        // Registered before the reader thread starts, so a handler is already in the slot when the
        // first event is routed.
        EventRouter.register(LocationEventHandler.LOCATION_EVENT_HANDLER_SLOT, new LocationEventHandler());
        final DataInputStream in = new DataInputStream(commands.getInputStream());
        Thread reader = new Thread() {
            public void run() {
                try {
                    while (true) {
                        // Each event is a 4-byte big-endian length followed by that many bytes;
                        // readFully blocks until the whole event has arrived.
                        byte[] event = new byte[in.readInt()];
                        in.readFully(event);
                        EventRouter.route(event);
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        };
        // Daemon, so the blocked read never keeps the JVM alive; closing the socket in stop makes
        // the read throw and the loop end.
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the router first, then closes the command socket, then the gateway.
        EventRouter.stopAll();
        commands.close();
        DeviceGateway.getInstance().close();
    }

    @Test(timeout = 20000)
    public void criteriaPickTheFirstMatchingProviderInListOrder() throws Exception {
        // the first listed class cannot be made: with no criteria only it is considered
        assertNull(LocationProvider.getInstance(null));
        // no requirement: the unmakeable class is skipped, the next one is taken
        assertTrue(LocationProvider.getInstance(new Criteria()) instanceof ConfiguredProvider);
        Criteria accurate = new Criteria();
        accurate.setHorizontalAccuracy(100);
        // 100 m rules out ConfiguredProvider's configured 500 m, so the GPS provider at 10 m is
        // the first match.
        assertTrue(LocationProvider.getInstance(accurate) instanceof GpsLocationProvider);
        Criteria free = new Criteria();
        free.setCostAllowed(false);
        // A request with cost not allowed rules out ConfiguredProvider, whose cost is true; the
        // GPS provider's cost is false.
        assertTrue(LocationProvider.getInstance(free) instanceof GpsLocationProvider);
    }

    @Test(timeout = 40000)
    public void fixesProximityAndDataFileChange() throws Exception {
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(true);
        // Only the GPS provider is configured with altitude; the test relies on that rather than
        // checking the type.
        LocationProvider provider = LocationProvider.getInstance(criteria);
        // Two consecutive fixes from the looping NMEA log, each requested with a 10 second
        // timeout.
        Location first = provider.getLocation(10);
        Location second = provider.getLocation(10);
        QualifiedCoordinates a = first.getQualifiedCoordinates();
        QualifiedCoordinates b = second.getQualifiedCoordinates();
        assertEquals(60.1667, a.getLatitude(), 0.002);
        assertEquals(24.9333, a.getLongitude(), 0.002);
        assertTrue(b.getLatitude() > a.getLatitude());
        // The altitude must lie within 5 m of 25.3 + 17.9 = 43.2, that is between 38.2 and 48.2 m.
        assertEquals(17.9f, b.getAltitude() - 25.3f, 5f); // ellipsoid height from the shipped log
        assertEquals(12.4f, second.getSpeed(), 0.1f);
        assertEquals(26.4f, second.getCourse(), 0.1f);

        // proximity: distance minus accuracy within the radius fires, once per listener and point
        final CountDownLatch near = new CountDownLatch(1);
        final boolean[] farFired = {false};
        // 0.0003° is about 33 m north and 17 m east at latitude 60, roughly 37 m away, beyond 20 m
        // plus the configured 10 m accuracy, so only later fixes along the track (heading about
        // 26° east of north) should reach it.
        Coordinates ahead = new Coordinates(b.getLatitude() + 0.0003, b.getLongitude() + 0.0003, 0f);
        // 0.1° of latitude is about 11 km, far outside the 1000 m radius, so this listener must
        // never fire.
        Coordinates far = new Coordinates(b.getLatitude() + 0.1, b.getLongitude(), 0f);
        LocationProvider.addProximityListener(new Proximity() {
            public void proximityEvent(Coordinates c, Location l) {
                near.countDown();
            }
        }, ahead, 20f);
        ProximityListener farListener = new Proximity() {
            public void proximityEvent(Coordinates c, Location l) {
                farFired[0] = true;
            }
        };
        LocationProvider.addProximityListener(farListener, far, 1000f);
        // Up to 15 further fixes advance along the track; the loop stops as soon as the near
        // listener has counted down.
        for (int i = 0; i < 15 && near.getCount() > 0; i++) {
            provider.getLocation(10);
        }
        // The event may arrive on another thread, so the latch is awaited for up to 3 seconds.
        assertTrue(near.await(3, TimeUnit.SECONDS));
        assertFalse(farFired[0]);
        LocationProvider.removeProximityListener(farListener);

        // the simulator's data file changes: the provider follows (Sydney track, southern hemisphere)
        LocationConfigMirror.setLocationDataFile(new File(home, "bin/location_alt.nmea").getAbsolutePath());
        // Starting at 0 makes the loop run at least once; it stops at the first negative
        // (southern) latitude or after 30 fixes.
        double latitude = 0;
        for (int i = 0; i < 30 && latitude >= 0; i++) {
            latitude = provider.getLocation(10).getQualifiedCoordinates().getLatitude();
        }
        // Passes only if a fix from the alternate file arrived within the 30 requests; a latitude
        // still north of the equator fails here.
        assertEquals(-33.85, latitude, 0.01);
    }

    @Test(timeout = 40000)
    public void requestsAfterAResetGetFixesAgain() throws Exception {
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(true);
        LocationProvider provider = LocationProvider.getInstance(criteria);
        // The request right after the reset may be aborted with InterruptedException, which is
        // tolerated, but the next one must return a valid fix.
        provider.reset();
        try {
            provider.getLocation(10);
        } catch (InterruptedException e) {
            // the reset may abort this request
        }
        assertTrue(provider.getLocation(10).isValid());
    }

    /**
     * Lets each test listener implement only proximityEvent; monitoring state changes are ignored.
     */
    private abstract static class Proximity implements ProximityListener {
        public void monitoringStateChanged(boolean active) {
        }
    }

    /**
     * Binding port 0 lets the OS pick an unused port, whose number is read before the socket is
     * closed again.
     */
    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }
}
