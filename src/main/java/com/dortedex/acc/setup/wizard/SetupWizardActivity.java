/*
 * Hosts the setup wizard: it attaches one SetupWizardFragment under a fixed tag and routes the
 * results of the sub-screens it starts back into that fragment. Create-site and select-devices
 * results become CreateSiteModel and SelectDevicesModel updates on that fragment. An install
 * result ends the wizard and passes its outcome to the caller. Every way out goes through
 * finish(), which resets the snapshot file handler first.
 */
package com.dortedex.acc.setup.wizard;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.dortedex.acc.BaseActivity;
import com.dortedex.acc.R;
import com.dortedex.acc.setup.wizard.data.SetupDeviceConfiguration;
import com.dortedex.acc.setup.wizard.fragments.SetupWizardFragment;
import com.dortedex.acc.setup.wizard.models.CreateSiteModel;
import com.dortedex.acc.setup.wizard.models.SelectDevicesModel;
import com.dortedex.acc.snapshot.SnapshotFileHandler;

import java.util.ArrayList;

public class SetupWizardActivity extends BaseActivity {
    public static final int CREATE_SITE_REQUEST_CODE = 1;
    public static final int SELECT_DEVICES_REQUEST_CODE = 2;
    public static final int INSTALL_DEVICES_REQUEST_CODE = 3;
    public static final int INSTALL_DEVICES_DONE_REQUEST_CODE = 4;

    /**
     * Starts at RESULT_FIRST_USER, so it never collides with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_INSTALLATION_FAILED = RESULT_FIRST_USER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_base_layout);
        FragmentManager fragmentManager = getFragmentManager();

        // After a configuration change the fragment manager restores the fragment itself, so a new
        // one is added only when the tag lookup finds nothing; otherwise two wizard fragments
        // would stack in the container.
        Fragment setupWizardFragment = fragmentManager.findFragmentByTag("SETUP_WIZARD_FRAGMENT");
        if (setupWizardFragment == null) {
            setupWizardFragment = new SetupWizardFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_container, setupWizardFragment, "SETUP_WIZARD_FRAGMENT").commit();
        }
    }

    @Override
    public void finish() {
        // Resetting here means the snapshot state is cleared on every path that ends the activity,
        // including the home button and both install outcomes.
        SnapshotFileHandler snapshotFileHandler = new SnapshotFileHandler(this);
        snapshotFileHandler.reset();
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home button leaves the whole wizard instead of going back one step.
            case android.R.id.home: {
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CREATE_SITE_REQUEST_CODE) {
            // Cancelled or other result codes leave the fragment's site model unchanged.
            if (resultCode == RESULT_OK) {
                SetupWizardFragment wizardFragment = (SetupWizardFragment) getFragmentManager().findFragmentByTag("SETUP_WIZARD_FRAGMENT");
                if (wizardFragment != null) {
                    // These extras keys must match the ones the create-site screen puts into its
                    // result intent.
                    String siteName = data.getStringExtra("siteName");
                    String password = data.getStringExtra("password");
                    String passwordConfirmation = data.getStringExtra("confirmPassword");
                    CreateSiteModel createSiteModel = new CreateSiteModel(siteName, password, passwordConfirmation);
                    wizardFragment.updateCreateSiteModel(createSiteModel);
                }
            }

            return;
        }

        if (requestCode == SELECT_DEVICES_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                SetupWizardFragment wizardFragment = (SetupWizardFragment) getFragmentManager().findFragmentByTag("SETUP_WIZARD_FRAGMENT");
                if (wizardFragment == null) {
                    return;
                }
                // The device list arrives as parcelables under the selectedDevices key and is
                // wrapped in a new model.
                ArrayList<SetupDeviceConfiguration> setupDeviceConfigs = data.getParcelableArrayListExtra("selectedDevices");
                wizardFragment.updateSelectDevicesModel(new SelectDevicesModel(setupDeviceConfigs));
            }
        }

        if (requestCode == INSTALL_DEVICES_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                SetupWizardFragment wizardFragment = (SetupWizardFragment) getFragmentManager().findFragmentByTag("SETUP_WIZARD_FRAGMENT");
                if (wizardFragment == null) {
                    return;
                }

                // On success the install screen's intent is handed on as this activity's own
                // result before closing.
                setResult(RESULT_OK, data);
                finish();
            }

            // A failed installation closes the wizard with the custom failure code and no data;
            // other result codes keep the wizard open.
            if (resultCode == SetupWizardActivity.RESULT_INSTALLATION_FAILED) {
                setResult(SetupWizardActivity.RESULT_INSTALLATION_FAILED);
                finish();
            }
        }
    }
}
