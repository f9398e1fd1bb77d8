/*
 * Drives the screen shown during a door station call. It gets the in-progress call from the
 * hosting activity and wires it to a video player, a snapshot fetcher, a microphone transmitter
 * and a view model bound to the layout, then reacts to call state changes. onCreate saves the
 * audio manager's speakerphone flag and mode, turns speakerphone on and starts a ringing timeout.
 * onCreateView builds the collaborators and starts streaming. An ongoing call switches audio into
 * communication mode, and an ended or failed call restores the saved values; video errors,
 * microphone errors and going to the background end the call through the shared call manager, and
 * onDestroyView releases everything.
 */
package com.dortedex.acc.doorstation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsDoorStation;
import com.dortedex.acc.audio.AudioFocusManager;
import com.dortedex.acc.audio.MicAudioTransmitter;
import com.dortedex.acc.databinding.FragmentDoorStationCallBinding;
import com.dortedex.acc.doorstation.callhandling.DoorStation;
import com.dortedex.acc.doorstation.callhandling.DoorStationCall;
import com.dortedex.acc.doorstation.callhandling.DoorStationCallManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.util.TimeoutTask;

/**
 * Fragment UI used during a door station call. This fragment controls/listens to a DoorStationCall
 * object. The hosting activity must implement {@link DoorStationCallFragment.CallProvider} in order
 * for the fragment to get hold of an in-progress call.
 */
