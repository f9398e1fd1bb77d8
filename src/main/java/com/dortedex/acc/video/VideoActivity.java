/*
 * Hosts a camera's live view and its recorded-event playback on one screen, and switches between
 * them through the static videoMode, so a new instance starts in the mode chosen last. In
 * playback, an EventProvider bound to the timeline picks the current event. eventProviderListener
 * stores it and, while the user wants playback, startPlayback moves the timeline and hands the
 * event to PlaybackVideoStreamer. An event whose start is truncated is first refreshed through
 * TimeboxUpdater. Player state, error and presentation-time callbacks are re-posted with
 * runOnUiThread, where they drive retries, advance to the next event and keep the timeline centre
 * in step with the video. Toolbars and overlays are rebuilt from the shared flags exportMode,
 * progressExportMode and videoMode through updateToolbars, and export mode lets the user punch a
 * range on the timeline and save it to the phone or to a discovered NVR.
 */
package com.dortedex.acc.video;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsExportMode;
import com.dortedex.acc.analytics.AnalyticsTimelineDatePicker;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.databinding.ActivityVideoBinding;
import com.dortedex.acc.device.lightcontrol.LightControlHandler;
import com.dortedex.acc.discovery.NvrDiscoverer;
import com.dortedex.acc.doorstation.DoorStationDoorClient;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.enums.VideoMode;
import com.dortedex.acc.helpers.IntentHelper;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.acc.snapshot.SnapshotRequestHandler;
import com.dortedex.acc.timeline.TimeboxFetcher;
import com.dortedex.acc.timeline.TimeboxUpdater;
import com.dortedex.acc.video.datetimepicker.DateTimePicker;
import com.dortedex.acc.video.live.LivePossibleFeatures;
import com.dortedex.acc.video.live.LiveVideoStreamer;
import com.dortedex.acc.video.live.LiveViewAudioTransmitter;
import com.dortedex.acc.video.live.LiveViewModel;
import com.dortedex.acc.video.live.TwoWayAudioDialog;
import com.dortedex.acc.video.live.ptz.AccPtzCommunicator;
import com.dortedex.acc.video.live.ptz.AccPtzModeCommunicator;
import com.dortedex.acc.video.live.ptz.PtzAdapter;
import com.dortedex.acc.video.playback.EventStreamRequestBuilder;
import com.dortedex.acc.video.playback.PlaybackVideoStreamer;
import com.dortedex.acc.video.saveclips.SaveClipsDialogFragment;
import com.dortedex.acc.video.saveclips.SaveClipsFragment;
import com.dortedex.lib.analytics.DataAnalyticsManager;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.media.MediaHelper;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.remoteaccess.proxy.LocalProxy;
import com.dortedex.lib.remoteaccess.proxy.PeerToPeerUnstableHelper;
import com.dortedex.lib.remoteaccess.turn.DataChannel;
import com.dortedex.lib.remoteaccess.turn.TurnStreamWarner;
import com.dortedex.lib.streaming.audio.AudioSyncHelper;
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerError;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.streaming.ui.OnTapListener;
import com.dortedex.lib.streaming.ui.SaveVideoSnapshotTask;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimeboxDb;
import com.dortedex.lib.timeline.TimeboxStatus;
import com.dortedex.lib.timeline.UiEventType;
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;
import com.dortedex.lib.ui.NotificationHelper;
import com.dortedex.lib.ui.fragments.OkDialogFragment;
import com.dortedex.lib.ui.fragments.OkDialogWithCheckboxFragment;
import com.dortedex.lib.ui.fragments.TwoButtonsDialogFragment;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.timebox.TimeboxClient;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

/*
 * Activity for live view and playback.
 */
