/*
 * Holds one fixed Location value, built by the GPS provider from a timestamp, coordinates, speed,
 * course, method, address and NMEA text. It counts as valid only when it has coordinates with
 * numeric latitude and longitude.
 */
package com.nokia.phone.ri.location;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Location;
import javax.microedition.location.QualifiedCoordinates;

class LocationData extends Location {

    private long timestamp;
    protected QualifiedCoordinates coordinates;
    private float speed;
    private float course;
    private int locationMethod;
    private AddressInfo address;
    protected String extraInfo = null;
    private boolean isValid = false;

    LocationData(long timestamp, QualifiedCoordinates coordinates, float speed, float course,
            int locationMethod, AddressInfo address, String extraInfo) {
        this.timestamp = timestamp;
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
        this.locationMethod = locationMethod;
        this.address = address;
        this.extraInfo = extraInfo;

        // For example, the run loop's placeholder with null coordinates is invalid, and so is one
        // whose latitude or longitude is NaN.
        if ((coordinates != null) && !Double.isNaN(coordinates.getLatitude())
                && !Double.isNaN(coordinates.getLongitude())) {
            isValid = true;
        }
    }

    public String getExtraInfo(String mimeType) {
        // Only the NMEA MIME type returns the extra text; any other type, including null, gives
        // null.
        if ("application/X-jsr179-location-nmea".equals(mimeType)) {
            return extraInfo;
        }
        return null;
    }

    public boolean isValid() {
        return isValid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }

    public int getLocationMethod() {
        return locationMethod;
    }

    public AddressInfo getAddressInfo() {
        return address;
    }
}
