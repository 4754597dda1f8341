/*
 * Stand-in for the JSR-179 class javax.microedition.location.QualifiedCoordinates (not the real
 * thing): coordinates with horizontal and vertical accuracy in metres (NaN when unknown).
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    private float horizontalAccuracy;
    private float verticalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude,
            float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        setHorizontalAccuracy(horizontalAccuracy);
        setVerticalAccuracy(verticalAccuracy);
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    /** @throws IllegalArgumentException for a negative accuracy */
    public void setHorizontalAccuracy(float horizontalAccuracy) {
        if (horizontalAccuracy < 0) {
            throw new IllegalArgumentException("horizontal accuracy " + horizontalAccuracy);
        }
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        if (verticalAccuracy < 0) {
            throw new IllegalArgumentException("vertical accuracy " + verticalAccuracy);
        }
        this.verticalAccuracy = verticalAccuracy;
    }
}
