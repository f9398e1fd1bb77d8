/*
 * Adapts the PTZ library's communicator interface to PtzClient calls for one camera's video source
 * and device, both fixed at construction. The center, zoom and preset commands each fire an
 * asynchronous request and return at once. Each uses a new token whose source is discarded, so
 * nothing can cancel it, and logs analytics afterwards. Preset retrieval instead blocks until its
 * request finishes and returns an empty list on any failure.
 */
package com.dortedex.acc.video.live.ptz;

import android.util.SparseArray;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;

import com.dortedex.acc.analytics.AnalyticsPtz;
import com.dortedex.acc.data.Camera;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPoint;
import com.dortedex.lib.ptz.communication.PtzPreset;
import com.dortedex.lib.ptz.communication.PtzSize;
import com.dortedex.lib.ptz.communication.commands.PtzCenterCommand;
import com.dortedex.lib.ptz.communication.commands.PtzZoomCommand;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.ptz.PtzClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccPtzCommunicator implements PtzCommunicator {

    private final int videoSource;

    private final VapixDevice vapixDevice;
    private final PtzClient ptzClient;

    // Is used to convert the zoom scale factor to a number of zoom steps.
    private static final int SCALE_TO_ZOOM_STEP_FACTOR = 3000;

    public AccPtzCommunicator(Camera camera, String password) {
        videoSource = camera.getVideoSource();
        vapixDevice = camera.toVapixDevice(password);
        ptzClient = new PtzClient();
    }

    @Override
    public void executePtzCenterCommand(PtzCenterCommand ptzCenterCommand) {
        AxisLog.d("Begin executing PTZ command: " + ptzCenterCommand.getType());
        PtzPoint point = ptzCenterCommand.getPoint();
        PtzSize size = ptzCenterCommand.getSize();
        CancellationToken token = new CancellationTokenSource().getToken();
        // Point and size are passed on unchanged; no coordinate conversion happens here.
        ptzClient.centerAsync(point.getX(), point.getY(), size.getWidth(), size.getHeight(), videoSource, vapixDevice, token);
        AnalyticsPtz.logPtzCenter();
    }

    @Override
    public void executePtzZoomCommand(PtzZoomCommand ptzZoomCommand) {
        AxisLog.d("Begin executing PTZ command: " + ptzZoomCommand.getType());
        int zoomSteps = (int) (ptzZoomCommand.getScale() * SCALE_TO_ZOOM_STEP_FACTOR);
        CancellationToken token = new CancellationTokenSource().getToken();
        ptzClient.zoomRelativeAsync(zoomSteps, videoSource, vapixDevice, token);
        AnalyticsPtz.logPtzZoom();
    }

    @Override
    public void executePtzGoToPresetCommand(PtzPreset ptzPreset) {
        AxisLog.d("Begin executing PTZ go to preset number " + ptzPreset.getNumber() + " with name " + ptzPreset.getName());
        CancellationToken token = new CancellationTokenSource().getToken();
        ptzClient.goToServerPresetAsync(ptzPreset.getNumber(), videoSource, vapixDevice, token);
        AnalyticsPtz.logPtzGoToPreset();
    }

    @Override
    public List<PtzPreset> executePtzGetPresets() {
        AxisLog.d("Begin getting PTZ presets");
        try {
            // An interrupt during the blocking wait is logged and turned into the same empty list
            // as other failures.
            return getPtzPresets();
        } catch (InterruptedException e) {
            AxisLog.e("Unable to get PTZ presets", e);
        }
        return Collections.emptyList();
    }

    private List<PtzPreset> getPtzPresets() throws InterruptedException {
        CancellationToken token = new CancellationTokenSource().getToken();
        Task<SparseArray<String>> task = ptzClient.getPresetsAsync(videoSource, vapixDevice, token);
        // Blocks the calling thread until the request completes, so this must not run where
        // blocking is unacceptable.
        task.waitForCompletion();
        // A faulted task, a null result and an empty result all return an empty list, so callers
        // cannot tell "no presets" from an error.
        if (task.isFaulted() || task.getResult() == null || task.getResult().size() == 0) {
            AxisLog.e("Unable to get PTZ presets from " + vapixDevice.getSerialNumber());
            return Collections.emptyList();
        }
        return convertToPtzPresets(task.getResult());
    }

    private List<PtzPreset> convertToPtzPresets(SparseArray<String> presets) {
        List<PtzPreset> ptzPresets = new ArrayList<>(presets.size());
        for (int i = 0; i < presets.size(); i++) {
            // SparseArray keys become preset numbers and values become names; indices run in
            // ascending key order, so presets come out sorted by number.
            ptzPresets.add(new PtzPreset(presets.keyAt(i), presets.valueAt(i)));
        }
        return ptzPresets;
    }
}
