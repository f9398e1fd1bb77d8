/*
 * Unlocks a door station's door over VAPIX in two asynchronous steps. It reads the device's I/O
 * port parameters and picks the first output port whose usage is "Door", then pulses that port
 * high for its configured pulse time. Only one request runs at a time: a shared flag marks it, and
 * each change of that flag is pushed to the registered UnlockListeners, which read it back through
 * isOpeningDoor. The final step runs on the UI thread and clears the flag whether the request
 * succeeded or failed.
 */
package com.dortedex.acc.doorstation;

import android.text.TextUtils;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.analytics.AccAnalyticsLogger;
import com.dortedex.acc.analytics.AccCategory;
import com.dortedex.acc.analytics.AccEvent;
import com.dortedex.acc.device.io.IOParameterParser;
import com.dortedex.acc.device.io.IOPortOptions;
import com.dortedex.lib.analytics.events.constants.EventType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.io.IOClient;
import com.dortedex.lib.vapix3.io.VapixIOPortActionPulseScheme;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>Client that communicates to a door station using VAPIX in order to control the door.</p>
 *
 * <p>Use the addListener method if you want to be notified about events relating to the door station.</p>
 */
public class DoorStationDoorClient {

    /**
     * Listener which is notified of when the in-progress door-unlocking-request has been changed.
     */
    public interface UnlockListener {
        void onUnlockingStateChanged();
    }

    /**
     * Used when the chosen port's configured pulse time is 0.
     */
    private static final int DEFAULT_TIME_DOOR_KEPT_UNLOCKED_MS = 7000;
    private static final String IO_PORT_USAGE = "Door";

    /**
     * Copy-on-write, so listeners can be added or removed while updateStateAndNotify iterates;
     * each notification walks a snapshot of the list.
     */
    private List<UnlockListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean isUpdateRequestExecuting = new AtomicBoolean(false);
    private final IOClient ioPortClient;
    private final ParamClient paramClient;

    /**
     * Package-private so the I/O and parameter clients can be supplied; the public constructor
     * creates default ones.
     */
    DoorStationDoorClient(IOClient ioClient, ParamClient paramClient) {
        this.ioPortClient = ioClient;
        this.paramClient = paramClient;
    }

    public DoorStationDoorClient() {
        this(new IOClient(), new ParamClient());
    }

    /**
     * Adds a listener to this {@link DoorStationDoorClient}. The listener will be notified when related events occur.
     */
    public void addListener(UnlockListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the specified listener from this {@link DoorStationDoorClient}.
     */
    public void removeListener(UnlockListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asynchronously sends a request to open the door.
     */
    public void unlockDoorAsync(final VapixDevice vapixDevice) {
        // A second tap while a request is in flight is dropped, not queued.
        if (isUpdateRequestExecuting.get()) {
            AxisLog.d("Unlock door request received while opening door, ignoring");
            return;
        }

        AccAnalyticsLogger.INSTANCE.logEvent(AccCategory.UNLOCK, AccEvent.DOOR, EventType.FEATURE);

        final CancellationToken ct = new CancellationTokenSource().getToken();
        // The flag is raised and listeners are told before any network work, so the UI can show
        // progress at once.
        updateStateAndNotify(true);

        // onSuccessTask runs only if the port lookup succeeded; a faulted lookup skips straight to
        // continueWith.
        fetchAndParseIOPortAsync(vapixDevice, ct)
                .onSuccessTask(new Continuation<IOPortOptions, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<IOPortOptions> task) {
                        IOPortOptions configuration = task.getResult();
                        int port = configuration.getPortIndex();
                        AxisLog.d("Door station IO port found: " + port);

                        int duration = configuration.getPulseTime();
                        // Example: a pulse time of 0 becomes 7000 ms, while a pulse time of 3000
                        // is used as is.
                        if (duration == 0) {
                            duration = DEFAULT_TIME_DOOR_KEPT_UNLOCKED_MS;
                        }
                        AxisLog.d("Time door kept open: " + duration);

                        // The parsed port index is shifted by one for portAction, so index 0
                        // addresses port 1.
                        return ioPortClient.portAction(port + 1, getIOPulseScheme(duration), vapixDevice, ct);
                    }
                }).continueWith(new Continuation<Void, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Void> task) {
                    // continueWith runs after either outcome, so the flag is cleared and listeners
                    // are notified on the UI thread even when the lookup or pulse failed; a
                    // failure is only logged.
                    updateStateAndNotify(false);

                    if (task.isFaulted()) {
                        AxisLog.d("Failed to open door");
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
    }

    public boolean isOpeningDoor() {
        return isUpdateRequestExecuting.get();
    }

    private VapixIOPortActionPulseScheme getIOPulseScheme(int durationMs) {
        VapixIOPortActionPulseScheme.Builder pulseBuilder = new VapixIOPortActionPulseScheme.Builder();
        // Drives the port up, waits durationMs, then drives it down.
        return pulseBuilder.pulseUp().delay(durationMs).pulseDown().build();
    }

    private Task<IOPortOptions> fetchAndParseIOPortAsync(final VapixDevice vapixDevice, CancellationToken ct) {
        return paramClient.getParametersAsync(vapixDevice, ct, IOParameterParser.IO_PORT_PARAMETERS)
                .onSuccess(new Continuation<Map<String, String>, IOPortOptions>() {
                    @Override
                    public IOPortOptions then(Task<Map<String, String>> task) throws ParseException {
                        // Returns the first matching port in parser order; if none matches, a
                        // ParseException faults the task, with the raw parameters in its message.
                        List<IOPortOptions> options = IOParameterParser.parseIOPorts(task.getResult());
                        for (IOPortOptions portConfiguration : options) {
                            if (isDoorPort(portConfiguration)) {
                                return portConfiguration;
                            }
                        }

                        String message = "Failed to find door station door in response params" + task.getResult();
                        throw new ParseException(message, 0);
                    }
                });
    }

    private void updateStateAndNotify(boolean isExecutingUpdate) {
        // The flag is set before notifying, so listeners that call isOpeningDoor see the new
        // value.
        isUpdateRequestExecuting.set(isExecutingUpdate);
        for (UnlockListener listener : listeners) {
            listener.onUnlockingStateChanged();
        }
    }

    private boolean isDoorPort(IOPortOptions portOptions) {
        // TextUtils.equals tolerates a null usage, and an input port labelled Door is rejected by
        // the direction check.
        return TextUtils.equals(IO_PORT_USAGE, portOptions.getUsage()) &&
                portOptions.getDirection() == IOPortOptions.IODirection.OUTPUT;
    }
}
