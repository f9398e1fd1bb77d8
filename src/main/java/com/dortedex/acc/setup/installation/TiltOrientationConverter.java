package com.dortedex.acc.setup.installation;

/**
 * Utility class used for converting between {@link TiltOrientation} and String.
 */
public final class TiltOrientationConverter {
    /**
     * Prevents instantiation; all members are static.
     */
    private TiltOrientationConverter() {
    }

    /**
     * Parameter string describing the Ceiling Orientation of the device.
     */
    private static final String PARAM_VALUE_TILT_ORIENTATION_CEILING = "-90";

    /**
     * Parameter string describing the Wall Orientation of the device.
     */
    private static final String PARAM_VALUE_TILT_ORIENTATION_WALL = "0";

    /**
     * Parameter string describing the Desk Orientation of the device.
     */
    private static final String PARAM_VALUE_TILT_ORIENTATION_DESK = "90";

    /**
     * Convert {@link TiltOrientation} to String.
     * @param tiltOrientation the tilt orientation to convert
     * @return the corresponding value string of tiltOrientation
     * @throws IllegalArgumentException if tiltOrientation is of type
     *                                  {@link TiltOrientation#NOT_APPLICABLE}
     */
    public static String tiltOrientationToString(TiltOrientation tiltOrientation) {
        // A null argument throws NullPointerException from the switch before any case is reached.
        switch (tiltOrientation) {
            case CEILING:
                return PARAM_VALUE_TILT_ORIENTATION_CEILING;
            case DESK:
                return PARAM_VALUE_TILT_ORIENTATION_DESK;
            case WALL:
                return PARAM_VALUE_TILT_ORIENTATION_WALL;
            // Only NOT_APPLICABLE reaches here now; any newly added constant would land here too.
            default:
                throw new IllegalArgumentException(
                        "Illegal tilt orientation: " + tiltOrientation);
        }
    }

    /**
     * Parse String value to {@link TiltOrientation}.
     *
     * @param tiltOrientationString String value of the tilt orientation
     * @return corresponding enum value of tiltOrientationString
     */
    public static TiltOrientation parseTiltOrientation(final String tiltOrientationString) {
        // Calling equals on the constant lets a null input fall through to NOT_APPLICABLE instead
        // of throwing.
        if (PARAM_VALUE_TILT_ORIENTATION_CEILING.equals(tiltOrientationString)) {
            return TiltOrientation.CEILING;
        } else if (PARAM_VALUE_TILT_ORIENTATION_WALL.equals(tiltOrientationString)) {
            return TiltOrientation.WALL;
        } else if (PARAM_VALUE_TILT_ORIENTATION_DESK.equals(tiltOrientationString)) {
            return TiltOrientation.DESK;
        } else {
            // Any other value, such as "45" or " 90", ends here, because matching is exact with no
            // trimming or numeric parsing.
            return TiltOrientation.NOT_APPLICABLE;
        }
    }
}
