package com.dortedex.acc.configuration.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;

/**
 * Activity to manage configurations of an Axis camera.
 */
public class CameraConfigurationActivity extends BaseActivity {
  /**
   * Prefixing keys with the class name keeps these extras apart from other senders' extras in the
   * same intent.
   */
  private static final String EXTRA_PREFIX = CameraConfigurationActivity.class.getName();
  private static final String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";
  private static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
  private static final String EXTRA_SERIAL_NUMBER = EXTRA_PREFIX + ".serial_number";
  private static final String EXTRA_VIDEO_SOURCE_INDEX = EXTRA_PREFIX + ".video_source_index";
  private static final String EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED =
          EXTRA_PREFIX + ".is_camera_name_configuration_supported";

  /**
   * See {@link com.dortedex.acc.configuration.camera.CameraConfigurationFragment#DB_UNINITIALIZED_ID}.
   */
  private static final int DB_UNINITIALIZED_ID = -2;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera_configuration);

    // On recreation the fragment manager restores the existing fragment under this tag, so adding
    // only when none is found avoids a second copy.
    if (getFragmentManager().findFragmentByTag(CameraConfigurationFragment.FRAGMENT_TAG) == null) {
      Intent intent = getIntent();
      // Missing numeric extras arrive as -2 and are passed to the fragment unchanged; a missing
      // serial number is null and a missing flag is false.
      long myAxisCameraId = intent.getLongExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, DB_UNINITIALIZED_ID);
      long siteId = intent.getLongExtra(EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID);
      String serialNumber = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
      int videoSourceIndex = intent.getIntExtra(EXTRA_VIDEO_SOURCE_INDEX, DB_UNINITIALIZED_ID);
      boolean isCameraNameConfigurationSupported = intent.getBooleanExtra(
              EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED, false);

      CameraConfigurationFragment cameraConfigFragment =
              CameraConfigurationFragment.newInstance(myAxisCameraId, siteId, serialNumber,
                      videoSourceIndex, isCameraNameConfigurationSupported);

      getFragmentManager()
              .beginTransaction()
              .add(R.id.camera_configuration_fragment_container,
                      cameraConfigFragment,
                      CameraConfigurationFragment.FRAGMENT_TAG)
              .commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Returning true consumes the Up press, so no navigation happens while configuration
        // requests are still pending.
        if (isRequestSchedulerWorking()) {
          AxisLog.d("Home button pressed and disabled while updating settings");
          return true;
        }
        // When idle, Up and every other item fall through to the default handling.
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    // Back is ignored while updating, which keeps the fragment alive so its scheduler listeners
    // stay registered until requests finish.
    if (isRequestSchedulerWorking()) {
      return;
    }

    super.onBackPressed();
  }

  /**
   * Creates an intent to start the camera configuration activity.
   * @param context the application context
   * @param myAxisCameraId the database id of the camera
   * @param siteId the id to the site where the camera is connected
   * @param cameraSerialNumber the serial number of the camera
   * @param cameraVideoSourceIndex the video source index of the camera
   * @param isCameraNameConfigurationSupported whether or not name configurations are supported by
   *                                          the camera
   * @return the intent that starts the camera configuration activity when invoked
   */
  public static Intent getStartIntent(Context context, long myAxisCameraId,
      long siteId, String cameraSerialNumber, int cameraVideoSourceIndex,
      boolean isCameraNameConfigurationSupported) {
    // Keys written here must match those read in onCreate.
    Intent intent = new Intent(context, CameraConfigurationActivity.class);
    intent.putExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraId);
    intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
    intent.putExtra(EXTRA_SERIAL_NUMBER, cameraSerialNumber);
    intent.putExtra(EXTRA_VIDEO_SOURCE_INDEX, cameraVideoSourceIndex);
    intent.putExtra(EXTRA_IS_CAMERA_NAME_CONFIGURATION_SUPPORTED,
            isCameraNameConfigurationSupported);
    return intent;
  }

  /**
   * Determine if the given camera configuration has any pending camera updates or not.
   *
   * @return <code>true</code> if there is pending camera updates, otherwise <code>false</code>
   */
  private boolean isRequestSchedulerWorking() {
    CameraConfigurationFragment configFragment =
        (CameraConfigurationFragment) getFragmentManager().findFragmentByTag(
            CameraConfigurationFragment.FRAGMENT_TAG);

    // False when no fragment is attached yet or its scheduler was never created, so navigation is
    // never blocked in those cases.
    return configFragment != null && configFragment.getConfigurationRequestScheduler() != null
        && configFragment.getConfigurationRequestScheduler().isUpdating();
  }
}