public class DoorStationCallFragment extends Fragment implements DoorStationCall.DoorStationCallStateListener,
        DoorStationVideoPlayer.ErrorListener, MicAudioTransmitter.ErrorListener {

    public static final String FRAGMENT_TAG = "DOOR_STATION_CALL_FRAGMENT";
    /**
     * Upper bound on microphone transmit starts, counted in transmitAttemptCount; the first start
     * is attempt 1, so at most four retries follow errors.
     */
    private static final int TRANSMIT_MAX_ATTEMPTS = 5;

    /**
     * The hosting activity must implement this, or onCreate throws; getCall is read once in
     * onCreate, so the call must already exist when the fragment is created.
     */
    public interface CallProvider {
        DoorStationCall getCall();
    }

    private FragmentDoorStationCallBinding binding;

    private DoorStation doorStation;
    private DoorStationCallViewModel doorStationCallViewModel;
    private DoorStationCall call;
    private DoorStationVideoPlayer doorStationVideoPlayer;
    private DoorStationSnapshotFetcher snapshotFetcher;
    private MicAudioTransmitter micAudioTransmitter;
    private DoorStationRingingNotifier doorStationRingingNotifier;
    private AudioManager audioManager;
    private AudioFocusManager audioFocusManager;
    /**
     * Incremented by each startAudioTransmitAsync and not reset anywhere in this class, so the
     * limit covers the fragment's whole lifetime rather than each run of errors.
     */
    private int transmitAttemptCount = 0;

    /**
     * Speakerphone flag and audio mode captured in onCreate before they are changed; both are
     * written back when the call ends or fails, and the mode again in onDestroyView if it still
     * differs.
     */
    private boolean isSpeakerPhoneOnRestoreValue;
    private int audioManagerModeRestoreValue;
    /**
     * Captured in onPause so that onStop can tell whether the activity still had window focus when
     * it was paused.
     */
    private boolean hasWindowFocusEnteringOnPause;

    /**
     * Started in onCreate and stopped by the first call state change; if it fires first, the call
     * manager times out the call after the 30000 delay given to TimeoutTask.
     */
    private TimeoutTask callRingingTimeoutTask = new TimeoutTask(
            "CallRingingTimeoutTask",
            new Runnable() {
                @Override
                public void run() {
                    DoorStationCallManager.getInstance().timeoutCall(getActivity());
                }
            }, 30000);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any audio state is touched, so an unsupported host fails before
        // speakerphone or mode are changed.
        if (!(getActivity() instanceof CallProvider)) {
            throw new RuntimeException(DoorStationCallFragment.class.getSimpleName() + " cannot be used" +
                    "by an activity that does not implement " + CallProvider.class.getName());
        }

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioFocusManager = new AudioFocusManager(audioManager);

        doorStationRingingNotifier = new DoorStationRingingNotifier(getActivity());
        // The saved values must be read before setSpeakerphoneOn below, or the restore would write
        // back the forced value instead of the user's.
        isSpeakerPhoneOnRestoreValue = audioManager.isSpeakerphoneOn();
        audioManagerModeRestoreValue = audioManager.getMode();
        audioManager.setSpeakerphoneOn(true);

        call = ((CallProvider) getActivity()).getCall();

        callRingingTimeoutTask.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_door_station_call, container, false);
        View rootView = binding.getRoot();

        // call was set in onCreate, which runs before onCreateView, so it is available here.
        doorStation = call.getDoorStation();
        doorStationVideoPlayer = new DoorStationVideoPlayer(getActivity(), binding.doorStationTextureView, doorStation);
        doorStationVideoPlayer.addErrorListener(this);
        // Player audio stays muted while ringing; startAudioTransmitAsync unmutes it once the call
        // is ongoing.
        doorStationVideoPlayer.setAudioOn(false);

        micAudioTransmitter = new MicAudioTransmitter();
        snapshotFetcher = new DoorStationSnapshotFetcher(getActivity());

        doorStationCallViewModel = new DoorStationCallViewModel(
                getActivity(),
                call,
                snapshotFetcher,
                doorStationVideoPlayer,
                new BiometricsAuthenticator(this, getActivity()));

        binding.setCallViewModel(doorStationCallViewModel);

        call.addListener(this);

        // Applies the current state once, because the call may already have left RINGING before
        // this fragment registered as a listener.
        updateButtons();
        updateRingingNotifier();

        doorStationVideoPlayer.startStreamAsync();
        fetchSnapshotAsync(call.getDoorStation());

        return rootView;
    }

    @Override
    public void onPause() {
        hasWindowFocusEnteringOnPause = getActivity().hasWindowFocus();

        super.onPause();
    }

    @Override
    public void onStop() {
        // The call is abandoned only when the window had focus at pause time; if focus was already
        // gone before pausing, stopping leaves the call, notifier and audio focus as they are.
        if (hasWindowFocusEnteringOnPause) {
            // If app goes to background, abandon any ongoing incoming call
            // The call might already have ended but in that case we just want to clean up anyway
            AxisLog.d("Fragment stopped, abandoning call");
            doorStationRingingNotifier.stop();
            audioFocusManager.abandonFocus();
            DoorStationCallManager.getInstance().abandonCall(getActivity());
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the player and transmitter are stopped, so no callbacks
        // reach this fragment while it tears down.
        call.removeListener(this);
        doorStationCallViewModel.cleanup();
        snapshotFetcher.cleanup();
        doorStationVideoPlayer.removeErrorListener(this);
        doorStationVideoPlayer.stopAndRelease();
        micAudioTransmitter.stop();
        // Restore audio manager state
        if (audioManager.getMode() != audioManagerModeRestoreValue) {
            AxisLog.e("Audio manager mode restore was not executed as expected, trying to restore");
            audioManager.setMode(audioManagerModeRestoreValue);
        }

        super.onDestroyView();
    }

    @Override
    public void onDoorStationCallStateChanged(final DoorStationCall.CallState newState) {
        // Any transition, including RINGING to ONGOING, cancels the ringing timeout.
        callRingingTimeoutTask.stop();

        // Button changes touch views and are posted to the UI thread; the rest of this method runs
        // on the caller's thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateButtons();
            }
        });

        updateRingingNotifier();

        // Reads the call's current state rather than newState, so the branch follows the latest
        // state.
        DoorStationCall.CallState state = call.getState();
        if (state == DoorStationCall.CallState.ENDED || state == DoorStationCall.CallState.FAILED) {
            // Stop the player and audio transmitter when call ends
            AxisLog.d("Call state changed to " + state + ", stopping player/audio transmitter");
            doorStationVideoPlayer.stopStreamAsync();
            micAudioTransmitter.stop();
            audioFocusManager.abandonFocus();
            audioManager.setMode(audioManagerModeRestoreValue);
            audioManager.setSpeakerphoneOn(isSpeakerPhoneOnRestoreValue);
        } else if (state == DoorStationCall.CallState.ONGOING) {
            // A refused focus request is only logged to analytics; the call still moves to
            // communication mode and starts transmitting.
            if (!audioFocusManager.requestFocus()) {
                AnalyticsDoorStation.logCallFailed(call, "audio_focus_request_fail");
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            startAudioTransmitAsync();
        }
    }

    @Override
    public void onError(VideoPlayerError error) {
        AxisLog.e("onVideoError " + error + ", failing call");

        // Analytics records failures only for calls that are still connected; failCall runs either
        // way.
        if (!call.isDisconnected()) {
            AnalyticsDoorStation.logCallFailed(call, error);
        }

        failCall();
    }

    @Override
    public void onMicAudioTransmissionError() {
        // Worked case: errors after attempts 1 to 4 start a new attempt, while an error after
        // attempt 5 finds the count equal to TRANSMIT_MAX_ATTEMPTS, logs the failure and fails the
        // call. A disconnected call skips both the retry and the analytics and goes straight to
        // failCall.
        if (!call.isDisconnected()) {
            if (transmitAttemptCount < TRANSMIT_MAX_ATTEMPTS) {
                startAudioTransmitAsync();
                return;
            } else {
                AnalyticsDoorStation.logCallFailed(call, "audio_transmission");
            }
        }

        AxisLog.e("onMicAudioTransmissionError, failing call");
        failCall();
    }

    /**
     * Unpacks the connection and credential fields of the given door station for the fetcher,
     * whose result reaches the view model through its snapshot listener.
     */
    private void fetchSnapshotAsync(DoorStation doorStation) {
        String ip = doorStation.getIpAddress();
        int port = doorStation.getPort();
        String serial = doorStation.getSerial();
        String username = doorStation.getUsername();
        String password = doorStation.getPassword();
        int videoSource = doorStation.getVideoSourceId();
        snapshotFetcher.fetchSnapshotAsync(ip, port, serial, username, password, videoSource);
    }

    private void updateButtons() {
        // RINGING and FAILED leave the buttons as laid out; only ONGOING and ENDED animate them.
        switch (call.getState()) {
            case ONGOING:
                updateButtonsForOngoingCall();
                break;
            case ENDED:
                updateButtonsForEndedCall();
                break;
            case RINGING:
            case FAILED:
            default:
                break;
        }
    }

    private void updateRingingNotifier() {
        // On API 26 (Android O) and later, the notifier is never started or stopped from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AxisLog.d("Ignore ringing notifier request");
            return;
        }
        switch (call.getState()) {
            case RINGING:
                doorStationRingingNotifier.start();
                break;
            default:
                doorStationRingingNotifier.stop();
                break;
        }
    }

    private void updateButtonsForEndedCall() {
        // All three buttons lose clickability at once, before their implode animations run.
        makeButtonUnclickableAndImplode(binding.btnDoorStationAcceptCall);
        makeButtonUnclickableAndImplode(binding.btnDoorStationUnlockDoor);
        // Effectively disable this button, so that it cannot be press once call has ended.
        makeButtonUnclickableAndImplode(binding.btnDoorStationDismissCall);
    }

    private void makeButtonUnclickableAndImplode(ImageButton button) {
        button.setClickable(false);

        // If already invisible, then just keep it that way
        if (button.getVisibility() == View.VISIBLE ) {
            CallAnimationFactory.getImplodeAnimator(button).start();
        }
    }

    /**
     * Chained animation: the accept button is disabled as it starts imploding. When the implosion
     * ends, the accept button is removed from layout, and the unlock button is shown and explodes.
     * The unlock button becomes clickable only after that second animation ends.
     */
    private void updateButtonsForOngoingCall() {
        /* Listen to the animation event in order to update the visibility
           of the buttons only after the animation has finished. */
        final ImageButton acceptCallButton = binding.btnDoorStationAcceptCall;
        ViewPropertyAnimator animator = CallAnimationFactory.getImplodeAnimator(
                acceptCallButton,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        acceptCallButton.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        final ImageButton unlockDoorButton = binding.btnDoorStationUnlockDoor;
                        acceptCallButton.setVisibility(View.GONE);
                        unlockDoorButton.setVisibility(View.VISIBLE);

                        ViewPropertyAnimator animator =
                                CallAnimationFactory.getExplodeAnimator(unlockDoorButton,
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                unlockDoorButton.setClickable(true);
                                            }
                                        });
                        animator.start();
                    }
                });
        animator.start();
    }

    private void startAudioTransmitAsync() {
        // The attempt is counted before starting, so the retry check in
        // onMicAudioTransmissionError already includes it.
        transmitAttemptCount++;
        AxisLog.d("Enabling audio, attempt #" + transmitAttemptCount);
        // The transmitter reports failures back to this fragment's onMicAudioTransmissionError.
        micAudioTransmitter.startAsync(doorStation.toVapixDevice(), this);
        // Unmutes the player audio that was muted in onCreateView.
        doorStationVideoPlayer.setAudioOn(true);
    }

    private void failCall() {
        DoorStationCallManager.getInstance().failCall(getActivity());
    }
}
