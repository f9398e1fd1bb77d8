/*
 * Hosts the video quality fragment in its container and passes the launch intent's extras on as
 * the fragment's arguments. It ignores back presses while the fragment's sender reports an update
 * in progress. getStartIntent builds that intent with the camera id, site id, serial number and
 * video source index under keys prefixed with the class name; the fragment reads these same keys
 * in onCreate.
 */
package com.dortedex.acc.configuration.camera.videoaudio.videoquality;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;

public class VideoQualityConfigurationActivity extends BaseActivity {

    /**
     * Prefixing every key with the class name keeps these extras apart from other keys in the same
     * intent.
     */
    private static final String EXTRA_PREFIX = VideoQualityConfigurationActivity.class.getName();
    static final String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";
    static final String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";
    static final String EXTRA_SERIAL_NUMBER = EXTRA_PREFIX + ".serial_number";
    static final String EXTRA_VIDEO_SOURCE_INDEX = EXTRA_PREFIX + ".video_source_index";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video_quality_configuration);

        Fragment videoQualityFragment = getFragmentManager().
                findFragmentByTag(VideoQualityConfigurationFragment.FRAGMENT_TAG);
        // On recreation, the fragment manager restores the fragment under its tag, so a new one is
        // added only on first creation; adding again would place a second copy in the container.
        if (videoQualityFragment == null) {
            videoQualityFragment = new VideoQualityConfigurationFragment();
            videoQualityFragment.setArguments(getIntent().getExtras());
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.camera_video_quality_configuration_fragment_container, videoQualityFragment,
                            VideoQualityConfigurationFragment.FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        VideoQualityConfigurationFragment configurationFragment =
                (VideoQualityConfigurationFragment) getFragmentManager().findFragmentByTag(VideoQualityConfigurationFragment.FRAGMENT_TAG);
        // Back proceeds when there is no fragment, no sender yet, or no update running; during an
        // update the press is dropped.
        if (configurationFragment == null
                || configurationFragment.getVideoQualityConfigurationSender() == null
                || !configurationFragment.getVideoQualityConfigurationSender().isUpdating()) {
            super.onBackPressed();
        }
    }

    /**
     * Each extra is put with the type the fragment reads it back with: long for both ids, String
     * for the serial number, int for the index.
     */
    public static Intent getStartIntent(Context context, long myAxisCameraId, long siteId, String serialNumber,
                                        int videoSourceIndex) {
        Intent intent = new Intent(context, VideoQualityConfigurationActivity.class);
        intent.putExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraId);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteId);
        intent.putExtra(EXTRA_SERIAL_NUMBER, serialNumber);
        intent.putExtra(EXTRA_VIDEO_SOURCE_INDEX, videoSourceIndex);
        return intent;
    }
}
