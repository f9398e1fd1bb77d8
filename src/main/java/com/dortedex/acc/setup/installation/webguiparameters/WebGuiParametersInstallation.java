package com.dortedex.acc.setup.installation.webguiparameters;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.TiltOrientation;
import com.dortedex.acc.setup.installation.TiltOrientationConverter;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for updating web GUI parameters on a device, hiding any dialogs which would otherwise be shown in the
 * camera's web GUI. Note that not all devices support all parameters.
 */
public class WebGuiParametersInstallation {

    private static final String PARAM_SYSTEM_CAMERA_ORIENTATION_SET = "System.CameraOrientationSet";
    private static final String PARAM_IMAGE_SOURCE_I0_CAMERA_TILT_ORIENTATION = "ImageSource.I0.CameraTiltOrientation";
    private static final String PARAM_SYSTEM_ROOT_PASSWORD_SET = "System.RootPwdSet";
    private static final String PARAM_SYSTEM_CAPTURE_MODE_SET = "System.CaptureModeSet";
    private static final String PARAM_VALUE_NO = "no";
    private static final String PARAM_VALUE_YES = "yes";

    private ParamClient paramClient;

    /**
     * Constructor.
     */
    public WebGuiParametersInstallation() {
        this(new ParamClient());
    }

    /**
     * Constructor.
     *
     * @param paramClient The client used to read and write device parameters.
     */
    public WebGuiParametersInstallation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    /**
     * Asynchronously sets parameters controlling web GUI properties.
     *
     * @param deviceInstallationInstruction Instructions for the device to set parameters on. If you need to set
     *      parameters for multiple devices, multiple invocations of this function will need to be made with
     *      the correct set of instructions for each device.
     * @param deviceInstallationData Device installation data.
     * @param ct An optional {@link CancellationToken} that can be used to cancel the operation before it completes.
     * @return A task that will complete when the parameters have been set.
     */
    public Task<Void> setParametersAsync(
            DeviceInstallationInstruction deviceInstallationInstruction, DeviceInstallationData deviceInstallationData,
            CancellationToken ct) {
        // Only the root password and capture mode flags are read. Tilt orientation comes from the
        // instruction alone, so it is never read back.
        VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();

        // Read the current values first, to only set parameters the device supports and that are not already set.
        return paramClient.getParametersAsync(vapixDevice, ct, PARAM_SYSTEM_ROOT_PASSWORD_SET,
                PARAM_SYSTEM_CAPTURE_MODE_SET)
                .onSuccessTask(new SetParametersContinuation(deviceInstallationInstruction, ct))
                .continueWith(new TranslateErrorContinuation<WebGuiParametersException>(WebGuiParametersException.class) {
                    @Override
                    protected WebGuiParametersException createException(Exception rootCause) {
                        // Errors from either the read or the write end up here.
                        return new WebGuiParametersException("Failed to set web GUI parameters", rootCause);
                    }
                });
    }

    /**
     * Sets the web GUI parameters.
     */
    private class SetParametersContinuation implements Continuation<Map<String, String>, Task<Void>> {

        private DeviceInstallationInstruction deviceInstallationInstruction;
        private CancellationToken ct;

        /**
         * Constructor.
         * @param deviceInstallationInstruction Holds device instruction data required for setting web GUI parameters.
         * @param ct Cancellation token.
         */
        public SetParametersContinuation(DeviceInstallationInstruction deviceInstallationInstruction,
                                          CancellationToken ct) {
            this.deviceInstallationInstruction = deviceInstallationInstruction;
            this.ct = ct;
        }
        @Override
        public Task<Void> then(Task<Map<String, String>> task) throws Exception {
            // Safe to call without checks: this continuation only runs after a successful read.
            Map<String, String> readParams = task.getResult();

            Map<String, String> parametersToSet = new HashMap<>(3);
            updateParamsToSetCaptureModeSet(readParams, parametersToSet);
            updateParamsToSetRootPasswordSet(readParams, parametersToSet);
            // Tilt orientation needs no read values. It is added whenever the instruction gives an
            // orientation, even if the device already has it.
            updateParamsToSetTiltOrientation(parametersToSet);

            // With no flags to change and no orientation, no write request is sent and the task
            // completes with null.
            if (parametersToSet.isEmpty()) {
                // Nothing to do, so just return immediately.
                return Task.forResult(null);
            }

            VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();
            return paramClient.setParametersAsync(vapixDevice, ct, parametersToSet);
        }

        private void updateParamsToSetCaptureModeSet(Map<String, String> readParams, Map<String,
                String> parametersToSet) {
            // A key missing from the read response means the device does not support this
            // parameter, so nothing is written.
            if (!readParams.containsKey(PARAM_SYSTEM_CAPTURE_MODE_SET)) {
                AxisLog.d("Not setting capture mode related parameters, device does not support it.");
                return;
            }

            String captureModeSet = readParams.get(PARAM_SYSTEM_CAPTURE_MODE_SET);
            // The comparison is exact and case-sensitive. Any other value, such as "no" or "YES",
            // causes "yes" to be written.
            if (PARAM_VALUE_YES.equals(captureModeSet)) {
                AxisLog.d("Not setting capture mode related parameters, capture mode already set on device.");
                return;
            }

            parametersToSet.put(PARAM_SYSTEM_CAPTURE_MODE_SET, PARAM_VALUE_YES);
            AxisLog.i("Capture mode has not been set on device, setting " + PARAM_SYSTEM_CAPTURE_MODE_SET
                    + " to hide the capture mode dialog from the camera's UI");
        }

        private void updateParamsToSetRootPasswordSet(Map<String, String> readParams, Map<String,
                String> parametersToSet) {
            if (!readParams.containsKey(PARAM_SYSTEM_ROOT_PASSWORD_SET)) {
                AxisLog.d("Not setting root password related parameters, device does not support it.");
                return;
            }

            String rootPasswordSet = readParams.get(PARAM_SYSTEM_ROOT_PASSWORD_SET);
            // Same rule as for capture mode: only an exact "yes" skips the write.
            if (PARAM_VALUE_YES.equals(rootPasswordSet)) {
                AxisLog.d("Not setting root password related parameters, root password set on device so root "
                        + "password dialog will not be shown in camera UI.");
                return;
            }

            parametersToSet.put(PARAM_SYSTEM_ROOT_PASSWORD_SET, PARAM_VALUE_YES);
            AxisLog.i("Root password has not been set on device, setting "
                    + PARAM_SYSTEM_ROOT_PASSWORD_SET
                    + " to hide the root password dialog from the camera's UI");
        }

        private void updateParamsToSetTiltOrientation(Map<String, String> parametersToSet) {
            TiltOrientation tiltOrientation = deviceInstallationInstruction.getTiltOrientation();
            // Every value except NOT_APPLICABLE writes both orientation parameters.
            if (tiltOrientation == TiltOrientation.NOT_APPLICABLE) {
                AxisLog.d("Not setting tilt orientation related parameters, no tilt orientation provided.");
                return;
            }


            AxisLog.i("Setting device tilt orientation to " + deviceInstallationInstruction.getTiltOrientation());

            // The orientation-set flag and the tilt value go into the same request, so they are
            // written together.
            parametersToSet.put(PARAM_SYSTEM_CAMERA_ORIENTATION_SET, PARAM_VALUE_YES);

            parametersToSet.put(PARAM_IMAGE_SOURCE_I0_CAMERA_TILT_ORIENTATION,
                    TiltOrientationConverter.tiltOrientationToString(
                            deviceInstallationInstruction.getTiltOrientation()));
        }
    }
}
