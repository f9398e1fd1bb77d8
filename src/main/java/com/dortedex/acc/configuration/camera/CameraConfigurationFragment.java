/*
 * Hosts the camera settings screen. It builds view models that share one
 * CameraConfigurationRequestScheduler, binds them to the layout, and feeds them from four cursor
 * loaders. Arguments arrive through newInstance and are read in onCreate. Because of
 * setRetainInstance(true), the scheduler and view models survive activity recreation, while
 * onCreateView rebinds them to a fresh layout each time. The scheduler reports back through an
 * Observer, which dims or restores the action bar Up arrow, and through an ErrorListener, which
 * shows an error dialog; onDestroy cleans up the view models and detaches both.
 */
package com.dortedex.acc.configuration.camera;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.CursorLoaderListener;
import com.dortedex.acc.configuration.camera.actionrules.ActionRuleWarningDialogHandler;
import com.dortedex.acc.configuration.camera.actionrules.ContinuousViewModel;
import com.dortedex.acc.configuration.camera.actionrules.MotionViewModel;
import com.dortedex.acc.configuration.camera.name.CameraNameConfigurationActivity;
import com.dortedex.acc.configuration.camera.name.CameraNameViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.audio.AudioSwitchViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityConfigurationActivity;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel;
import com.dortedex.acc.databinding.FragmentCameraConfigurationBinding;
import com.dortedex.acc.video.streamprofile.StreamProfileType;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment to manage configurations of an Axis camera.
 */
public class CameraConfigurationFragment extends Fragment {
  /**
   * The hosting activity looks the fragment up by this tag to avoid adding it twice and to read
   * its scheduler when deciding whether Back and Up are blocked.
   */
  public static final String FRAGMENT_TAG = "camera_configuration_fragment_tag";

  /**
   * Keys are prefixed with this fragment's class name, so they differ from the activity's intent
   * keys even where the suffixes match.
   */
  private static final String EXTRA_PREFIX = CameraConfigurationFragment.class.getName();
  private static final String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";
  private static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
  private static final String EXTRA_SERIAL_NUMBER = EXTRA_PREFIX + ".serial_number";
  private static final String EXTRA_VIDEO_SOURCE_INDEX = EXTRA_PREFIX + ".video_source_index";
  private static final String EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED =
          EXTRA_PREFIX + ".is_camera_name_configuration_supported";
  private static final String ERROR_DIALOG_FRAGMENT_TAG =
          "ERROR_DIALOG_FRAGMENT_TAG";
  private static final String CAMERA_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG =
          "camera_name_configuration_not_supported_dialog";
  /**
   * Initialization value for the camera id, site id and video source index when no argument is
   * given.
   */
  private static final int DB_UNINITIALIZED_ID = -2;

  /**
   * Filled from the arguments in onCreate; a key that is absent leaves -2 (DB_UNINITIALIZED_ID),
   * and serialNumber can be null.
   */
  private long myAxisCameraBaseColumnId;
  private long siteBaseColumnId;
  private int cameraVideoSourceIndex;
  private String serialNumber;

  /**
   * Replaced on every onCreateView, unlike the view models below, which are created once in
   * onCreate.
   */
  private FragmentCameraConfigurationBinding binding;
  private CameraNameViewModel cameraNameViewModel;
  private MotionViewModel motionActionRuleViewModel;
  private ContinuousViewModel continuousActionRuleViewModel;
  private VideoQualityItemViewModel videoQualityItemViewModel;
  private VideoAudioGroupViewModel videoAudioGroupViewModel;
  private AudioSwitchViewModel audioSwitchViewModel;

  /**
   * Scheduler used to update camera configurations.
   */
  private CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler;

  /**
   * Whether or not the camera name configuration is supported by the camera.
   */
  private boolean isCameraNameConfigurationSupported;

  /**
   * Observer object that updates UI when the request scheduler notifies observers for any
   * updates.
   */
  private final Observer configurationRequestSchedulerObserver = new Observer() {
    @Override
    public void update(Observable observable, Object data) {
      // The observable and data are ignored; every notification simply recomputes the Up arrow
      // alpha from the scheduler's current isUpdating state.
      handleSchedulerUpdate();
    }
  };

