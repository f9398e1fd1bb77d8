package com.dortedex.acc.setup.vmd;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusParser;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for determining the best VMD type a device supports according to params received via
 * getParametersAsync.
 */
public class VmdSupport {

    // Minimum embedded development versions for VMD3 and VMD2.
    private static final Version MIN_VERSION_VMD3 = new Version(2, 11);
    /**
     * A device qualifies for a type only if its embedded development version is at or above that
     * type's minimum.
     */
    private static final Version MIN_VERSION_VMD2 = new Version(1, 10);

    // Parameter names.
    private static final String PARAM_BRAND_PROD_TYPE = "Brand.ProdType";
    private static final String PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION =
            "Properties.EmbeddedDevelopment.Version";
    private static final String PARAM_PIR_SENSOR_SENSITIVITY = "PIRSensor.Sensitivity";
    private static final String PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_RULE_ENGINE_MULTI_CONFIGURATION =
            "Properties.EmbeddedDevelopment.RuleEngine.MultiConfiguration";

    // Parameter values.
    private static final String PARAM_VALUE_NETWORK_VIDEO_ENCODER = "Network Video Encoder";
    private static final String PARAM_VALUE_YES = "yes";

    // Local helpers.
    private static final String ONE_OR_MORE_DIGITS_PATTERN = "\\d+";

    private ParamClient paramClient;

    /**
     * Constructor.
     */
    public VmdSupport() {
        this(new ParamClient());
    }

