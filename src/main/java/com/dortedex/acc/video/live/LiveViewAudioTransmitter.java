/*
 * Sends microphone audio to a device through MicAudioTransmitter and tracks an IDLE, STARTING and
 * ACTIVE state; Observable observers are told about every change. startAsync raises the device's
 * output gain first, but only for an admin on a CAMERA product. It then starts transmission and
 * marks ACTIVE unless stop has already reset the state to IDLE. A gain failure or a microphone
 * error calls the ErrorListener and then stops, which returns to IDLE.
 */
package com.dortedex.acc.video.live;

import android.content.ContentResolver;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.audio.MicAudioTransmitter;
import com.dortedex.acc.database.DeviceParamDatabaseReader;
import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.Collections;
import java.util.Observable;
import java.util.concurrent.Callable;

public class LiveViewAudioTransmitter extends Observable
        implements MicAudioTransmitter.ErrorListener {

    /**
     * The parameter name and value that setOutputGainParameterAsync writes to the device when the
     * gain is raised.
     */
    private static final String AUDIO_SOURCE_A0_OUTPUT_GAIN = "AudioSource.A0.OutputGain";
    private static final String AUDIO_SOURCE_OUTPUT_GAIN_VALUE = "6";

    private final DeviceParamDatabaseReader paramDatabaseReader;
    private final ParamClient paramClient;
    private final MicAudioTransmitter micAudioTransmitter;

    /**
     * Set by startAsync and cleared by stop, so an error after stop reaches no listener.
     */
    private ErrorListener listener;

    /**
     * Volatile because the state is changed from continuation threads and read by getState and
     * later chain steps on other threads.
     */
    private volatile LiveViewAudioTransmitterState state =
            LiveViewAudioTransmitterState.IDLE;

    public interface ErrorListener {

        void onLiveViewAudioTransmissionError();
    }

    public enum LiveViewAudioTransmitterState {

        IDLE,
        STARTING,
        ACTIVE
    }

    LiveViewAudioTransmitter(DeviceParamDatabaseReader paramDatabaseReader,
                             ParamClient paramClient,
                             MicAudioTransmitter micAudioTransmitter) {
        this.paramDatabaseReader = paramDatabaseReader;
        this.paramClient = paramClient;
        this.micAudioTransmitter = micAudioTransmitter;
    }

    public LiveViewAudioTransmitter(ContentResolver contentResolver) {
        this(
                new DeviceParamDatabaseReader(contentResolver),
                new ParamClient(),
                new MicAudioTransmitter()
        );
    }

    @Override
    public void onMicAudioTransmissionError() {
        notifyErrorAndStop();
    }

    public LiveViewAudioTransmitterState getState() {
        return state;
    }

    Task<Void> startAsync(final VapixDevice vapixDevice,
                          UserRole userRole,
                          ErrorListener listener) {
        // Starting is allowed only from IDLE, so stop must run before a restart; the check throws
        // before any asynchronous work begins.
        if (state != LiveViewAudioTransmitterState.IDLE) {
            throw new IllegalStateException("Audio transmission already started. "
                    + "Only call start from idle state.");
        }

        this.listener = listener;
        // STARTING is set synchronously, so a second start call throws at once even before the
        // gain check finishes.
        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.STARTING);

        return shouldIncreaseOutputGainAsync(vapixDevice, userRole).onSuccessTask(
                new Continuation<Boolean, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<Boolean> shouldIncreaseGainTask) {
                        // When no gain change is needed, an already completed task keeps the chain
                        // going to the transmit step.
                        return shouldIncreaseGainTask.getResult()
                                ? increaseOutputGainAsync(vapixDevice)
                                : Task.<Void>forResult(null);
                    }
                }).onSuccessTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(Task<Void> increaseOutputGainTask) {
                return transmitAudioAsync(vapixDevice);
            }
        }).onSuccess(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> transmitAudioTask) {
                // If stop ran while the microphone was starting, the state is already IDLE and
                // observers are not told ACTIVE.
                if (state == LiveViewAudioTransmitterState.IDLE) {
                    // Check in case the stop method has been called during the transmitAudioAsync
                    AxisLog.d("Stopped while transmitAudioAsync was executing. "
                            + "Don't update state.");
                } else {
                    updateStateAndNotifyObservers(LiveViewAudioTransmitterState.ACTIVE);
                }
                return null;
            }
        });
    }

    /**
     * Works from any state and notifies observers even when already IDLE.
     */
    void stop() {
        micAudioTransmitter.stop();
        listener = null;

        updateStateAndNotifyObservers(LiveViewAudioTransmitterState.IDLE);
    }

    private Task<Void> increaseOutputGainAsync(VapixDevice vapixDevice) {
        return setOutputGainParameterAsync(vapixDevice).continueWith(
                new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) throws Exception {
                        // On failure the listener is told and the transmitter stops; rethrowing
                        // then faults the start task, so the onSuccessTask steps after it are
                        // skipped.
                        if (task.isFaulted()) {
                            AxisLog.d("Failed to increase output gain: "
                                    + task.getError().getMessage());
                            notifyErrorAndStop();
                            throw task.getError();
                        } else {
                            return null;
                        }
                    }
                });
    }

    private Task<Boolean> shouldIncreaseOutputGainAsync(final VapixDevice device,
                                                        final UserRole role) {
        return Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The role is checked first, so the database is read only for admins.
                return role == UserRole.ADMIN
                        && paramDatabaseReader.getProductType(
                        device.getSerialNumber()) == ProductType.CAMERA;
            }
        });
    }

    private Task<Void> setOutputGainParameterAsync(VapixDevice vapixDevice) {
        return paramClient.setParametersAsync(
                vapixDevice,
                new CancellationTokenSource().getToken(),
                Collections.singletonMap(
                        AUDIO_SOURCE_A0_OUTPUT_GAIN,
                        AUDIO_SOURCE_OUTPUT_GAIN_VALUE)
        );
    }

    private Task<Void> transmitAudioAsync(VapixDevice vapixDevice) {
        // If stop ran during the gain step, the state is IDLE; the faulted task ends the start
        // chain without starting the microphone.
        if (state != LiveViewAudioTransmitterState.STARTING) {
            AxisLog.d("Unexpected state. Probably stopped during increase gain call. "
                    + "Don't try to start transmit CGI.");
            return Task.forError(new Exception("Unexpected state."));
        }
        // Passing this as the error listener routes microphone errors into
        // onMicAudioTransmissionError.
        return micAudioTransmitter.startAsync(vapixDevice, this);
    }

    private void notifyErrorAndStop() {
        // The listener is copied locally because stop, called below, clears the field.
        ErrorListener listener = this.listener;
        if (listener != null) {
            listener.onLiveViewAudioTransmissionError();
        }

        stop();
    }

    private void updateStateAndNotifyObservers(LiveViewAudioTransmitterState state) {
        this.state = state;
        // Observable's notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers();
    }
}
