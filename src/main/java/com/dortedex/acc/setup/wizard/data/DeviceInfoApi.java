package com.dortedex.acc.setup.wizard.data;

/**
 * This class define and map parameter names to java constants so we use the same names and you don't have to
 * touch strings as parameter names in the code.
 */
class DeviceInfoApi {

    /**
     * Serial number of the device.
     */
    static final String PARAM_SERIAL_NUMBER = "properties.system.serialnumber";

    /**
     * Model name (product number).
     */
    static final String PARAM_MODEL_NAME = "brand.prodnbr";

    /**
     * Firmware version.
     */
    static final String PARAM_FIRMWARE_VERSION = "Properties.Firmware.Version";

    /**
     * General image resolution parameter.
     */
    static final String PARAM_IMAGE_RESOLUTION_GENERAL = "Properties.Image.Resolution";

    /**
     * Camera tilt orientation of the first image source.
     */
    static final String PARAM_CAMERATILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";

    /**
     * DeviceInfoParser reads these two counts as integers. A missing or non-numeric value counts
     * as zero.
     */
    static final String PARAM_NBR_OF_VIEWS = "properties.Image.NbrOfViews";
    static final String PARAM_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
    static final String PARAM_CAMERA_TILT_ORIENTATION_SET = "System.CameraOrientationSet";

    // Formatted with the image index
    static final String PARAM_IMAGE_I$_ENABLED = "Image.I%d.Enabled";
    /**
     * The wildcard forms ask for the value of every image at once.
     */
    static final String PARAM_IMAGE_NAME = "Image.*.Name";
    static final String PARAM_IMAGE_ENABLED = "Image.*.Enabled";
    /**
     * This is formatted with an image index, e.g. String.format(PARAM_IMAGE_I$_NAME, 2) gives
     * "Image.I2.Name".
     */
    static final String PARAM_IMAGE_I$_NAME = "Image.I%d.Name";
}
