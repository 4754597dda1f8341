/*
 * Stand-in for the JSR-179 class javax.microedition.location.Coordinates (not the real thing): a
 * WGS84 point (degrees, altitude in metres above the ellipsoid) with distance and azimuth on the
 * WGS84 ellipsoid (Vincenty's inverse formula) and the spec's text conversions.
 */
package javax.microedition.location;

public class Coordinates {
    public static final int FORMAT_DEGREES_MINUTES = 1;
    public static final int FORMAT_DEGREES_MINUTES_SECONDS = 2;

    // WGS84 ellipsoid
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double B = A * (1 - F);

    private double latitude;
    private double longitude;
    private float altitude;

    /** @throws IllegalArgumentException for a latitude outside [-90, 90] or longitude outside [-180, 180) */
    public Coordinates(double latitude, double longitude, float altitude) {
        setLatitude(latitude);
        setLongitude(longitude);
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setLatitude(double latitude) {
        if (Double.isNaN(latitude) || latitude < -90.0 || latitude > 90.0) {
            throw new IllegalArgumentException("latitude " + latitude);
        }
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        if (Double.isNaN(longitude) || longitude < -180.0 || longitude >= 180.0) {
            throw new IllegalArgumentException("longitude " + longitude);
        }
        this.longitude = longitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /** Geodesic distance in metres on the WGS84 ellipsoid. */
    public float distance(Coordinates to) {
        return (float) inverse(to)[0];
    }

    /** Initial azimuth towards the point, degrees clockwise from true north in [0, 360). */
    public float azimuthTo(Coordinates to) {
        if (to.latitude == latitude && to.longitude == longitude) {
            return 0f;
        }
        if (latitude == 90.0) {
            return 180f;
        }
        if (latitude == -90.0) {
            return 0f;
        }
        double az = Math.toDegrees(inverse(to)[1]);
        if (az < 0) {
            az += 360.0;
        }
        return (float) (az >= 360.0 ? az - 360.0 : az);
    }

    /** Vincenty's inverse formula: {distance in metres, initial azimuth in radians}. */
    private double[] inverse(Coordinates to) {
        double l = Math.toRadians(to.longitude - longitude);
        double u1 = Math.atan((1 - F) * Math.tan(Math.toRadians(latitude)));
        double u2 = Math.atan((1 - F) * Math.tan(Math.toRadians(to.latitude)));
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1);
        double sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
        double lambda = l, lambdaP;
        double sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM, sinLambda, cosLambda;
        int iterations = 100;
        do {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
                    + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
            if (sinSigma == 0) {
                return new double[] {0.0, 0.0};
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = (cosSqAlpha != 0) ? cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha : 0;
            double c = F / 16 * cosSqAlpha * (4 + F * (4 - 3 * cosSqAlpha));
            lambdaP = lambda;
            lambda = l + (1 - c) * F * sinAlpha
                    * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (Math.abs(lambda - lambdaP) > 1e-12 && --iterations > 0);
        double uSq = cosSqAlpha * (A * A - B * B) / (B * B);
        double a = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double b = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = b * sinSigma * (cos2SigmaM + b / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                - b / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        double distance = B * a * (sigma - deltaSigma);
        double azimuth = Math.atan2(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
        return new double[] {distance, azimuth};
    }

    /**
     * Degrees as "DD:MM.mm" (FORMAT_DEGREES_MINUTES, minutes to 5 decimals) or "DD:MM:SS.ss"
     * (FORMAT_DEGREES_MINUTES_SECONDS, seconds to 3 decimals), sign in front.
     */
    public static String convert(double coordinate, int outputType) {
        if (Double.isNaN(coordinate) || coordinate < -180.0 || coordinate >= 180.0) {
            throw new IllegalArgumentException("coordinate " + coordinate);
        }
        if (outputType != FORMAT_DEGREES_MINUTES && outputType != FORMAT_DEGREES_MINUTES_SECONDS) {
            throw new IllegalArgumentException("output type " + outputType);
        }
        String sign = coordinate < 0 ? "-" : "";
        double abs = Math.abs(coordinate);
        if (outputType == FORMAT_DEGREES_MINUTES) {
            long scaled = Math.round(abs * 60.0 * 100000.0); // minutes * 10^5
            long deg = scaled / (60L * 100000L);
            return sign + deg + ":" + decimal(scaled % (60L * 100000L), 100000L);
        }
        long scaled = Math.round(abs * 3600.0 * 1000.0); // seconds * 10^3
        long deg = scaled / (3600L * 1000L);
        long min = (scaled / (60L * 1000L)) % 60L;
        return sign + deg + ":" + min + ":" + decimal(scaled % (60L * 1000L), 1000L);
    }

    /** Parses "DD:MM", "DD:MM.mm", "DD:MM:SS" or "DD:MM:SS.ss" (optional leading '-') to degrees. */
    public static double convert(String coordinate) {
        if (coordinate == null) {
            throw new NullPointerException();
        }
        String s = coordinate;
        boolean negative = s.startsWith("-");
        if (negative) {
            s = s.substring(1);
        }
        String[] parts = s.split(":", -1);
        try {
            if (parts.length < 2 || parts.length > 3) {
                throw new IllegalArgumentException(coordinate);
            }
            int deg = Integer.parseInt(parts[0]);
            double value;
            if (parts.length == 2) {
                double min = Double.parseDouble(parts[1]);
                check(min, 60.0, coordinate);
                value = deg + min / 60.0;
            } else {
                int min = Integer.parseInt(parts[1]);
                double sec = Double.parseDouble(parts[2]);
                check(min, 60.0, coordinate);
                check(sec, 60.0, coordinate);
                value = deg + min / 60.0 + sec / 3600.0;
            }
            value = negative ? -value : value;
            if (deg < 0 || value < -180.0 || value >= 180.0) {
                throw new IllegalArgumentException(coordinate);
            }
            return value;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(coordinate);
        }
    }

    private static void check(double v, double limit, String text) {
        if (v < 0 || v >= limit) {
            throw new IllegalArgumentException(text);
        }
    }

    /** value/unit written in decimals without trailing zeros (unit a power of ten). */
    private static String decimal(long value, long unit) {
        String frac = String.valueOf(unit + value % unit).substring(1);
        while (frac.endsWith("0")) {
            frac = frac.substring(0, frac.length() - 1);
        }
        return (value / unit) + (frac.length() > 0 ? "." + frac : "");
    }
}
