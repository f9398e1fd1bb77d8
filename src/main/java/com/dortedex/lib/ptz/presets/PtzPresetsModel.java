/*
 * A single-thread executor runs the fetch and every go-to-preset call one at a time in submission
 * order, so a go-to queued behind a fetch waits for it. The fetch publishes its result through
 * volatile fields read by getPresets and hasFetchedPresets.
 */
package com.dortedex.lib.ptz.presets;

import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the camera's presets and sends the camera to one of them, both off the main thread
 * since the communicator may block.
 */
public class PtzPresetsModel {

    private final PtzCommunicator ptzCommunicator;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts empty, so a read before the first fetch finishes gets an empty list.
     */
    private volatile List<PtzPreset> presets = Collections.emptyList();
    private volatile boolean fetchedPresets;
    private volatile PtzPresetsModelListener listener;

    PtzPresetsModel(PtzCommunicator ptzCommunicator) {
        this.ptzCommunicator = ptzCommunicator;
    }

    /**
     * Fetches the presets; the listener is told on the fetching thread.
     */
    void fetchPresetsAsync() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Written before fetchedPresets, so a thread that sees fetchedPresets true also
                // sees this list.
                presets = ptzCommunicator.executePtzGetPresets();
                fetchedPresets = true;
                // Read once into a local so a listener cleared after the null check is not called
                // through null.
                PtzPresetsModelListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onPresetsFetched();
                }
            }
        });
    }

    void goToPresetAsync(final PtzPreset ptzPreset) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ptzCommunicator.executePtzGoToPresetCommand(ptzPreset);
            }
        });
    }

    List<PtzPreset> getPresets() {
        return presets;
    }

    boolean hasFetchedPresets() {
        return fetchedPresets;
    }

    void setPtzPresetsModelListener(PtzPresetsModelListener listener) {
        this.listener = listener;
    }

    public interface PtzPresetsModelListener {
        void onPresetsFetched();
    }
}
