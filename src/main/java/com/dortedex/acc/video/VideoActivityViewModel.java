/*
 * Data-binding view model for the video screen that derives visibility, enabled state, colors,
 * icons and titles of the overlay controls from the player state, the timeline, an optional event
 * provider, the live or playback mode and the PTZ preference. The constructor registers listeners
 * with the player, the timeline, the update flag and the PTZ preferences, and cleanup removes
 * them. Every observed change calls notifyChange, so all bindable getters are re-read rather than
 * single properties. Clicks are forwarded to a VideoViewActionButtonListener, and play versus
 * pause is chosen from the isStreamPlaying flag, which is guarded by its own lock.
 */
package com.dortedex.acc.video;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.enums.VideoMode;
import com.dortedex.acc.helpers.SettingsPrefsHelper;
import com.dortedex.lib.streaming.player.VideoPlayer;
import com.dortedex.lib.streaming.player.VideoPlayerState;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.timeline.EventProvider;
import com.dortedex.lib.timeline.TimelineView;
import com.dortedex.lib.timeline.listeners.TimeChangedListener;
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener;

public class VideoActivityViewModel extends BaseObservable implements VideoPlayer.StateChangedListener {
    private final VideoPlayer videoPlayer;
    /**
     * Supplied by the caller, or created as false by the six-argument constructor; while it is
     * true the progress indicator shows and the play button is hidden.
     */
    private final ObservableBoolean isUpdatingEventBeforePlayingIt;
    private final TimelineView timeline;
    private final VideoViewActionButtonListener videoViewActionButtonListener;
    private final SettingsPrefsHelper settingsPrefsHelper;

    /**
     * Stays null until setEventProvider runs; every use is guarded by hasEventProvider, so the
     * play/pause and jump buttons remain disabled until then.
     */
    private EventProvider eventProvider;
    /**
     * Null unless set by the six-argument constructor or setVideoMode; null counts as not live, so
     * playback controls are shown.
     */
    private VideoMode videoMode;
    /**
     * Keeps the video view visible while paused, even though the player state is then no longer
     * PLAYING.
     */
    private boolean isManuallyPaused = false;
    private boolean isOverlayVisible = true;
    /**
     * Written by setIsStreamPlaying and read by isInPlayingState under isStreamPlayingLock; it
     * decides the play/pause title, icon and click action independently of the player state.
     */
    private boolean isStreamPlaying;
    private boolean ptzSupported;

    private final Object isStreamPlayingLock = new Object();

