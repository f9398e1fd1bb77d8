/*
 * Hosts the camera name editing screen. getStartIntent packs the site id, camera id and current
 * name into extras, and onCreate reads them back with the same keys to add the editing fragment.
 */
package com.dortedex.acc.configuration.camera.name;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;

public class CameraNameConfigurationActivity extends BaseActivity {

    private final static String EXTRA_PREFIX = CameraNameConfigurationActivity.class.getName();

    /**
     * Id handed to the fragment when the intent lacks a site or camera id extra.
     */
    private final static int DB_UNINITIALIZED_ID = -2;

    final static String EXTRA_SITE_ID_KEY = EXTRA_PREFIX + ".site_id";

    final static String EXTRA_MY_AXIS_CAMERA_ID_KEY = EXTRA_PREFIX + ".camera_id";

    final static String EXTRA_CAMERA_NAME = EXTRA_PREFIX + ".camera_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);

        // beginning of configuration process, init a fragment
        if (getFragmentManager().findFragmentByTag(CameraNameConfigurationFragment.TAG) == null) {
            // Only reached when no fragment with the tag exists. On recreation the fragment
            // manager restores the earlier fragment, and adding another here would stack a second
            // copy over it.
            Intent intent = getIntent();
            CameraNameConfigurationFragment.launchFragment(
                    this,
                    intent.getLongExtra(EXTRA_SITE_ID_KEY, DB_UNINITIALIZED_ID),
                    intent.getLongExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, DB_UNINITIALIZED_ID),
                    intent.getStringExtra(EXTRA_CAMERA_NAME));
        }
    }

    /**
     * The extras use the keys that onCreate reads, so a caller only needs this intent to pass the
     * data through.
     */
    public static Intent getStartIntent(Context context,
                                        long siteBaseColumnId,
                                        long myAxisCameraBaseColumnId,
                                        String cameraName) {
        Intent intent = new Intent(context, CameraNameConfigurationActivity.class);
        intent.putExtra(EXTRA_SITE_ID_KEY, siteBaseColumnId);
        intent.putExtra(EXTRA_MY_AXIS_CAMERA_ID_KEY, myAxisCameraBaseColumnId);
        intent.putExtra(EXTRA_CAMERA_NAME, cameraName);

        return intent;
    }
}