public class VideoActivity extends BaseActivity implements OnTapListener, TimeboxUpdater.UpdateEventListener,
        CurrentTimeboxStatusChangedListener, VideoActivityViewModel.VideoViewActionButtonListener {

    /**
     * Debounce delay between the timeline stopping and timelineStoppedRunnable searching for the
     * event under the new centre. handleTimeLineStopped removes any pending post before posting
     * again, so several stops within 100 ms lead to one search only.
     */
    private static final long TIMELINE_STOPPED_TIMEOUT_MILLIS = 100L;
    private static final long PIXEL_MARGIN = 1L;
    /**
     * How long overlays stay visible before scheduleDelayedOverlayFadeout hides them. The fadeout
     * is only scheduled while the player is PLAYING, the user is not in live view and export mode
     * is off.
     */
    private static final long OVERLAY_ANIMATION_DELAY_MILLIS = 3000L;

    /**
     * Appended to the name from MediaHelper.getFilenameForRecording to form the snapshot file
     * name.
     */
    private static final String SNAPSHOT_FILE_EXTENSION = ".png";

    /**
     * Delay used by startPlayback(true) before playCurrentEventRunnable runs. startPlayback and
     * stopPlayback remove any pending post first, so a quick series of event changes starts only
     * the last event.
     */
    private static final long PLAY_CURRENT_EVENT_DELAY_MILLIS = 200L;

    // 15 minutes, time limit for connections before displaying a warning.
    private static final long TIME_UNTIL_TURN_WARNING = 900000L;

    /**
     * Fixed tags under which each dialog is shown through the fragment managers, so the same
     * dialog has one name whenever it is opened.
     */
    private static final String SAVE_CLIPS_DIALOG_FRAGMENT_TAG = "save_clips_dialog";
    private static final String SAVE_CLIPS_PERMISSION_DIALOG_FRAGMENT_TAG = "save_clips_permission_dialog";
    private static final String SAVE_SNAPSHOT_PERMISSION_DIALOG_FRAGMENT_TAG = "save_snapshot_permission_dialog";
    private static final String RECORD_AUDIO_PERMISSION_DIALOG_FRAGMENT_TAG = "record_audio_permission_dialog";
    /**
     * Request codes for runtime permission requests. onRequestPermissionsResult switches on them
     * to resume the action that needed the permission: saving clips, saving a snapshot, or
     * starting microphone transmission.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP = 1;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT = 2;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 3;
    /**
     * Upper bound on nbrOfConnectionRetries checked by retryStream. With 3, failures one to three
     * each restart the stream and the fourth failure in a row shows the connection-lost dialog. An
     * UNSUPPORTED_MEDIA error sets the counter straight to this value, so its retry goes directly
     * to the dialog.
     */
    private static final int MAX_STREAMING_RETRIES = 3;
    private static final String PTZ_BETA_DIALOG_TAG = "ptz_beta_dialog_tag";
    /**
     * Item count handed to DynamicToolbar.show for both the normal and the export bottom toolbar.
     */
    private static final int MAX_BOTTOM_TOOLBAR_ITEMS = 5;

    /**
     * Permission string checked and requested before a snapshot or clips are written to the phone.
     */
    public static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Direction of an arrow-button jump. jumpToEvent uses it to choose the EventProvider call and
     * to set isJumpingBack.
     */
    enum JumpType {
        PREVIOUS,
        NEXT
    }

    /**
     * Static, so every instance of the activity shares it and onCreate starts in the last chosen
     * mode. The viewer role overrides it to LIVE.
     */
    private static VideoMode videoMode = VideoMode.LIVE;
    /**
     * Set of UI event types given to the EventProvider as its last constructor argument. The
     * static block below fills it with PRIO_3 and PRIO_4 before any instance exists.
     */
    private final static HashSet<UiEventType> MOTION_FILTER = new HashSet<>();

    /**
     * Event being played or about to be played in playback. It is set by eventProviderListener and
     * cleared when playback or a timeline stop lands at the timeline's end time. Readers copy it
     * into a local first, so one method works with one value even if the field changes meanwhile.
     */
    private EventDb currentEvent;
    private VideoPlayer videoPlayer;
    private Camera camera;
    /**
     * Main-looper handler that carries the delayed and debounced runnables: timeline stop, play
     * current event, and overlay show and hide. Each of these is a single field instance, so
     * removeCallbacks can cancel it.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private EventProvider eventProvider;
    private PlaybackVideoStreamer playbackVideoStreamer;
    private LiveVideoStreamer liveVideoStreamer;
    /**
     * Set when the presentation time passes the event's length and the stream is stopped on
     * purpose. The STOPPED handler treats it like END_REACHED, moves on to the next event, and
     * clears it.
     */
    private boolean forcedDone;
    /**
     * True while the export (punch-in/out) UI is active. Taps and OverlayRunnable then leave the
     * overlays alone, onCreateOptionsMenu inflates no top menu, and updateToolbars shows the
     * export bottom toolbar.
     */
    private boolean exportMode;
    private TimeboxFetcher timeboxFetcher;
    private SettingsPrefsHelper settingsPrefsHelper;
    private VideoUrlHelper videoUrlHelper;
    private String password;
    private MenuItem resolutionActionButton;
    private MenuItem exportClipActionButton;
    private MenuItem exportDownloadButton;
    /**
     * True while SaveClipsFragment is exporting. Back then cancels the export, and the download
     * button stays disabled until closeSaveClipsFragment clears the flag.
     */
    private boolean progressExportMode;
    private TimeboxClient timeboxClient;
    private PermissionHelper permissionHelper;
    private ActivityVideoBinding binding;
    private MenuItem snapshotActionButton;
    private MenuItem showCalendarActionButton;
    private MenuItem lightControlActionButton;
    private LightControlHandler lightControlHandler;
    private LivePossibleFeatures livePossibleFeatures;
    private PtzAdapter ptzAdapter;
    /**
     * Set while one of the error or warning AlertDialogs is open. Each dialog's OK button clears
     * it, and retryStream checks it so a second connection-lost dialog is not stacked on top.
     */
    private boolean isErrorDialogShowing = false;
    private LiveViewAudioTransmitter audioTransmitter;
    private MenuItem ptzPresetsButton;
    private MicPermissionPreferences micPermissionPreferences;
    private LiveViewModel liveViewModel;
    private MenuItem micActionButton;
    private DynamicToolbar bottomToolbar;
    /**
     * Connection type last reported by dataChannelListener. It is written under the activity lock,
     * and logRestart reads it to record restarts only for peer-to-peer connections.
     */
    private DataChannel.ConnectionType connectionType;
    private NvrDiscoverer nvrDiscoverer;
    private DoorStationDoorClient doorStationDoorClient;
    private MenuItem unlockDoorActionButton;
    private AlertDialog turnStreamWarningDialog;
    private TurnStreamWarner turnStreamWarner;
    private DynamicToolbar exportBottomToolbar;
    /**
     * Latest state of the "do not show again" checkbox in the PTZ info dialog. The dismiss
     * callback stores its inverse as the show-again preference.
     */
    private boolean isPtzInfoCheckboxChecked;
    private VideoActivityViewModel videoActivityViewModel;
    private PtzPresetsFragment ptzPresetsFragment;
    private AccPtzCommunicator accPtzCommunicator;

    static {
        // PRIO_3 and PRIO_4 form the filter set. getExportEvents separately drops PRIO_4 events
        // from exports.
        MOTION_FILTER.add(UiEventType.PRIO_3);
        MOTION_FILTER.add(UiEventType.PRIO_4);
    }
    /**
     * Consecutive automatic restarts. startStreaming() resets it to 0, while retryStream
     * increments it and restarts through startStreaming(false) so the count survives the restart.
     */
    private int nbrOfConnectionRetries = 0;

    /*
    * Used to determine if we are jumping using the arrow buttons or not.
    */
    private boolean isJumping = false;
    /**
     * Set by a backward jump. getTargetTime then seeks to the event's start and clears it, and
     * animateCenterTime animates even when the centre already lies inside the event. A timeline
     * drag clears it.
     */
    private boolean isJumpingBack = false;

    /*
    * Used to indicate if user requested play/pause before event was finished updating.
    */
    private ObservableBoolean isUpdatingEventBeforePlayingIt = new ObservableBoolean(false);

    /**
     * Stops the timeline animation at the current event's original end, so the centre does not run
     * past the event while the player still delivers frames. It does nothing during a user drag,
     * without a current event, or when the player is not PLAYING.
     */
    private TimeChangedListener timeChangedListener = new TimeChangedListener() {
        @Override
        public void onTimeChanged(long timeInMillis) {
            EventDb currentEvent = VideoActivity.this.currentEvent;

            if (binding.videoTimeline.isUserInteractionOngoing() || currentEvent == null ||
                    videoPlayer.getState() != VideoPlayerState.PLAYING) {
                return;
            }

            // Example: an event originally ending at 10:00:30. Once the timeline reports 10:00:30
            // or later, the centre is pinned to 10:00:30 and the play animation stops.
            if (timeInMillis >= currentEvent.getOriginalEndTimeMillis()) {
                binding.videoTimeline.setCenterTime(currentEvent.getOriginalEndTimeMillis());
                binding.videoTimeline.stopPlayAnimation();
            }
        }

        @Override
        public void onTimelineAnimationStopped() {
        }

        // When the timeline hits its end time, playback stops and the toolbars are rebuilt to
        // match the stopped state.
        @Override
        public void onEndTimeReached() {
            AxisLog.d("End of timeline reached - stop playback.");
            stopPlayback();
            updateToolbars();
        }
    };

    /**
     * Touching the timeline stops the stream and cancels pending work. When the scroll ends, the
     * debounced search for the event under the new centre is scheduled.
     */
    private TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onUserInteractionStarted() {
            // A drag overrides any arrow jump in progress. Without clearing both flags, the next
            // event change would animate, or seek to the event start, as if the jump were still
            // running.
            isJumping = false;
            isJumpingBack = false;
            handleTimeLineInteraction();
        }

        @Override
        public void onTimelineScrolled(int scrollDistance) {
        }

        @Override
        public void onTimelineClick(long startInMillis, long endInMillis) {
        }

        @Override
        public void onTimelineZoomed() {
        }

        @Override
        public void onTimelineStopped() {
            handleTimeLineStopped();
        }
    };

    /**
     * Runs TIMELINE_STOPPED_TIMEOUT_MILLIS after the last stop. At the timeline's end time the
     * current event is cleared and no search runs. Otherwise the provider looks up the event at
     * the centre and reports it to eventProviderListener, which starts it if the user is in
     * playing state.
     */
    private Runnable timelineStoppedRunnable = new Runnable() {
        @Override
        public void run() {
            if (binding.videoTimeline.isAtEndTime()) {
                AxisLog.d("User moved to end of timeline.");
                currentEvent = null;
                return;
            }
            eventProvider.findNextEventAsync();
        }
    };

    /**
     * Kept as one final instance so startPlayback can post it with a delay and both startPlayback
     * and stopPlayback can remove it again.
     */
    private final Runnable playCurrentEventRunnable = new Runnable() {
        @Override
        public void run() {
            playCurrentEvent();
        }
    };

    /**
     * Moves the timeline to the picked date and time through the same steps as a user drag. It
     * stops the stream and pending work, reloads the visible timeboxes, then schedules the
     * debounced event search.
     */
    private final DateTimePicker.DateTimePickerListener dateTimePickerListener = new DateTimePicker.DateTimePickerListener() {
        @Override
        public void onDateTimeSet(int year, int month, int day, int hour, int minute) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.set takes a zero-based month and leaves the current seconds and
            // milliseconds of getInstance in place.
            calendar.set(year, month, day, hour, minute);

            long timeMillis = calendar.getTimeInMillis();
            long currentTimeMillis = System.currentTimeMillis();
            // A time in the future is clamped to now. For example, picking tomorrow at 08:00
            // centres the timeline on the current time.
            if (timeMillis >= currentTimeMillis) {
                timeMillis = currentTimeMillis;
            }

            binding.videoTimeline.setCenterTime(timeMillis);
            handleTimeLineInteraction();
            binding.videoTimeline.updateUiTimeboxes(true);
            handleTimeLineStopped();
            AnalyticsTimelineDatePicker.logCalendarTimePicked(timeMillis);
        }
    };

    /**
     * Playback timestamp listener. It maps the player's offset inside the event onto the timeline
     * and stops the stream once that offset reaches the event length. reset() must be called
     * whenever a new stream starts.
     */
    private class VideoActivityOnTimeChangedListener implements VideoPlayer.TimeChangedListener {
        /**
         * Until the first timestamp after reset(), the timeline is snapped to the absolute time.
         * Later timestamps only drive a synchronized animation measured from that first value.
         */
        private boolean isFirstTimestamp = true;
        private long firstPresentationTimeInTimebox = 0;

        @Override
        public void onPresentationTimestampChanged(long micros) {
            // Live view has no timeline, so timestamps are dropped outside playback.
            if (videoMode != VideoMode.PLAYBACK) {
                return;
            }
            // The same runnable is reused for every timestamp and runs on the UI thread, where the
            // binding and the player state are read.
            runOnUiThread(onPresentationTimestampChangedRunnable);
        }

        private final Runnable onPresentationTimestampChangedRunnable = new Runnable() {
            @Override
            public void run() {
                final EventDb currentEvent = VideoActivity.this.currentEvent;

                if (currentEvent == null || binding.videoTimeline.isUserInteractionOngoing() ||
                        videoPlayer.getState() != VideoPlayerState.PLAYING) {
                    return;
                }

                // The offset is treated as measured from the event's original start. Example:
                // original start 10:00:00, start 10:00:05 (diff 5000 ms), player at 7,000,000 µs.
                // That gives playOffset 7000, absolute time 10:00:07 and relative time 2000 ms
                // past the event's start.
                final long playOffsetMillis = videoPlayer.getPresentationTimestampMicros() / 1000;
                final long absStartTimeMillis = currentEvent.getOriginalStartTimeMillis();
                final long absCurrentTimeInMillis = absStartTimeMillis + playOffsetMillis;
                final long startTimeOriginalStartTimeDiffMillis =
                        startTimeOriginalStartTimeDiff(currentEvent);
                final long relCurrentTimeInMillis = playOffsetMillis - startTimeOriginalStartTimeDiffMillis;

                // Relative times below the first one seen since reset() (0 right after a reset)
                // are treated as frames left over from the previous event and ignored.
                if (relCurrentTimeInMillis < firstPresentationTimeInTimebox) {
                    AxisLog.v("Video player seems to still be playing an outdated event. Ignore.");
                    return;
                }

                // The offset from the original start is compared with the event length. Once it is
                // reached, the stream is stopped and forcedDone lets the STOPPED handler advance
                // to the next event.
                if (currentEvent.getLengthMillis() <= playOffsetMillis) {
                    // No more frames in this recording. Stop to fetch the next frame..
                    AxisLog.v("Playing past the end of an event. Stopping stream.");
                    videoPlayer.stopStreamAsync();
                    forcedDone = true;
                    updateToolbars();
                    return;
                }

                // Continuing the example: a first relative time of 2000 snaps the centre to
                // 10:00:07. A later 3000 then animates by 3000 − 2000 = 1000 ms.
                if (isFirstTimestamp) {
                    isFirstTimestamp = false;
                    firstPresentationTimeInTimebox = relCurrentTimeInMillis;
                    AxisLog.d("firstPresentationTimeInTimebox=" + firstPresentationTimeInTimebox);
                    binding.videoTimeline.setCenterTime(absCurrentTimeInMillis);
                }

                binding.videoTimeline.setCenterTimeSyncronizedAnimation(relCurrentTimeInMillis -	firstPresentationTimeInTimebox);
            }
        };

        /**
         * Called from playCurrentEventAsync and startLiveViewAsync, so the next timestamp again
         * counts as the first one and the stale-frame guard starts from 0.
         */
        private void reset() {
            isFirstTimestamp = true;
            firstPresentationTimeInTimebox = 0;
        }
    }

    private VideoActivityOnTimeChangedListener onTimeChangedListener =
            new VideoActivityOnTimeChangedListener();

    /**
     * Orders events by UI event type: ascending when high resolution is enabled, descending
     * otherwise. The EventProvider gets it as its comparator, so flipping the resolution setting
     * reverses the order it sees.
     */
    private class EventQualityComparator implements Comparator<EventDb> {
        @Override
        public int compare(EventDb e1, EventDb e2) {
            if (settingsPrefsHelper.useHighResolution()) {
                return e1.getUiEventType().compareTo(e2.getUiEventType());
            } else {
                return e2.getUiEventType().compareTo(e1.getUiEventType());
            }
        }
    }

    /**
     * Player state changes are handled on the UI thread. They refresh the toolbars, advance
     * playback or restart live view on a stop, subscribe to timestamps on PLAYING, and reschedule
     * the overlay fadeout.
     */
    private final VideoPlayer.StateChangedListener stateChangedListener =
            new VideoPlayer.StateChangedListener() {
                private final Runnable onStateChangedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final VideoPlayerState state = videoPlayer.getState();
                        AxisLog.d("state=" + state);

                        // Pending overlay show and hide posts are dropped first, so every state
                        // change ends with a fresh fadeout schedule.
                        cancelOngoingOverlayAnimations();
                        updateToolbars();

                        switch (state) {
                            case STOPPED:
                                // Only END_REACHED counts as the stream ending by itself. Other
                                // stop reasons rely on forcedDone in playback and do not restart
                                // live view.
                                boolean isEndOfStreamReached =
                                        videoPlayer.getStreamStopReason() ==
                                                VideoPlayer.StreamStopReason.END_REACHED;

                                if (videoMode == VideoMode.PLAYBACK) {
                                    postOverlayRunnableAnimated(true);
                                    // The event is finished only if the user still wants playback
                                    // and the stop was a natural end or forced past the event. At
                                    // the timeline's end the current event is cleared; otherwise
                                    // the next event is looked up and eventProviderListener starts
                                    // it.
                                    if (videoActivityViewModel.isInPlayingState() && (isEndOfStreamReached || forcedDone)) {
                                        AxisLog.d("Finished playing an event.");
                                        forcedDone = false;
                                        if (binding.videoTimeline.isAtEndTime()) {
                                            AxisLog.d("Playback stopped at end of timeline.");
                                            currentEvent = null;
                                            return;
                                        }

                                        AxisLog.d("Trying to find and start next event.");
                                        eventProvider.findNextEventAsync();
                                    }
                                } else {
                                    // In live view, a stream that ended by itself is restarted
                                    // through retryStream and counts toward MAX_STREAMING_RETRIES.
                                    if (isEndOfStreamReached) {
                                        retryStream();
                                    }
                                }
                                break;

                            case PLAYING:
                                // Timestamps are subscribed only once playing. stopPlayback and
                                // eventProviderListener detach the listener again.
                                videoPlayer.addTimeChangedListener(onTimeChangedListener);
                                break;

                            default:
                                break;
                        }

                        // The fadeout is only scheduled if the new state is PLAYING (see
                        // scheduleDelayedOverlayFadeout).
                        scheduleDelayedOverlayFadeout();
                    }
                };

                @Override
                public void onStateChanged(VideoPlayerState state) {
                    runOnUiThread(onStateChangedRunnable);
                }
            };

    /**
     * Player errors are handled on the UI thread. Each handled path ends in retryStream, except a
     * render timeout at high resolution, which restarts through toggleResolution with low
     * resolution instead.
     */
    private final VideoPlayer.ErrorListener errorListener = new VideoPlayer.ErrorListener() {
        private final Runnable onErrorRunnable = new Runnable() {
            @Override
            public void run() {
                final VideoPlayerError error = videoPlayer.getError();
                AxisLog.d("onError("+ error + ")");

                updateToolbars();

                if (isFinishing()) {
                    // no use trying to restart/process any errors while finishing
                    return;
                }

                // Errors are only acted on while playback is wanted or in live view. A paused
                // playback leaves the error alone.
                if (videoActivityViewModel.isInPlayingState() || videoMode == VideoMode.LIVE) {
                    switch (error) {
                        case UNSUPPORTED_MEDIA:
                            showUnsupportedVideoResolutionDialog();
                            // Don't do retries if the resolution isn't supported
                            nbrOfConnectionRetries = MAX_STREAMING_RETRIES;
                            break;

                        // A setup timeout flips between HTTP and RTSP authentication before
                        // retrying, so successive retries alternate between the two methods.
                        case STREAM_SETUP_TIMEOUT:
                            logRestart();
                            toggleStreamAuthentication();
                            break;

                        case RENDER_TIMEOUT:
                            logRestart();
                            // At high resolution the setting is switched to low and the stream
                            // restarted; at low resolution the ordinary retry follows. Example:
                            // two render timeouts at high resolution first switch to low, and the
                            // second one retries at low.
                            boolean useHighResolution = settingsPrefsHelper.useHighResolution();
                            if (useHighResolution) {
                                AxisLog.d("Render timeout. Try again with lower resolution.");
                                toggleResolution();
                                return;
                            }
                            break;
                    }
                    retryStream();
                }
            }
        };

        @Override
        public void onError(VideoPlayerError error) {
            runOnUiThread(onErrorRunnable);
        }
    };

    /**
     * Runs for any PTZ preference change. When PTZ is in use, the overlays are shown and the video
     * zoom is reset if a stream is playing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener ptzModeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    if (PtzPrefsHelper.usePtz()) {
                        prepareLiveViewForPtz();
                    }
                }
            };

    /**
     * Used to show/hide overlays using animations and delays.
     */
    private class OverlayRunnable implements Runnable {
        private final boolean show;

        OverlayRunnable(boolean show) {
            this.show = show;
        }

        public void run() {
            if (exportMode) {
                // do not show overlays in export mode
                return;
            }

            if (show) {
                showOverlays();
            } else {
                hideOverlays();
            }
        }
    }

    /**
     * Two fixed instances exist so cancelOngoingOverlayAnimations can remove pending show or hide
     * posts by identity.
     */
    private final OverlayRunnable hideOverLaysRunnable = new OverlayRunnable(false);
    private final OverlayRunnable showOverLaysRunnable = new OverlayRunnable(true);

    private Toolbar.OnMenuItemClickListener bottomToolbarClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onBottomToolbarItemClicked(item);
                }
            };

    private Toolbar.OnMenuItemClickListener exportBottomToolbarClickListener =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onExportBottomToolbarItemClicked(item);
                }
            };

    /**
     * An unlock state change only rebuilds the bottom toolbar. invalidateBottomToolbar posts
     * itself to the UI thread.
     */
    private final DoorStationDoorClient.UnlockListener unlockDoorListener =
            new DoorStationDoorClient.UnlockListener() {
                @Override
                public void onUnlockingStateChanged() {
                    invalidateBottomToolbar();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must exist before anything below touches its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video);

        // The export progress fragment sits in export_progress_container and stays hidden until an
        // export starts.
        getSaveClipsFragment().hide();

        configureStatusBar();

        // Camera and password come from the launching intent and feed every helper built below.
        // The camera is used without a null check.
        camera = getIntent().getParcelableExtra("camera");
        password = getIntent().getStringExtra("password");
        settingsPrefsHelper = new SettingsPrefsHelper(this);
        videoUrlHelper = new VideoUrlHelper(camera, password);
        // Feature detection starts here. Its listener later applies PTZ support and refreshes the
        // bottom toolbar, and light status is requested once detection confirms light control.
        initLiveViewPossibleFeatures();
        lightControlHandler = new LightControlHandler(camera, password, controlLightStatusListener);
        turnStreamWarner = new TurnStreamWarner(TIME_UNTIL_TURN_WARNING, turnStreamWarningListener);

        binding.videoTimeline.setTimeChangedListener(timeChangedListener);
        binding.videoTimeline.setTimelineUserInteractionListener(timelineUserInteractionListener);
        binding.videoTimeline.setCurrentTimeboxStatusChangedLister(this);
        binding.videoView.setOnTapListener(this);

        getSupportActionBar().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.video_actionbar_background, null));
        getSupportActionBar().setTitle(camera.getName());

        // The player wraps the video view. The state and error listeners added here are removed in
        // onDestroy.
        videoPlayer = new VideoPlayer(binding.videoView);
        videoPlayer.addStateChangedListener(stateChangedListener);
        videoPlayer.addErrorListener(errorListener);

        liveVideoStreamer = new LiveVideoStreamer(videoPlayer, camera, password, this);
        playbackVideoStreamer = new PlaybackVideoStreamer(videoPlayer,
                new EventStreamRequestBuilder(camera, videoUrlHelper));

        // The view model shares the player, the settings, the update-before-play flag and the
        // timeline, and calls back into this activity for play, pause and jump presses.
        videoActivityViewModel = new VideoActivityViewModel(
                videoPlayer, settingsPrefsHelper, isUpdatingEventBeforePlayingIt, binding.videoTimeline, this);

        binding.setVideoActivityViewModel(videoActivityViewModel);

        videoActivityViewModel.setVideoMode(videoMode);

        // PtzAdapter ties the player, video view and PTZ view together, and ptzView sends its
        // commands through accPtzCommunicator. PtzAdapter is cleaned up in onDestroy.
        ptzAdapter = new PtzAdapter(videoPlayer, binding.videoView, binding.ptzView);

        accPtzCommunicator = new AccPtzCommunicator(camera, password);
        binding.ptzView.setPtzCommunicator(accPtzCommunicator);

        // One TimeboxClient serves both the timeline's timebox fetcher and the TimeboxUpdater used
        // for truncated events.
        timeboxClient = new TimeboxClient();
        timeboxFetcher = new TimeboxFetcher(camera, timeboxClient, camera.toVapixDevice(password));

        // Viewers get no playback, so the shared mode is forced to LIVE. Otherwise a stored
        // PLAYBACK mode sets up the timeline right away. Live streaming itself starts in onResume.
        if (UserRole.VIEWER == camera.getUserRole()){
            videoMode = VideoMode.LIVE;
            videoActivityViewModel.setVideoMode(videoMode);
        } else if (VideoMode.PLAYBACK == videoMode) {
            initPlaybackViews();
        }

        setSnapshot();

        permissionHelper = new PermissionHelper();
        micPermissionPreferences = new MicPermissionPreferences(this);
        // Transmitter state changes reach liveAudioTransmitterObserver, which mutes playback audio
        // while the microphone sends.
        audioTransmitter = new LiveViewAudioTransmitter(getContentResolver());
        audioTransmitter.addObserver(liveAudioTransmitterObserver);
        doorStationDoorClient = new DoorStationDoorClient();
        doorStationDoorClient.addListener(unlockDoorListener);
        liveViewModel = new LiveViewModel(camera.toVapixDevice(password),
                                          camera.getUserRole(),
                                          permissionHelper,
                                          micPermissionPreferences,
                                          livePossibleFeatures,
                                          lightControlHandler,
                                          audioTransmitter,
                                          audioTransmissionErrorListener,
                                          doorStationDoorClient);
        AudioSyncHelper.setAudioSyncListener(audioSyncListener);

        // NVR discovery runs while the activity is started: onStop stops it and onRestart starts
        // it again. saveClips reads the devices found so far.
        nvrDiscoverer = new NvrDiscoverer();
        nvrDiscoverer.start();
        // Toolbars are built before the first updateToolbars, which reads the menu items stored
        // there.
        createBottomToolbars();
        updateToolbars();
    }

    /**
     * Live view connects on every resume, because onPause always stops the stream. A TURN warning
     * dialog still open from before is dismissed along with its error flag, as the stream is
     * started anew. Playback is not restarted here.
     */
    @Override
    public void onResume() {
        super.onResume();
        PtzPrefsHelper.registerPtzPrefsListener(ptzModeListener);

        if (videoMode == VideoMode.LIVE) {
            registerDataChannelListener();
            registerTurnStreamWarner();
            startStreaming();
            if(turnStreamWarningDialog != null && turnStreamWarningDialog.isShowing()) {
                turnStreamWarningDialog.dismiss();
                isErrorDialogShowing = false;
            }
        }

        logCurrentScreenForAnalytics();
    }

    /**
     * Stops the stream and whatever the live view model runs, detaches the live-only data channel
     * listeners, and saves the timeline centre and width.
     */
    @Override
    protected void onPause() {
        AxisLog.i("onPause()");
        PtzPrefsHelper.unregisterterPtzPrefsListener(ptzModeListener);
        stopPlayback();

        if (videoMode == VideoMode.LIVE) {
            resetBackgroundColor();
            unregisterDataChannelListener();
            unregisterTurnStreamWarner();
        }
        // The timeline position is saved in both modes.
        binding.videoTimeline.saveCenterTimeAndWidth();
        liveViewModel.stopAll();
        super.onPause();
    }

    /**
     * Restarts the NVR discovery that onStop stopped. onCreate starts it the first time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (nvrDiscoverer != null) {
            nvrDiscoverer.start();
        }
    }

    @Override
    protected void onStop() {
        AxisLog.i("onStop");
        super.onStop();
        if (nvrDiscoverer != null) {
            nvrDiscoverer.stop();
        }
    }

    /**
     * Detaches the listeners added in onCreate from the provider, door client, transmitter, view
     * model, player and feature detector, then clears stored timeboxes in the background.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (eventProvider != null) {
            eventProvider.removeEventProviderListener(eventProviderListener);
            eventProvider.cleanup();
        }
        doorStationDoorClient.removeListener(unlockDoorListener);
        audioTransmitter.deleteObserver(liveAudioTransmitterObserver);
        videoActivityViewModel.cleanup();
        videoPlayer.removeStateChangedListener(stateChangedListener);
        videoPlayer.removeErrorListener(errorListener);
        livePossibleFeatures.clearListeners();
        ptzAdapter.cleanup();
        invalidateNewTimeBoxesAsync();
    }

    /**
     * Runs when a configuration change does not recreate the activity. Overlays are laid out again
     * and full screen follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        AxisLog.d("Configuration Changed");

        setupOverlayViews();
        configureStatusBar();
    }

    /**
     * In export mode no top menu is inflated; the custom export action bar takes its place.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!exportMode) {
            getMenuInflater().inflate(R.menu.video_top, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Visibility is only set when both mode buttons exist, which they do only if the top menu was
     * inflated outside export mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!exportMode) {
            final MenuItem playbackActionButton = menu.findItem(R.id.video_playback_action_button);
            final MenuItem liveActionButton = menu.findItem(R.id.video_live_action_button);

            if (playbackActionButton != null && liveActionButton != null) {
                setActionButtonsVisibility(playbackActionButton, liveActionButton);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Both mode buttons share one toggle, and setActionButtonsVisibility keeps only one of them
     * visible at a time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.video_playback_action_button:
            case R.id.video_live_action_button:
                toggleLiveViewPlayback();
                break;

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back unwinds the innermost state first: a running export is cancelled, then export mode is
     * left, then the PTZ presets panel closes, and only after that does the activity go back.
     */
    @Override
    public void onBackPressed() {
        if (progressExportMode) {
            cancelExportProgress();
        } else if (exportMode) {
            closeExportView();
        } else if (isPtzFragmentVisible()) {
            hidePtzPresetsFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Taps toggle the overlays. Showing them also schedules a fadeout, which only applies while
     * playing.
     */
    @Override
    public void onTap() {
        cancelOngoingOverlayAnimations();

        if (exportMode) {
            // Ignore taps while in export mode.
            return;
        }

        // The show and hide go through posted runnables, so a later tap or state change can still
        // cancel them.
        if (videoActivityViewModel.isOverlayVisible()) {
            postOverlayRunnableAnimated(false);
        } else {
            postOverlayRunnableAnimated(true);
            scheduleDelayedOverlayFadeout();
        }
    }

    /**
     * Receives the event the provider settles on, after a search, a jump or a timeline stop, and
     * starts it if playback is wanted.
     */
    private final EventProvider.EventProviderListener eventProviderListener =
            new EventProvider.EventProviderListener() {
                @Override
                public void onCurrentEventChanged(EventDb currentEvent) {

                    // Events reported while the user is in live view are ignored, so they cannot
                    // start playback over the live stream.
                    if (videoActivityViewModel.isUserInLiveView()) {
                        return;
                    }

                    // The old event's timestamps must not move the timeline for the new one, so
                    // the listener is detached before the swap.
                    videoPlayer.removeTimeChangedListener(onTimeChangedListener);
                    VideoActivity.this.currentEvent = currentEvent;

                    // No event found: playback stops and the toolbars show the stopped state.
                    if (currentEvent == null) {
                        AxisLog.d("Couldn't find an event - current event is null.");
                        stopPlayback();
                        return;
                    }
                    AxisLog.d("New current event with id: " + currentEvent.getId());

                    // Starts only in playing state and with a delay, so a burst of event changes
                    // ends in one stream start.
                    if (videoActivityViewModel.isInPlayingState()) {
                        startPlayback(true);
                    }

                    // Only arrow jumps animate here. Clearing the flag afterwards lets jumpToEvent
                    // accept the next jump.
                    if (isJumping) {
                        animateCenterTime(currentEvent);
                    }
                    isJumping = false;
                }

                @Override
                public void onScrubEventChanged(EventDb currentEvent) {
                    // Scrubbing not applicable.
                }

                @Override
                public void onJumpPlaylistUpdated() {
                    // Jump playlists not applicable.
                }

                // New export candidates change whether the download button can be enabled.
                @Override
                public void onEventsToExportUpdated() {
                    invalidateExportBottomToolbar();
                }

                @Override
                public void onJumpPlaylistLoadingChanged() {
                    // Loading of jump playlists not applicable.
                }
            };

    /**
     * Called after the updating of an event before playing has been completed.
     */
    @Override
    public void onEventUpdateDone() {
        // The flag is cleared by a pause or a timeline interaction. If either happened during the
        // update, the refreshed event is not played.
        if (!isUpdatingEventBeforePlayingIt.get()) {
            AxisLog.d("Event is updated but playback is no longer in playing mode. " +
                    "Don't play the event.");
            return;
        }
        isUpdatingEventBeforePlayingIt.set(false);
        playCurrentEventAsync();
    }

    @Override
    public void onEventUpdateError() {
        // Same guard as onEventUpdateDone. A failed update counts as a stream failure and goes
        // through retryStream and its limit.
        if (!isUpdatingEventBeforePlayingIt.get()) {
            AxisLog.d("Event update failed but playback is no longer in playing mode. " +
                    "Don't retry.");
            return;
        }
        isUpdatingEventBeforePlayingIt.set(false);
        retryStream();
    }

    /**
     * A user play press resets the retry counter, unlike automatic retries.
     */
    @Override
    public void onPlayPressed() {
        startStreaming();
    }

    @Override
    public void onPausePressed() {
        // Ensure after we pause that we do not start the playback again
        isUpdatingEventBeforePlayingIt.set(false);

        pausePlayback();
    }

    @Override
    public void onJumpToNextPressed() {
        jumpToEvent(JumpType.NEXT);
    }

    @Override
    public void onJumpToPreviousPressed() {
        jumpToEvent(JumpType.PREVIOUS);
    }

    /**
     * This method is used when clicking on the background to show the action bar.
     * @param view "noVideoView" which is the view containing the background image.
     */
    public void onNoVideoViewClicked(View view) {
        onTap();
    }

    /**
     * Last step of a playback start. It computes the seek offset, hands the event id, offset and
     * event to the streamer, and resets the timestamp listener so the first new frame re-syncs the
     * timeline.
     */
    private void playCurrentEventAsync() {
        final EventDb currentEvent = this.currentEvent;
        if (currentEvent == null) {
            AxisLog.e("No current event to play!");
            return;
        }

        AxisLog.i("Playing event: " + currentEvent);

        // getTargetTime also clears isJumpingBack, so the backward-jump seek applies to one start
        // only.
        long targetTime = getTargetTime(currentEvent);
        playbackVideoStreamer.playEventAsync(currentEvent.getId(), targetTime, currentEvent);
        onTimeChangedListener.reset();
    }

    @Override
    public void onCurrentTimeboxStatusChanged(TimeboxStatus status) {
        // Do nothing.
    }

    /**
     * Executes when clicking the cancel image button in the export mode action bar.
     * @param view Cancel image button view
     */
    public void onExportClipActionBarButtonClicked(View view) {
        if (view.getId() == R.id.export_clip_cancel_image_button) {
            closeExportView();
        }
    }

    public void onCancelExportProgressButtonClicked(View view) {
        cancelExportProgress();
    }

    public void onExportDoneOkButtonClicked(View view) {
        closeSaveClipsFragment();
    }

    public void onExportFailedOkButtonClicked(View view) {
        closeSaveClipsFragment();
    }

    public void onTryAgainButtonClicked(View view) {
        startStreaming();
    }

    private void createBottomToolbars() {
        createBottomToolbar();
        createExportBottomToolbar();
    }

    /**
     * Without the toolbar view the activity finishes and none of the bottom menu items are looked
     * up. The items found here are kept in fields and refreshed by invalidateBottomToolbar.
     */
    private void createBottomToolbar() {
        bottomToolbar = (DynamicToolbar) findViewById(R.id.bottom_toolbar);
        if (bottomToolbar == null) {
            finish();
            return;
        }
        bottomToolbar.inflateMenu(R.menu.video_bottom);
        bottomToolbar.setOnMenuItemClickListener(bottomToolbarClickListener);
        final Menu bottomMenu = bottomToolbar.getMenu();
        snapshotActionButton = bottomMenu.findItem(R.id.video_snapshot_action_button);
        lightControlActionButton = bottomMenu.findItem(R.id.video_control_light_action_button);
        micActionButton = bottomMenu.findItem(R.id.video_mic_button);
        unlockDoorActionButton = bottomMenu.findItem(R.id.video_unlock_door_button);
        ptzPresetsButton = bottomMenu.findItem(R.id.video_ptz_presets_action_button);
        resolutionActionButton = bottomMenu.findItem(R.id.video_resolution_action_button);
        exportClipActionButton = bottomMenu.findItem(R.id.video_export_clip_action_button);
        showCalendarActionButton = bottomMenu.findItem(R.id.video_calendar_action_button);
    }

    /**
     * Same as createBottomToolbar for the export toolbar. Its download item is what
     * invalidateExportBottomToolbar enables or disables.
     */
    private void createExportBottomToolbar() {
        exportBottomToolbar = (DynamicToolbar) findViewById(R.id.export_bottom_toolbar);
        if (exportBottomToolbar == null) {
            finish();
            return;
        }
        exportBottomToolbar.inflateMenu(R.menu.video_export_bottom);
        exportBottomToolbar.setOnMenuItemClickListener(exportBottomToolbarClickListener);
        exportDownloadButton = exportBottomToolbar.getMenu().findItem(R.id.export_clip_download_image_button);
    }

    /**
     * Executes when clicking a button in the bottom toolbar.
     */
    private boolean onBottomToolbarItemClicked(MenuItem item) {
        // Each click ends in invalidateBottomToolbar, so button states follow the action.
        // Returning false reports the click as not consumed.
        int id = item.getItemId();
        if (id == R.id.video_snapshot_action_button) {
            trySaveSnapshot();
        } else if (id == R.id.video_calendar_action_button) {
            // Playback stops before the picker opens. Picking a time then schedules a new event
            // search.
            stopPlayback();
            showDateTimePicker();
        } else if (id == R.id.video_ptz_presets_action_button) {
            showPtzPresetsFragment();
        } else if (id == R.id.video_export_clip_action_button) {
            // Entering export mode stops playback, turns on punch-in/out marks on the timeline,
            // swaps in the export action bar, and asks the provider for the events in range.
            stopPlayback();
            AnalyticsExportMode.logExportModeEntered();
            binding.videoTimeline.enablePunchInOutMode();
            loadExportClipActionBar();
            findEventsToExportAsync();
        } else if (id == R.id.video_resolution_action_button) {
            toggleResolution();
        } else if (id == R.id.video_control_light_action_button) {
            CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
            CancellationToken ct = cancellationTokenSource.getToken();
            liveViewModel.onLightButtonPressed(ct);
        } else if (id == R.id.video_mic_button) {
            tryStartMicTransmission();
        } else if (id == R.id.video_unlock_door_button) {
            liveViewModel.onUnlockDoorButtonPressed();
        }
        invalidateBottomToolbar();
        return false;
    }

    /**
     * The picker gets the timeline centre as its start value and the timelineLengthInDays
     * resource.
     */
    private void showDateTimePicker() {
        new DateTimePicker(getFragmentManager(),
                dateTimePickerListener,
                binding.videoTimeline.getCenterTime(),
                getResources().getInteger(R.integer.timelineLengthInDays)).show();
    }

    private boolean onExportBottomToolbarItemClicked(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.export_clip_download_image_button) {
            // Saving needs a stopped player. If it is still running, a one-off listener removes
            // itself and calls saveClips on STOPPED, and stopPlayback then requests the stop.
            if (videoPlayer.getState() != VideoPlayerState.STOPPED) {
                ThreadLocal<VideoPlayer.StateChangedListener> listener = new ThreadLocal<>();
                listener.set(new VideoPlayer.StateChangedListener() {
                    @Override
                    public void onStateChanged(final VideoPlayerState state) {
                        if (state == VideoPlayerState.STOPPED) {
                            videoPlayer.removeStateChangedListener(this);
                            saveClips();
                        }
                    }
                });
                videoPlayer.addStateChangedListener(listener.get());
                stopPlayback();
            } else {
                saveClips();
            }
        } else if (id == R.id.export_clip_start_time_image_button) {
            // After either punch mark moves, the export events are searched again and
            // onEventsToExportUpdated later refreshes the download button.
            binding.videoTimeline.setPunchInTime();
            findEventsToExportAsync();
        } else if (id == R.id.export_clip_end_time_image_button) {
            binding.videoTimeline.setPunchOutTime();
            findEventsToExportAsync();
        }
        invalidateExportBottomToolbar();
        return false;
    }

    /**
     * Posts to the UI thread because listener callbacks call it too. Every bottom button is
     * recomputed from the view models, export and calendar appear only in playback, and the
     * toolbar then lays out its items.
     */
    private void invalidateBottomToolbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSnapshotButton();
                updateLightControlButton();
                updateMicActionButton();
                updateUnlockDoorActionButton();
                updatePtzPresetsButton();
                updateResolutionButton();
                // Export and calendar only make sense with a timeline, so they are tied to
                // PLAYBACK.
                exportClipActionButton.setVisible(videoMode == VideoMode.PLAYBACK);
                showCalendarActionButton.setVisible(videoMode == VideoMode.PLAYBACK);
                bottomToolbar.show(MAX_BOTTOM_TOOLBAR_ITEMS);
            }
        });
    }

    /**
     * Exactly one of the two bottom toolbars is visible at any time.
     */
    private void setBottomToolbarsVisibility(boolean exportModeActive) {
        if (exportModeActive) {
            bottomToolbar.setVisibility(View.GONE);
            exportBottomToolbar.setVisibility(View.VISIBLE);
        } else {
            exportBottomToolbar.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fired by the TURN warner. It stops the stream and shows the try-again view and the warning
     * dialog, and does nothing once the activity is finishing.
     */
    private void showTurnStreamWarning() {
        if (isFinishing()) {
            return;
        }
        AxisLog.i("Show turn stream warning");
        updateToolbars();
        stopPlayback();
        showTryAgainView();
        showTurnStreamWarningDialog();
    }

    /**
     * Cancels the export in the fragment, then closes the progress UI the same way a finished or
     * failed export does.
     */
    private void cancelExportProgress() {
        getSaveClipsFragment().cancel();
        closeSaveClipsFragment();
    }

    /**
     * Leaves progress mode, so the download button can be enabled again, and brings the overlays
     * back. Export mode itself stays active.
     */
    private void closeSaveClipsFragment() {
        progressExportMode = false;
        getSaveClipsFragment().hide();
        invalidateExportBottomToolbar();
        showOverlays();
    }

    /**
     * Stops playback, removes the punch marks, and restores the normal action bar;
     * loadVideoActionBar then rebuilds the toolbars.
     */
    private void closeExportView() {
        stopPlayback();
        exportMode = false;
        binding.videoTimeline.disablePunchInOutMode();
        loadVideoActionBar();
    }

    /**
     * Used at the first playback setup and after configuration changes. The timeline is resized in
     * playback, overlays are shown unless an export runs, and the fadeout schedule starts over.
     */
    private void setupOverlayViews() {
        if (videoMode == VideoMode.PLAYBACK) {
            // The timeline gets fresh full-width layout params with the timeline_height dimension
            // each time.
            int height = getResources().getDimensionPixelSize(R.dimen.timeline_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            binding.videoTimeline.setLayoutParams(params);
        }

        if (!progressExportMode) {
            showOverlays();
        }

        // Make sure that currently ongoing overlay animations are canceled.
        cancelOngoingOverlayAnimations();
        scheduleDelayedOverlayFadeout();
    }

    /**
     * Shown once for a resolution the player cannot decode. OK stops the stream, and in live view
     * leaves the try-again view instead of another attempt.
     */
    private void showUnsupportedVideoResolutionDialog() {
        isErrorDialogShowing = true;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.live_view_unsupported_video_resolution)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isErrorDialogShowing = false;
                        stopPlayback();
                        dialog.dismiss();
                        if (videoMode == VideoMode.LIVE) {
                            showTryAgainView();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown by retryStream once retries are used up. OK stops the stream, and in live view leaves
     * the try-again button for a manual restart.
     */
    private void showConnectionLostDialog() {
        isErrorDialogShowing = true;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.live_view_d_connection_lost_message)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isErrorDialogShowing = false;
                        stopPlayback();
                        dialog.dismiss();
                        if (videoMode == VideoMode.LIVE) {
                            showTryAgainView();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Kept in a field so onResume can dismiss it when the stream restarts. OK only closes it,
     * because showTurnStreamWarning already stopped the stream.
     */
    private void showTurnStreamWarningDialog () {
        isErrorDialogShowing = true;
        turnStreamWarningDialog =  new AlertDialog.Builder(this)
                .setMessage(R.string.live_view_d_turn_stream_warning)
                .setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isErrorDialogShowing = false;
                        dialog.dismiss();
                    }
                })
                .create();
        turnStreamWarningDialog.setCanceledOnTouchOutside(false);
        turnStreamWarningDialog.show();
    }

    /**
     * The positive button opens the app's settings screen through IntentHelper. No listener is
     * passed for the cancel button.
     */
    private void showRequestForMicPermissionDialog() {
        String title = getString(R.string.live_view_request_for_mic_permission_title);
        String message = getString(R.string.live_view_request_for_mic_permission_message);
        String positiveButtonText = getString(R.string.live_view_request_for_mic_permission_action_positive);
        String negativeButtonText = getString(android.R.string.cancel);
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentHelper.startApplicationSettings(VideoActivity.this);
            }
        };
        TwoButtonsDialogFragment
                .showDialog(title, message, positiveButtonText, negativeButtonText, RECORD_AUDIO_PERMISSION_DIALOG_FRAGMENT_TAG, getFragmentManager(), onClick, null);
    }

    /**
     * Guarded by the view model flag, so repeated calls do not replay the toolbar slide-in.
     */
    private void showOverlays() {
        if (videoActivityViewModel.isOverlayVisible()) {
            return;
        }
        getSupportActionBar().show();
        showBottomToolbar(true);
        videoActivityViewModel.setIsOverlayVisible(true);
    }

    private void hideOverlays() {
        if (!videoActivityViewModel.isOverlayVisible()) {
            return;
        }
        getSupportActionBar().hide();
        showBottomToolbar(false);
        videoActivityViewModel.setIsOverlayVisible(false);
    }

    /**
     * Chooses the slide-in or slide-out animation and the matching visibility for the whole bottom
     * tool area. The listener disables the PTZ presets button while it runs.
     */
    private void showBottomToolbar(boolean shouldShow) {
        int animationId;
        int visibility;
        if (shouldShow) {
            animationId = R.anim.fade_and_slide_in_bottom;
            visibility = View.VISIBLE;
        } else {
            animationId = R.anim.fade_and_slide_out_bottom;
            visibility = View.GONE;
        }
        Animation bottomToolbarAnimation = AnimationUtils.loadAnimation(this, animationId);
        bottomToolbarAnimation.setAnimationListener(bottomToolbarAnimationListener);
        binding.bottomToolArea.startAnimation(bottomToolbarAnimation);
        binding.bottomToolArea.setVisibility(visibility);
    }

    /**
     * The PTZ presets button is disabled while the bottom area animates, so it cannot be pressed
     * mid-slide, and it is enabled again when the animation ends.
     */
    private final Animation.AnimationListener bottomToolbarAnimationListener =
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ptzPresetsButton.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ptzPresetsButton.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // Do nothing.
                }
            };

    private boolean isOrientationLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Hides the try-again view and starts the live stream. The start task's string result goes to
     * turnStreamWarner.prepareForStream when the task completes, while the timestamp listener is
     * reset at once.
     */
    private void startLiveViewAsync() {
        hideTryAgainView();
        liveVideoStreamer.startLiveVideoAsync()
                .continueWith(new Continuation<String, Void>() {
                    @Override
                    public Void then(Task<String> task) {
                        turnStreamWarner.prepareForStream(task.getResult());
                        return null;
                    }
                });
        onTimeChangedListener.reset();
    }

    /**
     * A pending delayed start is removed first, so at most one is queued. It runs under the same
     * activity lock that dataChannelListener takes.
     */
    private synchronized void startPlayback(boolean withDelay) {
        mainThreadHandler.removeCallbacks(playCurrentEventRunnable);
        final EventDb currentEvent = this.currentEvent;
        if (currentEvent == null) {
            AxisLog.d("No current event to start playback for!");
            return;
        }

        // Moves the timeline to the event start when needed (see animateCenterTime) before the
        // stream begins.
        animateCenterTime(currentEvent);

        if (withDelay) {
            mainThreadHandler.postDelayed(playCurrentEventRunnable, PLAY_CURRENT_EVENT_DELAY_MILLIS);
        } else {
            playCurrentEvent();
        }
    }

    /**
     * Marks the stream as playing before checking the event, and reverts the flag and the toolbars
     * if there is no event.
     */
    private void playCurrentEvent() {
        videoActivityViewModel.setIsStreamPlaying(true);
        updateToolbars();
        final EventDb currentEvent = this.currentEvent;
        if (currentEvent == null) {
            AxisLog.d("No events found. Exiting play state.");
            videoActivityViewModel.setIsStreamPlaying(false);
            updateToolbars();
            return;
        }

        // A truncated event is updated from the server before it is played.
        isUpdatingEventBeforePlayingIt.set(currentEvent.isStartTimeTruncated());
        // The flag also marks a pending start. onEventUpdateDone and onEventUpdateError only play
        // or retry if it is still set, so a pause or a timeline touch during the update cancels
        // the start.
        if (isUpdatingEventBeforePlayingIt.get()) {
            AxisLog.d("currentEvent is truncated. Fetching an updated version from server.");
            final CancellationTokenSource cts = new CancellationTokenSource();
            CancellationToken ct = cts.getToken();
            new TimeboxUpdater(this, timeboxClient, camera.toVapixDevice(password), ct)
                    .execute(currentEvent);
        } else {
            playCurrentEventAsync();
        }
    }

    /**
     * The common stop path. It clears the playing state, drops pending timeline-search and play
     * posts, detaches the timestamp listener, then asks the player to stop. The resulting state
     * change is handled in stateChangedListener.
     */
    private void stopPlayback() {
        videoActivityViewModel.setIsStreamPlaying(false);
        updateToolbars();
        mainThreadHandler.removeCallbacks(timelineStoppedRunnable);
        mainThreadHandler.removeCallbacks(playCurrentEventRunnable);
        videoPlayer.removeTimeChangedListener(onTimeChangedListener);
        videoPlayer.stopStreamAsync();
    }

    private boolean canTakeSnapshot() {
        return videoActivityViewModel.isVideoViewVisible();
    }

    /**
     * Loads a still image from the camera into the snapshot view. Picasso's stable key and tag are
     * the camera identifier and serial number, which key its cache and group its requests per
     * camera.
     */
    private void setSnapshot() {
        Uri snapshotUri = SnapshotRequestHandler.createSnapShotUriFromCamera(camera, password);
        Picasso.with(this).load(snapshotUri)
                .fit()
                .centerInside()
                .noFade()
                .stableKey(camera.getIdentifier())
                .tag(camera.getSerialNumber())
                .into(binding.videoSnapshot);
    }

    /**
     * Records a manual pause in the view model before stopping. startStreaming clears it again.
     */
    private void pausePlayback() {
        setManuallyPaused(true);
        stopPlayback();
    }

    private void setManuallyPaused(boolean bool) {
        videoActivityViewModel.setIsManuallyPaused(bool);
        updateToolbars();
    }

    /**
     * Flips the stream authentication method on the camera object that the streamers were given,
     * so the next retry uses the other method.
     */
    private void toggleStreamAuthentication() {
        AxisLog.d("Toggling streaming authentication method, was: " + camera.getStreamAuthenticationMethod());
        if (camera.getStreamAuthenticationMethod() == StreamAuthenticationMethod.HTTP) {
            camera.setStreamAuthenticationMethod(StreamAuthenticationMethod.RTSP);
        } else {
            camera.setStreamAuthenticationMethod(StreamAuthenticationMethod.HTTP);
        }
    }

    /**
     * Restarts are recorded by camera serial number only for peer-to-peer connections.
     */
    private void logRestart(){
        if(connectionType == DataChannel.ConnectionType.P2P) {
            PeerToPeerUnstableHelper.logRestart(camera.getSerialNumber());
        }
    }

    /**
     * Switches mode. Live to playback stops live-only work and listeners, hides the information
     * view and PTZ presets, then sets up the timeline. Playback to live reattaches the listeners,
     * cancels timebox loading, hides the timeline and starts streaming. In both cases the
     * toolbars, view model and analytics screen follow.
     */
    private void toggleLiveViewPlayback() {
        stopPlayback();
        if (videoMode == VideoMode.LIVE) {
            liveViewModel.stopAll();
            unregisterDataChannelListener();
            unregisterTurnStreamWarner();
            resetBackgroundColor();
            // The mode must change before initPlaybackViews, whose setupOverlayViews sizes the
            // timeline only in PLAYBACK.
            videoMode = VideoMode.PLAYBACK;
            binding.videoInformationView.setVisibility(View.GONE);
            // dismiss any ongoing camera control fragments
            hidePtzPresetsFragment();
            initPlaybackViews();
        } else {
            registerDataChannelListener();
            registerTurnStreamWarner();
            // Set before startStreaming, which picks live streaming only in LIVE.
            videoMode = VideoMode.LIVE;
            binding.videoTimeline.cancelTimeboxes();
            binding.videoTimeline.setVisibility(View.GONE);
            startStreaming();
        }
        updateToolbars();
        videoActivityViewModel.setVideoMode(videoMode);
        logCurrentScreenForAnalytics();
    }

    /**
     * Creates the event provider once and reuses it on later switches. It then attaches the
     * timebox fetcher, refreshes the visible timeboxes, and shows the timeline.
     */
    private void initPlaybackViews() {
        setupOverlayViews();

        if (eventProvider == null) {
            Comparator<EventDb> eventQualityComparator = new EventQualityComparator();
            eventProvider = new EventProvider(camera.getSerialNumber(), camera.getVideoSource(),
                    binding.videoTimeline, eventQualityComparator, null, null, null, MOTION_FILTER);
            eventProvider.addEventProviderListener(eventProviderListener);
            videoActivityViewModel.setEventProvider(eventProvider);
        }

        binding.videoTimeline.setFetchTimeboxFromServer(timeboxFetcher);
        binding.videoTimeline.updateUiTimeboxes(true);
        binding.videoTimeline.setWeekDayModeEnabled(true);
        binding.videoTimeline.setVisibility(View.VISIBLE);

        // Asks for the event at the current position; the result arrives in eventProviderListener.
        eventProvider.findNextEventAsync();
    }

    /**
     * Does nothing when no video is visible. A missing storage permission is requested first, and
     * the save resumes in onRequestPermissionsResult once it is granted.
     */
    private void trySaveSnapshot() {
        if (canTakeSnapshot()) {
            if (isMissingWriteExternalStoragePermission()) {
                requestExternalStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT);
            } else {
                saveSnapshotToFile();
            }
        }
    }

    /**
     * Asks for RECORD_AUDIO when the live view model says so. Otherwise it shows the settings
     * dialog when a rationale is due, and in all other cases hands the press to the live view
     * model.
     */
    private void tryStartMicTransmission() {
        if (liveViewModel.shouldRequestMicPermission(this)) {
            permissionHelper.requestPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else if (liveViewModel.shouldShowMicPermissionRationaleDialog(this)) {
            showRequestForMicPermissionDialog();
        } else {
            liveViewModel.onMicButtonPressed();
        }
    }

    /**
     * Names the file after the time in the frame: in playback the event start plus the player
     * offset, in live view the current time. Example: start 14:00:00 and 2,500,000 µs give
     * 14:00:02.5. Without a current event in playback nothing is saved.
     */
    private void saveSnapshotToFile() {
        long currentTimeMillis;

        if (videoMode == VideoMode.PLAYBACK) {
            final EventDb currentEvent = this.currentEvent;
            if (currentEvent == null) {
                AxisLog.e("No current event to save snapshot from!");
                return;
            }

            final long playOffsetMillis = videoPlayer.getPresentationTimestampMicros() / 1000;
            currentTimeMillis = currentEvent.getStartTimeMillis() + playOffsetMillis;
        } else {
            currentTimeMillis = System.currentTimeMillis();
        }

        String timeStamp = MediaHelper.getFilenameForRecording(camera.getName(), currentTimeMillis);
        timeStamp += SNAPSHOT_FILE_EXTENSION;

         // On success a notification opens the image. Its intent grants read access to the URI and
         // is one-shot and immutable. An error shows a toast posted to the main looper.
         binding.videoView.takeSnapshot(
                    new MediaHelper("com.dortedex.acc.fileprovider", "AXIS Camera Companion"),
                    timeStamp,
                    new SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener() {
                        @Override
                        public void onSaveSnapshotSuccess(Uri uri) {
                            // Build notification intent.
                            Intent notificationIntent = new Intent(new Intent(Intent.ACTION_VIEW, uri));
                            notificationIntent.setDataAndType(uri, "image/*");
                            notificationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            final PendingIntent imagePendingIntent = PendingIntent.getActivity(VideoActivity.this.getApplicationContext(), 0, notificationIntent,
                                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            // Show notification
                            NotificationHelper notificationHelper = new NotificationHelper();
                            notificationHelper.showNotification(VideoActivity.this.getApplicationContext(),
                                    R.drawable.ic_notification,
                                    VideoActivity.this.getString(R.string.app_name),
                                    VideoActivity.this.getString(R.string.snapshot_saved_notification_text),
                                    imagePendingIntent,
                                    0,
                                    AccNotificationChannelHelper.Channel.SNAPSHOT.channelId);
                        }

                        @Override
                        public void onSaveSnapshotError() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(VideoActivity.this, R.string.snapshot_saved_notification_text_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
    }

    /**
     * With no discovered NVRs, clips go straight to the phone. Otherwise a dialog lists the NVR
     * MAC addresses, and the map turns the chosen address back into a device reached with this
     * camera's user name and password.
     */
    private void saveClips() {
        List<String> macAddressesOfKnownNvrs = new ArrayList<>();
        Map<String, NvrDiscoverer.NvrDiscoveredDevice> nvrMacToDeviceMap = new HashMap<>();

        if (nvrDiscoverer != null) {
            for (NvrDiscoverer.NvrDiscoveredDevice nvrDiscoveredDevice : nvrDiscoverer.getDiscoveredDevices()) {
                String macAddress = nvrDiscoveredDevice.getMacAddress();
                nvrMacToDeviceMap.put(macAddress, nvrDiscoveredDevice);
                macAddressesOfKnownNvrs.add(macAddress);
            }
        }

        // Discovery off or empty both lead here, because the address list stays empty.
        if (macAddressesOfKnownNvrs.size() == 0) {
            // No known NVRs, save directly to the phone without asking.
            trySaveClipsToFile();
            return;
        }

        SaveClipsDialogFragment saveClipsDialog = new SaveClipsDialogFragment();

        SaveClipsDialogFragment.ArgumentsBuilder args = new SaveClipsDialogFragment.ArgumentsBuilder();
        args.nvrMacAddresses(macAddressesOfKnownNvrs);
        saveClipsDialog.setArguments(args.build());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        saveClipsDialog.setSelectionListener(new SaveClipsDialogFragment.SelectionListener() {
            @Override
            public void onSaveToPhoneSelected() {
                trySaveClipsToFile();
            }

            @Override
            public void onSaveToNvrSelected(int index, String nvrMacAddress) {
                // A chosen address not in the map leaves the choice without effect.
                NvrDiscoverer.NvrDiscoveredDevice nvrDiscoveredDevice = nvrMacToDeviceMap.get(nvrMacAddress);
                if (nvrDiscoveredDevice != null) {
                    VapixDevice nvr = new VapixDevice(nvrDiscoveredDevice.getHost(),
                                                      nvrDiscoveredDevice.getPort(),
                                                      camera.getUsername(),
                                                      VideoActivity.this.password,
                                                      nvrMacAddress);
                    saveClipsToNvr(nvr);
                }
            }
        });
        saveClipsDialog.show(ft, SAVE_CLIPS_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Without storage permission the request goes out, and onRequestPermissionsResult calls
     * saveClipsToFile once it is granted.
     */
    private void trySaveClipsToFile() {
        if (isMissingWriteExternalStoragePermission()) {
            requestExternalStoragePermission(PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP);
        } else {
            saveClipsToFile();
        }
    }

    /**
     * Hides the overlays and enters progress mode before the export starts. The fragment gets the
     * filtered, sorted events and the punch-in and punch-out times.
     */
    private void saveClipsToFile() {
        hideOverlays();
        progressExportMode = true;
        SaveClipsFragment saveClipsFragment = getSaveClipsFragment();
        saveClipsFragment.show();
        saveClipsFragment.saveClipsToMedia(camera, password, getExportEvents(), binding.videoTimeline.getPunchInTimeInMillis(), binding.videoTimeline.getPunchOutTimeInMillis());
    }

    private void saveClipsToNvr(VapixDevice nvr) {
        hideOverlays();
        progressExportMode = true;
        SaveClipsFragment saveClipsFragment = getSaveClipsFragment();
        saveClipsFragment.show();
        saveClipsFragment.saveClipsToNvr(camera, password, getExportEvents(), binding.videoTimeline.getPunchInTimeInMillis(), binding.videoTimeline.getPunchOutTimeInMillis(), nvr);
    }

    /**
     * Builds a new list on each call from the provider's export events, dropping PRIO_4 and
     * sorting by start time. Example: starts 10:05, 10:01 (PRIO_4) and 10:02 give [10:02, 10:05].
     */
    private List<EventDb> getExportEvents() {
        List<EventDb> exportEvents = new ArrayList<>();

        // Filter out prio 4 events.
        for (EventDb event : eventProvider.getExportEvents()) {
            if (event.getUiEventType() != UiEventType.PRIO_4) {
                exportEvents.add(event);
            }
        }

        Collections.sort(exportEvents, new Comparator<EventDb>() {
            @Override
            public int compare(EventDb eventOne, EventDb eventTwo) {
                return Long.compare(eventOne.getStartTimeMillis(), eventTwo.getStartTimeMillis());
            }
        });

        return exportEvents;
    }

    /**
     * Looked up through the platform fragment manager by its container id, not by a tag.
     */
    private SaveClipsFragment getSaveClipsFragment() {
        return (SaveClipsFragment) getFragmentManager()
                .findFragmentById(R.id.export_progress_container);
    }

    /**
     * Restores logo, up navigation and title after the custom export bar, and clears exportMode so
     * updateToolbars picks the normal toolbars.
     */
    private void loadVideoActionBar() {
        exportMode = false;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        updateToolbars();
    }

    /**
     * Sets exportMode before updateToolbars, and shows only a custom view whose title is the
     * camera name.
     */
    private void loadExportClipActionBar() {
        exportMode = true;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LayoutInflater inflater = LayoutInflater.from(this);
        View exportCustomView = inflater.inflate(R.layout.action_bar_export_clip, null);

        TextView title = (TextView) exportCustomView
                .findViewById(R.id.export_clip_action_bar_title);
        title.setText(camera.getName());

        getSupportActionBar().setCustomView(exportCustomView);
        updateToolbars();
    }

    /**
     * A disabled item also gets a grey title span. The span is rebuilt from the plain title text
     * each time, so an enabled item loses the grey again.
     */
    private void updateSnapshotButton() {
        Spannable snapshotSpannable = new SpannableString(snapshotActionButton.getTitle().toString());
        if (canTakeSnapshot()) {
            snapshotActionButton.setEnabled(true);
        } else {
            snapshotActionButton.setEnabled(false);
            snapshotSpannable.setSpan(new ForegroundColorSpan(Color.GRAY), 0, snapshotSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        snapshotActionButton.setTitle(snapshotSpannable);
    }

    /**
     * Download is allowed only with at least one export event and no export running.
     */
    private void invalidateExportBottomToolbar() {
        exportDownloadButton.setEnabled(!getExportEvents().isEmpty() && !progressExportMode);
        exportBottomToolbar.show(MAX_BOTTOM_TOOLBAR_ITEMS);
    }

    /**
     * Viewers never see the playback button. In live view the light, mic and unlock buttons follow
     * the live view model, while playback hides them. The final updatePtzPresetsButton call
     * decides the presets button in both modes.
     */
    private void setActionButtonsVisibility(MenuItem playbackActionButton, MenuItem liveActionButton) {
        if (videoMode == VideoMode.LIVE) {
            playbackActionButton.setVisible(UserRole.VIEWER != camera.getUserRole());
            liveActionButton.setVisible(false);
            lightControlActionButton.setVisible(liveViewModel.shouldShowLightControlButton());
            micActionButton.setVisible(liveViewModel.shouldShowMicButton());
            unlockDoorActionButton.setVisible(liveViewModel.shouldShowUnlockDoorButton());
        } else {
            playbackActionButton.setVisible(false);
            liveActionButton.setVisible(true);
            lightControlActionButton.setVisible(false);
            micActionButton.setVisible(false);
            unlockDoorActionButton.setVisible(false);
            ptzPresetsButton.setVisible(false);
        }
        updatePtzPresetsButton();
    }


    /**
     * Flips the stored resolution. Live view restarts the stream with a reset retry counter, while
     * playback asks the provider again, and its comparator now orders by the new setting.
     */
    private void toggleResolution() {
        settingsPrefsHelper.setUseHighResolution(!settingsPrefsHelper.useHighResolution());
        if(VideoMode.LIVE == videoMode) {
            stopPlayback();
            updateToolbars();
            startStreaming();
        } else {
            eventProvider.findNextEventAsync();
        }
    }

    /**
     * Central refresh. It picks the bottom toolbar for the mode. In export mode only the export
     * toolbar is recomputed; otherwise the top menu is invalidated, so onPrepareOptionsMenu runs,
     * and the bottom toolbar is recomputed.
     */
    private void updateToolbars() {
        setBottomToolbarsVisibility(exportMode);
        if (exportMode) {
            invalidateExportBottomToolbar();
        } else {
            invalidateOptionsMenu();
            invalidateBottomToolbar();
        }
    }

    private void showTryAgainView() {
        binding.videoInformationView.setVisibility(View.VISIBLE);
    }

    private void hideTryAgainView() {
        binding.videoInformationView.setVisibility(View.GONE);
    }

    /**
     * Download stays disabled until the provider reports results through onEventsToExportUpdated.
     */
    private void findEventsToExportAsync() {
        getExportEvents().clear();
        exportDownloadButton.setEnabled(false);
        eventProvider.findEventsToExportAsync();
    }

    private void startStreaming() {
        startStreaming(true);
    }

    /**
     * Clears a manual pause. A user start resets the retry count, while retries keep it. Playback
     * always stops first and then plays the current event without the start delay.
     */
    private void startStreaming(boolean resetRetryCounter) {
        setManuallyPaused(false);
        if (resetRetryCounter) {
            nbrOfConnectionRetries = 0;
        }
        if (videoMode == VideoMode.LIVE) {
            startLiveViewAsync();
        } else {
            stopPlayback();
            startPlayback(false);
        }
    }

    /**
     * Example with MAX_STREAMING_RETRIES 3: counts 0, 1 and 2 each restart and increment, and at 3
     * the connection-lost dialog is shown unless an error dialog is already open.
     */
    private void retryStream() {
        AxisLog.d("Stream restart number: " + nbrOfConnectionRetries + "/" + MAX_STREAMING_RETRIES);
        if (nbrOfConnectionRetries >= MAX_STREAMING_RETRIES) {
            if (!isErrorDialogShowing) {
                showConnectionLostDialog();
            }
            return;
        }
        nbrOfConnectionRetries ++;
        startStreaming(false);
    }

    private void requestExternalStoragePermission(int requestId) {
        permissionHelper.requestPermission(this, WRITE_EXTERNAL_STORAGE_PERMISSION, requestId);
    }

    private boolean isMissingWriteExternalStoragePermission() {
        return !permissionHelper.hasPermission(this, WRITE_EXTERNAL_STORAGE_PERMISSION);
    }

    /**
     * Resumes the action that asked for permission. A refused storage permission shows an OK
     * dialog naming what failed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_CLIP:
                if(permissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    saveClipsToFile();
                } else {
                    OkDialogFragment.showDialog(getString(R.string.error_clip_permission_denied), SAVE_CLIPS_PERMISSION_DIALOG_FRAGMENT_TAG, getFragmentManager());
                }
                break;
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SNAPSHOT:
                if(permissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    saveSnapshotToFile();
                } else {
                    OkDialogFragment.showDialog(getString(R.string.error_snapshot_permission_denied), SAVE_SNAPSHOT_PERMISSION_DIALOG_FRAGMENT_TAG, getFragmentManager());
                }
                break;
            case PERMISSIONS_REQUEST_RECORD_AUDIO:
                // The mic case records that a decision was made, whether or not it was granted,
                // before acting on a grant.
                micPermissionPreferences.setPermissionDecisionMade(true);
                if (permissionHelper.wasPermissionsRequestGranted(permissions, grantResults)) {
                    liveViewModel.onMicButtonPressed();
                }
                break;
            default:
                break;
        }
    }

    private final LightControlHandler.LightControlStatusListener controlLightStatusListener =
            new LightControlHandler.LightControlStatusListener() {
                @Override
                public void onLightStateChanged() {
                    updateLightControlButton();
                }
            };

    /**
     * Returns early when the toolbar is not built yet. The icon, checked state, tint and enabled
     * state all come from the live view model.
     */
    private void updateLightControlButton() {
        if (lightControlActionButton == null) {
            return;
        }

        lightControlActionButton.setIcon(liveViewModel.getLightControlIcon());
        lightControlActionButton.setChecked(liveViewModel.isLightControlButtonChecked());
        setColorFilter(lightControlActionButton, liveViewModel.getLightControlButtonColor(), this);
        lightControlActionButton.setEnabled(liveViewModel.isLightControlButtonEnabled());
    }

    /**
     * Same pattern as the light button, without the enabled state.
     */
    private void updateMicActionButton() {
        if (micActionButton == null) {
            return;
        }

        micActionButton.setIcon(liveViewModel.getMicIcon());
        micActionButton.setChecked(liveViewModel.isMicButtonChecked());
        setColorFilter(micActionButton, liveViewModel.getMicButtonColor(), this);
    }

    private void updateUnlockDoorActionButton() {
        if (unlockDoorActionButton == null) {
            return;
        }

        unlockDoorActionButton.setIcon(liveViewModel.getUnlockDoorIcon());
        setColorFilter(unlockDoorActionButton, liveViewModel.getUnlockDoorButtonColor(), this);
        unlockDoorActionButton.setEnabled(liveViewModel.isUnlockDoorButtonEnabled());
    }

    /**
     * The checked state and icon reflect the stored resolution setting through the view model.
     */
    private void updateResolutionButton() {
        resolutionActionButton.setChecked(videoActivityViewModel.isResolutionButtonChecked());
        resolutionActionButton.setIcon(videoActivityViewModel.getResolutionButtonIcon());
    }

    private void updatePtzPresetsButton() {
        ptzPresetsButton.setVisible(videoActivityViewModel.isPtzPresetButtonVisible());
    }

    /**
     * Marks the dialog as shown for this session before showing it. If the box is ticked at
     * dismissal, the dialog is turned off in the preferences.
     */
    private void showPtzInfoDialog() {
        PtzPrefsHelper.setHasShownPtzDialogThisSession();
        CompoundButton.OnCheckedChangeListener checkBoxCallback = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPtzInfoCheckboxChecked = isChecked;
            }
        };
        DialogInterface.OnClickListener dissmissCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                PtzPrefsHelper.setShouldShowPtzInfoDialog(!isPtzInfoCheckboxChecked);
            }
        };
        OkDialogWithCheckboxFragment.showDialog(
                getString(R.string.live_view_ptz_dialog_information_title), getPtzBetaDialogMessage(),
                getString(R.string.live_view_ptz_dialog_checkbox_do_not_show_again), PTZ_BETA_DIALOG_TAG,
                getFragmentManager(), dissmissCallback, checkBoxCallback);
    }

    /**
     * Each transmitter change mutes or unmutes playback audio and refreshes the mic button on the
     * UI thread.
     */
    private final Observer liveAudioTransmitterObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateVideoPlayerAudioState();
                    invalidateBottomToolbar();
                }
            });
        }
    };

    /**
     * Playback audio is off while the microphone transmits and back on when idle. Other states
     * leave it as is.
     */
    private void updateVideoPlayerAudioState() {
        switch (audioTransmitter.getState()) {
            case IDLE:
                AxisLog.d("Enabling audio");
                videoPlayer.setAudioOn(true);
                break;
            case ACTIVE:
                AxisLog.d("Disabling audio");
                videoPlayer.setAudioOn(false);
                break;
        }
    }

    /**
     * Multiplies rather than replaces the icon's colour, so the colours that tell the on and off
     * icons apart stay and a translucent colour only dims them.
     */
    private void setColorFilter(MenuItem menuItem, int id, Context context) {
        // The id is a colour resource resolved through ContextCompat before it is applied.
        menuItem.getIcon().setColorFilter(ContextCompat.getColor(context, id), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Stores the connection type under the activity lock for logRestart. When logging is enabled,
     * the video background shows it: red for TURN, green for other types.
     */
    private LocalProxy.DataChannelListener dataChannelListener = new LocalProxy.DataChannelListener() {
        @Override
        public void onDataChannelConnected(DataChannel.ConnectionType type, Uri uri) {
            synchronized (VideoActivity.this) {
                connectionType = type;
                if (AxisLog.isEnabled()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Draw connection type as color. This is for debug only and is seen as background color.
                            binding.videoView.setBackgroundColor((type == DataChannel.ConnectionType.TURN) ? Color.RED : Color.GREEN);
                        }
                    });
                }
            }
        }

        @Override
        public void onDataChannelDisconnected(Uri uri) {
            // Do nothing.
        }
    };

    private void registerDataChannelListener() {
        LocalProxy.registerDataChannelListener(dataChannelListener);
    }

    private void registerTurnStreamWarner() {
        LocalProxy.registerDataChannelListener(turnStreamWarner);
    }

    private void unregisterDataChannelListener() {
        LocalProxy.unregisterDataChannelListener(dataChannelListener);
    }

    /**
     * Besides unregistering, the warner is aborted, so leaving live view does not later trigger a
     * warning.
     */
    private void unregisterTurnStreamWarner() {
        LocalProxy.unregisterDataChannelListener(turnStreamWarner);
        turnStreamWarner.abort();
    }

    /**
     * Feature detection results apply PTZ support, create the presets fragment if possible, and
     * refresh the bottom toolbar.
     */
    private final LivePossibleFeatures.LiveViewFeaturesListener liveViewFeaturesListener =
            new LivePossibleFeatures.LiveViewFeaturesListener() {
                @Override
                public void onLiveViewFeaturesUpdated() {
                    checkForPtzSupportAndPrepare();
                    invalidateBottomToolbar();
                }
            };
    /**
     * Called by the warner configured in onCreate with TIME_UNTIL_TURN_WARNING.
     */
    private TurnStreamWarner.TurnStreamWarningListener turnStreamWarningListener =
            new TurnStreamWarner.TurnStreamWarningListener() {
        @Override
        public void onTurnStreamWarning() {
            showTurnStreamWarning();
        }
    };

    /**
     * Audio drift only restarts playback, and live view ignores it. The restart goes through
     * startStreaming, which resets the retry counter.
     */
    private AudioSyncHelper.AudioSyncListener audioSyncListener =
            new AudioSyncHelper.AudioSyncListener() {
        @Override
        public void onAudioIsOutOfSync() {
            if (videoMode == VideoMode.PLAYBACK) {
                AxisLog.d("Audio was to much out of sync. Restarting the stream.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startStreaming();
                    }
                });
            }
        }
    };

    /**
     * Light status is requested only after detection confirms light control support. The
     * continuation runs on the UI thread and, being onSuccess, is skipped if detection fails.
     */
    private void initLiveViewPossibleFeatures() {
        livePossibleFeatures = new LivePossibleFeatures(getContentResolver());
        livePossibleFeatures.addListener(liveViewFeaturesListener);
        livePossibleFeatures.fetchFeatureSupportAsync(camera.getVideoSource(), camera.toVapixDevice(password))
                .onSuccess(new Continuation<Void, Void>() {
                    @Override
                    public Void then(Task<Void> task) {
                        if (livePossibleFeatures.isLightControlSupported()) {
                            CancellationTokenSource cancellationTokenSource = new CancellationTokenSource();
                            CancellationToken ct = cancellationTokenSource.getToken();
                            lightControlHandler.requestLightStatusFromDeviceAsync(ct);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Transmission errors show the two-way audio error dialog on the UI thread.
     */
    private final LiveViewAudioTransmitter.ErrorListener audioTransmissionErrorListener =
            new LiveViewAudioTransmitter.ErrorListener() {
                @Override
                public void onLiveViewAudioTransmissionError() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TwoWayAudioDialog.showErrorDialog(
                                    VideoActivity.this, getFragmentManager());
                        }
                    });
                }
            };

    /**
     * Reports the lower-cased mode name, "live" or "playback", as the current analytics screen.
     */
    private void logCurrentScreenForAnalytics() {
        String currentVideoMode = videoMode.name().toLowerCase(Locale.US);
        DataAnalyticsManager.getInstance().setCurrentScreen(this, currentVideoMode);
    }

    /**
     * Landscape hides the status bar with the full-screen flag, portrait clears it again.
     */
    private void configureStatusBar() {
        if (isOrientationLandscape()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Joins the tap and zoom explanations with a blank line between them.
     */
    private String getPtzBetaDialogMessage() {
        final String doubleTapExplanation = getString(R.string.live_view_ptz_dialog_tap_message)
                + "\n\n" + getString(R.string.live_view_ptz_dialog_zoom_message);

        return doubleTapExplanation;
    }

    private void prepareLiveViewForPtz() {
        showOverlays();

        // Reset zoom level when entering PTZ mode.
        if (videoPlayer.getState() == VideoPlayerState.PLAYING) {
            binding.videoView.resetZoomLevel();
        }
    }

    /**
     * Stores PTZ support and creates the presets fragment when presets exist. When the PTZ view is
     * visible, it prepares live view and shows the info dialog if the preference still asks for
     * it.
     */
    private void checkForPtzSupportAndPrepare() {
        videoActivityViewModel.setPtzSupported(livePossibleFeatures.isPtzSupported());
        initPtzPresetsFragment();

        if (videoActivityViewModel.isPtzViewVisible()) {
            prepareLiveViewForPtz();
            if (PtzPrefsHelper.shouldShowPtzInfoDialog()) {
                showPtzInfoDialog();
            }
        }
    }

    /**
     * Created at most once; later calls keep the first instance and its listener.
     */
    private void initPtzPresetsFragment() {
        if (videoActivityViewModel.arePtzPresetsAvailable() && ptzPresetsFragment == null) {
            ptzPresetsFragment = PtzPresetsFragment.newInstance(
                    accPtzCommunicator, new AccPtzModeCommunicator());
            ptzPresetsFragment.setPtzPresetListener(ptzPresetListener);
        }
    }

    private static final String PTZ_PRESETS_FRAGMENT_TAG = "PTZ_PRESETS_FRAGMENT";
    private final PtzPresetsFragment.PtzPresetsFragmentListener ptzPresetListener =
            new PtzPresetsFragment.PtzPresetsFragmentListener() {
        @Override
        public void onHide() {
            hidePtzPresetsFragment();
        }
    };

    /**
     * Hides the bottom toolbar, then adds the presets fragment on the back stack, so Back or its
     * onHide callback pops it. Nothing is added if a fragment with the tag already exists.
     */
    private void showPtzPresetsFragment() {
        showBottomToolbar(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment existingFragment = fragmentManager.findFragmentByTag(PTZ_PRESETS_FRAGMENT_TAG);
        if (existingFragment != null) {
            AxisLog.e("PTZ fragment is already on the back stack");
            return;
        }

        fragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.fade_and_slide_in_bottom,
                        R.anim.fade_and_slide_out_bottom,
                        R.anim.fade_and_slide_in_bottom,
                        R.anim.fade_and_slide_out_bottom)
                .add(R.id.fragment_camera_control_container, ptzPresetsFragment, PTZ_PRESETS_FRAGMENT_TAG)
                .addToBackStack(PTZ_PRESETS_FRAGMENT_TAG)
                .commit();
    }

    /**
     * Visible means a back stack entry exists and a fragment with the presets tag is found.
     */
    private boolean isPtzFragmentVisible() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return (fragmentManager.getBackStackEntryCount() > 0)
                && (fragmentManager.findFragmentByTag(PTZ_PRESETS_FRAGMENT_TAG) != null);
    }

    /**
     * Pops the presets entry and everything above it, and shows the bottom toolbar again whether
     * or not anything was popped.
     */
    private void hidePtzPresetsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(PTZ_PRESETS_FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showBottomToolbar(true);
    }

    /**
     * Restores the normal video background after the connection-type colour set by
     * dataChannelListener.
     */
    private void resetBackgroundColor() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.videoView.setBackgroundColor(ContextCompat.getColor(VideoActivity.this,
                        R.color.video_background));
            }
        });
    }

    /**
     * Debounce: each stop replaces the pending search, so only the last one within
     * TIMELINE_STOPPED_TIMEOUT_MILLIS runs.
     */
    private void handleTimeLineStopped() {
        mainThreadHandler.removeCallbacks(timelineStoppedRunnable);
        mainThreadHandler.postDelayed(timelineStoppedRunnable, TIMELINE_STOPPED_TIMEOUT_MILLIS);
    }

    /**
     * Cancels a pending update-before-play and a pending search, and stops the stream while the
     * user moves the timeline.
     */
    private void handleTimeLineInteraction() {
        isUpdatingEventBeforePlayingIt.set(false);
        mainThreadHandler.removeCallbacks(timelineStoppedRunnable);
        videoPlayer.stopStreamAsync();
    }

    /**
     * Returns the seek offset in ms from the event's original start. A backward jump seeks to the
     * event start; otherwise the centre is used when it is at or after the start. Example:
     * original start 10:00:00, start 10:00:05, length 20000, centre 10:00:12 gives 12000.
     */
    private long getTargetTime(EventDb currentEvent) {
        long targetTime;
        if (isJumpingBack) {
            targetTime = startTimeOriginalStartTimeDiff(currentEvent);
            isJumpingBack = false;
        } else {
            /*
             * If the center time is before the start of the current event the target time is
             * computed with the diff between the start of the event and the original start time.
             * Otherwise we compute the target time with the diff of center time and original start time.
             */
            if (binding.videoTimeline.getCenterTime() >= currentEvent.getStartTimeMillis()) {
                targetTime = binding.videoTimeline.getCenterTime() - currentEvent.getOriginalStartTimeMillis();
            } else {
                targetTime = startTimeOriginalStartTimeDiff(currentEvent);
            }
            // The target time could end up after the current event.
            if (targetTime > currentEvent.getLengthMillis()) {
                AxisLog.d("Target time is after current event, moving one pixel into event from end.");
                // Continuing the example: a centre of 10:00:30 gives 30000 > 20000, so with 100 ms
                // per pixel the offset becomes 20000 + 5000 − 100 = 24900, one pixel inside the
                // end.
                targetTime = (long) (currentEvent.getLengthMillis() +
                        startTimeOriginalStartTimeDiff(currentEvent) - binding.videoTimeline.getMillisPerPixel());
                // Clamped at zero, e.g. length 50, diff 0 and 100 ms per pixel would give −50.
                targetTime = (targetTime >= 0) ? targetTime : 0;
            }
        }

        return targetTime;
    }

    /**
     * Ignored while an earlier jump still waits for its event; eventProviderListener clears the
     * flag. The stream stops first, and isJumpingBack tells getTargetTime and animateCenterTime
     * the direction.
     */
    private void jumpToEvent(JumpType jumpType) {
        if(isJumping) {
            return;
        }

        videoPlayer.stopStreamAsync();
        isJumping = true;
        switch (jumpType) {
            case NEXT:
                isJumpingBack = false;
                eventProvider.jumpToNextEvent();
                break;

            case PREVIOUS:
                isJumpingBack = true;
                eventProvider.jumpToPreviousEvent();
                break;
        }
    }

    /**
     * Animates to the event start when the centre lies outside the event or, on a backward jump,
     * after its start. Example: event 10:00–10:01 and centre 09:58 animate to 10:00, while centre
     * 10:00:30 animates only on a backward jump.
     */
    private void animateCenterTime(EventDb currentEvent) {
        boolean shouldAnimate = false;

        // Current time is on the left outside main strip
        shouldAnimate |= binding.videoTimeline.getCenterTime() < currentEvent.getStartTimeMillis();

        // Current time is on the right outside main strip
        shouldAnimate |= binding.videoTimeline.getCenterTime() > currentEvent.getEndTimeMillis();

        // Jumping back within the main strip
        shouldAnimate |= isJumpingBack && binding.videoTimeline.getCenterTime() >
                currentEvent.getStartTimeMillis();

        if(shouldAnimate) {
            binding.videoTimeline.animateCenterTime(currentEvent.getStartTimeMillis());
        }
    }

    /**
     * Milliseconds by which the event's start lies after its original start; 0 when they match.
     */
    private long startTimeOriginalStartTimeDiff(EventDb currentEvent) {
        return currentEvent.getStartTimeMillis() - currentEvent.getOriginalStartTimeMillis();
    }

    /**
     * Posted rather than run directly, so cancelOngoingOverlayAnimations can still remove it.
     */
    private void postOverlayRunnableAnimated(boolean show) {
        mainThreadHandler.post(show ? showOverLaysRunnable : hideOverLaysRunnable);
    }

    private void cancelOngoingOverlayAnimations() {
        mainThreadHandler.removeCallbacks(showOverLaysRunnable);
        mainThreadHandler.removeCallbacks(hideOverLaysRunnable);
    }

    /**
     * Hides the overlays after OVERLAY_ANIMATION_DELAY_MILLIS only while playing, outside live
     * view and outside export mode. Callers cancel earlier posts first.
     */
    private void scheduleDelayedOverlayFadeout() {
        if (videoPlayer.getState() == VideoPlayerState.PLAYING &&
            !videoActivityViewModel.isUserInLiveView() && !exportMode) {

            mainThreadHandler.postDelayed(hideOverLaysRunnable, OVERLAY_ANIMATION_DELAY_MILLIS);
        }
    }

    /**
     * Runs TimeboxDb.deleteAll on a background thread through Task.callInBackground, with the
     * timeline's end time and the camera's serial number and video source. Nothing waits for it.
     */
    private void invalidateNewTimeBoxesAsync() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                TimeboxDb.deleteAll(binding.videoTimeline.getEndTime(), camera.getSerialNumber(), camera.getVideoSource());
                return null;
            }
        });
    }
}