    /**
     * Refreshes all bindings when the update flag flips, because isVideoProgressVisible and
     * getPlayButtonVisibility read it.
     */
    private final Observable.OnPropertyChangedCallback isUpdatingEventBeforePlaybackChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            notifyChange();
        }
    };

    /**
     * Only current-event and jump-playlist changes affect bindings, namely play/pause enabled
     * state and the jump buttons; the other callbacks are ignored.
     */
    private final EventProvider.EventProviderListener eventProviderListener = new EventProvider.EventProviderListener() {
        @Override
        public void onEventsToExportUpdated() {
        }

        @Override
        public void onCurrentEventChanged(EventDb event) {
            notifyChange();
        }

        @Override
        public void onScrubEventChanged(EventDb event) {
        }

        @Override
        public void onJumpPlaylistUpdated() {
            notifyChange();
        }

        @Override
        public void onJumpPlaylistLoadingChanged() {
        }
    };

    /**
     * Start and stop of user interaction refresh the buttons, which stay disabled while
     * timeline.isUserInteractionOngoing is true.
     */
    private TimelineUserInteractionListener timelineUserInteractionListener = new TimelineUserInteractionListener() {
        @Override
        public void onUserInteractionStarted() {
            notifyChange();
        }

        @Override
        public void onTimelineZoomed() {
        }

        @Override
        public void onTimelineScrolled(final int scrollDistance) {
        }

        @Override
        public void onTimelineStopped() {
            notifyChange();
        }

        @Override
        public void onTimelineClick(final long dateClicked, final long dateLongPressed) {
        }
    };

    private TimeChangedListener timeChangedListener = new TimeChangedListener() {
        @Override
        public void onTimeChanged(long time) {
            //not needed here
        }

        @Override
        public void onEndTimeReached() {
            // Reaching the end time disables play/pause through timeline.isAtEndTime.
            notifyChange();
        }

        @Override
        public void onTimelineAnimationStopped() {
            //not needed here
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // The same preferences file also holds the dialog flag, so only the PTZ mode key
            // triggers a refresh, which affects isPtzViewVisible and isNoVideoViewClickable.
            if (PtzPrefsHelper.KEY_SETTING_PTZ_MODE.equals(key)) {
                notifyChange();
            }
        }
    };

    VideoActivityViewModel(VideoPlayer videoPlayer, SettingsPrefsHelper settingsPrefsHelper,
                           ObservableBoolean isUpdatingEventBeforePlayback, TimelineView timeline,
                           VideoViewActionButtonListener videoViewActionButtonListener,
                           boolean isManuallyPaused) {
        this(videoPlayer, settingsPrefsHelper, isUpdatingEventBeforePlayback, timeline,
                videoViewActionButtonListener);

        // Set after delegation, so it overrides the default of false.
        this.isManuallyPaused = isManuallyPaused;
    }

    VideoActivityViewModel(VideoPlayer videoPlayer, SettingsPrefsHelper settingsPrefsHelper,
                           ObservableBoolean isUpdatingEventBeforePlayback, TimelineView timeline,
                           VideoViewActionButtonListener videoViewActionButtonListener) {
        this.videoPlayer = videoPlayer;
        this.timeline = timeline;
        // Each registration made here is undone in cleanup, which must be called when the view
        // model is no longer used.
        videoPlayer.addStateChangedListener(this);
        this.settingsPrefsHelper = settingsPrefsHelper;
        this.videoViewActionButtonListener = videoViewActionButtonListener;
        this.isUpdatingEventBeforePlayingIt = isUpdatingEventBeforePlayback;
        this.isUpdatingEventBeforePlayingIt.addOnPropertyChangedCallback(isUpdatingEventBeforePlaybackChangedCallback);
        timeline.addTimelineUserInteractionListener(this.timelineUserInteractionListener);
        timeline.addTimeChangedListener(this.timeChangedListener);

        PtzPrefsHelper.registerPtzPrefsListener(prefsListener);
    }

    VideoActivityViewModel(VideoPlayer videoPlayer, SettingsPrefsHelper settingsPrefsHelper,
                           TimelineView timeline, VideoViewActionButtonListener videoViewActionButtonListener,
                           boolean ptzSupported, boolean isLiveMode) {
        // Uses a private update flag that is never set, so progress visibility then depends only
        // on the player state.
        this(videoPlayer, settingsPrefsHelper, new ObservableBoolean(false), timeline,
                videoViewActionButtonListener);

        this.ptzSupported = ptzSupported;
        // Either LIVE or PLAYBACK; the other constructors leave videoMode null until setVideoMode
        // is called.
        videoMode = isLiveMode ? VideoMode.LIVE : VideoMode.PLAYBACK;
    }

    public void cleanup() {
        videoPlayer.removeStateChangedListener(this);
        isUpdatingEventBeforePlayingIt.removeOnPropertyChangedCallback(isUpdatingEventBeforePlaybackChangedCallback);
        // The event provider listener exists only if setEventProvider ran.
        if (hasEventProvider()) {
            eventProvider.removeEventProviderListener(eventProviderListener);
        }
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener);
        timeline.removeTimeChangedListener(timeChangedListener);
        PtzPrefsHelper.unregisterterPtzPrefsListener(prefsListener);
    }

    public void setEventProvider(EventProvider eventProvider) {
        // The provider must be non-null because it is dereferenced immediately.
        this.eventProvider = eventProvider;
        this.eventProvider.addEventProviderListener(eventProviderListener);
        notifyChange();
    }

    @Bindable
    public boolean isVideoProgressVisible() {
        // Either condition shows the spinner; for example, a player in PLAYING state with the flag
        // true still shows it.
        return videoPlayer.getState() == VideoPlayerState.STARTING || isUpdatingEventBeforePlayingIt.get();
    }

    @Bindable
    public boolean isSnapshotVisible() {
        // The snapshot shows only in live mode while no video is shown, meaning the player is not
        // PLAYING and the video is not manually paused.
        return !isVideoViewVisible() && isUserInLiveView();
    }

    @Bindable
    public boolean isVideoViewVisible() {
        return videoPlayer.getState() == VideoPlayerState.PLAYING || isManuallyPaused;
    }

    @Bindable
    public boolean isPtzViewVisible() {
        // All three must hold: the device supports PTZ, the PTZ mode preference is on (default
        // true), and the mode is live.
        return ptzSupported && PtzPrefsHelper.usePtz() && isUserInLiveView();
    }

    @Bindable
    public boolean isNoVideoViewClickable() {
        // While PTZ controls are visible, the no-video view stops taking clicks.
        return !isPtzViewVisible();
    }

    @Bindable
    public boolean isVideoViewControllerViewVisible() {
        return isOverlayVisible && !isUserInLiveView();
    }

    @Bindable
    public boolean isPlayPauseButtonEnabled() {
        // Short-circuit order matters: without an event provider, the result is false before
        // eventProvider is dereferenced.
        return !timeline.isUserInteractionOngoing() && !timeline.isAtEndTime() && hasEventProvider() && eventProvider.getCurrentEvent() != null;
    }

    @Bindable
    public boolean isJumpToNextButtonEnabled() {
        return hasEventProvider() && eventProvider.forwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    @Bindable
    public boolean isJumpToPreviousButtonEnabled() {
        return hasEventProvider() && eventProvider.backwardJumpEventExists() && !timeline.isUserInteractionOngoing();
    }

    @Bindable
    public String getPlayButtonTitle() {
        // Follows isStreamPlaying, not the player state: it shows pause while streaming and play
        // otherwise.
        return AccApplication.getContext().getString(isInPlayingState() ? R.string.playback_action_pause : R.string.playback_action_play);
    }

    @Bindable
    public int getPlayButtonVisibility() {
        // INVISIBLE keeps the button's layout space while hidden, whereas the jump buttons use
        // GONE.
        return !isUserInLiveView() && !isVideoProgressVisible() ? View.VISIBLE : View.INVISIBLE;
    }

    @Bindable
    public int getPlayButtonColor() {
        return getActionButtonColor(isPlayPauseButtonEnabled());
    }

    @Bindable
    public int getJumpToPreviousButtonColor() {
        return getActionButtonColor(isJumpToPreviousButtonEnabled());
    }

    @Bindable
    public int getJumpToNextButtonColor() {
        return getActionButtonColor(isJumpToNextButtonEnabled());
    }

    @Bindable
    public int getJumpButtonsVisibility() {
        return !isUserInLiveView() ? View.VISIBLE : View.GONE;
    }

    @Bindable
    public Drawable getPlayButtonIcon() {
        return getDrawableIcon(isInPlayingState() ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
    }

    @Override
    public void onStateChanged(VideoPlayerState state) {
        // Any player state change refreshes all bindings, since several getters read
        // videoPlayer.getState().
        notifyChange();
    }

    public void onJumpToPreviousButtonClicked(View view) {
        videoViewActionButtonListener.onJumpToPreviousPressed();
    }

    public void onJumpToNextButtonClicked(View view) {
        videoViewActionButtonListener.onJumpToNextPressed();
    }

    public void onPlayButtonClicked(View view) {
        // Uses the same flag as the title and icon, so the click matches what the button currently
        // shows.
        if (isInPlayingState()) {
            videoViewActionButtonListener.onPausePressed();
        } else {
            videoViewActionButtonListener.onPlayPressed();
        }
    }

    boolean isPtzPresetButtonVisible() {
        // Unlike isPtzViewVisible, this ignores the PTZ mode preference.
        return ptzSupported && isUserInLiveView();
    }

    boolean arePtzPresetsAvailable() {
        return ptzSupported;
    }

    boolean isInPlayingState() {
        synchronized (isStreamPlayingLock) {
            return isStreamPlaying;
        }
    }

    void setPtzSupported(boolean ptzSupported) {
        // Skips notifyChange when the value is unchanged.
        if (this.ptzSupported == ptzSupported) {
            return;
        }

        this.ptzSupported = ptzSupported;
        notifyChange();
    }

    void setVideoMode(VideoMode videoMode) {
        this.videoMode = videoMode;
        notifyChange();
    }

    void setIsManuallyPaused(boolean isManuallyPaused) {
        // Does not notify, so bound views pick up the change only on the next notifyChange from
        // another source.
        this.isManuallyPaused = isManuallyPaused;
    }

    void setIsOverlayVisible(boolean overlayVisible) {
        isOverlayVisible = overlayVisible;
        notifyChange();
    }

    void setIsStreamPlaying(boolean isStreamPlaying) {
        synchronized (isStreamPlayingLock) {
            this.isStreamPlaying = isStreamPlaying;
        }
        // Only the write is locked; notifyChange runs outside the lock, so binding callbacks never
        // run while holding it.
        notifyChange();
    }

    int getResolutionButtonIcon() {
        return settingsPrefsHelper.useHighResolution() ? R.drawable.ic_high_resolution : R.drawable.ic_low_resolution;
    }

    public boolean isOverlayVisible() {
        return isOverlayVisible;
    }

    boolean isResolutionButtonChecked() {
        return settingsPrefsHelper.useHighResolution();
    }

    public boolean isUserInLiveView() {
        return videoMode == VideoMode.LIVE;
    }

    private static Drawable getDrawableIcon(int id) {
        return ResourcesCompat.getDrawable(AccApplication.getContext().getResources(), id, null);
    }

    private int getActionButtonColor(boolean enabled) {
        // Returns a resolved color int, choosing between the enabled and disabled overlay colors.
        return AccApplication.getContext().getResources().getColor(enabled ? R.color.video_overlay_item_enabled : R.color.video_overlay_item_disabled);
    }

    private boolean hasEventProvider() {
        return eventProvider != null;
    }

    /**
     * Implemented by the host to perform the actions; the view model only decides which method a
     * click calls.
     */
    public interface VideoViewActionButtonListener {
        void onJumpToNextPressed();

        void onJumpToPreviousPressed();

        void onPausePressed();

        void onPlayPressed();
    }

}
