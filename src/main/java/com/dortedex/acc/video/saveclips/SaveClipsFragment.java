/*
 * Drives the on-screen export panel for saving event clips. saveClipsToMedia and saveClipsToNvr
 * each pick a ClipSaver (phone storage or an NVR), log an analytics start event and hand off to
 * saveClips. saveClips resets the bar, shows the progress pane and installs a listener whose
 * progress, success and error callbacks switch between three mutually exclusive panes: progress,
 * success and failure. The chosen saver stays in a field, so abort, cancel, onPause and the error
 * analytics all act on the most recent save. The views are bound in onCreateView, so the view must
 * exist before show, hide or a save is called.
 */
package com.dortedex.acc.video.saveclips;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dortedex.acc.R;
import com.dortedex.acc.analytics.AnalyticsExportMode;
import com.dortedex.acc.data.Camera;
import com.dortedex.acc.notifications.AccNotificationChannelHelper;
import com.dortedex.lib.timeline.EventDb;
import com.dortedex.lib.ui.NotificationHelper;
import com.dortedex.lib.vapix3.VapixDevice;

import java.util.List;

public class SaveClipsFragment extends Fragment {

    /**
     * Passed as the notification id for every success notification this fragment posts.
     */
    private static final int EXPORT_NOTIFICATION_ID = 1;

    private ProgressBar progressBar;
    private TextView progressPercentTextView;
    private TextView exportTitleTextView;
    private View exportProgressView;

    private View successView;
    private TextView successMessageTextView;
    private TextView successMessageHintTextView;

    private View failView;
    private TextView failMessageTextView;
    private TextView failExtraInfoTextView;

