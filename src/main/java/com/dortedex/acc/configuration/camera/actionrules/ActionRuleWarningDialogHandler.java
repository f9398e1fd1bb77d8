/*
 * Shows an OK dialog, with no title, warning that no storage is installed, using the given
 * activity's string resources and fragment manager under a fixed fragment tag.
 */
package com.dortedex.acc.configuration.camera.actionrules;

import android.app.Activity;

import com.dortedex.acc.R;
import com.dortedex.lib.ui.fragments.OkDialogFragment;

public class ActionRuleWarningDialogHandler {
    private final Activity activity;

    private static final String WARNING_FRAGMENT_TAG = "WARNING_FRAGMENT_TAG";

    public ActionRuleWarningDialogHandler(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        OkDialogFragment.showDialog(null,
                activity.getString(R.string.site_config_warning_no_installed_storage),
                WARNING_FRAGMENT_TAG,
                activity.getFragmentManager());
    }
}
