/*
 * Turns NMEA sentence lines into a shared, class-locked snapshot of position, speed, course,
 * accuracy, heading and address. parse() checks each line's six-character prefix and hands it to a
 * per-sentence handler. The handlers pull columns out with getCol, convert them, and merge them
 * into the current fix through updateLocation, keyed by the sentence's time of day. When that time
 * changes, the current values move into the last* set, so getLocation and getHDOP always report
 * the previous, completed epoch. Raw lines collect in extraInfo and rotate the same way, while
 * compass heading is kept apart for getOrientation.
 */
package com.nokia.phone.ri.location;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Location;
import javax.microedition.location.Orientation;
import javax.microedition.location.QualifiedCoordinates;

public class NmeaParser {
  /**
   * Most recent LocationData built by getLocation; it is rebuilt on every call.
   */
  static Location loc = null;
  /**
   * Wall-clock time, from System.currentTimeMillis(), at which the current epoch began; it becomes
   * the reported timestamp of that epoch.
   */
  static long timestamp = 0;
  static volatile long lastReadTime = 0; // read by getLocation() callers while the reading thread writes it
  /**
   * Values of the epoch still being assembled; sentences sharing one time of day are merged into
   * these, and NaN means not yet known.
   */
  static float speed = Float.NaN;
  static float course = Float.NaN;
  static double latitude = Double.NaN;
  static double longitude = Double.NaN;
  static float altitude = Float.NaN;
  static float horizontalAccuracy = Float.NaN;
  static float verticalAccuracy = Float.NaN;
  static int locationMethod = 1;
  /**
   * Values of the previous, finished epoch; these are the only position values the getters expose.
   */
  static float lastSpeed = Float.NaN;
  static float lastCourse = Float.NaN;
  static double lastLatitude = Double.NaN;
  static double lastLongitude = Double.NaN;
  static float lastAltitude = Float.NaN;
  static float lastHorizontalAccuracy = Float.NaN;
  static float lastVerticalAccuracy = Float.NaN;
  static int lastLocationMethod = 1;
  /**
   * Dilution of precision from the latest GGA or GSA sentence, rotated into lastHDOP alongside the
   * other last* values.
   */
  static float HDOP = Float.NaN;
  static float lastHDOP = Float.NaN;
  /**
   * Cached result of getOrientation, replaced only when azimuth or isMagnetic differs from it.
   */
  static Orientation orientation = null;
  static float azimuth = Float.NaN;
  static boolean isMagnetic = true;
  /**
   * Line currently being parsed, appended to extraInfo after its handler runs.
   */
  static String lastline = null;

  /**
   * Newline-joined raw sentences of the current epoch; lastExtraInfo holds the finished epoch's
   * lines for getLocation.
   */
  static String extraInfo = null;
  static String lastExtraInfo = null;
  /**
   * Built by PNMPA once all parts of an address have arrived, then rotated into lastAddressInfo at
   * the next epoch change.
   */
  static AddressInfo addressInfo = null;
  static AddressInfo lastAddressInfo = null;

  // metres of accuracy per unit of dilution of precision
  static float NOMINAL_HOR_ACCURACY = 7.5f;
  static float NOMINAL_VER_ACCURACY = 7.5f;
  
  /**
   * When true, debug() prints its message to standard output with a class prefix.
   */
  static boolean debugEnabled = false;
  static void debug(String s) {
    if (debugEnabled) System.out.println("NmeaParser: " + s);
  }

  /**
   * Address parts gathered from PNMPA sentences; each keeps its value across sentences until an
   * address is completed, then all are reset to empty.
   */
  static String extension = "";
  static String street = "";
  static String postal_code = "";
  static String city = "";
  static String county = "";
  static String state = "";
  static String country = "";
  static String country_code = "";
  static String district = "";
  static String building_name = "";
  static String building_floor = "";
  static String building_room = "";
  static String building_zone = "";
  static String crossing1 = "";
  static String crossing2 = "";
  static String url = "";
  static String phone_number = "";
  /**
   * Largest field count PNMPA accepts in its second column; sentences announcing more are dropped.
   */
  static int NUM_FIELDS = 17;

