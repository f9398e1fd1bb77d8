package com.dortedex.acc.setup.wizard.data;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.device.producttype.ProductTypeParser;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.setup.installation.TiltOrientationConverter;
import com.dortedex.acc.setup.vmd.VmdType;
import com.dortedex.acc.setup.wizard.DeviceSupport;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to parse incoming parameters to a {@link DeviceInfo} object.
 */
public class DeviceInfoParser {


    /**
     * These placeholders are used when the device omits its model or serial, because the builder
     * rejects null. Every device without a serial gets the same placeholder, so equalsSerialNumber
     * matches any two of them.
     */
    private static final String NO_MODEL = "no_model";
    private static final String NO_SERIAL = "no_serial";
    /**
     * All the params we need to build a {@link DeviceInfo}.
     */
    public static final Set<String> DEVICE_INFO_PARAMETERS;

    static {
        // These are the parameter names to request from the device. The wildcard image names cover
        // every image, and the product type parameters give parseProductType its input.
        Set<String> params = new HashSet<String>();
        params.add(DeviceInfoApi.PARAM_CAMERA_TILT_ORIENTATION_SET);
        params.add(DeviceInfoApi.PARAM_CAMERATILT_ORIENTATION);
        params.add(DeviceInfoApi.PARAM_FIRMWARE_VERSION);
        params.add(DeviceInfoApi.PARAM_IMAGE_ENABLED);
        params.add(DeviceInfoApi.PARAM_IMAGE_RESOLUTION_GENERAL);
        params.add(DeviceInfoApi.PARAM_IMAGE_NAME);
        params.add(DeviceInfoApi.PARAM_MODEL_NAME);
        params.add(DeviceInfoApi.PARAM_NBR_OF_SOURCES);
        params.add(DeviceInfoApi.PARAM_NBR_OF_VIEWS);
        params.add(DeviceInfoApi.PARAM_SERIAL_NUMBER);
        params.addAll(ProductTypeParser.PRODUCT_TYPE_PARAMETERS);
        DEVICE_INFO_PARAMETERS = Collections.unmodifiableSet(params);
    }

    private DeviceInfoParser() {
        // Hide public constructor, we only use static methods in this class.
    }

    /**
     * Parse the parameters we need into a new {@link DeviceInfo} object.
     *
     * @param vapixParams Map containing the parameters. Key is the parameter name and value is parameter value.
     *                    See {@link DeviceInfoParser#DEVICE_INFO_PARAMETERS} for the parameters used.
     * @param vapixDevice The device to create {@link DeviceInfo} for.
     * @param bestSupportedVmdType the best supported VMD type found on the provided device.
     * @param isMultiSdCardDevice true if the device has multiple SD cards
     *                    slot, false otherwise.
     * @return new {@link DeviceInfo} object.
     * @throws IllegalArgumentException if a value is rejected when building the {@link DeviceInfo}, e.g. null
     *                                  credentials or several video sources with the same index.
     */
    public static DeviceInfo parseDeviceInfo(
            Map<String, String> vapixParams, VapixDevice vapixDevice, VmdType bestSupportedVmdType, boolean isMultiSdCardDevice)
            throws IllegalArgumentException {
        AxisLog.d("Preparing to create deviceInfo.");

        String tiltOrientation = vapixParams.get(DeviceInfoApi.PARAM_CAMERATILT_ORIENTATION);
        String modelName = vapixParams.get(DeviceInfoApi.PARAM_MODEL_NAME);
        String firmwareVersionString = vapixParams.get(DeviceInfoApi.PARAM_FIRMWARE_VERSION);
        String serialNumber = vapixParams.get(DeviceInfoApi.PARAM_SERIAL_NUMBER);
        Version firmwareVersion = Version.fromStringAllowUnknownVersion(firmwareVersionString);
        boolean isCameraOrientationSet = parseCameraOrientationSet(vapixParams);
        ProductType productType = ProductTypeParser.parseProductType(vapixParams);
        int nbrOfViews;
        int nbrOfVideoSources;
        // View and source counts are read only for supported devices. Any other device is treated
        // as having one view and one source.
        if (new DeviceSupport().isDeviceSupported(modelName, firmwareVersion, bestSupportedVmdType, productType)) {
            // A negative value here makes the builder throw IllegalArgumentException.
            nbrOfViews = parseInteger(vapixParams.get(DeviceInfoApi.PARAM_NBR_OF_VIEWS));
            nbrOfVideoSources = parseNumberOfVideoSources(vapixParams);
        } else {
            nbrOfViews = 1;
            nbrOfVideoSources = 1;
        }
        // The parser reads as many sources as the larger count, e.g. 1 source and 4 views gives 4.
        final List<VideoSourceInfo> videoSourceInfos = VideoSourceInfoParser
                .parseVideoSourceInfos(vapixParams, Math.max(nbrOfVideoSources, nbrOfViews));

        DeviceInfo.Builder builder = new DeviceInfo.Builder();
        // @formatter:off
        builder.modelName(modelName != null ? modelName : NO_MODEL)
               .address(new InetSocketAddress(vapixDevice.getAddress(), vapixDevice.getPort()))
               .credentials(vapixDevice.getCredentials())
               .serialNumber(serialNumber != null ? serialNumber : NO_SERIAL)
               .firmwareVersion(firmwareVersion)
               .bestSupportedVmd(bestSupportedVmdType)
               .isCameraOrientationSet(isCameraOrientationSet)
               .tiltOrientation(TiltOrientationConverter.parseTiltOrientation(tiltOrientation))
               .addVideoSources(videoSourceInfos)
               .connectionStatus(ConnectionStatus.CONNECTED)
               .nbrOfVideoSources(nbrOfVideoSources)
               .nbrOfViews(nbrOfViews)
               .isMultiSdCardDevice(isMultiSdCardDevice)
               .productType(productType);
        // @formatter:on

        return builder.build();
    }


    /**
     * A source count above 1 is used as is; otherwise the view count is used. For example, 1
     * source and 4 views gives 4, 2 sources and 4 views gives 2, and both missing gives 0.
     */
    private static int parseNumberOfVideoSources(Map<String, String> vapixParams) {
        final int numberOfViews = parseInteger(vapixParams.get(DeviceInfoApi.PARAM_NBR_OF_VIEWS));
        final int numberOfVideoSources = parseInteger(vapixParams.get(DeviceInfoApi.PARAM_NBR_OF_SOURCES));
        int defaultVideoSourceCount = 1;
        return numberOfVideoSources > defaultVideoSourceCount ? numberOfVideoSources : numberOfViews;
    }


    /**
     * Integer.parseInt throws NumberFormatException for null as well, so an absent or non-numeric
     * value gives 0.
     */
    private static int parseInteger(String intString) {
        int number = 0;
        try {
            number = Integer.parseInt(intString);
        } catch (NumberFormatException nfe) {
            // Ignore, number will be zero
        }
        return number;
    }

     private static boolean parseCameraOrientationSet(Map<String, String> vapixParams) {
        String enabledStringValue = vapixParams.get(DeviceInfoApi.PARAM_CAMERA_TILT_ORIENTATION_SET);
        return BooleanParser.parseBoolean(enabledStringValue);
    }

}
