/*
 * Stand-in for the JSR-179 class javax.microedition.location.Criteria (not the real thing): the
 * spec's constants and defaults, with the getters LocationProvider.getInstance compares and the
 * setters an application fills them with.
 */
package javax.microedition.location;

public class Criteria {
    public static final int NO_REQUIREMENT = 0;
    public static final int POWER_USAGE_LOW = 1;
    public static final int POWER_USAGE_MEDIUM = 2;
    public static final int POWER_USAGE_HIGH = 3;

    private int horizontalAccuracy = NO_REQUIREMENT;
    private int verticalAccuracy = NO_REQUIREMENT;
    private int preferredResponseTime = NO_REQUIREMENT;
    private int preferredPowerConsumption = NO_REQUIREMENT;
    private boolean costAllowed = true;
    private boolean speedAndCourseRequired = false;
    private boolean altitudeRequired = false;
    private boolean addressInfoRequired = false;

    public Criteria() {
    }

    public int getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public int getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public int getPreferredResponseTime() {
        return preferredResponseTime;
    }

    public int getPreferredPowerConsumption() {
        return preferredPowerConsumption;
    }

    public boolean isAllowedToCost() {
        return costAllowed;
    }

    public boolean isSpeedAndCourseRequired() {
        return speedAndCourseRequired;
    }

    public boolean isAltitudeRequired() {
        return altitudeRequired;
    }

    public boolean isAddressInfoRequired() {
        return addressInfoRequired;
    }

    /** Metres, or NO_REQUIREMENT. */
    public void setHorizontalAccuracy(int accuracy) {
        horizontalAccuracy = accuracy;
    }

    public void setVerticalAccuracy(int accuracy) {
        verticalAccuracy = accuracy;
    }

    /** Milliseconds, or NO_REQUIREMENT. */
    public void setPreferredResponseTime(int time) {
        preferredResponseTime = time;
    }

    /** One of POWER_USAGE_LOW/MEDIUM/HIGH, or NO_REQUIREMENT. */
    public void setPreferredPowerConsumption(int level) {
        preferredPowerConsumption = level;
    }

    public void setCostAllowed(boolean costAllowed) {
        this.costAllowed = costAllowed;
    }

    public void setSpeedAndCourseRequired(boolean required) {
        speedAndCourseRequired = required;
    }

    public void setAltitudeRequired(boolean required) {
        altitudeRequired = required;
    }

    public void setAddressInfoRequired(boolean required) {
        addressInfoRequired = required;
    }
}