  /**
   * Listener for whenever a request of the scheduler fails.
   */
  private final CameraConfigurationRequestScheduler.ErrorListener schedulerErrorListener =
          new CameraConfigurationRequestScheduler.ErrorListener() {
            @Override
            public void onError() {
              // Any failed scheduler request produces the same generic error dialog, without
              // detail about which setting failed.
              showErrorDialog();
            }
          };

  @Override public void onCreate(Bundle savedInstanceState) {
    // Creates the scheduler and all view models once per fragment instance; with the instance
    // retained, this does not run again on rotation.
    super.onCreate(savedInstanceState);

    // Instantiate view models.
    setRetainInstance(true);
    Bundle args = getArguments();

    // Without arguments there is no camera to configure, so the host activity is closed and
    // neither the scheduler nor any view model is created.
    if (args == null) {
      AxisLog.e("Unable to start CameraConfigurationFragment - no args");
      finish();
      return;
    }

    // newInstance stores every key, but the activity itself passes -2 when its intent lacked an
    // extra, so -2 can still arrive here.
    myAxisCameraBaseColumnId = args.getLong(EXTRA_MY_AXIS_CAMERA_ID_KEY, DB_UNINITIALIZED_ID);
    siteBaseColumnId = args.getLong(EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID);
    serialNumber = args.getString(EXTRA_SERIAL_NUMBER);
    cameraVideoSourceIndex = args.getInt(EXTRA_VIDEO_SOURCE_INDEX, DB_UNINITIALIZED_ID);
    // getBoolean falls back to false, so a missing flag makes onClickCameraName show the
    // not-supported dialog.
    isCameraNameConfigurationSupported = args.getBoolean(
            EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED);

    // The application context is used so that objects kept across activity recreation do not point
    // to one particular activity instance.
    Context context = getActivity().getApplicationContext();

    cameraConfigurationRequestScheduler =
        new CameraConfigurationRequestScheduler(context, myAxisCameraBaseColumnId);

    // Both listeners are removed again in onDestroy, after the view models are cleaned up.
    cameraConfigurationRequestScheduler.addObserver(configurationRequestSchedulerObserver);
    cameraConfigurationRequestScheduler.addErrorListener(schedulerErrorListener);

    // The name, motion, continuous, audio and video quality view models all receive this one
    // scheduler instance, the same one whose isUpdating state drives the Up arrow and the
    // activity's Back handling.
    cameraNameViewModel = new CameraNameViewModel(cameraConfigurationRequestScheduler);

    initSwitchViewModels(cameraConfigurationRequestScheduler);

    videoQualityItemViewModel = new VideoQualityItemViewModel(context,
        cameraConfigurationRequestScheduler);

    // This group view model is the only one built without the scheduler; it receives only the
    // context.
    videoAudioGroupViewModel = new VideoAudioGroupViewModel(context);
  }


  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    // A new binding is inflated for each view, while the retained view models are reattached to it
    // below.
    binding =
        DataBindingUtil.inflate(inflater, R.layout.fragment_camera_configuration, container, false);

    // Set up the data binding for the camera configuration and register user actions.
    ActionRuleWarningDialogHandler actionRuleWarningDialogHandler =
        new ActionRuleWarningDialogHandler(getActivity());
    // A new handler is built per view because it holds the current activity; both action rule view
    // models share it.
    motionActionRuleViewModel.setActionRuleWarningDialogHandler(actionRuleWarningDialogHandler);
    continuousActionRuleViewModel.setActionRuleWarningDialogHandler(
        actionRuleWarningDialogHandler);

