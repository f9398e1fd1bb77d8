package com.dortedex.lib.streaming.data;

/**
 * What is needed to dewarp a fisheye image: how the camera is mounted and its lens parameters.
 */
public class DewarpInfo {

    /** How the camera is mounted. */
    public enum TiltOrientation {
        WALL, CEILING, DESK
    }

    /**
     * The optical center in image pixels (half the native resolution) and the radial distortion
     * coefficients of the lens.
     */
    public static class LensParameters {
        private final double opticalCenterX;
        private final double opticalCenterY;
        private final double radialDistortionX;
        private final double radialDistortionY;
        private final double radialDistortionZ;

        public LensParameters(double opticalCenterX, double opticalCenterY,
                              double radialDistortionX, double radialDistortionY, double radialDistortionZ) {
            this.opticalCenterX = opticalCenterX;
            this.opticalCenterY = opticalCenterY;
            this.radialDistortionX = radialDistortionX;
            this.radialDistortionY = radialDistortionY;
            this.radialDistortionZ = radialDistortionZ;
        }

        public double getOpticalCenterX() {
            return opticalCenterX;
        }

        public double getOpticalCenterY() {
            return opticalCenterY;
        }

        public double getRadialDistortionX() {
            return radialDistortionX;
        }

        public double getRadialDistortionY() {
            return radialDistortionY;
        }

        public double getRadialDistortionZ() {
            return radialDistortionZ;
        }
    }

    private final TiltOrientation tiltOrientation;
    private final LensParameters lensParameters;

    public DewarpInfo(TiltOrientation tiltOrientation, LensParameters lensParameters) {
        this.tiltOrientation = tiltOrientation;
        this.lensParameters = lensParameters;
    }

    public TiltOrientation getTiltOrientation() {
        return tiltOrientation;
    }

    public LensParameters getLensParameters() {
        return lensParameters;
    }
}