    /**
     * Constructor.
     *
     * @param paramClient The client used to read device parameters.
     */
    public VmdSupport(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * Asynchronously determines the best VMD type supported by the given device, with support for multi port/multi
     * view and the multi configuration rule engine parameter being checked in case of multi port.
     *
     * @param vapixDevice The VapixDevice to perform these checks on.
     * @param ct Cancellation token.
     * @return A task that will complete with the best supported {@link VmdType}.
     */
    public Task<VmdType> getBestSupportedVmdTypeAsync(VapixDevice vapixDevice, CancellationToken ct) {
        // VMD_TYPE_PARAMETERS includes the full parser's parameters, so the view-enabled flags the
        // parser needs are fetched.
        return paramClient.getParametersAsync(vapixDevice, ct, VMD_TYPE_PARAMETERS)
                .onSuccess(new Continuation<Map<String, String>, VmdType>() {
                    @Override
                    public VmdType then(Task<Map<String, String>> task) throws
                            InvalidServerResponseVapixException {
                        // An exception thrown here faults the returned task. A failed read never
                        // reaches this point.
                        return getBestSupportedVmdType(task.getResult());
                    }
                });
    }

    /**
     * Parses the given param response and returns whether the device has support for VMD3, VMD2 or VMD1. PIR is also possible.
     * <p>
     * VMD2 and VMD3 are not supported on devices with multiple ports but not multiple views, except VMD3 on devices
     * with multiple configuration support that are not network video encoders.
     *
     * @param paramResponse The response to a Param request to get {@link #VMD_TYPE_PARAMETERS}.
     * @return The corresponding {@link VmdType}.
     * @throws InvalidServerResponseVapixException - In case the response is invalid, e.g. a number or the version
     * could not be parsed or the product type is missing.
     */
    public VmdType getBestSupportedVmdType(Map<String, String> paramResponse) throws
            InvalidServerResponseVapixException {
        // Parsed before anything else, so a malformed source or view count fails the whole call,
        // even on devices without embedded development support.
        MultiPortMultiViewStatus multiPortMultiViewStatus =
                MultiPortMultiViewStatusParser.parseMultiPortMultiViewStatus(paramResponse);

        // Without this version only PIR or VMD1 can be returned.
        if (paramResponse.containsKey(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION)) {
            // The device has embedded development support; check for VMD3 and VMD2:

            Version embeddedDevelopmentVersion = parseVersion(paramResponse);
            boolean isMultiPortButNotMultiView = multiPortMultiViewStatus.isMultiplePort()
                    && !multiPortMultiViewStatus.isMultipleView();
            boolean multiConfigSupported = parseMultiConfigSupport(paramResponse);
            // Throws if Brand.ProdType is missing. This only happens on devices that report an
            // embedded development version.
            String prodType = parseProductType(paramResponse);

            // Checked from best to worst: VMD3, VMD2, PIR, then VMD1 as the fallback.
            if (isVmd3Supported(embeddedDevelopmentVersion, isMultiPortButNotMultiView, multiConfigSupported, prodType)) {
                AxisLog.i("Supported VMD type - VMD3");
                return VmdType.VMD3;
            }

            if (isVmd2Supported(embeddedDevelopmentVersion, isMultiPortButNotMultiView)) {
                AxisLog.i("Supported VMD type - VMD2");
                return VmdType.VMD2;
            }
        }

        if (isPirSupported(paramResponse)) {
            AxisLog.i("Supported VMD type - PIR");
            return VmdType.PIR;
        }

        AxisLog.i("Supported VMD type - built in Video Motion Detection (VMD1)");
        return VmdType.VMD1;
    }

    private boolean isVmd3Supported(Version embeddedDevelopmentVersion, boolean isMultiPortButNotMultiView,
            boolean multiConfigSupported, String prodType) {
        // Check if device firmware version is sufficient for VMD3 setup.
        if (embeddedDevelopmentVersion.compareTo(MIN_VERSION_VMD3) < 0) {
            return false;
        }

        // If the device has multiple ports but not multiple views, VMD3 needs multiple configuration support and
        // the device must not be a network video encoder.
        if (isMultiPortButNotMultiView) {
            // The product type comparison is exact and case-sensitive.
            return multiConfigSupported && !PARAM_VALUE_NETWORK_VIDEO_ENCODER.equals(prodType);
        }

        return true;
    }

    private boolean isVmd2Supported(Version embeddedDevelopmentVersion, boolean isMultiPortButNotMultiView) {
        // Check if device firmware version is sufficient for VMD2 setup.
        return embeddedDevelopmentVersion.isGreaterThanOrEqual(MIN_VERSION_VMD2) && !isMultiPortButNotMultiView;
    }

    private boolean isPirSupported(Map<String, String> paramResponse) {
        // The whole value must be digits. "50" qualifies, while "" or "-1" does not.
        return paramResponse.containsKey(PARAM_PIR_SENSOR_SENSITIVITY)
                && paramResponse.get(PARAM_PIR_SENSOR_SENSITIVITY).matches(ONE_OR_MORE_DIGITS_PATTERN);
    }

    private Version parseVersion(Map<String, String> paramResponse) throws InvalidServerResponseVapixException {
        String embeddedDevelopmentVersionStr = paramResponse.get(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION);

        try {
            // Only IllegalFormatException is converted here. Other exceptions from the parse pass
            // through unchanged.
            return Version.fromStringAllowUnknownVersion(embeddedDevelopmentVersionStr);
        } catch (IllegalFormatException e) {
            // The version could not be parsed; treat it as an invalid server response.
            throw new InvalidServerResponseVapixException(e);
        }

    }

    /**
     * The comparison is case-sensitive, so "Yes" counts as unsupported.
     */
    private boolean parseMultiConfigSupport(Map<String, String> paramResponse) {
        // A missing parameter yields null, so the "yes" check fails.
        return PARAM_VALUE_YES.equals(paramResponse.get(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_RULE_ENGINE_MULTI_CONFIGURATION));
    }

    private String parseProductType(Map<String, String> paramResponse) throws InvalidServerResponseVapixException {
        if (!paramResponse.containsKey(PARAM_BRAND_PROD_TYPE)) {
            throw new InvalidServerResponseVapixException("Product type missing from response.");
        }

        return paramResponse.get(PARAM_BRAND_PROD_TYPE);
    }

    public static final Set<String> VMD_TYPE_PARAMETERS;

    static {
        // Copies the parser's unmodifiable set, so adding names here does not affect the parser's
        // set.
        Set<String> parameters = new HashSet<String>(MultiPortMultiViewStatusParser.MULTI_PORT_MULTI_VIEW_PARAMETERS);
        parameters.add(PARAM_BRAND_PROD_TYPE);
        parameters.add(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_VERSION);
        parameters.add(PARAM_PIR_SENSOR_SENSITIVITY);
        parameters.add(PARAM_PROPERTIES_EMBEDDED_DEVELOPMENT_RULE_ENGINE_MULTI_CONFIGURATION);

        VMD_TYPE_PARAMETERS = Collections.unmodifiableSet(parameters);
    }
}
