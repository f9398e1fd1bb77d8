/*
 * Configures a camera's capture frequency as 50Hz or 60Hz, picked from the country of the phone's
 * locale. installCaptureFrequencyAsync reads the capture-frequency-set flag and the frequency
 * parameter from the device. SetCaptureFrequencyContinuation then decides whether to write
 * anything. The country code comes from LocationHelper and is mapped through
 * PowerLineFrequencyHelper. Any failure in the chain reaches the error-translation continuation,
 * whose createException wraps the root cause in a CaptureFrequencyInstallationException.
 */
package com.dortedex.acc.setup.installation.capturefrequency;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets device capture frequency to 50 or 60Hz depending on the country code of the phone's locale.
 */
public class CaptureFrequencyInstallation {

    private static final String PARAM_SYSTEM_CAPTURE_FREQUENCY_SET = "System.CaptureFrequencySet";
    private static final String PARAM_IMAGE_SOURCE_I0_CAPTURE_FREQUENCY = "ImageSource.I0.CaptureFrequency";
    private static final String PARAM_VALUE_50HZ = "50Hz";
    private static final String PARAM_VALUE_60HZ = "60Hz";
    private static final String PARAM_VALUE_YES = "yes";

    private ParamClient paramClient;
    private LocationHelper locationHelper;

    /**
     * Production wiring: a fresh ParamClient and a LocationHelper built on the application
     * context.
     */
    public CaptureFrequencyInstallation() {
        this(new ParamClient(), new LocationHelper(AccApplication.getContext()));
    }

    /**
     * Lets both collaborators be injected, so the decision logic can run without a real device or
     * locale.
     */
    public CaptureFrequencyInstallation(ParamClient paramClient, LocationHelper locationHelper) {
        this.paramClient = paramClient;
        this.locationHelper = locationHelper;
    }

    /**
     * The returned task completes after at most one read and one write request. Bolts runs
     * onSuccessTask only when the read succeeded; a faulted or cancelled read skips the
     * continuation. continueWith then runs in every case, so errors from either request end up in
     * the translation step.
     */
    public Task<Void> installCaptureFrequencyAsync(DeviceInstallationInstruction deviceInstallationInstruction,
                                                   DeviceInstallationData deviceInstallationData,
                                                   CancellationToken ct) {

        AxisLog.i("Installing capture mode frequency on device " + deviceInstallationInstruction);

        VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();

        // Both parameters are read in one request, but the continuation only checks the set flag;
        // the frequency value read here is not used in the decision.
        return paramClient.getParametersAsync(vapixDevice,
            ct,
            PARAM_SYSTEM_CAPTURE_FREQUENCY_SET,
            PARAM_IMAGE_SOURCE_I0_CAPTURE_FREQUENCY)
            .onSuccessTask(new SetCaptureFrequencyContinuation(vapixDevice, ct))
            .continueWith(new TranslateErrorContinuation<CaptureFrequencyInstallationException>(CaptureFrequencyInstallationException.class) {
                @Override
                protected CaptureFrequencyInstallationException createException(Exception rootCause) {
                    return new CaptureFrequencyInstallationException("Failed to set capture frequency", rootCause);
                }
            });
    }

    /**
     * Holds the device and token from the outer call so the write request targets the same device
     * and stays cancellable.
     */
    private class SetCaptureFrequencyContinuation implements Continuation<Map<String,String>, Task<Void>> {

        private final VapixDevice device;
        private final CancellationToken ct;

        public SetCaptureFrequencyContinuation(VapixDevice device, CancellationToken ct) {
            this.device = device;
            this.ct = ct;
        }

        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {

            Map<String, String> readParams = task.getResult();

            // A missing flag key means the parameter does not exist on this device, so the step
            // succeeds without writing.
            if (readParams.containsKey(PARAM_SYSTEM_CAPTURE_FREQUENCY_SET) == false) {
                AxisLog.i("Capture frequency set parameter not present, the device might be an encoder.");
                return Task.forResult(null);
            }

            // The constant is on the left, so a null value does not throw, and "YES" or "Yes" also
            // count as already set.
            if (PARAM_VALUE_YES.equalsIgnoreCase(readParams.get(PARAM_SYSTEM_CAPTURE_FREQUENCY_SET))) {
                AxisLog.i("Capture frequency set parameter already set to yes.");
                return Task.forResult(null);
            }

            Map<String, String> setParams = createCaptureModeFrequencyParameters();

            // An empty map means no frequency could be chosen; this is treated as success, not as
            // an error.
            if (setParams.isEmpty()) {
                return Task.forResult(null);
            }
            else {
                return paramClient.setParametersAsync(device, ct, setParams);
            }
        }

        /**
         * Example: country "us" maps to AC60HZ and gives {frequency: "60Hz", flag: "yes"}. "JP"
         * maps to AC50AND60HZ and falls to the default branch, giving an empty map, as does
         * UNKNOWN for an empty country.
         */
        private Map<String, String> createCaptureModeFrequencyParameters() {

            String countryCode = locationHelper.getCountryCode();

            PowerLineFrequency powerLineFrequency = PowerLineFrequencyHelper.getACFrequency(countryCode);

            String frequencyParameterValue;
            switch (powerLineFrequency) {
                case AC50HZ:
                    frequencyParameterValue = PARAM_VALUE_50HZ;
                    break;
                case AC60HZ:
                    frequencyParameterValue = PARAM_VALUE_60HZ;
                    break;
                default:
                    AxisLog.i("Capture frequency not set for country code: " +
                        countryCode +
                        ". We don't know if it should be 50 or 60Hz. This is OK.");
                    return Collections.emptyMap();
            }

            AxisLog.i("Setting capture frequency to " + frequencyParameterValue + ", country is " + countryCode);

            Map<String, String> setParams = new HashMap<>(2);
            setParams.put(PARAM_IMAGE_SOURCE_I0_CAPTURE_FREQUENCY, frequencyParameterValue);
            // The flag is written in the same request as the frequency, so a later run sees "yes"
            // and skips the write.
            setParams.put(PARAM_SYSTEM_CAPTURE_FREQUENCY_SET, PARAM_VALUE_YES);

            return setParams;
        }

    }

}