  /**
   * readTime is the sentence time of day in milliseconds, or lastReadTime for sentences that carry
   * no time, which always takes the merge branch.
   */
  private static synchronized void updateLocation(long readTime, double lat, double lon, float alt, float haccu, float vaccu, float speed, float heading) {
    // Same epoch: only non-NaN arguments overwrite, so GGA altitude and a later GSA accuracy for
    // one fix add to each other instead of clearing it.
    if (readTime == lastReadTime) {
      if (!Double.isNaN(lat)) latitude = lat;
      if (!Double.isNaN(lon)) longitude = lon;
      if (!Float.isNaN(alt)) altitude = alt;
      if (!Float.isNaN(haccu)) horizontalAccuracy = haccu;
      if (!Float.isNaN(vaccu)) verticalAccuracy = vaccu;
      if (!Float.isNaN(speed)) NmeaParser.speed = speed;
      if (!Float.isNaN(heading)) course = heading;
    } else {
      // New epoch: on this branch NaN arguments do overwrite, so a value that the first sentence
      // of the epoch lacks starts out unknown.
      lastReadTime = readTime;
      timestamp = System.currentTimeMillis();
  
      // The finished epoch must be copied out before the new values land, or the reported fix
      // would mix two epochs.
      lastLatitude = latitude;
      lastLongitude = longitude;
      lastAltitude = altitude;
      lastHorizontalAccuracy = horizontalAccuracy;
      lastVerticalAccuracy = verticalAccuracy;
      lastSpeed = NmeaParser.speed;
      lastCourse = course;
      lastHDOP = HDOP;
  
      latitude = lat;
      longitude = lon;
      altitude = alt;
      horizontalAccuracy = haccu;
      verticalAccuracy = vaccu;
      NmeaParser.speed = speed;
      course = heading;
      
      // reset cached nmea strings and addressinfo
      lastExtraInfo = extraInfo;
      extraInfo = null;
      
      lastAddressInfo = addressInfo;
      addressInfo = null;
    }
  }

  /**
   * Heading is kept apart from the epoch logic; every HCHDG sentence takes effect at once.
   */
  private static synchronized void updateOrientation(float azi, boolean mag) {
    debug("updating orientation with " + azi + " (" + mag + ")");
    azimuth = azi;
    isMagnetic = mag;
  }

  // Use NmeaParser as a mini API
  public static synchronized Location getLocation() {
    QualifiedCoordinates qc = null;
    try {
      // No fix is reported until an epoch with both coordinates has been completed, which needs at
      // least two distinct sentence times.
      if (Double.isNaN(lastLatitude) || Double.isNaN(lastLongitude)) return null;
      qc = new QualifiedCoordinates(lastLatitude, lastLongitude, lastAltitude, lastHorizontalAccuracy, lastVerticalAccuracy);
    } catch (Exception e) {
      e.printStackTrace();
    }
    loc = new LocationData(timestamp, qc, lastSpeed, lastCourse, lastLocationMethod, lastAddressInfo, lastExtraInfo);
    return loc;
  }

  public static synchronized Orientation getOrientation() {
    // Before any heading has arrived this returns the cached value, which is null at first.
    if (Float.isNaN(azimuth)) return orientation;
    // Reusing the cached object keeps repeated calls from allocating while the heading is
    // unchanged; pitch and roll are always NaN.
    if (orientation == null || orientation.getCompassAzimuth() != azimuth || orientation.isOrientationMagnetic() != isMagnetic) {
      orientation = new Orientation(azimuth, isMagnetic, Float.NaN, Float.NaN);
    }
    return orientation;
  }
  
  public static synchronized float getHDOP() {
    // Like getLocation, this reports the previous epoch's value, not the latest parsed one.
    return lastHDOP;
  }
  // end of API

  protected static String getCol(String s, int col) {
    // Column 0 is the sentence ID; '*' also ends a column, so the checksum becomes a column of its
    // own. For "$GPGLL,4916.45,N,12311.12,W,225444,A*1D", column 1 is "4916.45", 5 is "225444" and
    // 7 is "1D". A column past the end, or a null line, gives "".
    try {
      int l = s.length();
      int i = 0;
      int j = 0;
  
      while (col > 0) {
        while (i < l && !(s.charAt(i) == ',' || s.charAt(i) == '*'))
          i++;
  
        if (i < l)
          i++;
        col--;
      }
      j = i;
  
      while (i < l && !(s.charAt(i) == ',' || s.charAt(i) == '*'))
        i++;
  
      return s.substring(j, i);
    } catch (NullPointerException npe) {
    } catch (IndexOutOfBoundsException oob) {}
    return "";
  }

