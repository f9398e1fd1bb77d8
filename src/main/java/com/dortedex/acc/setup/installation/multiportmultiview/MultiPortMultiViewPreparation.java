/*
 * Reads the multi port/multi view parameters from a device and records the parsed status on the
 * installation data. The device instruction is turned into a VapixDevice, and the parameter client
 * fetches the parameter names the parser lists. The parser turns the returned name-value map into
 * a status, which is logged and written to the shared DeviceInstallationData rather than returned.
 * A failed fetch or parse reaches a continuation that builds a PreparationException around the
 * root cause.
 */
package com.dortedex.acc.setup.installation.multiportmultiview;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.setup.installation.DeviceInstallationData;
import com.dortedex.acc.setup.installation.DeviceInstallationInstruction;
import com.dortedex.acc.setup.installation.PreparationException;
import com.dortedex.acc.setup.installation.TranslateErrorContinuation;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatusParser;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Map;

public class MultiPortMultiViewPreparation {
    private ParamClient paramClient;

    public MultiPortMultiViewPreparation() {
        this(new ParamClient());
    }

    /**
     * Lets a caller supply the parameter client; the no-argument constructor creates a default
     * one.
     */
    public MultiPortMultiViewPreparation(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    public Task<Void> readMultiPortMultiViewStatusAsync(final DeviceInstallationInstruction deviceInstallationInstruction,
                                                        final DeviceInstallationData deviceInstallationData,
                                                        CancellationToken ct) {
        VapixDevice vapixDevice = deviceInstallationInstruction.toVapixDevice();

        // onSuccessTask runs the parsing step only when the fetch succeeded; a faulted or
        // cancelled fetch skips it and goes straight to continueWith.
        return paramClient.getParametersAsync(vapixDevice, ct, MultiPortMultiViewStatusParser.MULTI_PORT_MULTI_VIEW_PARAMETERS)
                .onSuccessTask(new Continuation<Map<String, String>, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Map<String, String>> task) throws Exception {
                        MultiPortMultiViewStatus multiPortMultiViewStatus = MultiPortMultiViewStatusParser.parseMultiPortMultiViewStatus(task.getResult());
                        AxisLog.i("Multi port/multi view status: " + multiPortMultiViewStatus);
                        deviceInstallationData.setMultiPortMultiViewStatus(multiPortMultiViewStatus);
                        // Returning null here completes the task with a null Void result; callers
                        // read the status from deviceInstallationData, not from the task.
                        return null;
                    }
                }).continueWith(new TranslateErrorContinuation<PreparationException>(PreparationException.class) {
                    @Override
                    protected PreparationException createException(Exception rootCause) {
                        return new PreparationException("Failed to determine multi view/multi port status", rootCause);
                    }
                });
    }

}