    // This must follow onCreate, since the loader listener is given the view model instances
    // created there.
    initLoaders();
    binding.groupName.setTextFieldViewModel(cameraNameViewModel);
    binding.groupRecording.motionSetting.setSwitchViewModel(motionActionRuleViewModel);
    binding.groupRecording.continuousSetting.setSwitchViewModel(continuousActionRuleViewModel);
    binding.groupVideoAndAudio.setVideoAudioGroupViewModel(videoAudioGroupViewModel);
    binding.groupVideoAndAudio.setVideoQualityItemViewModel(videoQualityItemViewModel);
    binding.groupVideoAndAudio.audioSetting.setSwitchViewModel(audioSwitchViewModel);
    // The fragment itself is passed as the click handler, which exposes onClickCameraName and
    // onClickVideoQuality.
    binding.groupName.setCameraNameClickListener(this);
    binding.groupVideoAndAudio.setVideoQualityClickListener(this);
    return binding.getRoot();
  }

  @Override public void onResume() {
    // Refreshing on resume gives the Up arrow the right alpha whenever the screen returns to the
    // foreground, not only when the scheduler notifies.
    updateActionBarBackButtonColor();
    super.onResume();
  }

  @Override public void onDestroy() {
    // With a retained instance this runs only when the fragment is finally destroyed, not on
    // configuration changes.
    motionActionRuleViewModel.cleanup();
    continuousActionRuleViewModel.cleanup();
    cameraNameViewModel.cleanup();
    videoQualityItemViewModel.cleanup();
    audioSwitchViewModel.cleanup();

    // Detaching stops the scheduler from calling back into this fragment after it is gone.
    cameraConfigurationRequestScheduler.removeErrorListener(schedulerErrorListener);
    cameraConfigurationRequestScheduler.deleteObserver(configurationRequestSchedulerObserver);

    super.onDestroy();
  }

  /**
   * Starts the {@link com.dortedex.acc.configuration.camera.name.CameraNameConfigurationActivity} if
   * the camera supports camera name configuration, otherwise it displays a dialog with a
   * message.
   *
   * @param view the view from the binding closure that is clicked
   */
  public void onClickCameraName(View view) {
    if (isCameraNameConfigurationSupported) {
      // This intent takes the site id before the camera id, the reverse of the video quality
      // intent below.
      startActivity(CameraNameConfigurationActivity.getStartIntent(
              getActivity(), siteBaseColumnId, myAxisCameraBaseColumnId,
              cameraNameViewModel.cameraNameText.get()));
    } else {
      showCameraNameConfigurationNotSupportedDialog();
    }
  }

  public void onClickVideoQuality(View view){
    // Passes the camera id, then the site id, plus serial number and video source index, which the
    // video quality screen needs for its own stream lookups.
    Intent intent = VideoQualityConfigurationActivity.getStartIntent(getActivity(),
            myAxisCameraBaseColumnId, siteBaseColumnId, serialNumber, cameraVideoSourceIndex);

    startActivity(intent);
  }

  /**
   * Values are put in the arguments Bundle rather than fields, so the framework can restore them
   * when it recreates the fragment.
   */
  public static CameraConfigurationFragment newInstance(long myAxisCameraId, long siteId,
          String serialNumber, int videoSourceIndex, boolean isCameraNameConfigurationSupported) {
    CameraConfigurationFragment cameraConfigFragment = new CameraConfigurationFragment();

    Bundle arguments = new Bundle();
    arguments.putLong(EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraId);
    arguments.putLong(EXTRA_SITE_ID_KEY, siteId);
    arguments.putString(EXTRA_SERIAL_NUMBER, serialNumber);
    arguments.putInt(EXTRA_VIDEO_SOURCE_INDEX, videoSourceIndex);
    arguments.putBoolean(EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED,
            isCameraNameConfigurationSupported);

    cameraConfigFragment.setArguments(arguments);

    return cameraConfigFragment;
  }

  /**
   * @return the {@link CameraConfigurationRequestScheduler} used by this fragment
   */
  CameraConfigurationRequestScheduler getConfigurationRequestScheduler() {
    return cameraConfigurationRequestScheduler;
  }

  private void initLoaders() {
    // Initializes loaders with the given list of CursorListeners, which will handle the outcome of
    // each of the loader queries.
    LoaderManager loaderManager = getLoaderManager();

    // One listener serves all four loaders and holds all six view models as cursor consumers.
    CursorLoaderListener cameraConfigurationCursorLoaderListener = new CursorLoaderListener(
        getActivity().getApplicationContext(),
        Arrays.asList(new CursorLoaderListener.CursorListener[] {
            cameraNameViewModel,
            motionActionRuleViewModel,
            continuousActionRuleViewModel,
            videoAudioGroupViewModel,
            videoQualityItemViewModel,
            audioSwitchViewModel
        }));

    Bundle cameraArgumentBundle = new Bundle();
    // The Bundle keys are string literals that must match what CursorLoaderListener reads for each
    // loader id.
    cameraArgumentBundle.putLong("my_axis_camera_base_column_id", myAxisCameraBaseColumnId);
    // initLoader reuses an existing loader with the same id, so a rebuilt view reconnects without
    // starting the query over.
    loaderManager.initLoader(1, cameraArgumentBundle, cameraConfigurationCursorLoaderListener);

    Bundle siteArgumentBundle = new Bundle();
    siteArgumentBundle.putLong("site_id", siteBaseColumnId);
    loaderManager.initLoader(2, siteArgumentBundle, cameraConfigurationCursorLoaderListener);

    Bundle streamProfileBundle = new Bundle();
    streamProfileBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
    streamProfileBundle.putInt("CAMERA_VIDEO_SOURCE_INDEX", cameraVideoSourceIndex);
    // Stream profile data is always queried for the HIGH profile.
    streamProfileBundle.putString("STREAM_PROFILE_TYPE", StreamProfileType.HIGH.toString());
    loaderManager.initLoader(4, streamProfileBundle, cameraConfigurationCursorLoaderListener);

    Bundle paramBundle = new Bundle();
    paramBundle.putString("CAMERA_SERIAL_NUMBER", serialNumber);
    loaderManager.initLoader(5, paramBundle, cameraConfigurationCursorLoaderListener);
  }

  /**
   * The parameter shadows the field of the same name; both refer to the scheduler just created in
   * onCreate.
   */
  private void initSwitchViewModels(
      CameraConfigurationRequestScheduler cameraConfigurationRequestScheduler) {
    Context context = getActivity().getApplicationContext();
    motionActionRuleViewModel = new MotionViewModel(context, cameraConfigurationRequestScheduler);
    continuousActionRuleViewModel =
        new ContinuousViewModel(context, cameraConfigurationRequestScheduler);
    audioSwitchViewModel = new AudioSwitchViewModel(context, cameraConfigurationRequestScheduler);
  }

  /** Method invoked whenever the scheduler of requests sends a notification. */
  private void handleSchedulerUpdate() {
    updateActionBarBackButtonColor();
  }

  /** Update the color of the enabled/disabled state in the Back button of the action bar. */
  private void updateActionBarBackButtonColor() {
    // The cast assumes the host is an AppCompatActivity; if it has no support action bar, nothing
    // is changed.
    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      // A new drawable is fetched each call, and its alpha is then set before it is installed as
      // the Up indicator.
      Drawable upArrow = ResourcesCompat.getDrawable(getResources(),
              R.drawable.ic_action_up, null);
      boolean isUpdating = cameraConfigurationRequestScheduler.isUpdating();
      int alphaDisabled = getResources().getInteger(R.integer.alpha_menu_item_disabled);
      int alphaEnabled = getResources().getInteger(R.integer.alpha_fully_opaque);
      // For example, while the scheduler is updating the arrow gets alpha_menu_item_disabled, and
      // once it stops the next notification restores alpha_fully_opaque.
      int alpha = isUpdating ? alphaDisabled : alphaEnabled;
      upArrow.setAlpha(alpha);
      actionBar.setHomeAsUpIndicator(upArrow);
    }
  }

  private void showErrorDialog() {
    // A fixed tag is passed with the dialog, so repeated errors use the same fragment tag.
    OkDialogFragment.showDialog(
            getString(R.string.app_d_error_title),
            getString(R.string.camera_configuration_error_could_not_update_camera_setting),
            ERROR_DIALOG_FRAGMENT_TAG,
            getFragmentManager());
  }

  /**
   * Shows a dialog containing an alert message that the Camera Name Configuration is not
   * supported.
   */
  private void showCameraNameConfigurationNotSupportedDialog() {
    OkDialogFragment.showDialog(
            getString(R.string.camera_name_configuration_not_supported_dialog_title),
            getString(R.string.camera_name_configuration_not_supported_dialog_message),
            CAMERA_NAME_CONFIGURATION_NOT_SUPPORTED_DIALOG_FRAGMENT_TAG,
            getFragmentManager());
  }

  private void finish() {
    // Closes the hosting activity; onCreate calls this only when no arguments were supplied.
    getActivity().finish();
  }
}
