/*
 * Edits the high stream profile's video quality for one camera: resolution, an automatic frame
 * rate switch and a frame rate slider, with save and cancel buttons. onCreate reads the camera and
 * site ids, serial number and video source index from the arguments. onCreateView builds one
 * sender, view models that share it, and four cursor loaders whose rows feed the resolution and
 * frame rate models. Save asks the sender to update the camera's high stream profile; the sender
 * observer finishes the activity when an update ends without failure, and scheduler errors show an
 * OK dialog. onDestroy detaches the listeners and cleans up the view models.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.dortedex.acc.configuration.camera.CameraConfigurationRequestScheduler;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel;
import com.dortedex.acc.databinding.FragmentCameraVideoQualityConfigurationBinding;
import com.dortedex.acc.databinding.SpinnerRowBinding;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class VideoQualityConfigurationFragment extends Fragment {

    public static final String FRAGMENT_TAG = "video_quality_configuration_fragment_tag";

    /**
     * Default used for any missing id argument; for example, an intent without the camera id extra
     * leaves myAxisCameraBaseColumnId at -2.
     */
    private static final int DB_UNINITIALIZED_ID = -2;
    private static final String ERROR_DIALOG_FRAGMENT_TAG = "ERROR_DIALOG_FRAGMENT_TAG";

    private FragmentCameraVideoQualityConfigurationBinding binding = null;
    private VideoQualityTwoBottomButtonsViewModel videoQualityTwoBottomButtonsViewModel;
    private ResolutionViewModel resolutionViewModel;
    private FpsSwitchViewModel fpsSwitchViewModel;
    private FpsSliderViewModel fpsSliderViewModel;
    private VideoQualityConfigurationSender videoQualityConfigurationSender;
    /**
     * The sender's isUpdating value at the previous notification; a change from true to false
     * without failure is treated as a finished save.
     */
    private boolean oldIsUpdating = false;

    private long myAxisCameraBaseColumnId;
    private int cameraVideoSourceIndex;
    private long siteBaseColumnId;
    private String serialNumber;

    private final Observer senderObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            handleSenderStateChanged();
        }
    };

    private final TwoBottomButtonsViewModel.TwoBottomButtonsClickListener buttonsClickListener =
            new TwoBottomButtonsViewModel.TwoBottomButtonsClickListener() {
                @Override
                public void onPositiveClick() {
                    // The sender is created in initViewModels before this listener is added, so it
                    // exists by the time a click arrives.
                    videoQualityConfigurationSender.updateCameraHighStreamProfileAsync();
                }

                @Override
                public void onNegativeClick() {
                    // Cancel closes the activity without sending anything.
                    finish();
                }
            };

    private final CameraConfigurationRequestScheduler.ErrorListener schedulerErrorListener =
            new CameraConfigurationRequestScheduler.ErrorListener() {
                @Override
                public void onError() {
                    showErrorDialog();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the sender and view models live on
        // across activity recreation; the views are inflated again in onCreateView.
        setRetainInstance(true);
        Bundle args = getArguments();
        // Without arguments, the activity finishes, and the ids keep their default values.
        if (args == null) {
            AxisLog.e("Unable to start VideoQualityConfigurationFragment - no args");
            finish();
            return;
        }
        // Missing keys fall back to DB_UNINITIALIZED_ID; a missing serial number becomes null.
        myAxisCameraBaseColumnId = args.getLong(VideoQualityConfigurationActivity.EXTRA_MY_AXIS_CAMERA_ID_KEY, DB_UNINITIALIZED_ID);
        cameraVideoSourceIndex = args.getInt(VideoQualityConfigurationActivity.EXTRA_VIDEO_SOURCE_INDEX, DB_UNINITIALIZED_ID);
        serialNumber = getArguments().getString(VideoQualityConfigurationActivity.EXTRA_SERIAL_NUMBER);
        siteBaseColumnId = getArguments().getLong(VideoQualityConfigurationActivity.EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance inflates new views for the new activity, but keeps its sender and
        // view models, so observers are not registered a second time.
        boolean retained = videoQualityConfigurationSender != null;

        binding = (FragmentCameraVideoQualityConfigurationBinding) DataBindingUtil.
                inflate(inflater, R.layout.fragment_camera_video_quality_configuration, container, false);
        // The spinner belongs to this inflation; the row binding is inflated against it but not
        // attached, because attachToRoot is false.
        AppCompatSpinner spinnerLayout = binding.resolutionSetting.resolutionSpinner;
        SpinnerRowBinding rowBinding = DataBindingUtil.
                inflate(inflater, R.layout.spinner_row, spinnerLayout, false);

        // First creation builds the sender and every view model. A retained instance keeps them
        // all and replaces only the resolution model.
        if (!retained) {
            initViewModels();
        } else {
            // The previous resolution view model holds the spinner of the previous layout.
            resolutionViewModel.cleanup();
            resolutionViewModel = new ResolutionViewModel(getActivity().getApplicationContext(),
                    videoQualityConfigurationSender, cameraVideoSourceIndex, spinnerLayout);
        }
        // Runs on every view creation so the new resolution model is in the listener list.
        // initLoader on an id that already exists reuses that loader and takes the new callbacks
        // instead of starting another.
        initLoaders();

        binding.resolutionSetting.setResolutionModel(resolutionViewModel);
        // The setting layout and the spinner row share the same resolution model.
        rowBinding.setResolutionModel(resolutionViewModel);

        binding.fpsAutoSetting.setSwitchViewModel(fpsSwitchViewModel);
        binding.fpsSliderSetting.setSliderModel(fpsSliderViewModel);
        // The slider row binds both the slider model and the switch model.
        binding.fpsSliderSetting.setSwitchViewModel(fpsSwitchViewModel);

        binding.groupVideoQualityTwoBottomButtons.setTwoBottomButtonsViewModel(videoQualityTwoBottomButtonsViewModel);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        fpsSwitchViewModel.cleanup();
        fpsSliderViewModel.cleanup();
        resolutionViewModel.cleanup();
        videoQualityTwoBottomButtonsViewModel.removeButtonClickListener(buttonsClickListener);
        videoQualityTwoBottomButtonsViewModel.cleanup();
        if (videoQualityConfigurationSender != null) {
            // Removes the listeners added in initViewModels, so neither the scheduler nor the
            // sender calls into this fragment afterwards.
            videoQualityConfigurationSender.getScheduler().removeErrorListener(schedulerErrorListener);
            videoQualityConfigurationSender.deleteObserver(senderObserver);
        }
        super.onDestroy();
    }

    /**
     * Read by the activity's onBackPressed; null until the first onCreateView.
     */
    VideoQualityConfigurationSender getVideoQualityConfigurationSender() {
        return videoQualityConfigurationSender;
    }

    private void initLoaders() {
        // Only these three view models receive cursors; the bottom buttons model is not a
        // listener.
        List<CursorLoaderListener.CursorListener> cursorListeners = Arrays.<CursorLoaderListener.CursorListener>asList(
                resolutionViewModel, fpsSwitchViewModel, fpsSliderViewModel);
        // One CursorLoaderListener and one listener list serve all four loaders, and the listeners
        // receive each cursor through updateCursor with an id.
        CursorLoaderListener cameraConfigurationCursorLoaderListener = new CursorLoaderListener(
                getActivity().getApplicationContext(), cursorListeners);

        // Loader ids: 1 camera, 2 site, 4 stream profile, 5 params
        Bundle cameraArgumentBundle = new Bundle();
        cameraArgumentBundle.putLong("my_axis_camera_base_column_id", myAxisCameraBaseColumnId);
        getLoaderManager().initLoader(1, cameraArgumentBundle,
                cameraConfigurationCursorLoaderListener);

        Bundle siteArgumentBundle = new Bundle();
        siteArgumentBundle.putLong("site_id", siteBaseColumnId);
        getLoaderManager().initLoader(2, siteArgumentBundle,
                cameraConfigurationCursorLoaderListener);

        Bundle streamProfileBundle = new Bundle();
        streamProfileBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
        streamProfileBundle.putInt("CAMERA_VIDEO_SOURCE_INDEX", cameraVideoSourceIndex);
        // The stream profile loader asks for the HIGH profile, the same one the save button
        // updates.
        streamProfileBundle.putString("STREAM_PROFILE_TYPE", StreamProfileType.HIGH.toString());
        getLoaderManager().initLoader(4, streamProfileBundle,
                cameraConfigurationCursorLoaderListener);

        Bundle paramBundle = new Bundle();
        paramBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
        // The params loader is keyed by serial number only, without a video source index.
        getLoaderManager().initLoader(5, paramBundle,
                cameraConfigurationCursorLoaderListener);
    }

    private void initViewModels() {
        Context applicationContext = getActivity().getApplicationContext();
        // The same sender instance goes to all four view models, which ties them to this one
        // camera row id.
        videoQualityConfigurationSender = new VideoQualityConfigurationSender(applicationContext,
                myAxisCameraBaseColumnId);
        // The sender observer and scheduler error listener are registered only here, so once per
        // retained instance.
        videoQualityConfigurationSender.addObserver(senderObserver);
        videoQualityConfigurationSender.getScheduler().addErrorListener(schedulerErrorListener);
        // Reads the binding set in onCreateView, so this method must run after inflation.
        AppCompatSpinner resolutionSpinner = binding.resolutionSetting.resolutionSpinner;
        resolutionViewModel = new ResolutionViewModel(applicationContext, videoQualityConfigurationSender,
                cameraVideoSourceIndex, resolutionSpinner);
        fpsSwitchViewModel = new FpsSwitchViewModel(applicationContext, videoQualityConfigurationSender);
        fpsSliderViewModel = new FpsSliderViewModel(applicationContext, videoQualityConfigurationSender);
        videoQualityTwoBottomButtonsViewModel =
                new VideoQualityTwoBottomButtonsViewModel(applicationContext, videoQualityConfigurationSender);
        videoQualityTwoBottomButtonsViewModel.addButtonClickListener(buttonsClickListener);
    }

    private void handleSenderStateChanged() {
        boolean senderIsUpdating = videoQualityConfigurationSender.isUpdating();
        // For example, notifications with isUpdating true and then false, with hasFailed false,
        // finish the activity. After a failure, oldIsUpdating becomes false and the screen stays
        // open for another try.
        if (oldIsUpdating && !senderIsUpdating && !videoQualityConfigurationSender.hasFailed()) {
            finish();
        } else {
            oldIsUpdating = senderIsUpdating;
        }
    }

    private void finish() {
        getActivity().finish();
    }

    private void showErrorDialog() {
        // Shows one OK dialog under a fixed tag for each scheduler error.
        OkDialogFragment.showDialog(getString(R.string.app_d_error_title),
                getString(R.string.camera_configuration_error_could_not_update_camera_setting),
                ERROR_DIALOG_FRAGMENT_TAG, getFragmentManager());
    }
}
