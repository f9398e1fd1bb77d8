/*
 * Exposes bindable state for the door station call layout and turns its button clicks into call
 * manager requests and door unlock requests. It listens to the call, a call duration provider, the
 * snapshot fetcher, the video player and the door client, and turns each event into
 * notifyPropertyChanged calls for the properties that depend on it. The snapshot stands in for
 * video until the player first reports PLAYING, and the placeholder shows only when there is
 * neither. cleanup must be called when the view goes away, to detach every listener added in the
 * constructor.
 */
package com.dortedex.acc.doorstation;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import com.dortedex.acc.BR;
import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsDoorStation;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.streaming.player.VideoPlayerState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ViewModel for {@link DoorStationCallFragment}.
 */
public class DoorStationCallViewModel extends BaseObservable
        implements DoorStationCall.DoorStationCallStateListener,
        DoorStationSnapshotFetcher.DoorStationSnapshotListener,
        DoorStationVideoPlayer.StateChangeListener,
        DoorStationDoorClient.UnlockListener {

    private final Context context;
    private final Resources resources;
    private final DoorStationCall call;
    private final DoorStationDoorClient doorStationDoorClient;
    private final CallDurationProvider callDurationProvider;
    private final DoorStationSnapshotFetcher doorStationSnapshotFetcher;
    private final DoorStationVideoPlayer doorStationVideoPlayer;
    private final BiometricsAuthenticator biometricsAuthenticator;

    /**
     * The status text embeds the formatted duration while ONGOING, so each duration change
     * re-notifies both properties.
     */
    private final Observable.OnPropertyChangedCallback callDurationChangeListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            notifyPropertyChanged(BR.ongoingCallDurationString);
            notifyPropertyChanged(BR.statusText);
        }
    };

    private Drawable snapshotDrawable;
    /**
     * Mirrors DoorStationDoorClient.isOpeningDoor and changes only through
     * setWaitingForDoorUnlockResponse.
     */
    private AtomicBoolean waitingForDoorUnlockResponse = new AtomicBoolean(false);
    /**
     * Set true on the first PLAYING state and never cleared here, so later player states keep the
     * snapshot and placeholder hidden.
     */
    private boolean videoFrameExists = false;

    /**
     * Registers this object on the call, snapshot fetcher, door client and video player; the
     * fetcher takes a single listener through setListener, which cleanup later clears with null.
     */
    public DoorStationCallViewModel(Context context, DoorStationCall call, DoorStationSnapshotFetcher snapshotFetcher,
                                    DoorStationVideoPlayer videoPlayer, CallDurationProvider callDurationProvider,
                                    DoorStationDoorClient doorStationDoorClient,
                                    BiometricsAuthenticator biometricsAuthenticator) {
        this.context = context;
        this.resources = context.getResources();
        this.call = call;
        this.doorStationDoorClient = doorStationDoorClient;

        // Let this ViewModel keep track of the CallDurationProvider so that it can clean up when destroyed.
        this.callDurationProvider = callDurationProvider;
        this.callDurationProvider.addOnPropertyChangedCallback(callDurationChangeListener);

        this.doorStationSnapshotFetcher = snapshotFetcher;
        this.doorStationVideoPlayer = videoPlayer;

        this.call.addListener(this);
        this.doorStationSnapshotFetcher.setListener(this);
        this.doorStationDoorClient.addListener(this);
        this.doorStationVideoPlayer.addStateChangedListener(this);

        this.biometricsAuthenticator = biometricsAuthenticator;
    }

    public DoorStationCallViewModel(Context context, DoorStationCall call,
                                    DoorStationSnapshotFetcher snapshotFetcher,
                                    DoorStationVideoPlayer videoPlayer,
                                    BiometricsAuthenticator biometricsAuthenticator) {
        // Builds a duration provider for this call and a door client with its default I/O and
        // parameter clients.
        this(context, call, snapshotFetcher, videoPlayer,
                new CallDurationProvider(call), new DoorStationDoorClient(),
                biometricsAuthenticator);
    }

    /**
     * Reverses each registration made in the constructor and cleans up the duration provider this
     * object holds.
     */
    void cleanup() {
        doorStationDoorClient.removeListener(this);
        doorStationVideoPlayer.removeStateChangedListener(this);
        doorStationSnapshotFetcher.setListener(null);
        callDurationProvider.cleanup();
        call.removeListener(this);
    }

    @Bindable
    public String getCallerName() {
        return call.getDoorStation().getName();
    }

    @Bindable
    public String getOngoingCallDurationString() {
        // formatElapsedTime takes seconds; for example, 75 gives 01:15.
        return DateUtils.formatElapsedTime(callDurationProvider.getCallDuration());
    }

    @Bindable
    public String getStatusText() {
        switch (call.getState()) {
            case RINGING:
                return resources.getString(R.string.door_station_call_status_incoming);
            case ONGOING:
                return resources.getString(R.string.door_station_call_status_ongoing, getOngoingCallDurationString());
            case ENDED:
                return resources.getString(R.string.door_station_call_status_ended);
            case FAILED:
                return resources.getString(R.string.door_station_call_status_failed);
        }
        // Reached only for a state outside the four handled cases.
        return "";
    }

    @Bindable
    public boolean isSnapshotVisible() {
        // Example: a snapshot arrives before PLAYING, so the snapshot shows; after PLAYING, both
        // this and the placeholder are false.
        return hasSnapshot() && !videoFrameExists;
    }

    @Bindable
    public boolean isPlaceholderVisible() {
        return !hasSnapshot() && !videoFrameExists;
    }

    @Bindable
    public boolean isWaitingForDoorUnlockResponse() {
        return waitingForDoorUnlockResponse.get();
    }

    @Bindable
    public Drawable getSnapshot() {
        return snapshotDrawable;
    }

    public void onAcceptCallClicked(View view) {
        AnalyticsDoorStation.logCallAnswered(call.getRingingDuration());
        DoorStationCallManager.getInstance().answerCall(context);
    }

    public void onDismissCallClicked(View view) {
        // ENDED and FAILED fall through with no action, so the button does nothing once the call
        // is over.
        switch (call.getState()) {
            case RINGING:
                DoorStationCallManager.getInstance().declineCall(context);
                break;
            case ONGOING:
                DoorStationCallManager.getInstance().hangUpCall(context);
                break;
        }
    }

    public void onUnlockDoorClicked(View view) {
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // When the screen is locked and biometric authentication is possible, require it before unlocking.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked() && biometricsAuthenticator.isBiometricAuthPossible()) {
            // Pop up authentication dialog, if it succeeds the door will be unlocked.
            biometricsAuthenticator.showBiometricAuthenticationDialog(context.getString(R.string.door_station_authenticate), new BiometricProtectedAction() {
                @Override
                public void failed() {
                }

                @Override
                public void execute() {
                    doorStationDoorClient.unlockDoorAsync(call.getDoorStation().toVapixDevice());
                }
            });
        } else {
            // Covers an unlocked screen, a missing keyguard service or no biometric support: the
            // unlock request is sent straight away.
            doorStationDoorClient.unlockDoorAsync(call.getDoorStation().toVapixDevice());
        }
    }

    @Override
    public void onUnlockingStateChanged() {
        // Copies the client's in-flight flag instead of tracking requests here, so the bound value
        // matches the client.
        setWaitingForDoorUnlockResponse(doorStationDoorClient.isOpeningDoor());
    }

    private void setWaitingForDoorUnlockResponse(boolean waiting) {
        waitingForDoorUnlockResponse.set(waiting);
        notifyPropertyChanged(BR.waitingForDoorUnlockResponse);
    }

    @Override
    public void onDoorStationCallStateChanged(DoorStationCall.CallState newState) {
        notifyPropertyChanged(BR.statusText);
    }

    @Override
    public void onSnapshotRetrieved(Bitmap snapshot) {
        // The three notifications cover every bound property derived from the drawable or from
        // hasSnapshot.
        snapshotDrawable = new BitmapDrawable(resources, snapshot);
        notifyPropertyChanged(BR.snapshotVisible);
        notifyPropertyChanged(BR.snapshot);
        notifyPropertyChanged(BR.placeholderVisible);
    }

    @Override
    public void onStateChanged(VideoPlayerState state) {
        // Every player state re-notifies visibility, but only PLAYING changes it.
        if (state == VideoPlayerState.PLAYING) {
            videoFrameExists = true;
        }

        notifyPropertyChanged(BR.snapshotVisible);
        notifyPropertyChanged(BR.placeholderVisible);
    }

    private boolean hasSnapshot() {
        return snapshotDrawable != null;
    }
}