    /**
     * Saver of the most recent save; it is replaced on each start and stays null until the first
     * one, which abort and cancel check for.
     */
    private ClipSaver clipSaver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and with it clipSaver, across configuration changes
        // instead of recreating it.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the framework adds the returned root to the
        // container, so show() and hide() toggle this root.
        View root = inflater.inflate(R.layout.export_progress_container, container, false);
        progressBar = root.findViewById(R.id.export_progress_bar);
        exportTitleTextView = root.findViewById(R.id.export_title);
        exportProgressView = root.findViewById(R.id.export_progress_view);
        progressPercentTextView = root.findViewById(R.id.progress_percent);
        successView = root.findViewById(R.id.export_success_view);
        successMessageTextView = root.findViewById(R.id.export_success_message);
        successMessageHintTextView = root.findViewById(R.id.export_success_message_hint);
        failView = root.findViewById(R.id.export_fail_view);
        failMessageTextView = root.findViewById(R.id.export_fail_message);
        failExtraInfoTextView = root.findViewById(R.id.export_fail_extra_info_message);
        return root;
    }

    @Override
    public void onPause() {
        // Any running save is stopped whenever the fragment pauses, before the superclass handles
        // the pause.
        abort();
        super.onPause();
    }

    /**
     * Toggles the root returned by onCreateView.
     */
    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    /**
     * The "device" label matches the target that logAnalyticsExportError derives for a
     * SaveToMediaClipSaver, so start and failure events use the same name.
     */
    public void saveClipsToMedia(Camera camera, String basicAuth, List<EventDb> eventsToExport, long startTime, long endTime) {
        AnalyticsExportMode.logSaveClipsStarted("device");
        clipSaver = new SaveToMediaClipSaver(getActivity());
        saveClips(clipSaver, camera, basicAuth, eventsToExport, startTime, endTime, R.string.save_clips_to_phone_result_success_hint, R.string.save_clips_on_phone);
    }

    public void saveClipsToNvr(Camera camera, String basicAuth, List<EventDb> eventsToExport, long startTime, long endTime, VapixDevice nvr) {
        AnalyticsExportMode.logSaveClipsStarted("NVR");
        // The NVR saver is given an upload queue for the device; any saver that is not a
        // SaveToMediaClipSaver is reported as "NVR" when it fails.
        clipSaver = new TransferFilesToNvrClipSaver(getActivity(), new NvrUploadQueue(nvr));
        saveClips(clipSaver, camera, basicAuth, eventsToExport, startTime, endTime, R.string.save_clips_to_nvr_usb_result_success_hint, R.string.export_clips_to_nvr);
    }

    /**
     * abort and cancel both delegate to the current saver and do nothing before any save has
     * started; how the two differ is decided by the saver.
     */
    public void abort() {
        if (clipSaver != null) {
            clipSaver.abort();
        }
    }

    public void cancel() {
        if (clipSaver != null) {
            clipSaver.cancel();
        }
    }

    /**
     * Progress is reset and the progress pane shown before the saver starts, so a repeated save
     * does not keep the previous result pane. The listener is set before saveClips so that
     * callbacks fired by the saver reach this fragment.
     */
    private void saveClips(ClipSaver clipSaver, Camera camera, String basicAuth, List<EventDb> eventsToExport, long startTime, long endTime, int messageHint, int exportProgressTitleId) {
        updateProgress(0);
        showExportProgressView(exportProgressTitleId);
        ClipSaver.SaveProgressListener listener = new ClipSaver.SaveProgressListener() {
            @Override
            public void onProgress(int accIndex, int accRecordingsSize, double percentage) {
                updateProgress(percentage);
            }

            @Override
            public void onSuccess(int numberOfSavedFiles) {
                showSuccessView(numberOfSavedFiles, messageHint);
            }

            // code may be null; both the analytics log and the extra-info line handle that case.
            @Override
            public void onError(int completed, int totalRecordings, ClipSaver.ErrorCode code) {
                logAnalyticsExportError(code);
                showFailureView(completed, totalRecordings, code);
            }
        };

        clipSaver.setSaveProgressListener(listener);
        clipSaver.saveClips(camera, basicAuth, startTime, endTime, eventsToExport);
    }

    private void showSuccessView(int numberOfSavedFiles, int messageHint) {
        updateSuccessMessage(numberOfSavedFiles, messageHint);
        fadeInSuccessView();
        showSuccessNotification(numberOfSavedFiles);
    }

    private void showFailureView(int completed, int totalRecordings, ClipSaver.ErrorCode code) {
        updateFailMessage(completed, totalRecordings);
        updateFailExtraInfo(code);
        fadeInFailView();
    }

    private void updateProgress(double percentage) {
        // percentage is a fraction from 0 to 1: with 0.42 and a bar max of 100, progress becomes
        // 42 and the text gets 42. Both casts truncate, so 0.999 shows 99.
        progressBar.setProgress((int) (progressBar.getMax() * percentage));
        progressPercentTextView.setText(getActivity().getString(R.string.save_clips_progress_percentage,
                (int) (100 * percentage)));
    }

    private void showExportProgressView(int exportProgressTitleId) {
        exportTitleTextView.setText(exportProgressTitleId);
        exportProgressView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        failView.setVisibility(View.GONE);
    }

    private void updateSuccessMessage(int numberOfSavedFiles, int messageHint) {
        successMessageTextView.setText(getString(R.string.save_clips_result_success, numberOfSavedFiles));
        successMessageHintTextView.setText(messageHint);
    }

    private void fadeInSuccessView() {
        exportProgressView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        successView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
    }

    private void showSuccessNotification(int numberOfSavedFiles) {
        // The notification gets an empty intent with request code 0, usable once and immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.showNotification(getActivity(),
                R.drawable.ic_notification,
                getString(R.string.app_name),
                getString(R.string.save_clips_clip_notification_text, numberOfSavedFiles),
                pendingIntent,
                EXPORT_NOTIFICATION_ID,
                AccNotificationChannelHelper.Channel.EXPORT.channelId);
    }

    /**
     * The message shows files saved so far against the total, for example 3 and 10 as its two
     * format arguments.
     */
    private void updateFailMessage(int numberOfSavedFiles, int numberOfRecordings) {
        failMessageTextView.setText(getString(R.string.save_clips_failed_number_of_files, numberOfSavedFiles, numberOfRecordings));
    }

    private void updateFailExtraInfo(ClipSaver.ErrorCode code) {
        // Only the two write-failure codes map to an extra message. Any other code, or null,
        // leaves this null and hides the extra line. The null check is needed because a switch on
        // a null enum throws NullPointerException.
        String extraErrorInfo = null;
        if (code != null) {
            switch (code) {
                case NOT_AUTHORIZED_TO_WRITE:
                    extraErrorInfo = getString(R.string.save_clips_failed_upload_extra_info_not_authorized);
                    break;
                case GENERIC_WRITE_FAILURE:
                    extraErrorInfo = getString(R.string.save_clips_failed_upload_extra_info_generic);
                    break;
            }
        }

        if (extraErrorInfo == null) {
            failExtraInfoTextView.setVisibility(View.GONE);
        } else {
            failExtraInfoTextView.setVisibility(View.VISIBLE);
            failExtraInfoTextView.setText(extraErrorInfo);
        }
    }

    private void fadeInFailView() {
        exportProgressView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        failView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
    }

    private void logAnalyticsExportError(ClipSaver.ErrorCode code) {
        // The target is derived from the type of clipSaver at the moment of the error, not passed
        // in; a null code is logged as UNKNOWN.
        String exportTarget = clipSaver instanceof SaveToMediaClipSaver ? "device" : "NVR";
        if (code != null) {
            AnalyticsExportMode.logSaveClipsFailed(code.name(), exportTarget);
        } else {
            AnalyticsExportMode.logSaveClipsFailed(ClipSaver.ErrorCode.UNKNOWN.name(), exportTarget);
        }
    }


}
