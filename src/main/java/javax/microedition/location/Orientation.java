package javax.microedition.location;

import com.nokia.phone.ri.location.Configuration;
import com.nokia.phone.ri.location.ProviderDelegate;
import com.nokia.phone.ri.location.SecurityHandler;

/**
 * Class describes the absolute orientation of the device.
 * Device orientation can be described by three values:
 * <ol>
 *   <li>compass azimuth, </li>
 *   <li>pitch </li>
 *   <li>roll</li>
 * </ol>
 *
 */
public class Orientation {
	
    private float azimuth = 0;
    private float pitch = Float.NaN;
    private float roll = Float.NaN;
    private boolean isMagnetic = false;

    /**
     * Constructs an orientation object from provided data.
     * Compass azimuth specifies the bearing of the compass, measured clockwise
     * from the 12 o'clock reference, in the plane parallel to the earth
     * geoid.
     * The bearing is measured in degrees ranging from 0 to 360.
     * Pitch is measured in 180 degrees, with 0 to 180 values
     * denoting how much the top of the device is tilted backwards, and 180
     * to 360 indicating how much the top of the device is tilted forward.
     * Pitch is measured around an axis through the device, perpendicular to
     * its screen.
     * Roll is measured around the axis perpendicular to the screen of the device.
     *
     * Roll is defined as the angle between the common axial plane of the device
     * and the local horizontal plane. Measurement values in the range 0 to +-180
     * degrees indicate whether the top/bottom edge of the device screen is
     * leaning to the right/off the left, i.e. clockwise rotation,
     * and -180 to 0 vice-versa.
     *
     * When measurement of an orientation element is not available, the value is
     * Float.NaN.
     *
     * When isMagnetic is true, the orientation returned is the orientation
     * relative to the magnetic north, else it's relative to the geographic north
     *
     * @param azimuth the compass azimuth.
     * @param isMagnetic true if relative to magnetic north,
     *  otherwise relative to geographic north.
     * @param pitch the compass pitch.
     * @param roll the compass roll.
     */
    public Orientation(float azimuth, boolean isMagnetic, float pitch, float roll) {
        // No range check is made; values, NaN included, are stored as given.
        this.azimuth = azimuth;
        this.isMagnetic = isMagnetic;
        this.pitch = pitch;
        this.roll = roll;
    }

    /**
     * Retrieve the compass azimuth. The return values ranges from 0 to 360. If
     * no information is available, return Float.NaN.
     * @return the compass azimuth in degrees.
     */
    public float getCompassAzimuth() {
        return this.azimuth;
    }

    /**
     * Returns if the orientation is relative to magnetic north.
     * If <code>true</code>, the orientation is relative to the earth's magnetic
     * field rather than the geographic north pole.
     * If <code>false</code>, it is relative to the geographic north pole.
     * @return true if the orientation is relative to magnetic north.
     *  False otherwise.
     */
    public boolean isOrientationMagnetic() {
        return this.isMagnetic;
    }

    /**
     * Retrieve the pitch of the device. If no information is available,
     * return Float.NaN
     * @return the compass pitch in degrees.
     */
    public float getPitch() {
        return this.pitch;
    }

    /**
     * Retrieve the roll of the device. If no information is available,
     * return Float.NaN.
     * @return the compass roll in degrees.
     */
    public float getRoll() {
        return this.roll;
    }

    /** 
     * Returns current orientation of device. If no orientation is known yet,
     * a LocationProvider is requested with default criteria and the
     * orientation is polled for up to three seconds.
     *
     * @return Orientation object with requested data, or null if none
     *  became available in time
     * @throws LocationException if orientation is not supported or no
     *  provider can be obtained
     */
    public static Orientation getOrientation() throws LocationException {
        // Support is checked first, so an unsupported device never prompts for permission.
        Configuration.init();
        if (!(Configuration.isOrientationSupported())) { // Check if Orientation is supported
            throw new LocationException("Orientation is not supported!");
        }
        try {
            SecurityHandler.checkPermission(32);
        } catch (InterruptedException securityInterruptedException) {
            throw new SecurityException("Interrupted while trying to ask the user permission");
        }
        // A known orientation is returned at once, without requesting a provider or waiting.
        Orientation res = ProviderDelegate.getOrientation();
        if (res != null) {
            return res;
        }
        // Called only for its side effect of setting up a provider, and its result is unused. A
        // LocationException from it leaves this method.
        LocationProvider.getInstance(null);
        long timeout = 3000;
        long tstart;
        boolean toutValue = false;
        tstart = System.currentTimeMillis();
        // Polls every 200 ms. The read comes before the deadline test, so one last read happens
        // just after three seconds, about 17 reads in all. An interrupt during sleep is ignored
        // and polling goes on.
        while (res == null && !(toutValue)) {
            res = ProviderDelegate.getOrientation();
            if (System.currentTimeMillis() - tstart > timeout) {
                toutValue = true;
                continue;
            }
            try {
                Thread.sleep(200);
            } catch ( InterruptedException e ) {}
        }
        return res;
    }
}
