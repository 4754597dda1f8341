/*
 * Feeds NMEA sentences to the static parser and reads back the location, address and orientation
 * it has built. Sentences that share a time form one epoch. Parser state is static and carries
 * over between tests, which is why each location test uses its own distinct times.
 */
package com.nokia.phone.ri.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Location;
import javax.microedition.location.Orientation;

import org.junit.Test;

/** The NMEA sentences the GPS provider reads; a fix is reported once the next epoch opens. */
public class NmeaParserTest {

    /**
     * Sends one epoch of GGA, GSA, RMC and address sentences at the given time, then a GLL
     * sentence one second later: "101500.00" gives 101501.
     */
    private static Location epoch(String time, String lat, String ns, String lon, String ew) {
        NmeaParser.parse("$GPGGA," + time + "," + lat + "," + ns + "," + lon + "," + ew + ",1,08,1.2,25.3,M,17.9,M,,*00");
        NmeaParser.parse("$GPGSA,A,3,04,05,09,12,,,,,,,,,1.6,1.2,2.0*00");
        NmeaParser.parse("$GPRMC," + time + ",A," + lat + "," + ns + "," + lon + "," + ew + ",10.0,270.5,120325,,,A*00");
        NmeaParser.parse("$PNMPA,1,1,,Main Street 5,00100,Testcity,,,Finland,FI*00");
        // the next epoch closes this one
        NmeaParser.parse("$GPGLL,0000.000,N,00000.000,E," + (Integer.parseInt(time.substring(0, 6)) + 1) + "*00");
        return NmeaParser.getLocation();
    }

    @Test(timeout = 5000)
    public void ggaGsaRmcAndAddressMakeOneFix() {
        Location l = epoch("101500.00", "4916.4500", "S", "12311.1200", "W");
        // 49 degrees plus 16.45 / 60 minutes = 49.274166, negated for S. Likewise 123 + 11.12 / 60
        // = 123.185333, negated for W.
        assertEquals(-49.274166, l.getQualifiedCoordinates().getLatitude(), 1e-6);
        assertEquals(-123.185333, l.getQualifiedCoordinates().getLongitude(), 1e-6);
        // ellipsoid height = mean-sea-level altitude + geoid separation
        assertEquals(43.2f, l.getQualifiedCoordinates().getAltitude(), 1e-3);
        // The expected accuracies are the GSA sentence's HDOP of 1.2 and VDOP of 2.0, each
        // multiplied by 7.5.
        assertEquals(1.2f * 7.5f, l.getQualifiedCoordinates().getHorizontalAccuracy(), 1e-3);
        assertEquals(2.0f * 7.5f, l.getQualifiedCoordinates().getVerticalAccuracy(), 1e-3);
        // The RMC speed of 10.0 knots × 0.514444 = 5.14444 metres per second.
        assertEquals(5.14444f, l.getSpeed(), 1e-4);
        assertEquals(270.5f, l.getCourse(), 1e-4);
        AddressInfo a = l.getAddressInfo();
        assertEquals("Main Street 5", a.getField(AddressInfo.STREET));
        assertEquals("Testcity", a.getField(AddressInfo.CITY));
        assertEquals("FI", a.getField(AddressInfo.COUNTRY_CODE));
        // The address sentence leaves its county field empty, and that must read back as null.
        assertNull(a.getField(AddressInfo.COUNTY));
        // The epoch's raw sentences are attached as extra info, beginning with the GGA line.
        assertTrue(l.getExtraInfo("application/X-jsr179-location-nmea").startsWith("$GPGGA,101500.00"));
        assertEquals(1.2f, NmeaParser.getHDOP(), 1e-6);
    }

    @Test(timeout = 5000)
    public void vtgSetsSpeedAndCourseOfTheCurrentEpoch() {
        NmeaParser.parse("$GPGGA,111000.00,6010.0000,N,02456.0000,E,1,08,0.9,10.0,,,,,*00");
        NmeaParser.parse("$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K*00");
        NmeaParser.parse("$GPGLL,6010.000,N,02456.000,E,111001*00");
        Location l = NmeaParser.getLocation();
        assertEquals(10.0f, l.getQualifiedCoordinates().getAltitude(), 1e-4); // no separation given
        assertEquals(54.7f, l.getCourse(), 1e-4);
        // The VTG knot field of 5.5 is converted the same way, and its true course of 54.7 is used
        // rather than the magnetic 34.4.
        assertEquals((float) (5.5 * 0.514444), l.getSpeed(), 1e-4);
    }

    @Test(timeout = 5000)
    public void hdgHeadingCorrectedByDeviationAndVariation() {
        NmeaParser.parse("$HCHDG,101.1,2.0,E,7.1,W*00");
        Orientation o = NmeaParser.getOrientation();
        // 101.1 + 2.0 (deviation E) - 7.1 (variation W) = 96.0, reported as a true heading.
        assertEquals(96.0f, o.getCompassAzimuth(), 1e-3);
        assertTrue(!o.isOrientationMagnetic());
        // With deviation and variation empty, the heading stays at 200.0 and is reported as
        // magnetic.
        NmeaParser.parse("$HCHDG,200.0,,,,*00");
        assertEquals(200.0f, NmeaParser.getOrientation().getCompassAzimuth(), 1e-3);
        assertTrue(NmeaParser.getOrientation().isOrientationMagnetic());
    }

    @Test(timeout = 5000)
    public void fieldsOfTheLastAddressDoNotReachTheNext() {
        NmeaParser.parse("$GPGGA,130000.00,6010.0000,N,02456.0000,E,1,08,0.9,10.0,M,17.9,M,,*00");
        NmeaParser.parse("$PNMPA,1,1,,Old Road 1,00200,Oldtown,Oldcounty,,Finland,FI*00");
        NmeaParser.parse("$GPGGA,130001.00,6010.0010,N,02456.0000,E,1,08,0.9,10.0,M,17.9,M,,*00");
        // The second GGA's later time closes the first epoch, so that epoch's address, county
        // included, is what getLocation returns.
        assertEquals("Oldcounty", NmeaParser.getLocation().getAddressInfo().getField(AddressInfo.COUNTY));
        NmeaParser.parse("$PNMPA,1,1,,Main Street 5,00100,Testcity,,,Finland,FI*00");
        NmeaParser.parse("$GPGLL,6010.002,N,02456.000,E,130002*00");
        AddressInfo a = NmeaParser.getLocation().getAddressInfo();
        assertEquals("Main Street 5", a.getField(AddressInfo.STREET));
        // The new address in epoch 130001 has no county, and the old county is not carried over.
        assertNull(a.getField(AddressInfo.COUNTY));
    }
}
