/*
 * Shows a microphone permission screen and asks for the record-audio permission when the user taps
 * its button. The result handler stores that a decision was made when the permission is granted,
 * or when it is denied and the helper reports no rationale to show. It then closes the screen.
 * startWithTransition and finish pair slide and fade animations for entering and leaving.
 */
package com.dortedex.acc.doorstation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.permission.MicPermissionPreferences;
import com.dortedex.acc.helpers.PermissionHelper;
import com.dortedex.lib.log.AxisLog;

/**
 * Shows the microphone permission screen and requests the permission when the user confirms.
 */
public class MicPermissionActivity extends BaseActivity {

    private static final int RECORD_AUDIO_PERMISSIONS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mic_permission);
    }

    public void onGotItButtonClicked(View view) {
        new PermissionHelper().requestPermission(this, Manifest.permission.RECORD_AUDIO, RECORD_AUDIO_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which the platform delivers when the request is interrupted,
        // stores nothing. Only the first entry is checked because one permission is requested.
        if (grantResults.length > 0 && shouldSaveDecision(grantResults[0])) {
            AxisLog.i("Storing that decision about " + Manifest.permission.RECORD_AUDIO +
                    " permission has been made");
            new MicPermissionPreferences(this).setPermissionDecisionMade(true);
        }

        // Closes the screen whatever the outcome, so a denial with a rationale simply returns
        // without storing anything.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set here so every way of closing, including after the permission result, uses the
        // slide-out-to-bottom exit animation.
        overridePendingTransition(R.anim.fade_in_full_screen_view, R.anim.slide_out_to_bottom);
    }

    public static void startWithTransition(Activity parentActivity) {
        Intent intent = new Intent(parentActivity, MicPermissionActivity.class);
        parentActivity.startActivity(intent);
        parentActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out_full_screen_view);
    }

    /**
     * A grant is saved. A denial while a rationale should be shown is not saved, so the screen may
     * ask again. A denial with no rationale reported counts as a final decision and is saved.
     */
    private boolean shouldSaveDecision(int result) {

        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            PermissionHelper permissionHelper = new PermissionHelper();
            boolean showRequestPermissionRationale = permissionHelper.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);
            if (!showRequestPermissionRationale) {
                return true;
            }
        }

        return false;
    }
}