  /**
   * split is the number of degree digits in ddmm.mmmm form. For "4916.45" with split 2 the result
   * is 49 + 16.45/60 = 49.2742, negated when val2 equals compare ("S" or "W").
   */
  public static double parseLatLon(String val, int split, String val2, String compare) throws NumberFormatException {
    double time = (Double.valueOf(val.substring(0, split)).doubleValue() + Double.valueOf(val.substring(split)).doubleValue() / 60.0);
    if (val2.equals(compare)) time = -time;
    return time;
  }

  /**
   * Reads only hhmmss and drops any fractional seconds; "225444" gives (22*3600+54*60+44)*1000 =
   * 82484000. Input under six characters throws StringIndexOutOfBoundsException, which parse()
   * absorbs.
   */
  public static long parseTime(String val) throws NumberFormatException {
    try {
      long time = ((Integer.parseInt(val.substring(0, 2)) * 3600L) + (Integer.parseInt(val.substring(2, 4)) * 60L) + (Integer.parseInt(val.substring(4, 6)))) * 1000L;
      return time;
    } catch (NullPointerException npe) {
      return 0;
    }
  }

  /**
   * Latitude needs more than two characters and longitude more than three, otherwise the sentence
   * is skipped. A missing time column leaves time 0.
   */
  static synchronized void GPGLL(String line) {
    String val = getCol(line, 1); // latitude
    String lon = getCol(line, 3); // longitude
  
    String ns = getCol(line, 2); // north/south
    String ew = getCol(line, 4); // east/west
  
    long time = 0;
  
    if (val.length() <= 2 || lon.length() <= 3)
      return;
  
    double lat = parseLatLon(val, 2, ns, "S");
    double dlon = parseLatLon(lon, 3, ew, "W");
  
    val = getCol(line, 5); // time
    if (val != null && !val.equals(""))
      time = parseTime(val);
    // Only the position is supplied, so on a new epoch altitude, accuracy, speed and course become
    // NaN.
    updateLocation(time, lat, dlon, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
  }

  /**
   * Speed and course are taken only when both columns are present; a fix without coordinates still
   * updates speed and course.
   */
  static synchronized void GPRMC(String line) {
    // Recommended Minimum sentence C
    String val = getCol(line, 9); // Date (dd/mm/yy)
    String val2 = getCol(line, 7); // Speed Over Ground
    String val3 = getCol(line, 8); // Course Over Ground (iso. True Heading)
  
    String val4 = getCol(line, 3); // Latitude
    String val5 = getCol(line, 4); // north/south
    String val6 = getCol(line, 5); // Longitude
    String val7 = getCol(line, 6); // east/west

    double lat = Double.NaN, lon = Double.NaN;
    float spd = Float.NaN, hdg = Float.NaN;
    long time = 0;
    
    val = getCol(line, 1); // time
    if (val != null && !val.equals(""))
      time = parseTime(val);
    
    if (val2.length() > 0 && val3.length() > 0) {
      // 0.514444 converts knots to metres per second: 22.4 knots becomes about 11.52 m/s.
      spd = (float) (Float.valueOf(val2).floatValue() * 0.514444);
      hdg = Float.valueOf(val3).floatValue();
    }
    
    if (val4.length() <= 2 || val6.length() <= 3) {
      // Partial fix...
    } else {
      lat = parseLatLon(val4, 2, val5, "S");
      lon = parseLatLon(val6, 3, val7, "W");
    }
    // With a partial fix, lat and lon stay NaN, so a sentence that opens a new epoch leaves the
    // position unknown.
    updateLocation(time, lat, lon, Float.NaN, Float.NaN, Float.NaN, spd, hdg);
  }

  /**
   * Reads the datum column, but neither branch changes any state, so the sentence only adds its
   * raw line to extraInfo.
   */
  static void PGRMM(String line) {
    String datum = getCol(line, 1);
    if (datum.equals("WGS 84")) {
      // nothing...
    } else {
    }
  }

  static synchronized void GPGGA(String line) {
    String lat = getCol(line, 2);
    String lon = getCol(line, 4);
    String ns = getCol(line, 3);
    String ew = getCol(line, 5);
    String hdg = getCol(line, 8);
    String alt = getCol(line, 9);
    String ataltu = getCol(line, 11);
    
    // sep defaults to 0 so that a missing geoid separation leaves the altitude unchanged. A
    // missing altitude stays NaN after the addition.
    float altitude = Float.NaN, sep = 0;
    double latitude, longitude;
    long time = 0;
    
    // Without both coordinates the whole sentence is ignored, including its altitude and dilution.
    if (lat.length() <= 2 || lon.length() <= 3) return;

    latitude = parseLatLon(lat, 2, ns, "S");
    longitude = parseLatLon(lon, 3, ew, "W");
    
    // Altitude Antenna
    if (alt.length() > 1)
      altitude = Float.valueOf(alt);

    // Altitude Geoid
    if (ataltu.length() > 1)
      sep = Float.valueOf(ataltu);

    altitude += sep; // Altitude (ellipsoid) = mean-sea-level altitude + geoid separation
    
    // DOP
    hdg = getCol(line, 8);
    // Column 8 is parsed without a length check; an empty value throws NumberFormatException,
    // parse() catches it, and nothing from this sentence is stored.
    float gpgga_hdop = Float.valueOf(hdg);
    // For example, HDOP 0.9 gives 0.9 * 7.5 = 6.75 metres.
    float accu = gpgga_hdop * NOMINAL_HOR_ACCURACY;
    
    // time
    hdg = getCol(line, 1);
    if (hdg != null && !hdg.equals("")) {
      time = parseTime(hdg);
    }
    
    // Current speed and course are passed back so that a GGA opening a new epoch carries them
    // forward instead of resetting them to NaN.
    updateLocation(time, latitude, longitude, altitude, accu, Float.NaN, speed, course);
    // HDOP is set only after updateLocation, so an epoch change first copies the old value into
    // lastHDOP; setting it earlier would report this sentence's value as the previous epoch's.
    HDOP = gpgga_hdop;
  }

  static synchronized void GPVTG(String line) {
    // TODO: Check the validity of this
    String val = getCol(line, 5);
    String val2 = getCol(line, 1);
    // Both columns must have more than three characters, so a course such as "54.7" passes but
    // "5.0" does not.
    if (val.length() <= 3 || val2.length() <= 3) return;

    // TODO: track nautical miles (line.charAt(line.indexOf("N") - 1)) and convert km/h val
    float speed = (float) (Float.valueOf(val).floatValue() * 0.514444) ;
    float course = Float.valueOf(val2).floatValue();
    // Passing lastReadTime always merges speed and course into the current epoch rather than
    // starting a new one.
    updateLocation(lastReadTime, Double.NaN, Double.NaN, Float.NaN, Float.NaN, Float.NaN, speed, course);
  }

  static synchronized void GPGSA(String line) {
    // Columns 16 and 17 are horizontal and vertical dilution; each must have more than one
    // character.
    String h = getCol(line, 16);
    String v = getCol(line, 17);

    float speed = Float.NaN;
    float course = Float.NaN;
    float horizontalAccuracy = Float.NaN;
    float verticalAccuracy = Float.NaN;

    if (h.length() <= 1 || v.length() <= 1) return;

    float gpgsa_hdop = Float.valueOf(h);
    float gpgsa_vdop = Float.valueOf(v);
    horizontalAccuracy = gpgsa_hdop * NOMINAL_HOR_ACCURACY;
    // For example, HDOP 1.2 and VDOP 2.0 give 9.0 and 15.0 metres.
    verticalAccuracy = gpgsa_vdop * NOMINAL_VER_ACCURACY;
    updateLocation(lastReadTime, Double.NaN, Double.NaN, Float.NaN, horizontalAccuracy, verticalAccuracy, Float.NaN, Float.NaN);
    HDOP = gpgsa_hdop;
  }

  static synchronized void HCHDG(String line) {
    // Without a heading column of more than three characters the azimuth starts at 0 before
    // corrections.
    float azimuth = 0;
    float deviation = 0;
    float variation = Float.NaN;

    String h = getCol(line, 1);
    String d = getCol(line, 2);
    String de = getCol(line, 3);
    String v = getCol(line, 4);
    String ve = getCol(line, 5);
    
    if (h.length() > 3) {
      azimuth = Float.valueOf(h).floatValue();
    }
    
    // Deviation and then variation are added when east and subtracted when west; a direction
    // letter other than E or W applies neither. Heading 101.1 with variation 7.1 W gives 94.0.
    if (d.length() > 2) {
      deviation = Float.valueOf(d).floatValue();
      if ("E".equals(de)) {
        azimuth += deviation;
      } else if ("W".equals(de)) {
        azimuth -= deviation;
      }
    }
    
    if (v.length() > 2) {
      variation = Float.valueOf(v).floatValue();
      if ("E".equals(ve)) {
        azimuth += variation;
      } else if ("W".equals(ve)) {
        azimuth -= variation;
      }
    }
    
    // The orientation is flagged magnetic exactly when no variation column was present.
    updateOrientation(azimuth, Float.isNaN(variation));
  }
 
  // Address information; the AddressInfo is built once the last field has arrived
  static synchronized void PNMPA(String line) {
    // Each sentence carries one part of an address; columns 3 to 19 map in order to the seventeen
    // address strings.
    String fid = getCol(line, 1); // Field ID (1-15)
    String nf = getCol(line, 2); // Number of fields
    String fieldContents = null;
    boolean complete = false;
    int iFid = 1;
    int iNumFields = 1;
    
    // A non-numeric ID or count drops the sentence; with no count column the address is never
    // marked complete.
    if (fid.length() > 0) {
      try {
        iFid = Integer.parseInt(fid);
        if (iFid > 15) return; // TODO: force complete parsing ?
      } catch (NumberFormatException nfe) {
        return;
      }
    }
    
    if (nf.length() > 0) {
      try {
        iNumFields = Integer.parseInt(nf);
        if (iNumFields > NUM_FIELDS) return; // TODO: force complete parsing ?
      } catch (NumberFormatException nfe) {
        return;
      }
  
      // The address is finished when the sentence ID equals the announced count, for example part
      // 3 of 3.
      if (iNumFields == iFid) {
        complete = true;
      }
    }
  
    // Empty columns keep values from earlier parts, so later parts only need to send their new
    // fields.
    fieldContents = getCol(line, 3);
    if (!"".equals(fieldContents) && fieldContents != null) {
      extension = fieldContents;
    }
    
    fieldContents = getCol(line, 4);
    if (!"".equals(fieldContents) && fieldContents != null) {
      street = fieldContents;
    }
    
    fieldContents = getCol(line, 5);
    if (!"".equals(fieldContents) && fieldContents != null) {
      postal_code = fieldContents;
    }
    
    fieldContents = getCol(line, 6);
    if (!"".equals(fieldContents) && fieldContents != null) {
      city = fieldContents;
    }
    
    fieldContents = getCol(line, 7);
    if (!"".equals(fieldContents) && fieldContents != null) {
      county = fieldContents;
    }
    
    fieldContents = getCol(line, 8);
    if (!"".equals(fieldContents) && fieldContents != null) {
      state = fieldContents;
    }
    
    fieldContents = getCol(line, 9);
    if (!"".equals(fieldContents) && fieldContents != null) {
      country = fieldContents;
    }
    
    fieldContents = getCol(line, 10);
    if (!"".equals(fieldContents) && fieldContents != null) {
      country_code = fieldContents;
    }
      
    
    fieldContents = getCol(line, 11);
    if (!"".equals(fieldContents) && fieldContents != null) {
      district = fieldContents;
    }
  
    fieldContents = getCol(line, 12);
    if (!"".equals(fieldContents) && fieldContents != null) {
      building_name = fieldContents;
    }
  
    fieldContents = getCol(line, 13);
    if (!"".equals(fieldContents) && fieldContents != null) {
      building_floor = fieldContents;
    }
  
    fieldContents = getCol(line, 14);
    if (!"".equals(fieldContents) && fieldContents != null) {
      building_room = fieldContents;
    }
  
    fieldContents = getCol(line, 15);
    if (!"".equals(fieldContents) && fieldContents != null) {
      building_zone = fieldContents;
    }
  
    fieldContents = getCol(line, 16);
    if (!"".equals(fieldContents) && fieldContents != null) {
      crossing1 = fieldContents;
    }
  
    fieldContents = getCol(line, 17);
    if (!"".equals(fieldContents) && fieldContents != null) {
      crossing2 = fieldContents;
    }
    
    fieldContents = getCol(line, 18);
    if (!"".equals(fieldContents) && fieldContents != null) {
      url = fieldContents;
    }
  
    fieldContents = getCol(line, 19);
    if (!"".equals(fieldContents) && fieldContents != null) {
      phone_number = fieldContents;
    }
    
    if (complete) {
      // Only non-empty parts are set, and the buffers are then cleared so the next address starts
      // fresh. updateLocation discards this object at the next epoch change.
      addressInfo = new AddressInfo();
      if (extension.length() > 0) {
        addressInfo.setField(AddressInfo.EXTENSION, extension);
      }
      if (street.length() > 0) {
        addressInfo.setField(AddressInfo.STREET, street);
      }
      if (postal_code.length() > 0) {
        addressInfo.setField(AddressInfo.POSTAL_CODE, postal_code);
      }
      if (city.length() > 0) {
        addressInfo.setField(AddressInfo.CITY, city);
      }
      if (county.length() > 0) {
        addressInfo.setField(AddressInfo.COUNTY, county);
      }
      if (state.length() > 0) {
        addressInfo.setField(AddressInfo.STATE, state);
      }
      if (country.length() > 0) {
        addressInfo.setField(AddressInfo.COUNTRY, country);
      }
      if (country_code.length() > 0) {
        addressInfo.setField(AddressInfo.COUNTRY_CODE, country_code);
      }
      if (district.length() > 0) {
        addressInfo.setField(AddressInfo.DISTRICT, district);
      }
      if (building_name.length() > 0) {
        addressInfo.setField(AddressInfo.BUILDING_NAME, building_name);
      }
      if (building_floor.length() > 0) {
        addressInfo.setField(AddressInfo.BUILDING_FLOOR, building_floor);
      }
      if (building_room.length() > 0) {
        addressInfo.setField(AddressInfo.BUILDING_ROOM, building_room);
      }
      if (building_zone.length() > 0) {
        addressInfo.setField(AddressInfo.BUILDING_ZONE, building_zone);
      }
      if (crossing1.length() > 0) {
        addressInfo.setField(AddressInfo.CROSSING1, crossing1);
      }
      if (crossing2.length() > 0) {
        addressInfo.setField(AddressInfo.CROSSING2, crossing2);
      }
      if (url.length() > 0) {
        addressInfo.setField(AddressInfo.URL, url);
      }
      if (phone_number.length() > 0) {
        addressInfo.setField(AddressInfo.PHONE_NUMBER, phone_number);
      }
      extension = street = postal_code = city = county = state = country = country_code = district = building_name = building_floor = building_room = building_zone = crossing1 = crossing2 = url = phone_number = "";
    }
  }

  public static synchronized void parse(String line) {
    // Lines shorter than six characters are dropped before lastline is set, so they never reach
    // extraInfo.
    if (line == null || line.length() < 6) return;

    try {
      lastline = line;

      if (line.substring(0, 6).equals("$GPGLL")) {
        GPGLL(line);
      } else if (line.substring(0, 6).equals("$GPRMC")) {
        GPRMC(line);
      } else if (line.substring(0, 6).equals("$PGRMM")) {
        PGRMM(line);
      } else if (line.substring(0, 6).equals("$GPGGA")) {
        GPGGA(line);
      } else if (line.substring(0, 6).equals("$GPVTG")) {
        GPVTG(line);
      } else if (line.substring(0, 6).equals("$GPGSA")) {
        GPGSA(line);
      } else if (line.substring(0, 6).equals("$HCHDG")) {
        HCHDG(line);
      } else if (line.substring(0, 6).equals("$PNMPA")) {
        PNMPA(line);
      } else if (line.substring(0, 1).equals("$")) {
        // Unknown type!
      } else {
        // corrupt sentence
      }
      
      // extra NMEA info contained in raw form for matching location API calls
      if (extraInfo != null) {
        extraInfo += "\n" + lastline;
      } else {
        extraInfo = lastline;
      }
    } catch(StringIndexOutOfBoundsException ioob) {
      // malformed sentence, ignored silently
    } catch(NumberFormatException nfe) {}
  }
}
